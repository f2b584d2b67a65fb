/*
 * Checks that the library's initialization, triggered here by queryPurchases, throws an
 * InAppRuntimeException whose message names MOBILL_INITIALIZED_ERROR and the missing item. It does
 * this first for a denied READ_PHONE_STATE permission, then for a missing market meta-data key.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.pelterio.example.AirHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Initialization checks the manifest's permissions and required meta-data. */
@RunWith(RobolectricTestRunner.class)
public class IapConfigurationTest {
    /**
     * No callback result is expected, since initialization throws before any callback.
     */
    private static final InAppPurchase.PurchaseListCallback IGNORED = new InAppPurchase.PurchaseListCallback() {
        @Override
        public void onCallback(JSONArray purchaseListData, com.pridalio.android.iap.exception.InAppPurchaseException error) {
        }
    };

    private static void assertInitializationFails(AirHost host, String detail) {
        // Reaching fail means queryPurchases returned normally; fail throws an AssertionError,
        // which the catch for InAppRuntimeException does not catch.
        try {
            InAppPurchases.InAppPurchase.queryPurchases(host.activity, IGNORED);
            fail("initialization must stop");
        } catch (InAppRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("MOBILL_INITIALIZED_ERROR") && e.getMessage().contains(detail));
        }
    }

    @Test
    public void deniedPermissionOrMissingMetaDataStopsInitialization() throws Exception {
        AirHost host = new AirHost(null);
        shadowOf(host.application).denyPermissions("android.permission.READ_PHONE_STATE");
        assertInitializationFails(host, "READ_PHONE_STATE");

        // The permission is granted again, so that the meta-data check is the one that fails.
        shadowOf(host.application).grantPermissions("android.permission.READ_PHONE_STATE");
        Bundle metaData = shadowOf(host.application.getPackageManager())
                .getInternalMutablePackageInfo(host.application.getPackageName()).applicationInfo.metaData;
        metaData.remove("com.pridalio.iap.config.market");
        assertInitializationFails(host, "com.pridalio.iap.config.market");
        host.stop();
    }
}
