/*
 * Loads and shows one AdMob rewarded ad at a time for Unity, reporting load, click, close, display
 * failure, revenue and reward as JSON messages to the ObveroGoogleAdProviderCallbacks object.
 * requestRewardedVideo clears the revenue, then on the UI thread loads an ad with the CPM floor as
 * a network extra. On success, the ad is kept and its paid and full-screen listeners are set.
 * showRewardedVideo shows the kept ad with a reward listener. Every message goes through
 * sendAction, which reads the shared ad and revenue fields.
 */
package com.obvero.googleadprovider;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

public class GoogleRewardedVideoAdProvider {
    private static final String TAG = "Unity";
    /**
     * Set only when a load succeeds and never reset, so failed loads and dismissed ads leave the
     * last loaded ad here for the next show.
     */
    private RewardedAd rewardedVideoAd;
    /**
     * Revenue for the current ad. Zero means sendAction attaches no value.
     */
    private float revenue;

    /**
     * Lazy holder idiom: the JVM initialises InstanceHolder on first use, so getInstance builds
     * the provider once.
     */
    private static final class InstanceHolder {
        static final GoogleRewardedVideoAdProvider instance = new GoogleRewardedVideoAdProvider();
    }

    public static GoogleRewardedVideoAdProvider getInstance() {
        return InstanceHolder.instance;
    }

    public void requestRewardedVideo(String adUnitId, float cpmFloor) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] RequestRewardedVideo " + '"' + adUnitId + '"'+ " " + cpmFloor);
        // Cleared before the UI-thread work is queued, so a new request starts without revenue.
        revenue = 0.0f;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            Bundle extras = new Bundle();
            // rusd expects an integer value specifying the cpm floor price in integral units of US cents
            extras.putString("rusd", Integer.toString((int)(100.0f * cpmFloor)));

            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            RewardedAd.load(UnityPlayer.currentActivity, adUnitId, request, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video loaded");
                            // Kept before the listeners and the loaded event are set up, so
                            // sendAction can copy its unit and response ids into every message.
                            rewardedVideoAd = ad;
                            // An estimated per-impression value from the per-thousand floor, used
                            // until a paid event supplies the real amount. For example, 4.0 gives
                            // 0.004.
                            revenue = roundToSixDigits(cpmFloor) * 0.001f;

                            ad.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Paid " + adValue.getValueMicros()
                                            + " currencyCode " + adValue.getCurrencyCode()
                                            + " precision " + adValue.getPrecisionType());
                                    // Micros are converted to whole currency units, replacing the
                                    // estimate: 25000 micros become 0.025.
                                    revenue = adValue.getValueMicros() / 1000000.0f;
                                    sendAction(new Message("OnRewardedAdRevenuePaidEvent"));
                                }
                            });

                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video click");
                                    sendAction(new Message("OnRewardedAdClickedEvent"));
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video closed");
                                    sendAction(new Message("OnRewardedAdHiddenEvent"));
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video failed to display");
                                    sendAction(new Message("OnRewardedAdDisplayFailedEvent"));
                                }

                                // No message is sent for impressions or for the ad being shown.
                                @Override
                                public void onAdImpression() {
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                            // Sent only after both listeners are in place.
                            sendAction(new Message("OnRewardedAdLoadedEvent"));
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video failed to load");
                            Log.w(TAG, adError.toString());
                            Message action = new Message("OnRewardedAdLoadFailedEvent");
                            // Taken from the request; sendAction keeps it.
                            action.adUnitId = adUnitId;
                            // Without the unit id set above, an earlier loaded ad still in the
                            // field would lend its ids to the failure message.
                            action.errorMessage = adError.getMessage();
                            sendAction(action);
                        }
                    });
        });
    }

    public void showRewardedVideo(String adUnitId) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] ShowRewardedVideo " + '"' + adUnitId + '"');
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // No loaded ad means an immediate display-failure message with no unit or response id.
            if (rewardedVideoAd == null) {
                sendAction(new Message("OnRewardedAdDisplayFailedEvent"));
                return;
            }
            // The reward amount is only logged; the message to Unity carries no amount or type.
            // The requested adUnitId is not checked against the loaded ad.
            rewardedVideoAd.show(UnityPlayer.currentActivity, item -> {
                Log.i(TAG, "Rewarded video reward received " + item.getAmount());
                sendAction(new Message("OnRewardedAdReceivedRewardEvent"));
            });
        });
    }

    private void sendAction(Message action) {
        // Once any ad has loaded, its unit id and response id fill a message that names no unit.
        if (rewardedVideoAd != null && action.adUnitId == null) {
            action.adUnitId = rewardedVideoAd.getAdUnitId();
            action.creativeId = rewardedVideoAd.getResponseInfo().getResponseId();
        }
        // revenue is copied only when non-zero. With zero, the message's field stays as Message
        // sets it.
        if (revenue != 0.0f) {
            action.revenue = revenue;
        }
        try {
            // A toJson failure is logged, and the message is not sent.
            UnityPlayer.UnitySendMessage("ObveroGoogleAdProviderCallbacks", "MessageFromNative", action.toJson());
        } catch (Exception e) {
            Log.e(TAG, "[TDSSDK][Ads][GoogleAdProvider] Error convert to JSON", e);
        }
    }

    /**
     * Keeps six decimal places by truncating toward zero: 0.0000019 becomes 1.9, then 1, then
     * 0.000001.
     */
    private float roundToSixDigits(float value) {
        return (int)(value * 1000000) / 1000000.0f;
    }
}
