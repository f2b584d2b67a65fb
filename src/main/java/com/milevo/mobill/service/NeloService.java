/*
 * Keeps the log collector settings in static fields, guarded by class-level locks. init stores the
 * application, host, port, project and version. isInit reports whether init ran with a non-null
 * application.
 */
package com.milevo.mobill.service;

import android.app.Application;

/**
 * Log collection service settings: where the logs go, for which project, version and user.
 */
public final class NeloService {
    private static Application application;
    private static String host;
    private static int port;
    private static String project;
    private static String version;
    /**
     * Set apart from init, so it can change for each user without initializing again.
     */
    private static String userId;

    private NeloService() {
    }

    public static synchronized void init(Application app, String collectorHost, int collectorPort, String projectName, String projectVersion) {
        application = app;
        host = collectorHost;
        port = collectorPort;
        project = projectName;
        version = projectVersion;
    }

    public static synchronized boolean isInit() {
        return application != null;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }
}
