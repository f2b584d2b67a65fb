/*
 * Singleton that turns the app manifest's meta-data into the module's configuration. It keeps the
 * keys carrying the module prefix and checks that the listed permissions are granted and the
 * required keys exist. It then writes the app id, market, server and channel into
 * InAppConfiguration's static fields and the user session. initialize must run before the getters
 * that read those fields. registerUserId and initialize both create or update the session under
 * LOCK, so either may come first.
 */
package com.milevo.mobill.api.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.ApplicationUtils;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.NetworkUtils;
import com.milevo.mobill.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

public class InAppConfigurationManager {
    /**
     * Matched with contains, not as a leading prefix.
     */
    private final static String INAPP_META_DATA_PREFIX = "com.pridalio.iap";
    private final static UserChannel DEFAULT_USER_CHANNEL = UserChannel.GF;
    private final static InAppServer DEFAULT_INAPP_SERVER = InAppServer.REAL;
    private final static String INAPP_ENABLE_LOG = "Y";

    private static final Object LOCK = new Object();

    private String locale;
    private UserSession userSession;
    private Context context;
    private Map<String, Object> metaData;

    private InAppConfigurationManager() {
    }

    /**
     * Holder class: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InAppConfigurationManagerHolder {
        public static final InAppConfigurationManager instance = new InAppConfigurationManager();
    }

    public static InAppConfigurationManager getInstance() {
        return InAppConfigurationManagerHolder.instance;
    }

    void initialize(Context context) {
        this.context = context;
        this.metaData = getConfigurationsMetaData();
        // The locale field is read through getLocale, which falls back to NetworkUtils' value when
        // the field is empty, so the fallback locale is cached here.
        this.locale = getLocale();

        // Both checks throw InAppRuntimeException before any value is written to
        // InAppConfiguration.
        assertPermittedPermissions();
        assertConfigurations();
        setConfigurations();
    }

    void registerUserId(String userId) {
        Logger.i("InAppConfigurationManager.userId(String userId) = %s", userId);

        synchronized (LOCK) {
            if (userSession == null) {
                this.userSession = new UserSession(userId);
            } else {
                this.userSession.setUserId(userId);
            }
        }
    }

    boolean isRegisteredUser() {
        // userSession is dereferenced without a null check, so initialize or registerUserId must
        // have run first.
        return userSession.isRegisteredUser();
    }

    InAppServer getServer() {
        return InAppConfiguration.server;
    }

    public boolean isRelease() {
        // Compares enum declaration order: BETA and any constant declared after it count as
        // release.
        return (getServer().compareTo(InAppServer.BETA) >= 0);
    }

    public InAppMarket getMarket() {
        return InAppConfiguration.inAppMarket;
    }

    public long getAppId() {
        return InAppConfiguration.appId;
    }

    public UserSession getUserSession() {
        synchronized (LOCK) {
            return this.userSession;
        }
    }

    String getLocale() {
        return ObjectUtils.isEmpty(locale) ? NetworkUtils.getLocale(context) : locale;
    }

    boolean isEnableLog() {
        return Logger.isEnable();
    }

    String getConfigurationInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Market=");
        sb.append(getMarket());
        sb.append("&AppId=");
        sb.append(getAppId());
        sb.append("&Server=");
        sb.append(getServer());
        sb.append("&UserChannel=");
        sb.append(InAppConfiguration.channel);
        sb.append("&UserId=");
        // Falls back to "anonymous user" when no session exists or the user is not registered.
        sb.append(getUserSession() == null || !isRegisteredUser() ? "anonymous user" : getUserSession().getUserId());
        sb.append("&Locale=");
        sb.append(getLocale());

        return sb.toString();
    }

    private void assertPermittedPermissions() {
        for (InAppConfigurationType permission : InAppConfigurationType.values()) {
            if (permission.getType().equals(InAppConfigurationType.Category.PERMISSION)) {
                // isRequired is not consulted here. Every PERMISSION entry must be granted, and
                // the first denied one throws.
                int result = context.checkCallingOrSelfPermission(permission.getName());
                if (result == PackageManager.PERMISSION_DENIED) {
                    throw new InAppRuntimeException(InAppExceptionType.MOBILL_INITIALIZED_ERROR, (permission.getName() + " permission is denied."));
                }
            }
        }
    }

    private void assertConfigurations() {
        for (InAppConfigurationType configuration : InAppConfigurationType.values()) {
            // Only required configuration keys that are missing throw; optional keys may be
            // absent.
            if (configuration.getType().equals(InAppConfigurationType.Category.INAPP_CONFIGRATION) && configuration.isRequired() && !metaData.containsKey(configuration.getName())) {
                throw new InAppRuntimeException(InAppExceptionType.MOBILL_INITIALIZED_ERROR, ("meta-data" + configuration.getName() + " is not exist."));
            }
        }
    }

    private void setConfigurations() {
        // The app id must be integer meta-data or this cast fails. A market value that is absent
        // or not an InAppMarket constant makes valueOf throw, because it has no fallback.
        int appIdValue = (Integer) metaData.get(InAppConfigurationType.MOBILL_CONFIG_APP_ID.getName());
        String marketValue = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_MARKET.getName());
        String serverValue = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_SERVER.getName());
        String logEnableValue = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_LOG_VISIBLE.getName());
        String channelCodeValue = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_USER_CHANNEL.getName());

        InAppConfiguration.appId = Long.valueOf(appIdValue);
        InAppConfiguration.inAppMarket = InAppMarket.valueOf(marketValue);

        try {
            // A missing server value passes null to valueOf, which throws, so the server becomes
            // REAL; an unknown name does the same.
            InAppConfiguration.server = InAppServer.valueOf(serverValue);
        } catch (Exception e) {
            InAppConfiguration.server = DEFAULT_INAPP_SERVER;
        }

        UserChannel channel = null;
        try {
            channel = UserChannel.valueOf(channelCodeValue);
        } catch (Exception e) {
            channel = DEFAULT_USER_CHANNEL;
        }

        // Create or update, so a user id set earlier by registerUserId keeps its session while
        // gaining the channel.
        synchronized (LOCK) {
            if (userSession == null) {
                this.userSession = new UserSession(channel);
            } else {
                this.userSession.setUserChannel(channel);
            }

            InAppConfiguration.channel = channel;
        }

        // Only the exact value "Y" turns logging on; nothing here turns it off.
        if (INAPP_ENABLE_LOG.equals(logEnableValue)) {
            Logger.enableLog();
        }
    }

    private Map<String, Object> getConfigurationsMetaData() {
        Bundle bundle = ApplicationUtils.getAndroidManifestMetaData(context);

        Map<String, Object> metaData = new HashMap<>();
        for (String name : bundle.keySet()) {
            if (name.contains(INAPP_META_DATA_PREFIX)) {
                Object value = bundle.get(name);
                metaData.put(name, value);
                Logger.i("configurations : %s = %s", name, value);
            }
        }

        return metaData;
    }
}
