// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /**
     * The version is fixed in this stub; MAX's constant gives the version of the SDK actually
     * linked.
     */
    public static final String VERSION = "13.0.1";

    private static AppLovinSdk instance;
    private final Context applicationContext;

    private AppLovinSdk(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
