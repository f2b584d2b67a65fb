/*
 * Registers one product with ToastIapManager from four arguments: product id, toast id, price and
 * currency. The price arrives as a double and is narrowed to float. A product id that is already
 * registered keeps its first entry, because the false return is ignored.
 */
package com.pelterio.toast_iap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

public class FuncToastIapPushGoodsInfo implements FREFunction
{	
	private static final String TAG = "toast_iap_push_goods_info";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
    	try
    	{
    		String product_id = args[0].getAsString();
    		int toast_id = args[1].getAsInt();
    		float price = (float)args[2].getAsDouble();
    		String currency = args[3].getAsString();
    		
    		GoodsInfo a_goods_info = new GoodsInfo( product_id, toast_id, price, currency );
    		ToastIapManager.getInstance().push_goods_info(a_goods_info);

    	}catch(Exception e){
    		AneExtension.set_log(TAG, "error :"+e.toString(), true);
    	}

		return null;
	}
}
