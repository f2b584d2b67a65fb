/*
 * Declares the two purchase entry points: starting a purchase for an item and querying incomplete
 * purchases, each reporting through a host callback.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.milevo.common.INECallback;

interface IPurchase {
    void requestPurchase(Activity activity, INEItem item, INECallback hostCallback);
    void queryIncompletePurchases(Activity activity, INECallback hostCallback);
}
