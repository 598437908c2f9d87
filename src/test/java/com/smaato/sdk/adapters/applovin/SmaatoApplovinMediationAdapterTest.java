/*
 * Checks the Smaato adapter's reports to MAX under Robolectric. Each test resets Smaato's static
 * state and gets a new game activity, adapter and MaxHost. Tests read recorded callbacks through
 * told(), which first drains the main looper and then empties the name list, so each assertion
 * sees only calls made since the previous read. Errors come from the newest recorded argument
 * array. The cases cover which parameter supplies the publisher id, loading before initialisation,
 * banner sizes, the one-show rule for full-screen ads, error mapping and versions.
 */
package com.smaato.sdk.adapters.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.sdk.AppLovinSdk;
import com.smaato.sdk.core.SmaatoSdk;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmaatoApplovinMediationAdapterTest {
    private ActivityController<UnityPlayerActivity> game;
    private Activity activity;
    private SmaatoApplovinMediationAdapter adapter;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty MaxHost.
     */
    private final MaxHost max = new MaxHost();

    @Before
    public void startGame() {
        // Each test is a fresh start of the game's process, whose Smaato SDK state is static.
        ReflectionHelpers.setStaticField(SmaatoSdk.class, "initialised", false);
        // Clearing the publisher id means a test reading getPublisherId sees only the id its own
        // initialise set.
        ReflectionHelpers.setStaticField(SmaatoSdk.class, "publisherId", null);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        activity = game.get();
        adapter = new SmaatoApplovinMediationAdapter(AppLovinSdk.getInstance(activity));
    }

    private List<String> told() {
        shadowOf(Looper.getMainLooper()).idle();
        // Copies before clearing so the returned list stays intact. Only told is cleared, so
        // indexes into arguments keep counting from the test's first callback.
        List<String> told = List.copyOf(max.told);
        max.told.clear();
        return told;
    }

    private MaxAdapterError lastError() {
        // The error is the first argument of the newest call, so this is meaningful only right
        // after a failure callback.
        return (MaxAdapterError) max.arguments.get(max.arguments.size() - 1)[0];
    }

    private void initialize() {
        adapter.initialize(max, activity, max.listener(MaxAdapter.OnCompletionListener.class));
    }

    /** MAX initialises the adapter with a publisher id and hands it a placement to load. */
    private void initializeForPlacement(String placementId) {
        max.customParameters.putString("sma_pub_id", "1100042525");
        initialize();
        // Discards onCompletion so the next told() shows only what the load reports.
        told();
        max.placementId = placementId;
    }

    private void userPresses(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void initializeStartsSmaatoWithTheCustomPublisherId() {
        max.customParameters.putString("sma_pub_id", "1100042525");
        max.serverParameters.putString("app_id", "42");
        max.ageRestrictedUser = true;
        max.localExtraParameters.put("is_location_collection_enabled", true);

        initialize();

        assertEquals("1100042525", SmaatoSdk.getPublisherId());
        // An age-restricted user turns on Smaato's COPPA flag.
        assertTrue(SmaatoSdk.getCoppa());
        // "is_location_collection_enabled" in the local extras turns on GPS.
        assertTrue(SmaatoSdk.isGPSEnabled());
        assertEquals(List.of("onCompletion"), told());
        // Index 0 holds the onCompletion call's arguments: the status, then the error message.
        assertEquals(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, max.arguments.get(0)[0]);
    }

    @Test
    public void publisherIdMustBeNumeric() {
        // "12a" is not numeric, so the adapter falls back to app_id from the server parameters.
        // The value "-12.5" counts as numeric, sign and decimal point included.
        max.customParameters.putString("sma_pub_id", "12a");
        max.serverParameters.putString("app_id", "-12.5");
        initialize();
        assertEquals("-12.5", SmaatoSdk.getPublisherId());

        // Only the initialised flag is reset, so Smaato can initialise again. With "12a" and then
        // "1." both refused, the second attempt leaves Smaato uninitialised.
        ReflectionHelpers.setStaticField(SmaatoSdk.class, "initialised", false);
        max.serverParameters.putString("app_id", "1.");
        initialize();
        assertFalse(SmaatoSdk.isSmaatoSdkInitialised());
    }

    @Test
    public void loadBeforeInitialisationInitialisesAndFails() {
        max.serverParameters.putString("app_id", "42");
        max.placementId = "130626424";
        // There is no initialize call here. The load still initialises Smaato from app_id "42" on
        // the way, yet it reports NOT_INITIALIZED.
        adapter.loadInterstitialAd(max, activity, max.listener(MaxInterstitialAdapterListener.class));
        assertEquals(List.of("onInterstitialAdLoadFailed"), told());
        assertEquals(MaxAdapterError.NOT_INITIALIZED, lastError());
        assertEquals("42", SmaatoSdk.getPublisherId());
    }

    @Test
    public void bannersLoadInTheirFormatsSizesThenShowAndClick() {
        initializeForPlacement("130626424");
        MaxAdFormat[] formats = {MaxAdFormat.BANNER, MaxAdFormat.MREC, MaxAdFormat.LEADER};
        // Expected sizes by format, read from the view's minimum width and height: BANNER 320x50,
        // MREC 300x250, LEADER 728x90.
        int[][] sizes = {{320, 50}, {300, 250}, {728, 90}};
        View banner = null;
        for (int i = 0; i < formats.length; i++) {
            adapter.loadAdViewAd(max, formats[i], activity, max.listener(MaxAdViewAdapterListener.class));
            assertEquals(List.of("onAdViewAdLoaded"), told());
            // The two-argument onAdViewAdLoaded is used: the view, plus a Bundle whose creative_id
            // must not be empty.
            Object[] loaded = max.arguments.get(max.arguments.size() - 1);
            banner = (View) loaded[0];
            assertFalse(((Bundle) loaded[1]).getString("creative_id").isEmpty());
            assertEquals(sizes[i][0], banner.getMinimumWidth());
            assertEquals(sizes[i][1], banner.getMinimumHeight());
        }

        // Only the last banner, the LEADER one, goes on screen. Once the activity is started,
        // resumed and visible, the click yields displayed and then clicked.
        activity.setContentView(banner);
        game.start().resume().visible();
        banner.performClick();
        assertEquals(List.of("onAdViewAdDisplayed", "onAdViewAdClicked"), told());

        adapter.onDestroy();
        // After onDestroy, a click on the old banner reports nothing.
        banner.performClick();
        assertTrue(told().isEmpty());
    }

    @Test
    public void bannerLoadErrorsReachMax() {
        // An empty placement id fails with the INVALID_CONFIGURATION constant itself.
        initializeForPlacement("");
        adapter.loadAdViewAd(max, MaxAdFormat.BANNER, activity, max.listener(MaxAdViewAdapterListener.class));
        assertEquals(List.of("onAdViewAdLoadFailed"), told());
        assertEquals(MaxAdapterError.INVALID_CONFIGURATION, lastError());

        // Smaato refuses the placement "space". The adapter reports INVALID_CONFIGURATION's code
        // in a new error object, so only the code is compared, and Smaato's INVALID_REQUEST shows
        // in the error's text.
        max.placementId = "space";
        adapter.loadAdViewAd(max, MaxAdFormat.BANNER, activity, max.listener(MaxAdViewAdapterListener.class));
        assertEquals(List.of("onAdViewAdLoadFailed"), told());
        assertEquals(MaxAdapterError.INVALID_CONFIGURATION.getErrorCode(), lastError().getErrorCode());
        assertTrue(lastError().toString().contains("INVALID_REQUEST"));
    }

    @Test
    public void interstitialLoadsShowsAndShowsOnce() {
        initializeForPlacement("130626424");
        MaxInterstitialAdapterListener listener = max.listener(MaxInterstitialAdapterListener.class);
        // Showing before any load fails with AD_NOT_READY.
        adapter.showInterstitialAd(max, activity, listener);
        assertEquals(List.of("onInterstitialAdDisplayFailed"), told());
        assertEquals(MaxAdapterError.AD_NOT_READY, lastError());

        adapter.loadInterstitialAd(max, activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitialAd(max, activity, listener);
        // This userPresses does not idle; told() drains the looper before reading.
        userPresses(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked", "onInterstitialAdHidden"), told());

        // The same ad cannot be shown a second time, so only a display failure is reported.
        adapter.showInterstitialAd(max, activity, listener);
        assertEquals(List.of("onInterstitialAdDisplayFailed"), told());

        max.placementId = "space";
        adapter.loadInterstitialAd(max, activity, listener);
        assertEquals(List.of("onInterstitialAdLoadFailed"), told());
        assertEquals(MaxAdapterError.INVALID_CONFIGURATION.getErrorCode(), lastError().getErrorCode());
    }

    @Test
    public void rewardedAdRewardsThroughMax() {
        initializeForPlacement("130626424");
        // Rewarded ads need a resumed activity to show; see rewardedDisplayErrorIsTheFixedOne.
        game.start().resume();
        MaxRewardedAdapterListener listener = max.listener(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(max, activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showRewardedAd(max, activity, listener);
        // Pressing Close without clicking still leads to onUserRewarded.
        userPresses(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdVideoStarted",
                "onUserRewarded", "onRewardedAdVideoCompleted", "onRewardedAdHidden"), told());
        // Index 0 is still onCompletion, so indexes 1 to 4 are loaded, displayed, video started
        // and onUserRewarded. The reward passed to onUserRewarded must not be null.
        assertNotNull(max.arguments.get(4)[0]);

        // A second show of the same ad fails with AD_NOT_READY.
        adapter.showRewardedAd(max, activity, listener);
        assertEquals(List.of("onRewardedAdDisplayFailed"), told());
        assertEquals(MaxAdapterError.AD_NOT_READY, lastError());
    }

    @Test
    public void rewardedDisplayErrorIsTheFixedOne() {
        initializeForPlacement("130626424");
        MaxRewardedAdapterListener listener = max.listener(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(max, activity, listener);
        told();
        // No activity of the game has resumed, so Smaato cannot show the ad.
        adapter.showRewardedAd(max, activity, listener);
        assertEquals(List.of("onRewardedAdDisplayFailed"), told());
        // This code is not among the stub's constants, so it is compared as a number.
        assertEquals(-4205, lastError().getErrorCode());
    }

    @Test
    public void versionsFollowTheMaxSdk() {
        assertEquals(AppLovinSdk.VERSION, adapter.getSdkVersion());
        assertEquals(AppLovinSdk.VERSION + ".0", adapter.getAdapterVersion());
    }
}
