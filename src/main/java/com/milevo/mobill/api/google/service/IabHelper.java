/*
 * Wraps a binding to the Play billing v3 service for one-time products. startSetup binds the
 * service and checks support; queryInventory, launchPurchaseFlow and consumption then use the
 * service, which is held in a volatile field. A purchase spans two calls: launchPurchaseFlow
 * records a request code and a listener, and the host activity must pass its onActivityResult to
 * handleActivityResult to finish it. Inventory reads and consumption run on threads of their own
 * and post their results to the main looper, where the disposed flag can drop them. Failures
 * arrive as IabResult codes, either Play's own or the helper's negative ones.
 */
package com.milevo.mobill.api.google.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Client of the Play in-app billing service (API version 3), for one-time ("inapp") products.
 *
 * <p>Listeners are always called on the main thread. Work that talks to the service in the
 * background (queryInventoryAsync, consumeAsync) reports through a Handler on the main looper.
 * After dispose() no further listener is called, except the synchronous failure answers.
 */
public class IabHelper {
    /**
     * Put directly in front of each debug format string, so it starts every logged line.
     */
    private static final String TAG = "[IabHelper]";

    /** Play billing v3 response codes. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported when the service cannot be bound or its binder is missing.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Used by consume when the purchase is null or not of type inapp.
     */
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

    /** Codes this helper reports itself; negative, so they never clash with Play's. */
    public static final int HELPER_NOT_READY = -100;
    public static final int HELPER_REMOTE_EXCEPTION = -101;
    public static final int HELPER_BAD_RESPONSE = -102;
    public static final int HELPER_SEND_INTENT_FAILED = -103;
    /**
     * Reported when the buy screen returns RESULT_CANCELED, whatever its response code.
     */
    public static final int HELPER_USER_CANCELED = -104;
    /**
     * Reported for any buy-screen result code other than RESULT_OK or RESULT_CANCELED.
     */
    public static final int HELPER_UNKNOWN_RESULT = -105;
    /**
     * Raised when a purchase to be consumed has an empty purchase token.
     */
    public static final int HELPER_MISSING_TOKEN = -106;

    /**
     * Passed as the API version to the support check and to every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * The only product type this helper checks, queries, buys or consumes; each Purchase it
     * creates also stores it as its item type.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Android 5.0 and later refuse implicit intents for bindService, so the bind intent names this
     * package explicitly.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BIND_PACKAGE = "com.android.vending";
    /** Play answers sku details for at most this many skus per call. */
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Keys of the Bundles exchanged with the billing service. A missing RESPONSE_CODE is read as
     * OK.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * A non-empty continuation token means getPurchases has another page to fetch.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    /**
     * Extras of the buy screen's result intent, read by handleActivityResult.
     */
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * Heard at most once per startSetup call. A refusal or a failed bind answers synchronously;
     * otherwise the answer comes from the service connection, and none comes if the helper is
     * disposed first.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /** The inventory is never null; it is empty when the result is a failure. */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /** The purchase is null when the result is a failure. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Prefers the application context, and binding and unbinding both go through it. When
     * getApplicationContext returns null, the given context is used as it is.
     */
    private final Context context;
    /**
     * Sent with every service call as the calling package.
     */
    private final String packageName;
    /**
     * Bound to the main looper whatever thread constructs the helper, so posted results always run
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean debug;
    /**
     * Volatile because background threads and posted runnables read it after dispose() sets it on
     * another thread.
     */
    private volatile boolean disposed;
    /**
     * Set only after the support check passes, and cleared by unbind or a disconnect. Readers copy
     * it into a local before checking it, so a concurrent clear cannot turn null between the check
     * and the call.
     */
    private volatile IInAppBillingService service;
    /**
     * Non-null from startSetup until unbind. Its presence rejects a second startSetup, and
     * clearing it after a failed setup allows another attempt.
     */
    private ServiceConnection connection;

    /** The purchase flow waiting for its activity result, if any. */
    private boolean purchasePending;
    /**
     * Only one flow is tracked. Launching another purchase before a result arrives replaces the
     * first flow's request code and listener.
     */
    private int pendingRequestCode;
    private OnIabPurchaseFinishedListener pendingListener;

