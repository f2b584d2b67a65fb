package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Typed callback for one step of the purchase flow.
 */
public interface InAppCallback<T> {
    void onCallback(INEResult result, T callbackData);
}
