// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private static boolean initialised;
    private static String publisherId;
    private static boolean coppa;
    private static boolean gpsEnabled;

    private SmaatoSdk() {
    }

    /**
     * The config is ignored here, unlike Smaato's SDK, which applies its log and HTTPS settings.
     */
    public static void init(Application application, Config config, String publisherId) {
        AdStandIn.track(application);
        SmaatoSdk.publisherId = publisherId;
        initialised = true;
    }

    public static boolean isSmaatoSdkInitialised() {
        return initialised;
    }

    public static String getPublisherId() {
        return publisherId;
    }

    public static void setCoppa(boolean coppa) {
        SmaatoSdk.coppa = coppa;
    }

    public static boolean getCoppa() {
        return coppa;
    }

    public static void setGPSEnabled(boolean gpsEnabled) {
        SmaatoSdk.gpsEnabled = gpsEnabled;
    }

    public static boolean isGPSEnabled() {
        return gpsEnabled;
    }
}
