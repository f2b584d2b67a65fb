/*
 * Hosts the GameAnalytics promotion page: onCreate registers a campaign listener, then launches
 * the page. When the page hides, the activity finishes. When missions complete, send_query posts
 * the app ID, device ID, user ID and DB index to the game server as one encrypted form field. On
 * an "ok" reply it tells ActionScript.
 */
package com.pelterio.toast_ga;

import android.app.Activity;
import android.os.Bundle;

import com.pelterio.AneExtension;
import com.pelterio.CryptoManager;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.exception.CampaignException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ToastGaPromotionActivity extends Activity {
	private static final String TAG = "toast_ga_p_a";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        GameAnalytics.setCampaignListener(new GameAnalytics.CampaignListener() {
			@Override
			public void onPromotionVisibilityChanged(boolean visible) {
				AneExtension.set_log(TAG, "onPromotionVisibilityChanged : " + visible, false);
				// A hidden page closes this activity, returning the user to the game activity
				// beneath it.
				if (visible == false) {
					finish();
				}
			}
			
			@Override
			public void onMissionComplete(List<String> missionIDs) {
				AneExtension.set_log(TAG, "onMissionComplete : " + missionIDs.toString(), false);
				// The mission IDs are only logged. The request sends the device ID as user_id and
				// AneExtension.USER_ID as uid.
				send_query("YOUR_TOAST_APP_ID", GameAnalytics.getDeviceInfo("deviceId"), AneExtension.USER_ID, AneExtension.DB_INDEX);
			}
			
			@Override
			public void onCampaignVisibilityChanged(String campaignID, boolean visible) {
				
			}
			
			@Override
			public void onCampaignLoadSuccess(String campaignID) {
				
			}
			
			@Override
			public void onCampaignLoadFail(String campaignID,
					CampaignException e) {
				
			}
		});
        
        GameAnalytics.launchPromotionPage(ToastGaPromotionActivity.this);
        
	}
	
	public Boolean send_query (String in_app_id, String in_user_id, String in_uid, int in_db_idx) {
    	try{    		    	
    		List<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
			name_value_pairs.add(new BasicNameValuePair("app_id", in_app_id));
			name_value_pairs.add(new BasicNameValuePair("user_id", in_user_id));
			name_value_pairs.add(new BasicNameValuePair("uid", in_uid));			
			name_value_pairs.add(new BasicNameValuePair("db_idx", String.valueOf(in_db_idx)));
			
			/* name_value_pairs의 구조가 [...] 이기 때문에 아래 한줄이 추가됨 */
			String name_value_str = name_value_pairs.toString();			
			// For example, pairs app_id=A and user_id=B give "[app_id=A, user_id=B]", and this
			// leaves "app_id=A, user_id=B" to encrypt.
			name_value_str = name_value_str.substring(1, name_value_str.length()-1);
			
			List<NameValuePair> encrypt_pairs = new ArrayList<NameValuePair>();			
			// The plain fields are never sent. The body holds one form field, data, with the
			// encrypted string.
			encrypt_pairs.add(new BasicNameValuePair("data", CryptoManager.getInstance().Encrypt(name_value_str)));
			
			AneExtension.set_log(TAG, "save.. name_value_pairs : " + name_value_str, false);
			AneExtension.set_log(TAG, "save.. encrypt_pairs : " + encrypt_pairs.toString(), false);
			
			String url = AneExtension.SERVER_URL + "toast_ga/mission.php";
			HttpPost request = new HttpPost(url);		
			request.setEntity(new UrlEncodedFormEntity(encrypt_pairs));
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse a_response = httpClient.execute(request);
				        	
			BufferedReader a_rd = new BufferedReader(new InputStreamReader(a_response.getEntity().getContent()));
			String line = "";
			String result = "";
			// Only the last line is kept, so a multi-line reply is judged by its final line.
			while ((line = a_rd.readLine()) != null) {
				result = line;				
			}
							
			// Only "ok" fires promotion_ans to ActionScript. Any other reply is just logged, yet
			// the method still returns true.
			if (result.equals("ok")) {
				AneExtension.dispatch_event("promotion_ans", "ok");
			}
			
    		AneExtension.set_log(TAG, "result : " + result, false);			    		
    		// true means a response was read, not that the server accepted it. false means an
    		// exception, such as a network or encryption failure.
    		return true;    		    		
    	} catch (Exception e) {
    		AneExtension.set_log(TAG, "exception|" + e.toString(), false);
    		return false;
    	}		
	}
}
