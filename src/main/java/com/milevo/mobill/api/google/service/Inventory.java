package com.milevo.mobill.api.google.service;

import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Owned purchases and product details, as read by IabHelper.queryInventory. */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();

    /** The owned, unconsumed purchases. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    /** Details of the product, or null when they were not queried or Play does not know it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    List<String> getOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    @Override
    public String toString() {
        return "Inventory{purchases=" + purchases.values() + ", skuDetails=" + skuDetails.values() + "}";
    }
}
