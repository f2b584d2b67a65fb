/*
 * Asks GameAnalytics whether a promotion is available, logs the answer and returns it to
 * ActionScript as a boolean FREObject. The result stays null when the context has no activity or
 * any step throws, for example when a null Boolean fails at booleanValue.
 */
package com.pelterio.toast_ga;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaPromotionAvailable implements FREFunction {
	private static final String TAG = "toast_ga_promotion_available";
	
	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    
		FREObject freobj_result = null;
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {							
			try {				
				Boolean result = GameAnalytics.isPromotionAvailable();
				AneExtension.set_log(TAG, "result : " + result, true);
				freobj_result = FREObject.newObject(result.booleanValue());
            } catch (Exception e) {
            }			
		}
        return freobj_result;            
    }        
}
