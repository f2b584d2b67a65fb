package com.milevo.mobill.api.core;

/**
 * IAP servers, in release order: isRelease is true from BETA on. DEVELOPMENT is this machine,
 * where the development server listens.
 */
public enum InAppServer {
    DEVELOPMENT("http://127.0.0.1:18090"),
    BETA("https://beta-api.iap.example"),
    REAL("https://api.iap.example");

    private final String host;

    InAppServer(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
