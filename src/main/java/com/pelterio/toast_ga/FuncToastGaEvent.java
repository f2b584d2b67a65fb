/*
 * Sends a custom GameAnalytics event from six arguments in fixed order: category, action, label
 * and data strings, a double value and an int level. Fewer than six, or a mistyped one, throws and
 * is ignored; returns null.
 */
package com.pelterio.toast_ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaEvent implements FREFunction {

	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		try {
			String category = args[0].getAsString();
			String action = args[1].getAsString();
			String label = args[2].getAsString();
			String data = args[3].getAsString();
			double value = args[4].getAsDouble();
			int level = args[5].getAsInt();
			GameAnalytics.traceEvent(category, action, label, data, value, level);
        } catch (Exception e) {            
        }
        return null;            
    }    
}
