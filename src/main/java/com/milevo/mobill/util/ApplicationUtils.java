/*
 * Fetches the meta-data for the calling app's own package name. It asks for GET_META_DATA because
 * the metaData bundle is left unfilled without that flag.
 */
package com.milevo.mobill.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milevo.mobill.api.exception.InAppRuntimeException;

/**
 * Reads the application's manifest.
 */
public final class ApplicationUtils {
    private ApplicationUtils() {
    }

    /**
     * The application's meta-data; an empty bundle when the manifest has none.
     */
    public static Bundle getAndroidManifestMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException becomes the library's unchecked
            // InAppRuntimeException, so callers need no try block.
            throw new InAppRuntimeException(e);
        }
    }
}
