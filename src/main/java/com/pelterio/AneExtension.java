/*
 * Holds the extension's process-wide settings and its single shared FREContext, and offers static
 * helpers that the other extension classes call. On the first call, createContext creates a
 * BaseContext, and it returns that same context on later calls. dispatch_event, set_log and
 * get_hash all read the shared context, so until it exists they dispatch nothing, show no toast
 * and return an empty hash. The server, platform, user, index and debug fields start with the
 * defaults here, and the server_info function overwrites them.
 */
package com.pelterio;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.security.MessageDigest;

public class AneExtension implements FREExtension
{
    /*===================================*
     *  Static Members
     *===================================*/

    // Server Url
    public static String SERVER_URL = "";

    // Gcm Server Url
    public static String GCM_SERVER_URL = "";

    public static String PAY_SERVER_URL = "";

    // Platform 정보
    public static String PLATFORM = "google";

    // User ID
    public static String USER_ID = "";

    // DB Index
    public static int DB_INDEX = -1;

    // Log 용
    public static Boolean IS_DEBUG = false;

    // 공용 Context
    public static FREContext common_fre_context = null;

    // 카카오
    public static final String KAKAO_CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
    public static final String KAKAO_CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";
    /**
     * Built once at class load by joining the client id between a fixed prefix and "://exec", so
     * it follows any change to KAKAO_CLIENT_ID.
     */
    public static final String KAKAO_CLIENT_REDIRECT_URI = "kakao"+KAKAO_CLIENT_ID+"://exec";
    public static final String KAKAO_PREF_KEY = "kakao.runawaymary.pref.key";

    // GCM
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    //PartyTrack
    public static final int PARTY_TRACK_APP_ID = 0;
    public static final String PARTY_TRACK_APP_KEY = "YOUR_PARTY_TRACK_APP_KEY";

    // Toast
    public static final String TOAST_GA_APP_ID = "YOUR_TOAST_GA_APP_ID";
    public static final String TOAST_GA_COMPANY_ID = "YOUR_TOAST_GA_COMPANY_ID";


    /*===================================*
     * Public Methods
     *===================================*/

    @Override
    public FREContext createContext ( String in_ext_name )
    {
        // Common 이 있으면 그걸 쓴다
        if ( common_fre_context != null )
        {
            // in_ext_name is ignored; from the second call on, the cached context is returned
            // unchanged, so this method never creates a second BaseContext.
            return common_fre_context;
        }

        common_fre_context = new BaseContext ( );
        return common_fre_context;
    }

    @Override
    public void initialize ( ) {}

    @Override
    public void dispose ( ) {}



    /*===================================*
     * Public Methods
     *===================================*/

    /**
     * Notify Event
     * @return 성공이면 True
     */
    public static Boolean dispatch_event ( String in_event, String in_data )
    {
        // createContext has not run yet, so the event is dropped and false tells the caller so.
        if ( common_fre_context == null )
        {
            return false;
        }

        common_fre_context.dispatchStatusEventAsync ( in_event, in_data );

        return true;
    }

    /**
     * @param in_tag 태그명
     * @param in_msg 로그 내용
     * @param in_is_use_toast_msg Toast 사용 여부
     */
    public static void set_log ( String in_tag, String in_msg, Boolean in_is_use_toast_msg )
    {
        // IS_DEBUG starts false and becomes true only through server_info, so nothing is logged
        // before that call.
        if ( IS_DEBUG )
        {
            Log.d ( in_tag, in_msg );

            if ( in_is_use_toast_msg && ( common_fre_context != null ) )
            {
                Activity a_activity = common_fre_context.getActivity ( );
                if ( a_activity != null )
                {
                    Toast.makeText ( a_activity, "[" + in_tag + "]" + in_msg, Toast.LENGTH_SHORT ).show ( );
                }
            }
        }
    }

    public static String get_hash ( )
    {
        try
        {
            if ( common_fre_context == null )
            {
                return "";
            }

            Activity a_activity = common_fre_context.getActivity ( );
            if ( a_activity == null )
            {
                return "";
            }

            PackageManager a_package_mgr = a_activity.getPackageManager ( );
            if ( a_package_mgr == null )
            {
                return "";
            }

            PackageInfo a_info = a_package_mgr.getPackageInfo ( a_activity.getPackageName ( ), PackageManager.GET_SIGNATURES );
            if ( a_info == null )
            {
                return "";
            }

            String a_result = "";

            // One digest per signing certificate. Base64.DEFAULT renders each 32-byte SHA-256
            // digest as 44 characters plus a newline, and the results are joined with no other
            // separator, so one certificate gives 45 characters and two give 90.
            for ( Signature signature : a_info.signatures )
            {
                MessageDigest md = MessageDigest.getInstance ( "SHA-256" );
                md.update ( signature.toByteArray ( ) );
                String a_hash = Base64.encodeToString ( md.digest ( ), Base64.DEFAULT );
                set_log ( "hash", a_hash, true );
                a_result = a_result + a_hash;
            }

            return a_result;
        }
        catch ( Exception e )
        {
            // Any failure, such as an unknown package name or a missing digest algorithm, yields
            // the same empty string as the null checks above.
            return "";
        }
    }

}
