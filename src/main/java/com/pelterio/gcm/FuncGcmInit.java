package com.pelterio.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelterio.AneExtension;
import com.pelterio.CryptoManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handler for gcm_init. It reuses a stored registration id while the app version matches;
 * otherwise it registers in the background. In both cases "gcm_ans" with data "end" is dispatched
 * when the work finishes, but not when the activity, context or GCM instance is null, nor after an
 * exception in call.
 */
public class FuncGcmInit implements FREFunction
{
    // Tag
    private static final String TAG = "gcm_init";
    private static final String ANS_TAG = "gcm_ans";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Holds both the id and the version it was stored under. Changing this name makes every device
     * register again.
     */
    private static final String PREF_NAME = "runawayMary";

    /**
     * These fields are written by call and read later by the background task after call has
     * returned.
     */
    private Activity appActivity_ = null;
    private Context context_ = null;
    private GoogleCloudMessaging gcm_ = null;
    private String regid_ = "";

    @Override
    public FREObject call ( FREContext in_context, FREObject[] in_args )
    {
        appActivity_ = in_context.getActivity ( );
        if ( appActivity_ == null )
        {
            return null;
        }

        context_ = appActivity_.getApplicationContext ( );
        if ( context_ == null )
        {
            return null;
        }

        try
        {
            AneExtension.set_log ( TAG, "start", true );

            // GCM 셋팅
            gcm_ = GoogleCloudMessaging.getInstance ( context_ );

            if ( gcm_ == null )
            {
                // GCM 없음
                AneExtension.set_log ( TAG, "gcm is null", true );
                return null;
            }
            else
            {
                // Key 값 알기
                regid_ = getRegistrationId ( context_ );

                // Empty means either no id has been stored or the app version has changed since it
                // was stored.
                if ( regid_.isEmpty ( ) )
                {
                    AneExtension.set_log ( TAG, "start regist", true );

                    // 없음, 서버 등록 한다
                    registerInBackground ( );
                }
                else
                {
                    // 이미 등록 되어 있음
                    AneExtension.set_log ( TAG, "already exist|" + regid_, true );

                    // Job 끝남
                    AneExtension.dispatch_event ( ANS_TAG, "end" );
                }

            }
        }
        catch ( Exception e )
        {
            AneExtension.set_log ( TAG, "error:" + e.toString ( ), true );
        }

        return null;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId ( Context in_context )
    {
        // 등록 정보
        SharedPreferences prefs = getGCMPreferences ( in_context );
        String registrationId = prefs.getString ( PROPERTY_REG_ID, "" );

        if ( registrationId.isEmpty ( ) )
        {
            AneExtension.set_log ( TAG, "Registration not found.", false );
            return "";
        }

        // 앱 버전이 바뀌었으면 다시 등록해야 한다
        int registeredVersion = prefs.getInt ( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
        int currentVersion = getAppVersion ( in_context );
        // A new versionCode invalidates the stored id, so the app registers again after each
        // update.
        if ( registeredVersion != currentVersion )
        {
            AneExtension.set_log ( TAG, "App version changed.", false );
            return "";
        }

        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences ( Context in_context )
    {
        // 앱 당 하나의 KEY
        return appActivity_.getSharedPreferences ( PREF_NAME, Context.MODE_PRIVATE );
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion ( Context in_context )
    {
        // 버전 코드 얻기
        String packageName = in_context.getPackageName ( );
        try
        {
            PackageInfo packageInfo = in_context.getPackageManager ( ).getPackageInfo ( packageName, 0 );
            // Compared directly with the stored value, e.g. 12 stored against 13 current triggers
            // registration.
            return packageInfo.versionCode;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // 없다 ?
            throw new RuntimeException ( "Could not get package name: " + e );
        }
    }


    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground ( )
    {
        // GCM 서버에 등록시킨다 ( 백그라운드 )
        new AsyncTask<Void, Void, String> ( )
        {
            @Override
            protected String doInBackground ( Void... params )
            {
                String msg = "";
                try
                {
                    // Created again if the field is null, so the task does not rely on call having
                    // set it.
                    if ( gcm_ == null )
                    {
                        gcm_ = GoogleCloudMessaging.getInstance ( context_ );
                    }

                    // This blocks on the network, hence it runs in doInBackground. An IOException
                    // here or in the send skips the save, so the next gcm_init tries again.
                    regid_ = gcm_.register ( AneExtension.GCM_SENDER_ID );

                    // Server 전송
                    sendRegistrationIdToBackend ( );

                    // Save
                    storeRegistrationId ( context_, regid_ );

                    msg = "Device registered, ID=" + regid_;
                }
                catch ( IOException ex )
                {
                    msg = "Error : " + ex.getMessage ( );
                }

                return msg;
            }

            // Runs on the UI thread, so a toast works here. The event fires after success and
            // failure alike.
            @Override
            protected void onPostExecute ( String msg )
            {
                AneExtension.set_log ( TAG, "regist result : " + msg, true );

                // Job 끝남
                AneExtension.dispatch_event ( ANS_TAG, "end" );
            }

        }.execute ( null, null, null );
    }

    /**
     * Sends the encrypted user id and registration ID to the GCM server.
     */
    private void sendRegistrationIdToBackend ( ) throws IOException
    {
        try
        {
            ArrayList <NameValuePair> name_value_pairs = new ArrayList <NameValuePair> ( );
            name_value_pairs.add ( new BasicNameValuePair ( "uid", AneExtension.USER_ID ) );
            name_value_pairs.add ( new BasicNameValuePair ( "reg_id", regid_ ) );

            // 값들
            String name_value_str = name_value_pairs.toString ( );
            // Strips the brackets from ArrayList.toString, giving e.g. "uid=42, reg_id=xyz".
            // Values are joined by ", " and are not URL-encoded.
            name_value_str = name_value_str.substring ( 1, name_value_str.length ( ) - 1 );

            ArrayList <NameValuePair> encrypt_pairs = new ArrayList <NameValuePair> ( );
            // Only the encrypted string is sent, in the single form field "data". CryptoManager
            // must already have been set up by server_info.
            encrypt_pairs.add ( new BasicNameValuePair ( "data", CryptoManager.getInstance ( ).Encrypt ( name_value_str ) ) );

            // Server URL
            String url = AneExtension.GCM_SERVER_URL + "gcm/register.php";

            // Post 로 요청 날린다
            HttpPost request = new HttpPost ( url );
            request.setEntity ( new UrlEncodedFormEntity ( encrypt_pairs ) );
            HttpClient httpClient = new DefaultHttpClient ( );
            // The response is ignored; transport errors are logged and passed on.
            httpClient.execute ( request );
        }
        catch ( ClientProtocolException e )
        {
            e.printStackTrace ( );
            AneExtension.set_log ( TAG, "sendRegistrationIdToBackend error : " + e.toString ( ), false );
            throw e;
        }
        catch ( IOException e )
        {
            e.printStackTrace ( );
            AneExtension.set_log ( TAG, "sendRegistrationIdToBackend error : " + e.toString ( ), false );
            throw e;
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param in_context application's context.
     * @param in_reg_id registration ID
     */
    private void storeRegistrationId ( Context in_context, String in_reg_id )
    {
        // 등록 정보
        SharedPreferences prefs = getGCMPreferences ( in_context );
        // 버전
        int appVersion = getAppVersion ( in_context );
        // 저장 관리매니저
        SharedPreferences.Editor editor = prefs.edit ( );
        editor.putString ( PROPERTY_REG_ID, in_reg_id );
        editor.putInt ( PROPERTY_APP_VERSION, appVersion );
        // commit writes synchronously, which only blocks the background thread this runs on.
        editor.commit ( );

        AneExtension.set_log ( TAG, "Saving regId on app version " + appVersion, false );
    }
}
