package com.pridalio.android.iap;

import android.app.Activity;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public entry point for in-app purchase. In InAppPurchaseImpl, each callback gets exactly one of
 * data or error: data with a null error on success, or null data with an InAppPurchaseException on
 * failure. Purchases whose result was missed can be found again through queryPurchases.
 */
public interface InAppPurchase {

	/**
	 * True turns logging on and false turns it off, for all later calls.
	 */
	void setDebugMode(boolean isDebuggable);

	/**
	 * 사용자 아이디를 등록한다.
	 * 
	 * @param userId
	 *            사용자 고유 아이디
	 */
	void registerUserId(String userId);

	/**
	 * 인앱 결제 과정을 요청한다. 결과를 받지 못한 결제에 대비하여 {@code InAppPurchase.queryPurchases()}
	 * API를 호출해야 한다.
	 * 
	 * @param activity
	 *            결제 프로세스를 수행할 액티비티
	 * @param uniqueItemId
	 *            인앱 서버와 연동된 고유의 아이템 아이디를 지정한다.
	 * @param currency
	 *            국가 별 결제 화폐 단위<br/>
	 *            화폐 단위가 필요없는 아이템은 N/A (ITEM_NONE_CURRENCY 상수 사용)
	 * @param price
	 *            결제 아이템의 가격을 지정
	 * @param callback
	 *            결제 결과를 전달받을 콜백. 실패한 경우 InAppPurchaseException이 함께 전달된다.
	 */
	@Deprecated
	void requestPurchase(Activity activity, long uniqueItemId, String currency, float price,
			PurchaseCallback callback);

	/**
	 * 인앱 결제 과정을 요청한다. 결과를 받지 못한 결제에 대비하여 {@code InAppPurchase.queryPurchases()}
	 * API를 호출해야 한다.
	 * 
	 * @param activity
	 *            결제 프로세스를 수행할 액티비티
	 * @param uniqueItemId
	 *            인앱 서버와 연동된 고유의 아이템 아이디를 지정한다.
	 * @param callback
	 *            결제 결과를 전달받을 콜백. 실패한 경우 InAppPurchaseException이 함께 전달된다.
	 */
	void requestPurchase(Activity activity, long uniqueItemId, PurchaseCallback callback);

	/**
	 * 진행이 완료되지 않은 결제 이력정보가 있는지 검사하고, 완료되지 않은 결제 정보를 콜백으로 전달한다.
	 * requestPurchase() API에서 결과를 받지 못한 결제의 처리를 이어서 진행할 때 사용한다.
	 * 
	 * @param activity
	 *            검사를 수행할 액티비티
	 * @param callback
	 *            미완료된 결제 정보를 전달받을 콜백. 실패한 경우 InAppPurchaseException이 함께 전달된다.
	 */
	void queryPurchases(Activity activity, PurchaseListCallback callback);

	/**
	 * 인앱 서버에서 처리된 결과를 받는다.
	 */
	public static interface PurchaseCallback {

		/**
		 * 인앱 서버에서 처리된 결과를 받는다.
		 * 
		 * @param purchaseData
		 *            인앱 서버에서 처리된 정보
		 * @param error
		 *            실패에 대한 오류 객체
		 */
		void onCallback(JSONObject purchaseData, InAppPurchaseException error);
	}

	/**
	 * 진행 중이었던 결제 이력의 복구 및 미사용된 아이템의 재사용 등의 용도로 사용된다.
	 * @see InAppPurchase#queryPurchases(Activity, PurchaseListCallback)
	 */
	public static interface PurchaseListCallback {

		/**
		 * 완료되지 않은 결제 정보가 처리된 결과를 받는다.
		 * 
		 * @param purchaseListData
		 *            인앱 서버에서 처리된 미완료된 결제 정보 json array
		 * @param error
		 *            실패에 대한 오류 객체
		 */
		void onCallback(JSONArray purchaseListData, InAppPurchaseException error);
	}
}
