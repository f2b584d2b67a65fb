package com.milevo.mobill.util;

import android.content.Context;

/**
 * Device facts sent to the IAP server.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * The device's current locale, e.g. "ko_KR".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }
}
