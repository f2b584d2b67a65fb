/*
 * Starts the PartyTrack SDK with the application context and the app ID from AneExtension, with
 * SDK debug mode set from AneExtension.IS_DEBUG. It does nothing without an activity. An exception
 * skips the "init ok" log and is ignored, and null is returned.
 */
package com.pelterio.partytrack;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

import it.partytrack.sdk.Track;

public class FuncPartyTrackInit implements FREFunction {
	private static final String TAG = "partytrack_init";
	
	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {
			try {
	            Track.setDebugMode(AneExtension.IS_DEBUG);
	            Track.start(app_activity.getApplicationContext(), AneExtension.PARTY_TRACK_APP_ID, "YOUR_PARTYTRACK_APP_KEY");
	            AneExtension.set_log(TAG, "init ok", true);
	        } catch(Exception e) {
	            
	        }			
		}
		return null;            		
	}
}
