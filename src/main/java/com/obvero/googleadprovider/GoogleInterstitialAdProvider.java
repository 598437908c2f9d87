/*
 * Loads and shows one AdMob interstitial at a time for Unity and reports each stage back as a JSON
 * message through UnitySendMessage. requestInterstitial resets the revenue, then on the UI thread
 * sends a load request carrying the CPM floor. The load callback stores the ad, seeds an estimated
 * revenue and installs paid and full-screen listeners. showInterstitial later shows the stored ad.
 * The ad and revenue fields are shared by every callback, and sendAction stamps each outgoing
 * message with them.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton around one AdMob interstitial. Results reach Unity as JSON messages on the
 * ObveroGoogleAdProviderCallbacks object.
 */
public class GoogleInterstitialAdProvider {
    /**
     * All logs use the tag "Unity" with a "[TDSSDK][Ads][GoogleAdProvider]" prefix.
     */
    private static final String TAG = "Unity";
    /**
     * Holds the last successfully loaded ad. It is set only in onAdLoaded and never cleared here,
     * so a later failed load leaves the previous ad in place.
     */
    private InterstitialAd interstitialAd;
    /**
     * The revenue value attached to outgoing messages. Zero means none is known, and sendAction
     * then leaves the message's revenue untouched.
     */
    private float revenue;

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily, and JVM class initialisation guarantees it is created once.
     */
    private static final class InstanceHolder {
        static final GoogleInterstitialAdProvider instance = new GoogleInterstitialAdProvider();
    }

    public static GoogleInterstitialAdProvider getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * インターステｨシャル広告の読み込みリクエスト
     * Google（AdMob）のアドオブジェクトを生成
     * 読み込みに成功するとSDKにsendActionでイベント通知
     * 広告はすぐに表示されない
     *
     * @param adUnitId 広告ユニットID例: "ca-app-pub-3940256099942544/1033173712"
     */
    public void requestInterstitial(String adUnitId, float cpmFloor) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] RequestInterstitial " + '"' + adUnitId + '"' + " " + cpmFloor);
        // Cleared on the calling thread before the UI-thread work is queued.
        revenue = 0.0f;
        // The load is posted to the UI thread, which is where the AdMob load and show calls run
        // here.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            Bundle extras = new Bundle();
            // rusd expects an integer value specifying the cpm floor price in integral units of US cents
            extras.putString("rusd", Integer.toString((int)(100.0f * cpmFloor)));

            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            InterstitialAd.load(UnityPlayer.currentActivity, adUnitId, request,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Interstitial loaded");
                            // Stored before any listener is set, so that sendAction, even for the
                            // loaded event below, can read the unit and response ids from it.
                            GoogleInterstitialAdProvider.this.interstitialAd = interstitialAd;
                            // Until a paid event arrives, revenue is estimated as one thousandth
                            // of the floor, since CPM is a price per thousand impressions:
                            // cpmFloor 2.5 gives 0.0025.
                            revenue = roundToSixDigits(cpmFloor) * 0.001f;

                            interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Paid " + adValue.getValueMicros()
                                            + " currencyCode " + adValue.getCurrencyCode()
                                            + " precision " + adValue.getPrecisionType());
                                    // The paid value replaces the estimate: 1500 micros become
                                    // 0.0015.
                                    revenue = adValue.getValueMicros() / 1000000.0f;
                                    sendAction(new Message("OnInterstitialAdRevenuePaidEvent"));
                                }
                            });

                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad click");
                                            sendAction(new Message("OnInterstitialAdClickedEvent"));
                                        }
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad closed");
                                            sendAction(new Message("OnInterstitialAdHiddenEvent"));
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad failed to display");
                                            sendAction(new Message("OnInterstitialAdDisplayFailedEvent"));
                                        }

                                        // Impression and shown events send nothing to Unity.
                                        @Override
                                        public void onAdImpression() {
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });
                            // Sent last, after both listeners are attached, so Unity learns of the
                            // ad only once it is ready to show.
                            sendAction(new Message("OnInterstitialLoadedEvent"));
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Interstitial failed to load");
                            Log.w(TAG, loadAdError.toString());
                            Message action = new Message("OnInterstitialLoadFailedEvent");
                            // Taken from the request; sendAction keeps it.
                            action.adUnitId = adUnitId;
                            // The ad field may still hold an earlier ad. Setting adUnitId above
                            // also stops sendAction from attaching that ad's response id to this
                            // failure.
                            action.errorMessage = loadAdError.getMessage();
                            sendAction(action);
                        }
                    });
        });
    }

    public void showInterstitial(String adUnitId) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] ShowInterstitial " + '"' + adUnitId + '"');
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // With nothing loaded, Unity gets a display failure at once. That message carries no
            // unit id, because sendAction has no ad to copy it from.
            if (interstitialAd == null) {
                sendAction(new Message("OnInterstitialAdDisplayFailedEvent"));
                return;
            }
            // Shows whichever ad was loaded last. The requested adUnitId is only logged and is not
            // compared with it.
            interstitialAd.show(UnityPlayer.currentActivity);
        });
    }

    private void sendAction(Message action) {
        // Once any ad has loaded, its unit id and response id fill a message that names no unit.
        if (interstitialAd != null && action.adUnitId == null) {
            action.adUnitId = interstitialAd.getAdUnitId();
            action.creativeId = interstitialAd.getResponseInfo().getResponseId();
        }
        // A zero revenue leaves the message's revenue field as Message sets it.
        if (revenue != 0.0f) {
            action.revenue = revenue;
        }
        try {
            // If toJson throws, the event is only logged and Unity never receives it.
            UnityPlayer.UnitySendMessage("ObveroGoogleAdProviderCallbacks", "MessageFromNative", action.toJson());
        } catch (Exception e) {
            Log.e(TAG, "[TDSSDK][Ads][GoogleAdProvider] Error convert to JSON", e);
        }
    }

    /**
     * Truncates toward zero to six decimal places: 1.2345678 becomes 1234567 and then about
     * 1.234567. Above about 2147.48, the int cast saturates at Integer.MAX_VALUE.
     */
    private float roundToSixDigits(float value) {
        return (int)(value * 1000000) / 1000000.0f;
    }
}
