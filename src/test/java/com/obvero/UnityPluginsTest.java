/*
 * Robolectric tests for device data, install data, the Play Store check, the install referrer and
 * the in-app review. Each test starts a fresh game activity. Only tests that call
 * PlayDevice.install see the Play Store, so each feature is checked with and without it.
 */
package com.obvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.obvero.inappreview.InAppReview;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private UnityPlayerActivity activity;

    @Before
    public void startGame() {
        // Plug-ins read the current Unity activity, so one is started before every test.
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    /**
     * Builds the bundle the referrer service returns. clickSeconds 90 comes back formatted as
     * "1970-01-01 00:01:30".
     */
    static Bundle referrer(String installReferrer, long clickSeconds) {
        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", installReferrer);
        referrer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        referrer.putString("install_version", "0.87.2");
        return referrer;
    }

    /**
     * 440dpi gives a density of 440 / 160 = 2.75.
     */
    @Test
    @Config(qualifiers = "440dpi")
    public void deviceDataReportsMemoryAndScreen() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4000000000L;
        memoryInfo.availMem = 1500000000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        JSONObject data = new JSONObject(NativeDeviceData.getDeviceData());

        assertEquals("4000000000", data.getString("memoryTotal"));
        // Allocated is total minus free.
        assertEquals("2500000000", data.getString("memoryAllocated"));
        assertEquals("1500000000", data.getString("memoryFree"));
        assertEquals("440", data.getString("screenDensityDPI"));
        assertEquals("2.75", data.getString("screenDensity"));
    }

    @Test
    public void installDataReportsUtcInstallTimes() throws Exception {
        // 90000 ms after the epoch is 00:01:30, which shows the install times are formatted in
        // UTC.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).lastUpdateTime = 90000L;

        JSONObject data = new JSONObject(NativeInstallData.getDeviceInstallData());

        assertEquals(-1, data.getInt("install_location"));
        assertEquals("1970-01-01 00:01:30", data.getString("last_update_time"));
    }

    @Test
    public void playStoreIsReachableOnlyWhereMarketLinksResolve() throws Exception {
        // Before install() no activity handles market: links, so can_connect is "false".
        assertEquals("false", new JSONObject(NativeInstallData.getPlayStoreAvailableData()).getString("can_connect"));
        PlayDevice.install(referrer("utm_source=test", 90));
        assertEquals("true", new JSONObject(NativeInstallData.getPlayStoreAvailableData()).getString("can_connect"));
    }

    /**
     * The callback runs only once the main looper idles. The list holds every call, so the tests
     * can check it came exactly once.
     */
    private List<String> requestReferrer() {
        List<String> results = new ArrayList<>();
        NativeInstallData.requestReferrerInstallData(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void referrerComesFromThePlayStore() throws Exception {
        PlayDevice.install(referrer("utm_source=test", 90));

        List<String> results = requestReferrer();

        assertEquals(1, results.size());
        JSONObject data = new JSONObject(results.get(0));
        assertEquals("utm_source=test", data.getString("install_referrer"));
        assertEquals("1970-01-01 00:01:30", data.getString("referrer_click_timestamp_seconds"));
        assertEquals("0.87.2", data.getString("install_version"));
        // The bundle carries no instant flag, and the result reports false.
        assertEquals(false, data.getBoolean("google_play_instant"));
    }

    /**
     * Both the missing Play Store and a referrer service that answers null must give exactly one
     * null callback.
     */
    @Test
    public void referrerIsNullWithoutPlayStoreOrAnswer() {
        List<String> results = requestReferrer();
        assertEquals(1, results.size());
        assertNull(results.get(0));

        PlayDevice.install(null);
        results = requestReferrer();
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    /**
     * Joins the review plug-in's log lines after idling, so the review flow's asynchronous results
     * are included.
     */
    private static String reviewLog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("[TDSSDK]").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void reviewFlowRunsWithPlayStore() {
        // Only the Play Store matters here; the referrer bundle is not read.
        PlayDevice.install(referrer("", 0));
        new InAppReview().RequestReview();
        String log = reviewLog();
        assertTrue(log, log.contains("ReviewManager.requestReviewFlow() success"));
        assertTrue(log, log.contains("ReviewManager.launchReviewFlow() success"));
    }

    @Test
    public void reviewFailsWithoutPlayStore() {
        // Without the Play Store the real ReviewManager is used, and its request fails.
        new InAppReview().RequestReview();
        String log = reviewLog();
        assertTrue(log, log.contains("ReviewManager.requestReviewFlow() failed with error code -1"));
    }
}
