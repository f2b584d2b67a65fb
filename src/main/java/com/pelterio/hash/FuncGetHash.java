/*
 * Returns the string from AneExtension.get_hash() to ActionScript as an FREObject. If the lookup
 * or the conversion throws, it logs under the hash tag and the caller gets null.
 */
package com.pelterio.hash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelterio.AneExtension;

public class FuncGetHash implements FREFunction 
{	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
    {  	
		FREObject ret = null;
		
		try
		{
			String a_hash  = AneExtension.get_hash();			
			ret = FREObject.newObject(a_hash);			
		}
		catch(Exception e)
		{			
			AneExtension.set_log("hash", "error:" + e.toString(), true);
		}


		return ret;
    }			
}