    public IabHelper(Context ctx) {
        Context app = ctx.getApplicationContext();
        this.context = app != null ? app : ctx;
        this.packageName = ctx.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Binds the billing service and checks it supports in-app products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // After a failed setup, unbind has cleared the connection, so startSetup can be called
        // again unless the helper was disposed.
        if (disposed || connection != null) {
            listener.onIabSetupFinished(new IabResult(HELPER_NOT_READY,
                    disposed ? "Helper was disposed" : "Setup already started"));
            return;
        }
        log("Binding the billing service");
        connection = new ServiceConnection() {
            // The platform may call onServiceConnected again after a reconnect; this flag keeps
            // the setup answer to one.
            private boolean reported;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed || reported) {
                    return;
                }
                reported = true;
                // On success checkService also sets the service field. On failure the connection
                // is dropped before the listener hears of it.
                IabResult result = checkService(IInAppBillingService.Stub.asInterface(binder));
                if (result.isFailure()) {
                    unbind();
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                log("Billing service disconnected");
                // From here on, readyService and launchPurchaseFlow answer HELPER_NOT_READY.
                service = null;
            }
        };

        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BIND_PACKAGE);
        boolean bound;
        try {
            // BIND_AUTO_CREATE creates the service if needed. A successful bind reports later,
            // from onServiceConnected, not here.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.e(e);
            // A SecurityException counts as a failed bind instead of reaching the caller.
            bound = false;
        }
        if (!bound) {
            // Clears the connection field so that a later startSetup is accepted; unbind catches
            // the IllegalArgumentException for a connection that was never registered.
            unbind();
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on this device"));
        }
    }

    private IabResult checkService(IInAppBillingService candidate) {
        // asInterface returns null for a null binder, which is caught here.
        if (candidate == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service missing");
        }
        try {
            int response = candidate.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            // Any non-OK answer is passed through unchanged as the result code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "In-app billing v3 not supported");
            }
        } catch (RemoteException e) {
            Logger.e(e);
            return new IabResult(HELPER_REMOTE_EXCEPTION, "Billing service failed during setup");
        }
        // The service is set only once the check has passed, so the other methods never use a
        // service that failed it.
        service = candidate;
        log("Setup done");
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
    }

    /** Unbinds the billing service; no listener is called afterwards. */
    public void dispose() {
        log("Disposing");
        disposed = true;
        // Clearing the pending flow makes a later handleActivityResult return false, so the buy
        // screen's result goes to no listener.
        purchasePending = false;
        pendingListener = null;
        unbind();
    }

    private void unbind() {
        // Cleared before unbinding, so calls that start after this fail with HELPER_NOT_READY.
        service = null;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.e(e); // never bound
            }
            // Nulled whether or not the unbind succeeded, so startSetup treats the helper as
            // unbound.
            connection = null;
        }
    }

    /** Reads owned purchases and their details on a background thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Each call starts a new thread. It reads sku details with no extra skus, and an
        // IabException becomes the result, paired with an empty inventory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory;
                try {
                    inventory = queryInventory(true, null);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read");
                } catch (IabException e) {
                    inventory = new Inventory();
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }, "IabHelper-query").start();
    }

    /**
     * Reads the owned purchases and, when querySkuDetails is set, the details of the owned skus
     * and of moreSkus. Talks to the service on the calling thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Throws HELPER_NOT_READY before any service call if setup has not succeeded or the helper
        // was disposed.
        IInAppBillingService billing = readyService();
        Inventory inventory = new Inventory();
        try {
            readPurchases(billing, inventory);
            if (querySkuDetails) {
                // The LinkedHashSet keeps owned skus first, in purchase order, and drops
                // duplicates. For example, owned [a, b] plus moreSkus [b, c] queries [a, b, c].
                Set<String> skus = new LinkedHashSet<String>(inventory.getOwnedSkus());
                if (moreSkus != null) {
                    skus.addAll(moreSkus);
                }
                readSkuDetails(billing, inventory, new ArrayList<String>(skus));
            }
        } catch (RemoteException e) {
            // Checked exceptions are wrapped so that callers see a single IabException type
            // carrying a helper code.
            throw new IabException(HELPER_REMOTE_EXCEPTION, "Billing service failed reading the inventory", e);
        } catch (JSONException e) {
            throw new IabException(HELPER_BAD_RESPONSE, "Unreadable inventory data", e);
        }
        log("Inventory: %s", inventory);
        return inventory;
    }

    private void readPurchases(IInAppBillingService billing, Inventory inventory)
            throws RemoteException, JSONException, IabException {
        // A null token asks for the first page. Each answer's continuation token fetches the next
        // page, until the token is null or empty.
        String continuation = null;
        do {
            Bundle answer = billing.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuation);
            int response = responseCode(answer);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "getPurchases failed");
            }
            ArrayList<String> data = answer.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = answer.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The item list is only checked for presence; skus are taken from each purchase's JSON
            // instead.
            if (!answer.containsKey(INAPP_PURCHASE_ITEM_LIST) || data == null || signatures == null) {
                throw new IabException(HELPER_BAD_RESPONSE, "getPurchases answer lacks purchase lists");
            }
            for (int i = 0; i < data.size(); i++) {
                // A missing signature becomes an empty string, so a signature list shorter than
                // the data list does not fail the read.
                String signature = i < signatures.size() ? signatures.get(i) : "";
                // A malformed entry throws JSONException, which queryInventory turns into
                // HELPER_BAD_RESPONSE for the whole read.
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signature));
            }
            continuation = answer.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuation != null && continuation.length() > 0);
    }

    private void readSkuDetails(IInAppBillingService billing, Inventory inventory, List<String> skus)
            throws RemoteException, JSONException, IabException {
        // Batches of at most 20. For 45 skus the calls cover indices 0–20, 20–40 and 40–45; an
        // empty list makes no call.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            int to = Math.min(from + SKU_DETAILS_BATCH, skus.size());
            Bundle query = new Bundle();
            query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus.subList(from, to)));
            Bundle answer = billing.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
            ArrayList<String> details = answer.getStringArrayList(DETAILS_LIST);
            if (details == null) {
                int response = responseCode(answer);
                // A missing details list is an error: Play's own code when it is not OK, otherwise
                // HELPER_BAD_RESPONSE, since an OK answer without details is malformed.
                throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : HELPER_BAD_RESPONSE,
                        "getSkuDetails failed");
            }
            for (String json : details) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
    }

    /**
     * Asks Play for the buy screen of sku and starts it for result with requestCode. The listener
     * hears at once of a refusal; otherwise handleActivityResult reports the outcome.
     */
    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Read once into a local so that a concurrent unbind cannot clear it between the check and
        // the call.
        IInAppBillingService billing = service;
        if (disposed || billing == null) {
            listener.onIabPurchaseFinished(new IabResult(HELPER_NOT_READY, "Billing is not set up"), null);
            return;
        }
        try {
            log("Buying %s, payload %s", sku, extraData);
            // extraData goes in as the developer payload, which comes back in the purchase JSON's
            // developerPayload field.
            Bundle answer = billing.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(answer);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            // This untyped getParcelable is the deprecated call that the method's annotation
            // covers.
            PendingIntent buyIntent = answer.getParcelable(BUY_INTENT);
            if (buyIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(HELPER_BAD_RESPONSE, "No buy intent for " + sku), null);
                return;
            }
            // Recorded before the screen starts; handleActivityResult matches the later result by
            // this request code.
            purchasePending = true;
            pendingRequestCode = requestCode;
            pendingListener = listener;
            // The fill-in intent is empty and the flags are zero. The outcome reaches the
            // activity's onActivityResult and must be passed to handleActivityResult.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.e(e);
            // A failed start clears the pending flow, so a stray result with this code is not
            // taken for a purchase.
            purchasePending = false;
            pendingListener = null;
            listener.onIabPurchaseFinished(new IabResult(HELPER_SEND_INTENT_FAILED, "Could not start the buy screen"), null);
        } catch (RemoteException e) {
            Logger.e(e);
            listener.onIabPurchaseFinished(new IabResult(HELPER_REMOTE_EXCEPTION, "Billing service failed starting the purchase"), null);
        }
    }

    /**
     * Delivers the buy screen's result to the purchase listener. Returns false when requestCode
     * does not belong to a pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the caller, so the activity can handle them
        // itself.
        if (!purchasePending || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        // Cleared before the listener runs, so each flow is reported once, and a purchase the
        // listener starts is not wiped.
        purchasePending = false;
        pendingListener = null;

        IabResult failure = null;
        Purchase purchase = null;
        if (data == null) {
            failure = new IabResult(HELPER_BAD_RESPONSE, "No data in the purchase result");
        } else {
            // responseCode reads an absent RESPONSE_CODE as OK.
            int response = responseCode(data.getExtras());
            String json = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            log("Purchase result %d, response %d, data %s", resultCode, response, json);
            // For example, RESULT_OK with response 7 reports code 7, RESULT_CANCELED reports
            // HELPER_USER_CANCELED whatever the response, and any other result code reports
            // HELPER_UNKNOWN_RESULT.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (json == null || signature == null) {
                    failure = new IabResult(HELPER_BAD_RESPONSE, "Purchase data or signature missing");
                } else {
                    try {
                        purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
                    } catch (JSONException e) {
                        Logger.e(e);
                        failure = new IabResult(HELPER_BAD_RESPONSE, "Unreadable purchase data");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                failure = new IabResult(response, "Purchase failed");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                failure = new IabResult(HELPER_USER_CANCELED, "Purchase canceled");
            } else {
                failure = new IabResult(HELPER_UNKNOWN_RESULT, "Unknown purchase result code " + resultCode);
            }
        }
        // The flow counts as handled and true is returned even without a listener to tell.
        if (listener != null) {
            if (failure != null) {
                listener.onIabPurchaseFinished(failure, null);
            } else {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
            }
        }
        return true;
    }

    /** Consumes the purchase on a background thread, so its sku can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Each call starts a new thread. An IabException from consume becomes the result, and the
        // same purchase object is handed back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private void consume(Purchase purchase) throws IabException {
        // Readiness is checked first, so a disposed helper answers HELPER_NOT_READY even for a
        // null purchase.
        IInAppBillingService billing = readyService();
        if (purchase == null || !ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Only inapp purchases can be consumed");
        }
        String token = purchase.getToken();
        // Purchase stores optString's result, so JSON without a purchaseToken gives an empty
        // token, which ends up here.
        if (token == null || token.length() == 0) {
            throw new IabException(HELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
        }
        try {
            // Any non-OK code from the service becomes the exception's result code.
            int response = billing.consumePurchase(API_VERSION, packageName, token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Consume failed: " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(HELPER_REMOTE_EXCEPTION, "Billing service failed consuming " + purchase.getSku(), e);
        }
        log("Consumed %s", purchase.getSku());
    }

    private IInAppBillingService readyService() throws IabException {
        IInAppBillingService billing = service;
        if (disposed || billing == null) {
            throw new IabException(HELPER_NOT_READY, "Billing is not set up");
        }
        return billing;
    }

    /** Runs the listener call on the main thread, unless the helper was disposed meanwhile. */
    private void onMain(final Runnable call) {
        // disposed is checked when the runnable runs, not when it is posted, so a dispose in
        // between drops the result.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    log("Disposed; result dropped");
                    return;
                }
                call.run();
            }
        });
    }

    /** RESPONSE_CODE of an answer; a missing code means OK, as Play sometimes leaves it out. */
    @SuppressWarnings("deprecation")
    private static int responseCode(Bundle answer) {
        // For example, an Integer 0 or a missing key gives 0, a Long is narrowed by intValue, and
        // a String value gives HELPER_BAD_RESPONSE.
        Object code = answer == null ? null : answer.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return HELPER_BAD_RESPONSE;
    }

    private void log(String format, Object... args) {
        if (debug) {
            // Nothing is logged unless enableDebugLogging(true) has been called; the arguments are
            // still evaluated by every caller.
            Logger.d(TAG + format, args);
        }
    }
}
