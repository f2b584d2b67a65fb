/*
 * Runs one purchase in its own activity. It takes the product id and stage from FuncToastIapBuy,
 * looks the product up in ToastIapManager and asks the SDK to buy its toast id. On success, the
 * payment seq and token go to ToastIapManager.doInBackground with answers turned on, so the final
 * ok or fail event on iap_buy comes from that background task after this activity has finished.
 */
package com.pelterio.toast_iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelterio.AneExtension;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONObject;

public class ToastIapBuyActivity extends Activity
{
	private static final String ANS_TAG = "iap_buy";
	private static final String TAG = "toast_iap_buy_activity";
	private GoodsInfo goods_info_ = null;
	private int user_stage_ = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	Intent a_intent = getIntent();
    	String a_product_id = a_intent.getStringExtra("product_id");
    	user_stage_ = a_intent.getIntExtra("user_stage", 0);
    	
    	// Lookup is by product id, so the product must have been pushed first; otherwise the
    	// purchase fails at once.
    	goods_info_ = ToastIapManager.getInstance().get_goods_info(a_product_id);
    	if( goods_info_ == null )
    	{
			AneExtension.dispatch_event(ANS_TAG, "fail|goods_info_is_null");
			
    		this.finish();
    	}
    	else
    	{
    		AneExtension.set_log(TAG, "start_request : toast id : "+goods_info_.get_toast_id(), true);

	    	try
	    	{	    		
	    		// The SDK is given the activity of the shared extension context, not this
	    		// activity.
	    		InAppPurchases.InAppPurchase.requestPurchase(AneExtension.common_fre_context.getActivity(), goods_info_.get_toast_id(), new InAppPurchase.PurchaseCallback()
	    		{	    			    			
		    		@Override
		    		public void onCallback(JSONObject in_result, InAppPurchaseException in_exception)
		    		{	    	
		    			if(in_exception != null)
		    			{		
		    				String errorMessage = in_exception.getMessage();
		    				
		    				AneExtension.set_log(TAG, "exception : "+errorMessage, true);
		    				AneExtension.dispatch_event(ANS_TAG, "fail|"+errorMessage);
		    				ToastIapBuyActivity.this.finish();
		    			}
		    			else
		    			{
		    				// optString yields an empty string for a missing key, which makes
		    				// save_payload reject the purchase and leads to
		    				// fail|fail_save_payload.
		    				String payment_seq = in_result.optString("paymentSeq");
					    	String purchase_token = in_result.optString("purchaseToken");
					    	
					    	if(goods_info_ == null)
		    				{
		    					AneExtension.dispatch_event(ANS_TAG, "fail|goods_info_is_null");

		    					ToastIapBuyActivity.this.finish();
		    				}
		    				else
		    				{				 
		    					AneExtension.set_log(TAG, "[FuncToastIapBuy] product id :"+goods_info_.get_product_id()+", payload : "+payment_seq+", token : "+purchase_token, true);	
									
		    					ToastIapManager.getInstance().doInBackground(AneExtension.USER_ID, AneExtension.DB_INDEX, goods_info_, payment_seq, purchase_token, user_stage_, true);
		    					
		    					// The activity finishes without waiting; the save and the delivery
		    					// go on in the background task.
		    					ToastIapBuyActivity.this.finish();
		    				}
		    			}
		    		}	    		
	    		});
	    	}catch(NullPointerException e){
	    		// Exceptions thrown while starting the request are only logged; no event is
	    		// dispatched and the activity is not finished here.
	    		AneExtension.set_log(TAG, "exception22 : "+e.getMessage(), false);
	    	}catch(Exception e){
	    		AneExtension.set_log(TAG, "exception33 : "+e.getMessage(), false);
	    	}	
    	}
    }

}
