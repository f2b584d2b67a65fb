package com.milevo.mobill.api.model;

/**
 * Channel a user id belongs to; GF is the default.
 */
public enum UserChannel {
    GF
}
