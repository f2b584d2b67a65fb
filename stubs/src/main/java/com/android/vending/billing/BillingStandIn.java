// Stand-in for the Google Play billing service (the Play Store app's in-app billing v3 service
// behind "com.android.vending.billing.InAppBillingService.BIND"): the Play Store cannot run here.
// It is a small in-memory store: a catalogue the host fills, and the purchases made against it.
// Nothing is canned: every answer comes from the catalogue and the recorded purchases.
//
// Purchases are UNPAID by default: getBuyIntent answers USER_CANCELED ("payment declined") until
// the host calls approvePurchases(true).
//
// Host wiring under Robolectric 4.x (paused looper), org.robolectric.Shadows.shadowOf:
//   BillingStandIn store = new BillingStandIn(app);
//   store.addProduct("gem_100", 1990000L, "USD");
//   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
//           BillingStandIn.bindIntent(),
//           new ComponentName("com.android.vending", "BillingStandIn"), store);
//   // after IabHelper.startSetup: onServiceConnected is posted to the main looper
//   shadowOf(Looper.getMainLooper()).idle();
//   // queryInventoryAsync / consumeAsync work on a background thread, then post to the main
//   // looper: repeat shadowOf(Looper.getMainLooper()).idle() (with a short sleep) until the
//   // listener has run.
//   store.approvePurchases(true);
//   // after IabHelper.launchPurchaseFlow(activity, sku, requestCode, listener, payload):
//   ShadowActivity.IntentSenderRequest req = shadowOf(activity).getLastIntentSenderRequest();
//   shadowOf(activity).callOnActivityResult(req.requestCode, Activity.RESULT_OK,
//           store.lastBuyResult());
//   // (callOnActivityResult runs the activity's onActivityResult, which must forward to
//   // IabHelper.handleActivityResult; or call handleActivityResult with the same values.)
// Without a registered binder, Robolectric's bindService connects with a null binder, and
// IabHelper reports that billing is unavailable.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /** Action of the stand-in purchase screen that the BUY_INTENT PendingIntent starts. */
    public static final String PURCHASE_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, Product> catalogue = new LinkedHashMap<String, Product>();
    /** Owned, unconsumed purchases by sku. */
    private final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();
    private boolean approve;
    private Owned lastBought;
    private long orderCount;

    public BillingStandIn(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The Intent the billing client binds with (action and package of the Play billing service). */
    public static Intent bindIntent() {
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(STORE_PACKAGE);
        return intent;
    }

    /** Adds (or replaces) a one-time product in the catalogue. */
    public synchronized void addProduct(String sku, long priceMicros, String currency) {
        catalogue.put(sku, new Product(sku, priceMicros, currency));
    }

    /** When true, getBuyIntent completes purchases; when false (default) they are declined. */
    public synchronized void approvePurchases(boolean approve) {
        this.approve = approve;
    }

    /** Whether the sku is owned and not consumed yet. */
    public synchronized boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    /**
     * The result the purchase screen returns for the last approved purchase, to hand to the
     * activity's onActivityResult with RESULT_OK; null when nothing was bought.
     */
    public synchronized Intent lastBuyResult() {
        if (lastBought == null) {
            return null;
        }
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", OK);
        result.putExtra("INAPP_PURCHASE_DATA", lastBought.json);
        result.putExtra("INAPP_DATA_SIGNATURE", lastBought.signature);
        return result;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == API_VERSION && ITEM_TYPE_INAPP.equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (apiVersion != API_VERSION || skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            Product product = catalogue.get(sku);
            if (product != null && ITEM_TYPE_INAPP.equals(type)) {
                details.add(product.toJson());
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        int response;
        if (apiVersion != API_VERSION || !ITEM_TYPE_INAPP.equals(type)) {
            response = DEVELOPER_ERROR;
        } else if (!catalogue.containsKey(sku)) {
            response = ITEM_UNAVAILABLE;
        } else if (owned.containsKey(sku)) {
            response = ITEM_ALREADY_OWNED;
        } else if (!approve) {
            response = USER_CANCELED; // payment declined: purchases are unpaid unless approved
        } else {
            Owned purchase = buy(packageName, sku, developerPayload);
            owned.put(sku, purchase);
            lastBought = purchase;
            answer.putParcelable("BUY_INTENT", purchaseScreen(sku));
            response = OK;
        }
        answer.putInt("RESPONSE_CODE", response);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        if (apiVersion != API_VERSION) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if (ITEM_TYPE_INAPP.equals(type)) {
            for (Owned purchase : owned.values()) {
                skus.add(purchase.sku);
                data.add(purchase.json);
                signatures.add(purchase.signature);
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (apiVersion != API_VERSION) {
            return DEVELOPER_ERROR;
        }
        Iterator<Owned> it = owned.values().iterator();
        while (it.hasNext()) {
            if (it.next().token.equals(purchaseToken)) {
                it.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private Owned buy(String packageName, String sku, String developerPayload) {
        orderCount++;
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "STANDIN." + orderCount);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String data = json.toString();
        return new Owned(sku, token, data, sign(data));
    }

    private PendingIntent purchaseScreen(String sku) {
        Intent screen = new Intent(PURCHASE_SCREEN_ACTION);
        screen.setPackage(STORE_PACKAGE);
        screen.putExtra("productId", sku);
        return PendingIntent.getActivity(context, (int) orderCount, screen, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Not a real signature: Base64 of the SHA-256 digest of the purchase data. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Product {
        final String sku;
        final long priceMicros;
        final String currency;

        Product(String sku, long priceMicros, String currency) {
            this.sku = sku;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("productId", sku);
                json.put("type", ITEM_TYPE_INAPP);
                json.put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1000000.0, currency));
                json.put("price_amount_micros", priceMicros);
                json.put("price_currency_code", currency);
                json.put("title", sku);
                json.put("description", sku);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json.toString();
        }
    }

    private static final class Owned {
        final String sku;
        final String token;
        final String json;
        final String signature;

        Owned(String sku, String token, String json, String signature) {
            this.sku = sku;
            this.token = token;
            this.json = json;
            this.signature = signature;
        }
    }
}
