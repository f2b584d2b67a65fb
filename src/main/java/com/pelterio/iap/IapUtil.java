/*
 * Helpers for the purchase flow: URL-encoded form posts to the game server's iap endpoints, and an
 * XOR string transform. save_developer_payload and provide first reject an empty user id or a null
 * purchase. They then send the purchase's sku, payload and signature through a new
 * DefaultHttpClient, and any exception becomes false. Only provide reads the response, and it
 * treats the final line of the body as the verdict. The string constants name the outcomes of a
 * buy, from ok to specific fail reasons.
 */
package com.pelterio.iap;

import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.service.IabHelper;
import com.pelterio.AneExtension;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class IapUtil 
{		
	/**
	 * These are string values callers can compare against; the methods below return booleans
	 * rather than these codes.
	 */
	public static final String BUY_RESULT_FAIL = "fail";
	public static final String BUY_RESULT_FAIL_REASON_NEED_INIT = "need_init";
	public static final String BUY_RESULT_FAIL_REASON_INSTANCE_NULL = "instance_null";
	public static final String BUY_RESULT_FAIL_REASON_GOODS_INFO_IS_NULL = "goods_info_is_null";
	public static final String BUY_RESULT_FAIL_REASON_SAVE_PAYLOAD = "fail_save_payload";
	public static final String BUY_RESULT_FAIL_REASON_PAYLOAD_NULL = "payload_null";
	public static final String BUY_RESULT_FAIL_REASON_PAYLOAD_FAIL = "payload_fail";
	public static final String BUY_RESULT_FAIL_REASON_COMSUME_FAIL = "consume_fail";
	public static final String BUY_RESULT_FAIL_REASON_PROVIDE = "fail_provide";
	public static final String BUY_RESULT_FAIL_REASON_PROVIDE_FAIL = "provide_fail";
	public static final String BUY_RESULT_OK = "ok";
	
	/**
	 * Posts uid, sku, developer payload and signature to iap/save_payload.php under
	 * AneExtension.SERVER_URL. Returns true once execute returns, whatever the server answered. An
	 * empty user id, a null purchase or any exception from encoding or the network gives false.
	 */
	private static boolean save_developer_payload(String in_user_id, Purchase in_purchase)
	{
		// Written as "".equals(...), so a null user id does not throw here; only the empty string
		// is turned away.
		if("".equals(in_user_id))
			return false;
		
		if(null == in_purchase)
			return false;
		
		try
		{
    		ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
    		name_value_pairs.add(new BasicNameValuePair("uid", in_user_id));
    		name_value_pairs.add(new BasicNameValuePair("product_id", in_purchase.getSku()));
    		
    		name_value_pairs.add(new BasicNameValuePair("payload", in_purchase.getDeveloperPayload()));
    		name_value_pairs.add(new BasicNameValuePair("signature", in_purchase.getSignature()));

			String url = AneExtension.SERVER_URL+"iap/save_payload.php";			
			
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(name_value_pairs));
	
			HttpClient httpclient = new DefaultHttpClient();
			// The response is never read, so true here only means the request completed without an
			// exception.
			httpclient.execute(request);			
			
			return true;		
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Posts uid, sku, payload, signature, the purchase's original JSON, AneExtension.PLATFORM and
	 * the fixed os value android to iap/provide.php. Returns true only when the last line of the
	 * reply is exactly ok.
	 */
	public static boolean provide(String in_user_id, Purchase in_purchase)
	{
		if("".equals(in_user_id))
			return false;
		
		if(null == in_purchase)
			return false;
		
		try
		{						
    		ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
    		name_value_pairs.add(new BasicNameValuePair("uid", in_user_id));
    		name_value_pairs.add(new BasicNameValuePair("product_id", in_purchase.getSku()));
    		name_value_pairs.add(new BasicNameValuePair("payload", in_purchase.getDeveloperPayload()));
    		name_value_pairs.add(new BasicNameValuePair("signature", in_purchase.getSignature()));
    		name_value_pairs.add(new BasicNameValuePair("response_data", in_purchase.getOriginalJson()));
    		name_value_pairs.add(new BasicNameValuePair("platform", AneExtension.PLATFORM));
    		name_value_pairs.add(new BasicNameValuePair("os", "android"));

			String url = AneExtension.SERVER_URL+"iap/provide.php";						
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(name_value_pairs));
	
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);

			// the last line of the server response is the result
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));		
			// Starts empty, so a reply body with no lines fails the final comparison and yields
			// false.
			String server_ret_str = "";
			String temp_str = "";
			// Each read overwrites the previous line, and readLine strips line endings. A reply
			// "debug\nok" leaves server_ret_str as "ok" and returns true, while a last line of "ok
			// " with a trailing space returns false.
			while((temp_str = rd.readLine()) != null)
			{
				server_ret_str = temp_str;
			}
	
			return server_ret_str.equals("ok");
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public static boolean consume(String in_user_id, Purchase in_purchase, IabHelper.OnConsumeFinishedListener in_listener)
	{
		// Returns true without contacting the server or invoking the listener.
		return true;
	}
	
	// XORs each character with the key, repeating the key as needed
	public static String encrypt_xor(String in_str, String in_key)
	{
		StringBuilder result = new StringBuilder();
		
		// An empty in_str returns an empty string without touching the key. An empty key with a
		// non-empty in_str makes charAt(0) throw StringIndexOutOfBoundsException.
		int str_size = in_str.length();
		int key_size = in_key.length();
		int key_idx = 0;
		for(int str_idx=0; str_idx < str_size; str_idx++)
		{
			// Example: in_str "AB" with key "A" gives (char)0 then (char)3, since
			// 'A'(65)^'A'(65)=0 and 'B'(66)^'A'(65)=3. Running the output through again with the
			// same key restores "AB".
			result.append((char)(in_str.charAt(str_idx) ^ in_key.charAt(key_idx)));
			key_idx++;
			// Wraps the key index back to 0 after the last key character, so a two-character key
			// is used at positions 0,1,0,1 and so on.
			if(key_idx >= key_size)
				key_idx = 0;
		}
		
		return result.toString(); 
	}
}
