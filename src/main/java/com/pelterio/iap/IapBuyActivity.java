/*
 * Android activity holding a parent activity reference plus user and product id strings that start
 * as empty strings.
 */
package com.pelterio.iap;

import android.app.Activity;
import android.os.Bundle;

public class IapBuyActivity extends Activity 
{	
	private Activity activity_ = null;

	private String user_id_ = "";
	private String product_id_ = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    }	
}
