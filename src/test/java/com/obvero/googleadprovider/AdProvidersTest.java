/*
 * Robolectric tests that drive both ad provider singletons through load, show, the player's click
 * or close, and show again. They check the events each step sends to Unity. Events are read
 * cumulatively from the log, and newEvents returns only those added since its last call. Because
 * the providers are singletons kept between tests, each test first clears the loaded ad when it
 * needs a fresh start.
 */
package com.obvero.googleadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvero.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    @Before
    public void startGame() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    /** The ad events sent to Unity since the last call, as JSON. */
    private final List<JSONObject> seen = new ArrayList<>();

    /**
     * The log holds every message sent during this test, so skipping the seen.size() already
     * returned leaves the new ones. Example: 3 sent after 2 seen returns one event.
     */
    private List<JSONObject> newEvents() throws Exception {
        List<String> sent = UnityMessages.sent("ObveroGoogleAdProviderCallbacks", "MessageFromNative");
        List<JSONObject> events = new ArrayList<>();
        for (String json : sent.subList(seen.size(), sent.size())) {
            events.add(new JSONObject(json));
        }
        seen.addAll(events);
        return events;
    }

    /**
     * Event names joined by single spaces, in the order they were sent.
     */
    private static String names(List<JSONObject> events) throws Exception {
        StringBuilder names = new StringBuilder();
        for (JSONObject event : events) {
            names.append(names.length() > 0 ? " " : "").append(event.getString("eventName"));
        }
        return names.toString();
    }

    private static void userPresses(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Called for its idle, so events posted by the click are logged before newEvents reads
        // them.
        UnityMessages.sent();
    }

    @Test
    public void interstitialLoadsShowsAndReportsRevenue() throws Exception {
        // A singleton shared across tests, so its state may remain from an earlier test.
        GoogleInterstitialAdProvider provider = GoogleInterstitialAdProvider.getInstance();
        // A show before any ad has loaded, as on a fresh start of the game.
        ReflectionHelpers.setField(provider, "interstitialAd", null);
        provider.showInterstitial(UNIT);
        assertEquals("OnInterstitialAdDisplayFailedEvent", names(newEvents()));

        // A floor of 1.999 appears as revenue 0.001999 on the loaded event.
        provider.requestInterstitial(UNIT, 1.999f);
        JSONObject loaded = newEvents().get(0);
        assertEquals("OnInterstitialLoadedEvent", loaded.getString("eventName"));
        assertEquals(UNIT, loaded.getString("adUnitId"));
        assertFalse(loaded.getString("creativeId").isEmpty());
        // The floor's estimate first, then the paid value: rusd "199" cents CPM is 1990 micros.
        assertEquals(0.001999, loaded.getDouble("revenue"), 1e-9);

        provider.showInterstitial(UNIT);
        List<JSONObject> shown = newEvents();
        assertEquals("OnInterstitialAdRevenuePaidEvent", names(shown));
        assertEquals(0.00199, shown.get(0).getDouble("revenue"), 1e-9);
        assertEquals(loaded.getString("creativeId"), shown.get(0).getString("creativeId"));

        // Tapping the ad sends a click event, then hidden.
        userPresses(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OnInterstitialAdClickedEvent OnInterstitialAdHiddenEvent", names(newEvents()));

        // The ad was used up by the show, so a second show fails until the next load.
        provider.showInterstitial(UNIT);
        assertEquals("OnInterstitialAdDisplayFailedEvent", names(newEvents()));
    }

    @Test
    public void loadFailureKeepsTheRequestedUnit() throws Exception {
        GoogleInterstitialAdProvider provider = GoogleInterstitialAdProvider.getInstance();
        provider.requestInterstitial(UNIT, 2.5f);
        // A floor of 2.5 gives 0.0025.
        assertEquals(0.0025, newEvents().get(0).getDouble("revenue"), 1e-9);

        // The failure event keeps the requested unit. It has no creative, and its revenue is the
        // primitive's default 0.
        provider.requestInterstitial("not-a-unit", 2.5f);
        JSONObject failed = newEvents().get(0);
        assertEquals("OnInterstitialLoadFailedEvent", failed.getString("eventName"));
        assertEquals("not-a-unit", failed.getString("adUnitId"));
        assertFalse(failed.has("creativeId"));
        assertTrue(failed.getString("errorMessage").contains("not-a-unit"));
        assertEquals(0, failed.getDouble("revenue"), 0);
    }

    @Test
    public void rewardedVideoRewardsThePlayer() throws Exception {
        GoogleRewardedVideoAdProvider provider = GoogleRewardedVideoAdProvider.getInstance();
        // As with the interstitial, clears any ad loaded by an earlier test.
        ReflectionHelpers.setField(provider, "rewardedVideoAd", null);
        provider.showRewardedVideo(UNIT);
        assertEquals("OnRewardedAdDisplayFailedEvent", names(newEvents()));

        provider.requestRewardedVideo(UNIT, 2.5f);
        assertEquals("OnRewardedAdLoadedEvent", names(newEvents()));

        provider.showRewardedVideo(UNIT);
        // Showing sends revenue first, then the reward.
        assertEquals("OnRewardedAdRevenuePaidEvent OnRewardedAdReceivedRewardEvent", names(newEvents()));

        // Closing sends only hidden, with no click.
        userPresses(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("OnRewardedAdHiddenEvent", names(newEvents()));

        provider.showRewardedVideo(UNIT);
        assertEquals("OnRewardedAdDisplayFailedEvent", names(newEvents()));
    }
}
