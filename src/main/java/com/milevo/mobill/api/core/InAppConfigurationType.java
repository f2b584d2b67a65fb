/*
 * Enumerates what initialization checks: runtime permissions that must be granted and manifest
 * meta-data keys, each with a required flag. InAppConfigurationManager loops over all constants
 * and filters them by Category.
 */
package com.milevo.mobill.api.core;

enum InAppConfigurationType {
    PERMISSION_INTERNET(Category.PERMISSION, "android.permission.INTERNET", true),
    PERMISSION_READ_PHONE_STATE(Category.PERMISSION, "android.permission.READ_PHONE_STATE", true),
    PERMISSION_ACCESS_NETWORK_STATE(Category.PERMISSION, "android.permission.ACCESS_NETWORK_STATE", true),
    PERMISSION_ACCESS_WIFI_STATE(Category.PERMISSION, "android.permission.ACCESS_WIFI_STATE", true),
    PERMISSION_WRITE_EXTERNAL_STORAGE(Category.PERMISSION, "android.permission.WRITE_EXTERNAL_STORAGE", true),

    /**
     * Each key contains the module prefix, which getConfigurationsMetaData requires when
     * collecting meta-data. App id and market are required, and the other three fall back to
     * defaults or stay off.
     */
    MOBILL_CONFIG_APP_ID(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.appId", true),
    MOBILL_CONFIG_MARKET(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.market", true),
    MOBILL_CONFIG_USER_CHANNEL(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.userChannel", false),
    MOBILL_CONFIG_SERVER(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.server", false),
    MOBILL_CONFIG_LOG_VISIBLE(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.isEnableLog", false);

    private Category type;
    private String name;
    /**
     * Consulted only for configuration entries; permissions are always checked.
     */
    private boolean isRequired;

    InAppConfigurationType(Category type, String name, boolean isRequired) {
        this.type = type;
        this.name = name;
        this.isRequired = isRequired;
    }

    enum  Category {
        PERMISSION,
        INAPP_CONFIGRATION
    }

    Category getType() {
        return type;
    }

    String getName() {
        return name;
    }

    boolean isRequired() {
        return isRequired;
    }
}
