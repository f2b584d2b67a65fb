package com.pelterio;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "data" form field sent to the game server, with the key and iv that server_info
 * hands over: AES/CBC/PKCS5Padding on the UTF-8 bytes, Base64 text out.
 */
public class CryptoManager
{
    private static final CryptoManager instance = new CryptoManager ( );

    private SecretKeySpec key_ = null;
    private IvParameterSpec iv_ = null;

    public static CryptoManager getInstance ( )
    {
        return instance;
    }

    public synchronized void init ( String in_key, String in_iv ) throws Exception
    {
        key_ = new SecretKeySpec ( in_key.getBytes ( "UTF-8" ), "AES" );
        iv_ = new IvParameterSpec ( in_iv.getBytes ( "UTF-8" ) );
    }

    /**
     * Throws an unchecked exception until init has run, or when the key or iv is not valid for AES.
     */
    public synchronized String Encrypt ( String in_plain )
    {
        try
        {
            Cipher cipher = Cipher.getInstance ( "AES/CBC/PKCS5Padding" );
            cipher.init ( Cipher.ENCRYPT_MODE, key_, iv_ );
            return Base64.encodeToString ( cipher.doFinal ( in_plain.getBytes ( "UTF-8" ) ), Base64.NO_WRAP );
        }
        catch ( Exception e )
        {
            throw new IllegalStateException ( "Encrypt failed: " + e, e );
        }
    }
}
