/*
 * Copies nine arguments from the ActionScript call into AneExtension's static settings and passes
 * the key and IV arguments to CryptoManager.init.
 */
package com.pelterio;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FuncServerInfo implements FREFunction
{
    @Override
    public FREObject call ( FREContext in_context, FREObject[] in_args )
    {
        // Arguments are read in index order. If one is missing or has the wrong type, the fields
        // set before it keep their new values, the rest keep their old ones, CryptoManager.init is
        // skipped and the error is swallowed.
        try
        {
            // Url
            AneExtension.SERVER_URL = in_args [ 0 ].getAsString ( );

            // Gcm Url
            AneExtension.GCM_SERVER_URL = in_args [ 1 ].getAsString ( );

            // Platform
            AneExtension.PLATFORM = in_args [ 2 ].getAsString ( );

            // User Id
            AneExtension.USER_ID = in_args [ 3 ].getAsString ( );

            // DB Index
            AneExtension.DB_INDEX = in_args [ 4 ].getAsInt ( );

            // Is Debug
            AneExtension.IS_DEBUG = in_args [ 5 ].getAsBool ( );

            // 암호화 키
            String crypto_key = in_args [ 6 ].getAsString ( );
            String crypto_iv = in_args [ 7 ].getAsString ( );

            AneExtension.PAY_SERVER_URL = in_args [ 8 ].getAsString ( );

            // 암호화 초기화
            CryptoManager.getInstance ( ).init ( crypto_key, crypto_iv );
        }
        catch ( Exception e ) {}

        return null;
    }
}
