/*
 * Process-wide static settings for in-app purchases; getAPIHost returns the host of whichever
 * InAppServer is set, REAL unless something assigns another.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.UserChannel;

/**
 * The configuration InAppConfigurationManager reads from the manifest.
 */
final class InAppConfiguration {
    static long appId;
    static InAppMarket inAppMarket;
    static InAppServer server = InAppServer.REAL;
    static UserChannel channel;

    private InAppConfiguration() {
    }

    static String getAPIHost() {
        return server.getHost();
    }
}
