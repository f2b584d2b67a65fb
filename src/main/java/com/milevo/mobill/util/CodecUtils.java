/*
 * Converts text to and from Base64 over its UTF-8 bytes. NO_WRAP keeps the encoded output on one
 * line with no line breaks, and decoding expects that same form.
 */
package com.milevo.mobill.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, and back.
 */
public final class CodecUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CodecUtils() {
    }

    public static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
    }
}
