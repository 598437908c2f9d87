// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.rewarded;

public class RewardedRequestError {
    private final RewardedError rewardedError;
    private final String adSpaceId;

    RewardedRequestError(RewardedError rewardedError, String adSpaceId) {
        this.rewardedError = rewardedError;
        this.adSpaceId = adSpaceId;
    }

    public RewardedError getRewardedError() {
        return rewardedError;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }
}
