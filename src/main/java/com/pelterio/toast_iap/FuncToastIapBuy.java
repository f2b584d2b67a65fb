/*
 * Starts a purchase for the extension's caller. It reads a product id and a user stage from the
 * arguments and launches ToastIapBuyActivity with them as intent extras; that activity makes the
 * purchase and reports the result on the iap_buy event.
 */
package com.pelterio.toast_iap;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

public class FuncToastIapBuy implements FREFunction
{	
	private static final String TAG = "toast_iap_buy";
	private Activity appActivity_ = null;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// The activity is fetched again on every call; without one, the call does nothing and
		// reports nothing.
		appActivity_ = context.getActivity();
		if(appActivity_!=null)
		{
			try
			{
				String a_product_id = args[0].getAsString();
				int a_user_stage = args[1].getAsInt();

		    	Intent a_intent = new Intent(appActivity_, ToastIapBuyActivity.class);
		    	a_intent.putExtra("product_id", a_product_id);
		    	a_intent.putExtra("user_stage", a_user_stage);
		    	appActivity_.startActivity(a_intent);
			}catch(Exception e){
				AneExtension.set_log(TAG, "error :"+e.toString(), true);	
				AneExtension.dispatch_event("iap_buy", "fail|"+e.toString());	
			}
		}

		return null;
	}
}
