/*
 * Sends a fixed PartyTrack event for a cleared stage and logs it. It runs only when the context
 * has an activity. Exceptions are ignored and null is returned.
 */
package com.pelterio.partytrack;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

import it.partytrack.sdk.Track;

public class FuncPartyTrackStageClear implements FREFunction {
	private static final String TAG = "partytrack_stage_clear";
	
	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {
			try {			
				Track.event(28577);
				AneExtension.set_log(TAG, "stage_clear", true);
	        } catch(Exception e) {
	            
	        }			
		}
		return null;
    }

}
