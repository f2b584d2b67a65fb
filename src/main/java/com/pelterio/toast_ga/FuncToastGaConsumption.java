/*
 * Passes four ActionScript arguments (type, id, amount as a double, level as an int) to
 * GameAnalytics as currency spent. A short or mistyped argument array throws inside the try, and
 * null is returned either way.
 */
package com.pelterio.toast_ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaConsumption implements FREFunction {
	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		try {
			String type = args[0].getAsString();
			String id = args[1].getAsString();
			double amount = args[2].getAsDouble();
			int level = args[3].getAsInt();
			GameAnalytics.traceMoneyConsumption(type, id, amount, level);
        } catch (Exception e) {            
        }
        return null;            
    }    
}
