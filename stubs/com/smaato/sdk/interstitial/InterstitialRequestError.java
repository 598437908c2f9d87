// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.interstitial;

public class InterstitialRequestError {
    private final InterstitialError interstitialError;
    private final String adSpaceId;

    InterstitialRequestError(InterstitialError interstitialError, String adSpaceId) {
        this.interstitialError = interstitialError;
        this.adSpaceId = adSpaceId;
    }

    public InterstitialError getInterstitialError() {
        return interstitialError;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }
}
