/*
 * Runs one purchase inside an activity that shows only a progress bar. onCreate sets up NEIAP and
 * logging, then asks the user to confirm. On confirm, the item and callback id from the launching
 * Intent go to NEIAP.purchase together with PurchaseCallback. On decline or cancel, a USER_CANCEL
 * result goes to the callback that CallbackManager holds under that id. Either way the result is
 * delivered on the UI thread and the activity finishes, while lifecycle and activity-result events
 * are forwarded to NEIAP.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.InAppPurchases;

/**
 * 개별 SDK로 연동 시 결제 요청 전 빈 액티비티를 감싸고 해당 액티비티 내에서
 * 결제로직을 수행하되 화면상으로는 표시되지 않고 결제성공, 결제실패, 결제취소에 따른
 * UI 를 처리하기 위해 중간 레이어로 사용하기 위한 액티비티
 */
public class IAPActivity extends Activity {

    /**
     * Created with the activity; its callback id is filled in only just before the purchase
     * starts.
     */
    private final PurchaseCallback purchaseCallback;

    public IAPActivity() {
        this.purchaseCallback = new PurchaseCallback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.com_pridalio_iap_main);
        // Must follow setContentView, since setProgressBarStatus looks the bar up with
        // findViewById.
        setProgressBarStatus(true);

        // Runs before the dialog, so NEIAP is ready by the time the user can confirm.
        initializeLibraries();

        exposeNoticeDialog();

    }

    /**
     * Back is swallowed so the activity cannot close without reporting a result; while the dialog
     * is showing, back cancels the dialog and goes through its cancel listener instead.
     */
    @Override
    public void onBackPressed() {
        // block backpress
    }

    private void exposeNoticeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
        builder.setMessage(R.string.com_pridalio_iap_confirm_purchase);
        builder.setPositiveButton(R.string.com_pridalio_iap_btn_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseProcess();
                    }
                }).setNegativeButton(R.string.com_pridalio_iap_btn_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyUserCancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyUserCancel();
            }
        }).create().show();
    }

    private void initializeLibraries() {
        NEIAP.initialize(this);
        // The logging service is set up once per process; the user id is attached only on that
        // first setup.
        if (!NeloService.isInit()) {
            NeloService.init(getApplication(), "log-collector.example", 10006,
                    "mobill-android", InAppPurchases.getSdkVersion());
            NeloService.setUserId(InAppConfigurationManager.getInstance().getConfigurationInfo());
        }
    }

    private void purchaseProcess() {
        // Both extras are the ones NEIAP.requestPurchase put into the Intent; a missing callback
        // id reads as 0.
        INEItem item = (INEItem) getIntent().getSerializableExtra(NEIAP.ITEM_KEY);
        // Stored before purchasing so PurchaseCallback can find the caller's callback when the
        // result arrives.
        purchaseCallback.setCallbackId(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));
        NEIAP.purchase(this, item, purchaseCallback);
    }

    private void notifyUserCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same Intent id as purchaseProcess to reach the caller's callback,
                // passing null as the callback data.
                CallbackManager.getCallback(getIntent().getIntExtra(
                        NEIAP.CALLBACK_KEY, 0)).onCallback(
                        new InAppResult(InAppExceptionType.USER_CANCEL.getErrorCode(),
                                InAppExceptionType.USER_CANCEL.getMessage()), null);
                Logger.i("User canceled.");
                finish();
            }
        });
    }

    private void setProgressBarStatus(boolean status) {
        findViewById(R.id.com_pridalio_iap_main_progress_bar).setVisibility(
                status ? View.VISIBLE : View.GONE);
    }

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

    private class PurchaseCallback implements INECallback {

        private int callbackId;

        @Override
        public void onCallback(final INEResult result, final Object callbackData) {
            // The result may arrive on any thread, so delivery, hiding the bar and finish are
            // posted to the UI thread.
            IAPActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("PurchaseCallback onCallback = %s", result);
                    CallbackManager.getCallback(callbackId).onCallback(result, callbackData);
                    setProgressBarStatus(false);
                    // Finishes only after the caller's callback has run.
                    finish();
                }
            });
        }

        void setCallbackId(int callbackId) {
            this.callbackId = callbackId;
        }
    }

}
