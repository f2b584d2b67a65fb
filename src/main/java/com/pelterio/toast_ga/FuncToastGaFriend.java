/*
 * Reports the player's friend count to GameAnalytics, read as an int from the first argument.
 * Exceptions are ignored and null is returned.
 */
package com.pelterio.toast_ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaFriend implements FREFunction {

	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		try {
			int friend_count = args[0].getAsInt();
			GameAnalytics.traceFriendCount(friend_count);			
        } catch (Exception e) {            
        }
        return null;            
    }    
}
