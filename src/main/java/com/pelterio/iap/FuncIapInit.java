/*
 * FREFunction for in-app purchase setup with per-instance slots for an activity, a context, an
 * inventory and a product id list; call touches none of them, reads no arguments and returns null.
 */
package com.pelterio.iap;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.milevo.mobill.api.google.service.Inventory;

import java.util.ArrayList;

public class FuncIapInit implements FREFunction 
{	
	private static final String TAG = "FuncIapInit";
	private Activity appActivity_ = null;
	private Context context_ = null;
	
	private Inventory inventory_ = null;
	
	private ArrayList<String> product_id_list_ = null;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		return null;
    }			
}
