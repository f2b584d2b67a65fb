/*
 * Runs the Toast IAP functions against AirHost's game server and IAP server. setUp sends
 * server_info and pushes one product: gem_100, toast id 1, 0.99 USD. A purchase passes a confirm
 * dialog and the test market's purchase dialog, then save_payload.php and provide.php on the game
 * server. Results arrive as iap_buy and iap_init events, which next() finds by code while skipping
 * others.
 */
package com.pelterio.toast_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;

import com.pelterio.example.AirHost;
import com.pridalio.android.iap.ServerPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** toast_iap_push_goods_info, toast_iap_init and toast_iap_buy, called as the AIR runtime calls them. */
@RunWith(RobolectricTestRunner.class)
public class ToastIapTest {
    private static final String SAVE = "toast_iap/save_payload.php";
    private static final String PROVIDE = "toast_iap/provide.php";

    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(null).withIapServer();
        host.call("server_info", "@server", "@server", "google", "42", 3, true, "@key", "@iv", "@server");
        host.call("toast_iap_push_goods_info", "gem_100", 1, 0.99, "USD");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The level of the next event with this code. */
    private String next(String code) throws InterruptedException {
        // Reads events, waiting up to 10 s for each, until one has the code; when host.event
        // returns null the test fails, naming the missing code.
        for (String[] event; (event = host.event(10000)) != null; ) {
            if (code.equals(event[0])) {
                return event[1];
            }
        }
        throw new AssertionError("no event " + code);
    }

    private void buy(String productId) {
        host.call("toast_iap_buy", productId, 7);
        // No dialog appears when the purchase fails early, as for unknown goods; otherwise both
        // dialogs are accepted in order.
        if (host.dialog() != null) {
            host.press(AlertDialog.BUTTON_POSITIVE); // confirm
            host.press(AlertDialog.BUTTON_POSITIVE); // the local test market's purchase
        }
    }

    @Test
    public void pushingTheSameProductAgainIsRefused() {
        host.call("toast_iap_push_goods_info", "gem_100", 2, 9.99, "KRW");
        // A second push with the same product id keeps the first entry, so the toast id stays 1
        // rather than 2.
        assertEquals(1, ToastIapManager.getInstance().get_goods_info("gem_100").get_toast_id());
    }

    @Test
    public void buySavesThePayloadAndProvidesTheGoods() throws Exception {
        host.call("toast_iap_init");
        buy("gem_100");
        assertEquals("ok|gem_100", next("iap_buy"));

        Map<String, String> saved = host.gameServer.received(SAVE).get(0);
        Map<String, String> provided = host.gameServer.received(PROVIDE).get(0);
        // The saved payload is the paymentSeq of the IAP server's receipt. provide.php must carry
        // the same signature as the save, plus the pushed price and currency and server_info's
        // platform.
        String paymentSeq = host.iapServer.receipts().get(0).getString("paymentSeq");
        assertEquals("42", saved.get("uid"));
        assertEquals(paymentSeq, saved.get("payload"));
        assertEquals("3", saved.get("db_idx"));
        assertNotNull(saved.get("signature"));
        assertEquals(saved.get("signature"), provided.get("signature"));
        assertEquals("gem_100", provided.get("product_id"));
        assertEquals("0.99", provided.get("price"));
        assertEquals("USD", provided.get("currency"));
        assertEquals("google", provided.get("platform"));
    }

    @Test
    public void buyReportsEachFailure() throws Exception {
        buy("gem_999");
        assertEquals("fail|goods_info_is_null", next("iap_buy"));

        host.call("toast_iap_buy", "gem_100", 7);
        // The negative button on the confirm dialog cancels, and the library's message follows
        // 'fail|'.
        host.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("fail|User canceled the purchase.", next("iap_buy"));

        host.call("toast_iap_init");
        // failOn(SAVE) makes saving fail; failOn(SAVE, 0) then lets saving succeed, so the next
        // purchase fails at provide instead.
        host.gameServer.failOn(SAVE);
        buy("gem_100");
        assertEquals("fail|fail_save_payload", next("iap_buy"));

        host.gameServer.failOn(SAVE, 0);
        host.gameServer.failOn(PROVIDE);
        buy("gem_100");
        assertEquals("fail|fail_provide", next("iap_buy"));
        // Of the two save attempts, only the successful one is among the received requests.
        assertEquals(1, host.gameServer.received(SAVE).size());
    }

    @Test
    public void initProvidesTheIncompletePurchasesOfPushedGoods() throws Exception {
        // Two incomplete purchases exist for uid 42 before init; init reports the count 2 but
        // provides only the one whose toast id 1 matches pushed goods.
        String paymentSeq = ServerPurchases.incompletePurchase("42", 1);
        ServerPurchases.incompletePurchase("42", 2); // gem_500 was never pushed

        host.call("toast_iap_init");
        assertEquals("iap init ok : 2", next("iap_init"));

        List<Map<String, String>> provided = host.gameServer.received(PROVIDE);
        assertEquals(1, provided.size());
        assertEquals(paymentSeq, provided.get(0).get("payload"));
        assertEquals("gem_100", provided.get(0).get("product_id"));
    }
}
