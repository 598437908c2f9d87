// Stand-in for Google Mobile Ads (not served here): a plain ad service, see FullScreenAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, AdRequest request) {
        super(adUnitId, request);
    }

    /**
     * The context is ignored in this stub.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, callback, () -> new RewardedAd(adUnitId, request));
    }

    /** The reward, one unit, is earned once the ad has shown. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (present(activity)) {
            listener.onUserEarnedReward(new RewardItem(1));
        }
    }
}
