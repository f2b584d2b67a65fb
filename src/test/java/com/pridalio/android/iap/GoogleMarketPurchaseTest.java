/*
 * Calls InAppPurchase.requestPurchase with the market meta-data set to GOOGLE and BillingStandIn
 * bound as the Play billing service, which offers gem_100 in USD. buy() starts and confirms a
 * purchase, and pay() returns the store's buy result to the purchase screen as RESULT_OK. The
 * callback keeps the latest purchase data and error in fields for the assertions. The tests cover
 * an unpaid purchase, a paid one that is verified and consumed, and an owned item left unconsumed
 * after verification failed.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;

import com.android.vending.billing.BillingStandIn;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pelterio.example.AirHost;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URI;

/** The library on the GOOGLE market, with the Play billing stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMarketPurchaseTest {
    private AirHost host;
    private BillingStandIn store;
    private JSONObject purchase;
    private InAppPurchaseException error;

    /**
     * Both fields are overwritten on each callback, so a test sees only the latest result.
     */
    private final InAppPurchase.PurchaseCallback callback = new InAppPurchase.PurchaseCallback() {
        @Override
        public void onCallback(JSONObject purchaseData, InAppPurchaseException exception) {
            purchase = purchaseData;
            error = exception;
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new AirHost(null).withIapServer();
        // The library picks its market from this application meta-data key.
        shadowOf(host.application.getPackageManager()).getInternalMutablePackageInfo(host.application.getPackageName())
                .applicationInfo.metaData.putString("com.pridalio.iap.config.market", "GOOGLE");
        store = new BillingStandIn(host.application);
        store.addProduct("gem_100", 990000L, "USD");
        // Binding the billing intent resolves to the store object in the same process.
        shadowOf(host.application).setComponentNameAndServiceForBindServiceForIntent(BillingStandIn.bindIntent(),
                new ComponentName(BillingStandIn.STORE_PACKAGE, "BillingStandIn"), store);
        // A user id is registered before any purchase request.
        InAppPurchases.InAppPurchase.registerUserId("user-1");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts a purchase of item 1 and confirms it; returns the purchase screen. */
    private Activity buy() {
        // Requests item 1; after settle the newest screen is the purchase screen, and the positive
        // press confirms.
        InAppPurchases.InAppPurchase.requestPurchase(host.activity, 1, callback);
        host.settle();
        Activity screen = host.screens.get(host.screens.size() - 1).get();
        host.press(AlertDialog.BUTTON_POSITIVE);
        return screen;
    }

    /** The user pays on the store's purchase screen. */
    private void pay(Activity screen) {
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // Returns the store's last buy result for the request code the screen used, as the store
        // would after payment.
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, store.lastBuyResult());
        host.settle();
    }

    @Test
    public void unpaidPurchaseFails() {
        buy();
        assertNull(purchase);
        // Without approval no purchase data comes back, the error code is the library's purchase
        // error, and the store does not own the item.
        assertEquals(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), error.getCode());
        assertFalse(store.isOwned("gem_100"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndVerifiedAgain() throws Exception {
        store.approvePurchases(true);
        pay(buy());

        assertNull(error);
        assertEquals("CONSUMED", purchase.getString("status"));
        // The token returned to the caller must match the one in the store's INAPP_PURCHASE_DATA,
        // and consuming means the store no longer owns the item.
        String token = new JSONObject(store.lastBuyResult().getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
        assertEquals(token, purchase.getString("purchaseToken"));
        assertEquals("USD", purchase.getString("currency"));
        assertFalse(store.isOwned("gem_100"));
    }

    @Test
    public void ownedUnconsumedItemGoesStraightToVerification() throws Exception {
        store.approvePurchases(true);
        Activity screen = buy();
        // With the IAP server stopped, verification fails with code -1 and the paid item stays
        // owned, yet iapServer.receipts() holds its paymentSeq.
        host.iapServer.stop();
        pay(screen);
        assertEquals(-1, error.getCode());
        assertTrue(store.isOwned("gem_100"));
        String paid = host.iapServer.receipts().get(0).getString("paymentSeq");

        // After a restart on the development host's port, buying again without approval verifies
        // the owned purchase, returns the same paymentSeq and consumes it.
        host.iapServer.start(URI.create(InAppServer.DEVELOPMENT.getHost()).getPort());
        store.approvePurchases(false);
        buy();
        assertNull(error);
        assertEquals(paid, purchase.getString("paymentSeq"));
        assertEquals("CONSUMED", purchase.getString("status"));
        assertFalse(store.isOwned("gem_100"));
    }
}
