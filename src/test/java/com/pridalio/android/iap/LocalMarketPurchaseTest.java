/*
 * Robolectric tests that drive the shared InAppPurchase instance against a host running a local
 * IAP server. Each test requests a purchase or a purchase list, settles the host and presses
 * dialog buttons, then checks what the callbacks captured and what the purchase log holds. Both
 * callbacks write into the same fields, so a test always reads the outcome of the latest answer,
 * and answers counts every answer. ServerPurchases seeds server-side purchases directly, and the
 * log is opened through its factory to check or plant rows.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.pelterio.example.AirHost;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;

/** The library on the manifest's local test market, through InAppPurchases.InAppPurchase. */
@RunWith(RobolectricTestRunner.class)
public class LocalMarketPurchaseTest {
    private static final String USER = "user-1";
    /**
     * Shared by every test; setUp registers USER before each one, which is what undoes the empty
     * registration made in withoutRegisteredUserEveryCallIsRefused.
     */
    private static final InAppPurchase IAP = InAppPurchases.InAppPurchase;

    private AirHost host;
    private JSONObject purchase;
    private JSONArray purchases;
    private InAppPurchaseException error;
    /**
     * Incremented by both callbacks, so a test can check how many answers came in over all its
     * requests.
     */
    private int answers;

    /**
     * Overwrites error on every answer, so a success reported after a failure leaves error as the
     * exception passed in, null in the success assertions below.
     */
    private final InAppPurchase.PurchaseCallback callback = new InAppPurchase.PurchaseCallback() {
        @Override
        public void onCallback(JSONObject purchaseData, InAppPurchaseException exception) {
            purchase = purchaseData;
            error = exception;
            answers++;
        }
    };

