/*
 * Writes library messages to the Android log under one tag. A volatile flag gates every call, so
 * switching logging on or off from any thread is seen by later calls, and while logging is off
 * nothing is formatted.
 */
package com.milevo.mobill.util;

import android.util.Log;

/**
 * Library log. Silent until enableLog; each message is formatted with String.format.
 */
public final class Logger {
    private static final String TAG = "mobill";
    private static volatile boolean enable = false;

    private Logger() {
    }

    public static void enableLog() {
        enable = true;
    }

    public static void disableLog() {
        enable = false;
    }

    public static boolean isEnable() {
        return enable;
    }

    public static void d(String format, Object... args) {
        if (enable) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void i(String format, Object... args) {
        if (enable) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void v(String format, Object... args) {
        if (enable) {
            Log.v(TAG, format(format, args));
        }
    }

    public static void e(Throwable throwable) {
        if (enable) {
            // String.valueOf turns a null exception message into the text "null".
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    private static String format(String format, Object... args) {
        // With no arguments the format string is used as it is, so a literal % in a plain message
        // cannot make String.format throw.
        return args.length == 0 ? format : String.format(format, args);
    }
}
