/*
 * Fixed record that pairs the app's product id with the SDK item number (toast id). It also holds
 * the price and currency sent to the pay server on delivery.
 */
package com.pelterio.toast_iap;

public class GoodsInfo 
{
	private String product_id_ = "";
	private int toast_id_ = 0;	
	private float price_ = 0.0f;
	private String currency_ = "";
	
	public GoodsInfo(String in_product_id,int in_toast_id,float in_price,String in_currency) 
	{
		product_id_ = in_product_id;
		toast_id_ = in_toast_id;	
		price_ = in_price;
		currency_ = in_currency;
	}
	
	public String get_product_id()
	{
		return product_id_;
	}
	
	public int get_toast_id()
	{
		return toast_id_;
	}
	
	public float get_price()
	{
		return price_;
	}
	
	public String get_currency()
	{
		return currency_;
	}
}
