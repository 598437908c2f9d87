// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.mediation.adapters;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected void log(String message) {
        Log.i(getClass().getSimpleName(), message);
    }

    protected Context getApplicationContext() {
        return sdk.getApplicationContext();
    }

    /** The reward of the ad unit; this stand-in's units all give MAX's default, nothing labelled. */
    protected MaxReward getReward() {
        return new MaxReward(0, "");
    }
}
