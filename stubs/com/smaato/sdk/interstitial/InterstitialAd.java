// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.interstitial;

import android.app.Activity;

import com.smaato.sdk.core.AdStandIn;

public class InterstitialAd {
    private final EventListener eventListener;
    private final String creativeId = AdStandIn.newCreativeId();
    private boolean shown;

    InterstitialAd(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** An ad is presented once. */
    public boolean isAvailableForPresentation() {
        // Turns false only once shown here, while in Smaato's SDK it also turns false when the ad
        // expires.
        return !shown;
    }

    public void showAd(Activity activity) {
        shown = true;
        AdStandIn.showDialog(activity, "Interstitial " + creativeId,
                () -> eventListener.onAdClicked(this), () -> eventListener.onAdClosed(this));
        eventListener.onAdOpened(this);
        eventListener.onAdImpression(this);
    }
}
