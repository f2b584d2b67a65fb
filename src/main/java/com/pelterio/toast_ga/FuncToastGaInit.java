/*
 * Initializes GameAnalytics with the application context and the package's versionName. Only on
 * success does it set debug mode, record an activation and make the device ID the user ID. A
 * failed init is logged with its message and skips those steps. Exceptions, such as a missing
 * package, are ignored, and null is returned.
 */
package com.pelterio.toast_ga;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;
import com.pridalio.android.analytics.GameAnalytics;

public class FuncToastGaInit implements FREFunction {
	private static final String TAG = "toast_ga_init";
	
	@Override
    public FREObject call(FREContext freContext, FREObject[] args) {    	    	
		Activity app_activity = freContext.getActivity();
		if (app_activity != null) {							
			try {
				PackageManager a_package_mgr = app_activity.getPackageManager();
				if (a_package_mgr != null) {
					PackageInfo a_info = a_package_mgr.getPackageInfo(app_activity.getPackageName(), PackageManager.GET_SIGNATURES);
					if (a_info != null) {
						int result = GameAnalytics.initializeSdk(app_activity.getApplicationContext(), "YOUR_TOAST_APP_ID", "YOUR_TOAST_COMPANY_ID", a_info.versionName, false);
						// initializeSdk reports success as 0. Any other code is turned into
						// readable text by getResultMessage for the log.
						if (result != 0) {
							AneExtension.set_log(TAG, "Initialize error " + GameAnalytics.getResultMessage(result), true);
						} else {
							GameAnalytics.setDebugMode(AneExtension.IS_DEBUG);
							GameAnalytics.traceActivation(app_activity);
							// This device ID is the same value ToastGaPromotionActivity later
							// sends as user_id.
							GameAnalytics.setUserId(GameAnalytics.getDeviceInfo("deviceId"), true);
							AneExtension.set_log(TAG, "init ok", true);
						}						
					}
				}				
            } catch (Exception e) {                
            }			
		}
        return null;            
    }        
}
