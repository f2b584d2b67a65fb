/*
 * Holds an IAP server item's id with the currency and price passed at construction. All three
 * fields are final, so an Item never changes after it is built and is only read back through the
 * INEItem getters.
 */
package com.milevo.mobill.api.model;

import com.milevo.mobill.api.core.INEItem;

/**
 * An item of the IAP server, with the currency and price the caller gave.
 */
public class Item implements INEItem {
    private final long itemId;
    private final String currency;
    private final float price;

    public Item(long itemId, String currency, float price) {
        this.itemId = itemId;
        this.currency = currency;
        this.price = price;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // This text is meant for logs; unlike Payment's toString, it is not JSON.
        return "Item{itemId=" + itemId + ", currency=" + currency + ", price=" + price + "}";
    }
}
