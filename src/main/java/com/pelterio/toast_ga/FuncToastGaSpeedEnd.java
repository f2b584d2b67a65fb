/*
 * Ends the GameAnalytics speed measurement named by the first string argument, as the counterpart
 * of FuncToastGaSpeedStart. Exceptions are ignored; returns null.
 */
package com.pelterio.toast_ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaSpeedEnd implements FREFunction {

	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		try {
			String type = args[0].getAsString();			
			GameAnalytics.traceEndSpeed(type);
        } catch (Exception e) {            
        }
        return null;            
    }    
}
