/*
 * Drives the adapter end to end under Robolectric the way MAX would. It creates the game activity,
 * builds the adapter from its class name, and initialises it before the activity starts. It then
 * loads and uses a banner, an interstitial and a rewarded ad, running the main looper after each
 * load so posted answers arrive. Dialog button presses stand in for the user. One MaxHost collects
 * every callback across all formats, and its list is printed once onDestroy has run.
 */
package com.smaato.sdk.adapters.applovin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * AppLovin MAX's part, which is not served: loads the adapter by its class name, initialises it
 * as the game starts, then loads and shows a banner, an interstitial and a rewarded ad. What the
 * adapter tells MAX is logged under "MAX". Run: mvn -q test -Dtest=MaxHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHostExample {
    /**
     * The stub ad loads post their answers to the main looper, so a load's callbacks only arrive
     * after this runs the queued tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the newest dialog, which is the one the stub full-screen ads show. The
     * dialog handles the click and its dismissal through main-looper messages, so the idle that
     * follows lets the click and hidden callbacks run.
     */
    private static void userPresses(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output, including MaxHost's "MAX" lines, to standard output so
        // the run can be read.
        ShadowLog.stream = System.out;
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        Activity activity = game.get();
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // Created through its AppLovinSdk constructor from the class name alone, as MAX does, and
        // used afterwards only through the MAX adapter interfaces.
        Object adapter = Class.forName("com.smaato.sdk.adapters.applovin.SmaatoApplovinMediationAdapter")
                .getConstructor(AppLovinSdk.class).newInstance(sdk);
        MaxHost max = new MaxHost();
        max.customParameters.putString("sma_pub_id", "1100042525");
        max.ageRestrictedUser = false;
        max.localExtraParameters.put("is_location_collection_enabled", true);

        ((MaxAdapter) adapter).initialize(max, activity, max.listener(MaxAdapter.OnCompletionListener.class));
        game.start().resume().visible();
        System.out.println("== SDK " + ((MaxAdapter) adapter).getSdkVersion() + ", adapter " + ((MaxAdapter) adapter).getAdapterVersion());

        // The placement id is read from the same MaxHost on every later load, so each load must
        // come after this line sets it.
        max.placementId = "130626424";
        ((MaxAdViewAdapter) adapter).loadAdViewAd(max, MaxAdFormat.BANNER, activity, max.listener(MaxAdViewAdapterListener.class));
        idle();
        // Once loading finishes, the last recorded call is onAdViewAdLoaded, whose first argument
        // is the banner view. This cast assumes the load succeeded.
        View banner = (View) max.arguments.get(max.arguments.size() - 1)[0];
        // The banner is put into the visible activity before it is clicked; the test class expects
        // the displayed and clicked reports in that order.
        activity.setContentView(banner);
        idle();
        banner.performClick();

        // One listener serves both the load and the show, as MAX passes the same one to both
        // calls.
        MaxInterstitialAdapterListener interstitialListener = max.listener(MaxInterstitialAdapterListener.class);
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(max, activity, interstitialListener);
        idle();
        ((MaxInterstitialAdapter) adapter).showInterstitialAd(max, activity, interstitialListener);
        // The positive button is the stub dialog's "Open", which reports a click; the dismissal
        // that follows reports the ad hidden.
        userPresses(DialogInterface.BUTTON_POSITIVE);

        MaxRewardedAdapterListener rewardedListener = max.listener(MaxRewardedAdapterListener.class);
        ((MaxRewardedAdapter) adapter).loadRewardedAd(max, activity, rewardedListener);
        idle();
        ((MaxRewardedAdapter) adapter).showRewardedAd(max, activity, rewardedListener);
        // The negative button is "Close": the rewarded ad ends without a click, and the test class
        // shows the reward still reaches MAX.
        userPresses(DialogInterface.BUTTON_NEGATIVE);

        ((MaxAdapter) adapter).onDestroy();
        // Lists every callback of the run in order, from onCompletion through all three formats.
        System.out.println("== MAX was told: " + max.told);
    }
}
