/*
 * Implements the public purchase interface by delegating each call to the static NEIAP API and
 * adapting its results. Every callback turns a failed INEResult into an InAppPurchaseException
 * built from the result code and string, passed with null data. A successful result is cast to a
 * JSONObject for purchases, or to a JSONArray for incomplete-purchase queries, and passed on with
 * a null error. Debug mode only switches Logger output on or off.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

class InAppPurchaseImpl implements InAppPurchase {

	/**
	 * Used by the two-argument requestPurchase for items that have no price or currency: price 0
	 * and currency N/A.
	 */
	static final float ITEM_NONE_PRICE = 0;
	static final String ITEM_NONE_CURRENCY = "N/A";

	static final String ITEM_KEY = "item";
	static final String CALLBACK_KEY = "callbackId";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pridalio.android.iap.InAppPurchase#registerUserId(java.lang.String)
	 */
	@Override
	public void registerUserId(String userId) {
		NEIAP.registerUserId(userId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pridalio.android.iap.InAppPurchase#requestPurchase(android.app.Activity,
	 * long, java.lang.String, float,
	 * com.pridalio.android.iap.InAppPurchase.PurchaseCallback)
	 */
	@Override
	public void requestPurchase(Activity activity, final long uniqueItemId, String currency, float price,
			final PurchaseCallback callback) {

		// The success data must be a JSONObject; any other type fails the cast inside the callback
		// instead of reaching the caller.
		NEIAP.requestPurchase(activity, NEIAP.createItem(uniqueItemId, currency, price), new INECallback() {

			@Override
			public void onCallback(INEResult result, Object callbackData) {
				if (!result.isSuccess()) {
					callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
					return;
				}

				JSONObject purchase = (JSONObject) callbackData;
				callback.onCallback(purchase, null);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pridalio.android.iap.InAppPurchase#requestPurchase(android.app.Activity,
	 * long, com.pridalio.android.iap.InAppPurchase.PurchaseCallback)
	 */
	@Override
	public void requestPurchase(Activity activity, final long uniqueItemId, final PurchaseCallback callback) {

		// Same flow as the four-argument overload, except that the item always carries currency
		// N/A and price 0.
		NEIAP.requestPurchase(activity, NEIAP.createItem(uniqueItemId, ITEM_NONE_CURRENCY, ITEM_NONE_PRICE),
		                      new INECallback() {

			                      @Override
			                      public void onCallback(INEResult result, Object callbackData) {
				                      if (!result.isSuccess()) {
					                      callback.onCallback(null, new InAppPurchaseException(result.getResultCode(),
					                                                                           result.getResultString()));
					                      return;
				                      }

				                      JSONObject purchase = (JSONObject) callbackData;
				                      callback.onCallback(purchase, null);
			                      }
		                      });
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pridalio.android.iap.InAppPurchase#queryPurchases(android.app.Activity,
	 * com.pridalio.android.iap.InAppPurchase.PurchaseListCallback)
	 */
	@Override
	public void queryPurchases(Activity activity, final PurchaseListCallback callback) {

		// Reports purchases that did not complete. On success the data is cast to JSONArray and
		// handed over as NEIAP supplied it, without filtering.
		NEIAP.queryIncompletePurchases(activity, new INECallback() {

			@Override
			public void onCallback(INEResult result, Object callbackData) {
				if (!result.isSuccess()) {
					callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
					return;
				}

				JSONArray purchaseList = (JSONArray) callbackData;
				callback.onCallback(purchaseList, null);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pridalio.android.iap.InAppPurchase#setDebugMode(boolean)
	 */
	@Override
	public void setDebugMode(boolean isDebuggable) {
		// Only Logger output changes; none of the purchase calls in this class read this flag.
		if (isDebuggable) {
			Logger.enableLog();
		} else {
			Logger.disableLog();
		}
	}
}
