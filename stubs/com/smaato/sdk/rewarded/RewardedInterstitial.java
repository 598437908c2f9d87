// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.rewarded;

import com.smaato.sdk.core.AdStandIn;

public final class RewardedInterstitial {
    private RewardedInterstitial() {
    }

    public static void loadAd(String adSpaceId, EventListener eventListener) {
        AdStandIn.answerLoad(adSpaceId,
                () -> eventListener.onAdLoaded(new RewardedInterstitialAd(eventListener)),
                () -> eventListener.onAdFailedToLoad(new RewardedRequestError(RewardedError.INVALID_REQUEST, adSpaceId)));
    }

    /** Mediation details only travel with real ad requests. */
    public static void setMediationAdapterVersion(String version) {
    }

    public static void setMediationNetworkSDKVersion(String version) {
    }

    public static void setMediationNetworkName(String name) {
    }
}
