/*
 * Keeps the registered goods list and sends purchase records to the pay server. Goods are added
 * once per product id and looked up by product id or by SDK item number. After a purchase,
 * save_payload stores the payment record and provide asks the server to deliver the goods; each is
 * wrapped in a retry loop. doInBackground runs the pair off the calling thread and calls provide
 * only after the save has succeeded.
 */
package com.pelterio.toast_iap;

import android.os.AsyncTask;

import com.pelterio.AneExtension;
import com.pelterio.CryptoManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ToastIapManager
{
	/**
	 * One shared instance, created when the class loads; the constructor is private.
	 */
	private static final ToastIapManager instance = new ToastIapManager();
	private static final String TAG = "buy_activity";
	private static final String ANS_TAG = "iap_buy";
		
	/**
	 * Lookups return the first match, and only product ids are kept unique, so two entries that
	 * share a toast id resolve to the one registered earlier.
	 */
	private Vector<GoodsInfo> goods_info_vec_ = new Vector<GoodsInfo>();	
	
	
    private ToastIapManager() 
    {
    }
    
    public static ToastIapManager getInstance() 
    {
        return instance;
    }
	
    /**
     * Returns false and adds nothing for null or for a product id that is already present.
     */
    public Boolean push_goods_info(GoodsInfo in_info)
    {
    	if( in_info == null )
    	{
    		return false;
    	}
    	else if( get_goods_info(in_info.get_product_id()) != null )
    	{
    		return false;
    	}
    	
    	goods_info_vec_.addElement(in_info);
    	
    	return true;
    }
    
    /**
     * Linear scan for an exact product id; returns null when nothing matches, and the argument
     * must not be null because equals is called on it.
     */
    public GoodsInfo get_goods_info(String in_product_id)
    {
    	Iterator<GoodsInfo> iterator = goods_info_vec_.iterator();

    	while(iterator.hasNext()) 
    	{  
    		GoodsInfo a_goods_info = iterator.next();
    	  
    		if( a_goods_info != null )
    		{
    	    	if( in_product_id.equals( a_goods_info.get_product_id() ) )
    	    	{
    	    		return a_goods_info;
    	    	}  
    		}
    		
    	}  
    	
    	return null;
    }
    
    /**
     * Linear scan by SDK item number, used when earlier purchases are restored, since they carry
     * only that number.
     */
    public GoodsInfo get_goods_info_using_toast_id(int in_toast_id)
    {
    	Iterator<GoodsInfo> iterator = goods_info_vec_.iterator();

    	while(iterator.hasNext()) 
    	{  
    		GoodsInfo a_goods_info = iterator.next();
    	  
    		if( a_goods_info != null )
    		{
    	    	if( in_toast_id == a_goods_info.get_toast_id() )
    	    	{
    	    		return a_goods_info;
    	    	}  
    		}
    		
    	}  
    	
    	return null;
    }
	
	/**
	 * in_need_ans decides whether the outcome is dispatched on iap_buy as fail|fail_save_payload,
	 * fail|fail_provide, or ok| plus the product id. The task always returns an empty string and
	 * onPostExecute does nothing, so the events are the only result.
	 */
	public void doInBackground(final String in_user_id, final int in_db_idx, final GoodsInfo in_goods_info, 
			final String in_payload, final String in_purchase_token, final int in_user_stage, final Boolean in_need_ans)
	{		
	
		new AsyncTask<Void, Void, String>() 
		{
		   	  
			@Override
	    	protected String doInBackground(Void ...params)
	    	{
				if( save_payload_recursive( in_user_id, in_db_idx, in_goods_info.get_product_id(), in_payload, in_purchase_token ) == false )
				{
					if(in_need_ans)
					{
						AneExtension.dispatch_event(ANS_TAG, "fail|fail_save_payload");
					}
					
					return "";
				}
				
				if( provide_recursive( in_user_id, in_db_idx, in_goods_info, in_payload, in_purchase_token, in_user_stage ) == false )
				{
					if(in_need_ans)
					{	
						AneExtension.dispatch_event(ANS_TAG, "fail|fail_provide");
					}
					
					return "";
				}
		
				if(in_need_ans)
				{	
					AneExtension.dispatch_event(ANS_TAG, "ok|"+in_goods_info.get_product_id());
				}
				
				return "";
	    	}

	    	@Override
	        protected void onPostExecute(String msg)
	        {    	    		
	        }
	    	
		}.execute(null, null, null);	
		
	}
	
	/**
	 * Calls save_payload up to ten times back to back and stops at the first success; for example,
	 * nine failures followed by a success return true after ten calls.
	 */
	public boolean save_payload_recursive(String in_user_id, int in_db_idx, String in_product_id, String in_payload, String in_purchase_token)
	{
		int fail_count = 0;
		while(fail_count < 10)
		{
			boolean is_succ = save_payload(in_user_id, in_db_idx, in_product_id, in_payload, in_purchase_token);
			if( is_succ )
			{
				return true;
			}
		
			++fail_count;
		}
		
		return false;
	}
	
    public boolean save_payload(String in_user_id, int in_db_idx, String in_product_id, String in_payload, String in_purchase_token)
    {
    	// Empty strings are rejected before any request, so with such input every retry fails the
    	// same way.
    	if( "".equals( in_user_id ) || "".equals( in_product_id ) || 
    			"".equals( in_payload ) || "".equals( in_purchase_token ) )
    	{
    		AneExtension.set_log(TAG, "save_payload|start fail", false);
    		
    		return false; 
    	}
    	
    	AneExtension.set_log(TAG, "save_payload|start", false);
    	
    	try 
		{	
    		// 일반 정보 만들고
    		ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
    		
    		name_value_pairs.add(new BasicNameValuePair("uid", in_user_id ) );
    		name_value_pairs.add(new BasicNameValuePair("product_id", in_product_id ) );
    		name_value_pairs.add(new BasicNameValuePair("payload", in_payload ) );
    		name_value_pairs.add(new BasicNameValuePair("signature", in_purchase_token ) );
    		name_value_pairs.add(new BasicNameValuePair("db_idx", String.valueOf(in_db_idx) ) );
    		
    		// The list prints as [uid=u, product_id=p, ...]; dropping the first and last
    		// characters leaves plain text such as uid=u, product_id=p, payload=x, signature=t,
    		// db_idx=3, which is then encrypted.
    		String name_value_str = name_value_pairs.toString();
    		name_value_str = name_value_str.substring(1,name_value_str.length()-1);  		
    		
    		// 암호화
    		ArrayList<NameValuePair> encrypt_pairs = new ArrayList<NameValuePair>();
    		
    		// Only the encrypted text is posted, as the single form field data.
    		encrypt_pairs.add(new BasicNameValuePair("data", CryptoManager.getInstance().Encrypt(name_value_str) ) );
    		
    		// 로그 분석    		
    		AneExtension.set_log(TAG, "save.. name_value_pairs : "+name_value_str, false);
    		AneExtension.set_log(TAG, "save.. encrypt_pairs : "+encrypt_pairs.toString(), false);

    		// 값 전송하고
    		String url = AneExtension.PAY_SERVER_URL+"toast_iap/save_payload.php";	
    		
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(encrypt_pairs));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse a_response = httpClient.execute(request);
			 
			BufferedReader a_rd = new BufferedReader(new InputStreamReader(a_response.getEntity().getContent()));
			
			String temp_str = "";
			String result = "";
			// Only the last line of the reply is kept; an empty reply leaves result empty, which
			// counts as a failure.
			while ((temp_str = a_rd.readLine()) != null) 
			{
				result = temp_str;
			}
			
			if( result.equals("ok") )
			{
				AneExtension.set_log(TAG, "save_payload succ|"+result, false);
				
				return true;
			}
			else
			{
				AneExtension.set_log(TAG, "save_payload fail|"+result, false);
				
				return false;
			}
    		
		} 
		catch (Exception e) 
		{
			// Network, encryption and read errors all count as a failed attempt, so the retry loop
			// tries again.
			AneExtension.set_log(TAG, "save_payload exception|"+e.toString(), false);			
			return false;
		}    		
    }
    
	/**
	 * Same retry rule as save_payload_recursive: up to ten back-to-back calls to provide,
	 * returning true at the first success.
	 */
	public boolean provide_recursive(String in_user_id, int in_db_idx, GoodsInfo in_goods_info, String in_payload, String in_purchase_token, int in_user_stage)
	{
		int fail_count = 0;
		while(fail_count < 10)
		{
			boolean is_succ = provide(in_user_id, in_db_idx, in_goods_info, in_payload, in_purchase_token, in_user_stage);
			if( is_succ )
			{
				return true;
			}
		
			++fail_count;
		}
		
		return false;
	}
	
    public boolean provide(String in_user_id, int in_db_idx, GoodsInfo in_goods_info, String in_payload, String in_purchase_token, int in_user_stage)
    {
    	// A null GoodsInfo is rejected here, along with empty strings.
    	if( "".equals( in_user_id ) || ( null == in_goods_info ) || 
    			"".equals( in_payload ) || "".equals( in_purchase_token ) )
    	{
    		AneExtension.set_log(TAG, "provide|start fail!!", false);
    		
    		return false; 
    	}
    	
    	AneExtension.set_log(TAG, "provide|start", false);
    	
		try 
		{	
    		// 일반 정보 만들고
    		ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
    		
    		name_value_pairs.add(new BasicNameValuePair("uid", in_user_id ) );
    		name_value_pairs.add(new BasicNameValuePair("product_id", in_goods_info.get_product_id() ) );
    		name_value_pairs.add(new BasicNameValuePair("payload", in_payload ) );
    		name_value_pairs.add(new BasicNameValuePair("signature", in_purchase_token ) );
    		name_value_pairs.add(new BasicNameValuePair("platform", AneExtension.PLATFORM ) );
    		name_value_pairs.add(new BasicNameValuePair("os", "android" ) );
    		// Delivery sends the save fields plus platform, os, price and currency; the float
    		// price is sent as text, so 1.99f becomes 1.99.
    		name_value_pairs.add(new BasicNameValuePair("price", String.valueOf( in_goods_info.get_price() ) ) );
    		name_value_pairs.add(new BasicNameValuePair("currency", in_goods_info.get_currency() ) );
    		name_value_pairs.add(new BasicNameValuePair("db_idx", String.valueOf(in_db_idx) ) );

    		String name_value_str = name_value_pairs.toString();
    		name_value_str = name_value_str.substring(1,name_value_str.length()-1);  		
    		
    		// 암호화
    		ArrayList<NameValuePair> encrypt_pairs = new ArrayList<NameValuePair>();
    		
    		encrypt_pairs.add(new BasicNameValuePair("data", CryptoManager.getInstance().Encrypt(name_value_str) ) );
    		
    		// 로그 분석    		
    		AneExtension.set_log(TAG, "provide.. name_value_pairs : "+name_value_str, false);
    		AneExtension.set_log(TAG, "provide.. encrypt_pairs : "+encrypt_pairs.toString(), false);

    		// 값 전송하고
    		String url = AneExtension.PAY_SERVER_URL+"toast_iap/provide.php";
    		
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(encrypt_pairs));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse a_response = httpClient.execute(request);
			 
			BufferedReader a_rd = new BufferedReader(new InputStreamReader(a_response.getEntity().getContent()));
			
			String temp_str = "";
			String result = "";
			while ((temp_str = a_rd.readLine()) != null) 
			{
				result = temp_str;
			}
						
			// Success needs the last reply line to equal ok exactly; any other reply, including an
			// empty one, is a failed attempt.
			if( result.equals("ok") )
			{
				AneExtension.set_log(TAG, "provide succ|"+result, false);
				
				return true;
			}
			else
			{
				AneExtension.set_log(TAG, "provide fail|"+result, false);
				
				return false;
			}
		}catch (Exception e) 
		{		
			// Exceptions are swallowed without a log entry and count as a failed attempt.
			return false;
		}    	
    }
}
