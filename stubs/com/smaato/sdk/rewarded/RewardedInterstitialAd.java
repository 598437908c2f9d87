// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.rewarded;

import android.app.Activity;

import com.smaato.sdk.core.AdStandIn;

public class RewardedInterstitialAd {
    private final EventListener eventListener;
    private final String creativeId = AdStandIn.newCreativeId();
    private boolean shown;

    RewardedInterstitialAd(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** An ad is presented once. */
    public boolean isAvailableForPresentation() {
        return !shown;
    }

    /** Shows on the app's last resumed activity; closing the ad after it started earns the reward. */
    public void showAd() {
        Activity activity = AdStandIn.getResumedActivity();
        if (activity == null) {
            eventListener.onAdError(this, RewardedError.INTERNAL_ERROR);
            return;
        }
        shown = true;
        AdStandIn.showDialog(activity, "Rewarded " + creativeId, () -> eventListener.onAdClicked(this), () -> {
            // Any close earns the reward here, unlike Smaato's SDK, which rewards only a video
            // played to its end.
            eventListener.onAdReward(this);
            eventListener.onAdClosed(this);
        });
        eventListener.onAdStarted(this);
    }
}
