/*
 * Opens ToastGaPromotionActivity over the current activity, and that activity shows the
 * GameAnalytics promotion page. Without an activity nothing happens. Exceptions are ignored and
 * null is returned.
 */
package com.pelterio.toast_ga;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FuncToastGaPromotionLaunch implements FREFunction {
	
	@Override
    public FREObject call(FREContext freContext, FREObject[] args) { 
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {							
			try {
				Intent a_intent = new Intent(app_activity, ToastGaPromotionActivity.class);
				app_activity.startActivity(a_intent);
            } catch (Exception e) {
            }			
		}
        return null;    
    }    
}
