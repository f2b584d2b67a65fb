/*
 * Reports a level-up to GameAnalytics, with the new level read as an int from the first argument.
 * Exceptions are ignored and null is returned.
 */
package com.pelterio.toast_ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaLevelup implements FREFunction {

	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		try {
			int level = args[0].getAsInt();
			GameAnalytics.traceLevelUp(level);			
        } catch (Exception e) {            
        }
        return null;            
    }    
}
