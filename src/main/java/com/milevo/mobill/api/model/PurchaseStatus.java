package com.milevo.mobill.api.model;

/**
 * How far a logged purchase got: bought in the market, or also consumed.
 */
public enum PurchaseStatus {
    PURCHASED,
    CONSUMED
}
