/*
 * Reports to GameAnalytics that the app became active, passing the current activity.
 * FuncToastGaInit makes the same call after a successful init. Without an activity it does
 * nothing; exceptions are ignored; returns null.
 */
package com.pelterio.toast_ga;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaActivation implements FREFunction {

	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {
			try {
				GameAnalytics.traceActivation(app_activity);
            } catch (Exception e) {           
            }
		}
        return null;            
    }    
}
