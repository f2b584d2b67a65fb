/*
 * FREFunction for in-app buying whose call reads no arguments and returns null.
 */
package com.pelterio.iap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FuncIapBuy implements FREFunction 
{	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		return null;
    }			
}
