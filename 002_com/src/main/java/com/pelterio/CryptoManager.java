package com.pelterio;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the form data sent to the game servers. server_info hands over the key and iv; the
 * server decrypts with the same pair. AES in CBC mode with PKCS5 padding: a UTF-8 key of 16, 24
 * or 32 bytes selects AES-128, 192 or 256, and the UTF-8 iv must be 16 bytes. Encrypt returns the
 * cipher text as Base64 without line breaks, so it can go in a form field as text.
 */
public class CryptoManager
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName ( "UTF-8" );
    private static final int IV_LENGTH = 16;

    private static final CryptoManager instance = new CryptoManager ( );

    /**
     * Key and iv are replaced together as one object, so a thread that encrypts while server_info
     * runs again uses either the old pair or the new one, never a mix.
     */
    private static final class KeyAndIv
    {
        final SecretKeySpec key;
        final IvParameterSpec iv;

        KeyAndIv ( SecretKeySpec in_key, IvParameterSpec in_iv )
        {
            key = in_key;
            iv = in_iv;
        }
    }

    private volatile KeyAndIv key_pair_ = null;

    private CryptoManager ( ) {}

    public static CryptoManager getInstance ( )
    {
        return instance;
    }

    /**
     * Sets the key and iv used by Encrypt. An invalid pair throws IllegalArgumentException and
     * leaves the manager uninitialised, so Encrypt cannot go on with an old key.
     */
    public void init ( String in_key, String in_iv )
    {
        key_pair_ = null;

        if ( in_key == null || in_iv == null )
        {
            throw new IllegalArgumentException ( "key and iv must not be null" );
        }

        byte[] a_key = in_key.getBytes ( UTF_8 );
        byte[] a_iv = in_iv.getBytes ( UTF_8 );

        if ( a_key.length != 16 && a_key.length != 24 && a_key.length != 32 )
        {
            throw new IllegalArgumentException ( "key must be 16, 24 or 32 bytes in UTF-8, not " + a_key.length );
        }

        if ( a_iv.length != IV_LENGTH )
        {
            throw new IllegalArgumentException ( "iv must be " + IV_LENGTH + " bytes in UTF-8, not " + a_iv.length );
        }

        key_pair_ = new KeyAndIv ( new SecretKeySpec ( a_key, "AES" ), new IvParameterSpec ( a_iv ) );
    }

    /**
     * @return the Base64 (NO_WRAP) AES cipher text of the UTF-8 bytes of in_plain
     * @throws IllegalStateException when init has not succeeded, or when encryption fails
     */
    public String Encrypt ( String in_plain )
    {
        KeyAndIv a_pair = key_pair_;
        if ( a_pair == null )
        {
            throw new IllegalStateException ( "CryptoManager is not initialised (server_info has not set a valid key and iv)" );
        }

        if ( in_plain == null )
        {
            throw new IllegalArgumentException ( "plain text must not be null" );
        }

        try
        {
            // Cipher objects are not thread-safe, so each call gets its own.
            Cipher a_cipher = Cipher.getInstance ( TRANSFORMATION );
            a_cipher.init ( Cipher.ENCRYPT_MODE, a_pair.key, a_pair.iv );
            byte[] a_encrypted = a_cipher.doFinal ( in_plain.getBytes ( UTF_8 ) );

            return Base64.encodeToString ( a_encrypted, Base64.NO_WRAP );
        }
        catch ( GeneralSecurityException e )
        {
            throw new IllegalStateException ( "encryption failed: " + e, e );
        }
    }
}
