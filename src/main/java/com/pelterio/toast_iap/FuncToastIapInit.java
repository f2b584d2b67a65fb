/*
 * Sets up the purchase SDK with the shared user id and debug flag, then asks it for earlier
 * purchases and delivers each one again. Each returned purchase whose item number matches a
 * registered GoodsInfo goes through ToastIapManager: first its payment record is saved, then the
 * pay server is asked to deliver it. Goods must be pushed before this runs, or every lookup misses
 * and the purchases are skipped. Outside debug mode, nothing is reported back on success or on
 * failure.
 */
package com.pelterio.toast_iap;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuncToastIapInit implements FREFunction
{	
	private static final String TAG = "toast_iap_init";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Activity appActivity = context.getActivity();
		if(appActivity!=null)
		{
			try
			{
				// 아이디를 등록한다. 
				InAppPurchases.InAppPurchase.registerUserId(AneExtension.USER_ID);
				
				// 디버그 모드 설정 
				InAppPurchases.InAppPurchase.setDebugMode(AneExtension.IS_DEBUG);
				
				AneExtension.set_log(TAG, "ok init : " + InAppPurchases.getSdkVersion(), true);
				
				// 이전 결제 정보를 가져와서 지급 처리한다.
				InAppPurchases.InAppPurchase.queryPurchases(appActivity, new InAppPurchase.PurchaseListCallback() 
				{
					@Override
					public void onCallback(JSONArray result, InAppPurchaseException exception) 
					{
						// An SDK error ends the restore, and its message reaches the caller only
						// in debug mode.
						if (null != exception) 
						{
							if( AneExtension.IS_DEBUG )
							{
								String errorMessage = exception.getMessage();
								AneExtension.dispatch_event("iap_init", errorMessage);
							}
						} 
						else 
						{
							// result는 JSONArray이다. 
							// JSONArray 안에는 JSONObject들이 포함되어 있다. 
							int result_size = result.length();
							
							if( AneExtension.IS_DEBUG )
							{
								AneExtension.dispatch_event("iap_init", "iap init ok : " + result_size);
							}
							
							for( int i = 0; i < result_size; i ++)
							{
								// The opt getters give 0 or an empty string for a missing key, and
								// an empty payment seq or token makes the save below fail its
								// input check on every attempt.
								JSONObject a_purchase = result.optJSONObject(i);
								
								int itemSeq = a_purchase.optInt("itemSeq");
								String payment_seq = a_purchase.optString("paymentSeq");
								String purchase_token = a_purchase.optString("purchaseToken");
								
								if( AneExtension.IS_DEBUG )
								{
									AneExtension.set_log(TAG, "init pay!!! : "+itemSeq, false);
									AneExtension.dispatch_event("iap_init", payment_seq );	
								}
								
								// itemSeq is matched against the toast id given to
								// FuncToastIapPushGoodsInfo; an unknown item is skipped without
								// any report.
								GoodsInfo a_goods_info = ToastIapManager.getInstance().get_goods_info_using_toast_id(itemSeq);
								if( a_goods_info != null )
								{
									ToastIapManager.getInstance().save_payload_recursive(			AneExtension.USER_ID,
																									AneExtension.DB_INDEX,
																									a_goods_info.get_product_id(),
																									payment_seq,
																									purchase_token );
									// Delivery is tried whether or not the save above succeeded,
									// with a fixed user stage of 9999. Both calls run
									// synchronously inside this callback until their retries end,
									// and neither dispatches on iap_buy.
									ToastIapManager.getInstance().provide_recursive(	AneExtension.USER_ID,
																						AneExtension.DB_INDEX,
																						a_goods_info,
																						payment_seq,
																						purchase_token,
																						9999);	
								}
							}
						}		
					}
				});
			}catch(Exception e){
				if( AneExtension.IS_DEBUG )
				{
					AneExtension.set_log(TAG, "[FuncToastIapInit] error :"+e.toString(), true);
					AneExtension.dispatch_event("iap_init", "fail|"+e.toString() );	
				}
			}
		}

		return null;
	}
}
