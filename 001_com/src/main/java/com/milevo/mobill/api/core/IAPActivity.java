package com.milevo.mobill.api.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.InAppPurchases;

/**
 * A screen that runs one purchase. It shows a progress bar and a confirmation dialog, reports the
 * result to the callback registered under the intent's "callbackId", and then closes itself.
 */
public class IAPActivity extends Activity {
    private final PurchaseCallback purchaseCallback = new PurchaseCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android throws if a window feature is requested after setContentView, so this call must
        // stay first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_pridalio_iap_main);
        setProgressBarStatus(true);
        // NEIAP and the log service are initialized before the dialog appears, so they are ready
        // when the user confirms.
        initializeLibraries();
        exposeNoticeDialog();
    }

    @Override
    public void onBackPressed() {
        // ignore the back button while purchasing
    }

    private void exposeNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IAPActivity.this);
        builder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
        builder.setMessage(R.string.com_pridalio_iap_confirm_purchase);

        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchaseProcess();
            }
        };

        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyUserCancel();
            }
        };

        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyUserCancel();
            }
        };

        builder.setPositiveButton(R.string.com_pridalio_iap_btn_yes, positive)
                .setNegativeButton(R.string.com_pridalio_iap_btn_no, negative)
                .setOnCancelListener(cancel).create().show();
    }

    private void initializeLibraries() {
        NEIAP.initialize(IAPActivity.this);
        // The log service is set up only when it reports it is not yet initialized. The user id it
        // keeps is the configuration string from that first call.
        if (!NeloService.isInit()) {
            NeloService.init(this.getApplication(), "log-collector.example", 10006, "mobill-android", InAppPurchases.getSdkVersion());
            NeloService.setUserId(InAppConfigurationManager.getInstance().getConfigurationInfo());
        }
    }

    private void purchaseProcess() {
        final INEItem item = (INEItem) getIntent().getSerializableExtra("item");
        // A missing "callbackId" defaults to 0. notifyUserCancel reads the same extra again.
        purchaseCallback.setCallbackId(getIntent().getIntExtra("callbackId", 0));

        NEIAP.purchase(IAPActivity.this, item, purchaseCallback);
    }

    /**
     * Passes the purchase result to the registered callback on the UI thread, then hides the
     * progress bar and closes the screen.
     */
    private class PurchaseCallback implements INECallback {
        private int callbackId;

        @Override
        public void onCallback(final INEResult result, final Object data) {
            IAPActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("PurchaseCallback onCallback = %s", result);
                    CallbackManager.getCallback(callbackId).onCallback(result, data);

                    setProgressBarStatus(false);
                    finish();
                }
            });
        }

        void setCallbackId(int callbackId) {
            this.callbackId = callbackId;
        }
    }

    /**
     * Both the No button and dismissing the dialog report USER_CANCEL with null data and close the
     * screen.
     */
    private void notifyUserCancel() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getCallback(getIntent().getIntExtra("callbackId", 0)).onCallback(
                        new InAppResult(InAppExceptionType.USER_CANCEL.getErrorCode(), InAppExceptionType.USER_CANCEL.getMessage()),
                        null
                );

                Logger.i("User canceled.");
                finish();
            }
        });
    }

    private void setProgressBarStatus(boolean enable) {
        findViewById(R.id.com_pridalio_iap_main_progress_bar).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Lifecycle events and activity results are forwarded to NEIAP.
     */
    @Override
    public void onResume() {
        super.onResume();
        NEIAP.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        NEIAP.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NEIAP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NEIAP.onDestroy();
    }
}
