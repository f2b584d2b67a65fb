package com.milevo.mobill.api.core;

/**
 * Markets, with the id used in the server paths. LOCAL is the test market, which has no
 * inventory to query.
 */
public enum InAppMarket {
    GOOGLE("google", true),
    LOCAL("local", false);

    private final String marketId;
    private final boolean supportedInventory;

    InAppMarket(String marketId, boolean supportedInventory) {
        this.marketId = marketId;
        this.supportedInventory = supportedInventory;
    }

    public String getMarketId() {
        return marketId;
    }

    public boolean isSupportedInventory() {
        return supportedInventory;
    }
}