    private final InAppPurchase.PurchaseListCallback listCallback = new InAppPurchase.PurchaseListCallback() {
        @Override
        public void onCallback(JSONArray purchaseListData, InAppPurchaseException exception) {
            purchases = purchaseListData;
            error = exception;
            answers++;
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new host and IAP server for each test; tearDown stops it.
        host = new AirHost(null).withIapServer();
        IAP.registerUserId(USER);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Confirms the purchase dialog only, leaving the market's completion dialog open; callers
     * press positive again to finish the market step, or change the server's state first.
     */
    private void buy(long itemSeq) {
        IAP.requestPurchase(host.activity, itemSeq, callback);
        host.settle();
        host.press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * True while the log still holds a row for this item and USER; a fully completed purchase
     * removes its row.
     */
    private boolean logged(String marketItemId) {
        return PurchaseLogDaoHelperFactory.createInstance().hasElements(marketItemId, new UserSession(USER));
    }

    @Test
    public void purchaseReservesBuysVerifiesAndClearsTheLog() throws Exception {
        IAP.requestPurchase(host.activity, 1, callback);
        host.settle();
        // Takes the most recently opened screen; entries are dereferenced with get() before use.
        Activity screen = host.screens.get(host.screens.size() - 1).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.com_pridalio_iap_main_progress_bar).getVisibility());
        host.press(AlertDialog.BUTTON_POSITIVE);
        host.press(AlertDialog.BUTTON_POSITIVE); // the mock market's "purchase complete"

        assertNull(error);
        assertEquals(1, answers);
        assertEquals("gem_100", purchase.getString("marketItemId"));
        // CONSUMED together with the empty log below shows the receipt was verified and the row
        // cleared.
        assertEquals("CONSUMED", purchase.getString("status"));
        assertEquals("USD", purchase.getString("currency"));
        assertFalse(logged("gem_100"));
    }

    @Test
    public void noAndCancelReportUserCancel() throws Exception {
        // Uses the overload that takes a currency and price; pressing No answers USER_CANCEL.
        IAP.requestPurchase(host.activity, 1, "KRW", 1200f, callback);
        host.settle();
        host.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(InAppExceptionType.USER_CANCEL.getErrorCode(), error.getCode());

        IAP.requestPurchase(host.activity, 1, callback);
        host.settle();
        // Cancelling the dialog must report the same as pressing No.
        host.dialog().cancel();
        host.settle();
        assertEquals(2, answers);
        assertEquals(InAppExceptionType.USER_CANCEL.getMessage(), error.getMessage());
        // Neither cancelled request sent a receipt to the server.
        assertEquals(0, host.iapServer.receipts().size());
    }

    @Test
    public void withoutRegisteredUserEveryCallIsRefused() {
        // With an empty user id the query is refused before the host is settled, so the answer
        // arrives synchronously.
        IAP.registerUserId("");
        IAP.queryPurchases(host.activity, listCallback);
        assertEquals(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), error.getCode());

        // Cleared so the next assertion cannot pass on the earlier refusal.
        error = null;
        buy(1);
        assertEquals(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), error.getCode());
    }

    @Test
    public void queryPurchasesListsTheServersIncompletePurchases() throws Exception {
        String paymentSeq = ServerPurchases.incompletePurchase(USER, 2);
        // A purchase of the same item by another user, which the query must leave out.
        ServerPurchases.incompletePurchase("someone-else", 2);

        IAP.queryPurchases(host.activity, listCallback);
        host.settle();

        assertNull(error);
        assertEquals(1, purchases.length());
        assertEquals(paymentSeq, purchases.getJSONObject(0).getString("paymentSeq"));
        assertEquals(2, purchases.getJSONObject(0).getInt("itemSeq"));
    }

    @Test
    public void serverErrorsReachTheCallbackWithCodeAndMessage() {
        buy(99); // an item the server does not sell
        assertNull(purchase);
        // The server's own error code reaches the callback unchanged.
        assertEquals(1001, error.getCode());
        assertTrue(error.getMessage().length() > 0);

        // With the server stopped no connection can be made, and the library answers -1.
        host.iapServer.stop();
        IAP.queryPurchases(host.activity, listCallback);
        host.settle();
        assertEquals(-1, error.getCode()); // DEFAULT_FAILED_CODE: no connection
    }

    @Test
    public void interruptedPurchaseResumesFromTheLog() throws Exception {
        // consumed in the market, but the server was unreachable for the receipt verification
        buy(1);
        // Stopping the server before completing the market step makes the market purchase succeed
        // while receipt verification fails, so the log row stays.
        host.iapServer.stop();
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, error.getCode());
        assertTrue(logged("gem_100"));
        String interrupted = host.iapServer.receipts().get(0).getString("paymentSeq");

        // Restarts the server on the port of the development host URL, where the library and
        // ServerPurchases send their requests.
        host.iapServer.start(URI.create(InAppServer.DEVELOPMENT.getHost()).getPort());
        // Buying the same item again resumes the logged payment instead of reserving a new one, as
        // the equal paymentSeq shows.
        buy(1);
        assertNull(error);
        assertEquals(interrupted, purchase.getString("paymentSeq"));
        assertEquals("CONSUMED", purchase.getString("status"));
        assertFalse(logged("gem_100"));

        // bought in the market, the app gone before anything else (log left PURCHASED)
        String reserved = ServerPurchases.incompletePurchase(USER, 2);
        // Plants a PURCHASED row as if the app stopped right after the market purchase, for a
        // payment the server has already reserved and verified.
        PurchaseLogDaoHelperFactory.createInstance().insertOrUpdate(new PurchaseLog(reserved, "gem_500",
                new UserSession(USER), "receipt", "{}", PurchaseStatus.PURCHASED, 0L));
        buy(2);
        assertEquals(reserved, purchase.getString("paymentSeq"));
        assertFalse(logged("gem_500"));
    }

    @Test
    public void purchaseLogRecordsEachPaymentsState() {
        buy(1); // opens the database; leaves the mock market dialog open
        PurchaseLogDaoHelper log = PurchaseLogDaoHelperFactory.createInstance();
        UserSession user = new UserSession(USER);
        log.insertOrUpdate(new PurchaseLog("p-1", "gem_500", user, "r", "s", PurchaseStatus.PURCHASED, 5L));
        log.insertOrUpdate(new PurchaseLog("p-2", "gem_500", user, "r", "s", PurchaseStatus.PURCHASED, 6L));
        // Same paymentSeq as the first insert: the row is replaced with receipt r-1, not
        // duplicated, which is why getAll returns two rows.
        log.insertOrUpdate(new PurchaseLog("p-1", "gem_500", user, "r-1", "s", PurchaseStatus.PURCHASED, 5L));
        log.update("p-1", PurchaseStatus.CONSUMED);

        assertFalse(log.hasElements("gem_500", new UserSession("other")));
        assertEquals(2, log.getAll("gem_500", user).size());
        // The test expects p-1 first, ahead of p-2.
        PurchaseLog first = log.getAll("gem_500", user).get(0);
        assertEquals("p-1", first.getPaymentSeq());
        assertEquals("r-1", first.getReceipt());
        assertTrue(first.isConsumed());
        assertEquals(Long.valueOf(5L), first.getPurchaseTime());

        log.delete("p-1");
        log.delete("p-2");
        assertFalse(log.hasElements("gem_500", user));
    }

    @Test
    public void setDebugModeTurnsTheLibraryLogOnAndOff() {
        IAP.setDebugMode(true);
        IAP.queryPurchases(host.activity, listCallback);
        host.settle();
        // Library log lines under the mobill tag after a query with debug on; with debug off a
        // second query must add none.
        int logged = ShadowLog.getLogsForTag("mobill").size();
        assertTrue(logged > 0);

        IAP.setDebugMode(false);
        IAP.queryPurchases(host.activity, listCallback);
        host.settle();
        assertEquals(logged, ShadowLog.getLogsForTag("mobill").size());
    }
}
