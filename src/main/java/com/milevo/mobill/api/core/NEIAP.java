package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.Item;
import com.milevo.mobill.util.ObjectUtils;

/**
 * Static entry point around one shared InternalInAppPurchase.
 */
public final class NEIAP {

    static final String CALLBACK_KEY = "callbackId";
    static final String ITEM_KEY = "item";
    private static InternalInAppPurchase mMobill;
    private static Context sContext;
    /**
     * Runs only while mMobill is unset, so later contexts are ignored. The application context is
     * kept rather than the activity.
     */
    static void initialize(Context context) {
        if (ObjectUtils.isEmpty(mMobill)) {
            sContext = context.getApplicationContext();
            InAppConfigurationManager.getInstance().initialize(context.getApplicationContext());
            RepositoryMaster.open(context.getApplicationContext());

            setINEIAP(InAppFactoryManager.getInstance());
        }
    }

    private static void setINEIAP(InternalInAppPurchase internalInAppPurchase) {
        mMobill = internalInAppPurchase;
    }

    /**
     * Expects initialize to have run first. IAPActivity does this in onCreate.
     */
    static void purchase(Activity activity, INEItem item, INECallback callback) {
        mMobill.requestPurchase(activity, item, callback);
    }

    /**
     * Ignored until initialize has set mMobill.
     */
    static void onResume() {
        if (mMobill != null) {
            mMobill.onResume();
        }
    }

    static void onRestart() {
        if (mMobill != null) {
            mMobill.onRestart();
        }
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mMobill != null) {
            mMobill.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void onDestroy() {
        if (mMobill != null) {
            mMobill.onDestroy();
        }
    }

    static Context getApplicationContext() {
        return sContext;
    }

    /**
     * <pre>앱내결제 API를 호출하기 위해 사용자 식별을 위한 고유값을 등록한다. </pre>
     *
     * @param userId     개발사에서 부여하는 사용자 식별을 위한 고유 값.
     * @return 성공을 나타내는 {@link INEResult}
     */
    @Deprecated
    public static INEResult registerUserId(Object userId) {
        InAppConfigurationManager.getInstance().registerUserId(String.valueOf(userId));
        // Always reports success.
        return new InAppResult(true, AbstractInAppRequester.DEFAULT_SUCCESS_CODE, null);
    }

    /**
     * 결제상품 생성
     *
     * @param itemId       아이템 id
     * @param currency     통화의 종류를 표시
     * @param price        통화의 종류 단위에 대한 수치
     */
    @Deprecated
    public static INEItem createItem(long itemId, String currency, float price) {
        return new Item(itemId, currency, price);
    }

    /**
     * <pre>앱내결제 API를 호출해서 결제를 요청한다. </pre>
     * 결제는 {@link IAPActivity} 를 통해 진행되며 결과는 callback 으로 전달된다.
     *
     * @param activity     결제를 요청하는 Activity
     * @param item         결제 상품
     * @param callback     결제 결과를 전달받을 콜백
     */
    @Deprecated
    public static void requestPurchase(Activity activity, INEItem item, INECallback callback) {
        // The callback stays in CallbackManager, and only its integer key travels in the intent.
        // IAPActivity uses the key to report back.
        int callbackKey = CallbackManager.getTransactionId();
        CallbackManager.registerCallback(callbackKey, callback);
        Intent intent = new Intent(activity, IAPActivity.class);
        intent.putExtra(NEIAP.ITEM_KEY, item);
        intent.putExtra(NEIAP.CALLBACK_KEY, callbackKey);
        activity.startActivity(intent);
    }


    /**
     * <pre>보상이 완료되지 않은 결제 목록을 조회한다. </pre>
     *
     * @param activity     조회를 요청하는 Activity
     * @param callback     조회 결과를 전달받을 콜백
     */
    @Deprecated
    public static void queryIncompletePurchases(Activity activity, INECallback callback) {
        // Initialized here on demand because this path does not go through IAPActivity.
        NEIAP.initialize(activity.getApplicationContext());
        mMobill.queryIncompletePurchases(activity, callback);
    }
}
