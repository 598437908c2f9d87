// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.interstitial;

public interface EventListener {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(InterstitialRequestError interstitialRequestError);

    void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdClosed(InterstitialAd interstitialAd);

    void onAdClicked(InterstitialAd interstitialAd);

    void onAdImpression(InterstitialAd interstitialAd);

    /**
     * Never called in this stub, unlike Smaato's SDK, which calls it once a loaded ad expires.
     */
    void onAdTTLExpired(InterstitialAd interstitialAd);
}
