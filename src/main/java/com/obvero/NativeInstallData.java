/*
 * Reports install-related facts about the running app to Unity as small JSON strings: package
 * install data, whether a Play Store details link resolves, and install-referrer details. The
 * first two answer synchronously and return null on failure. Referrer data arrives asynchronously
 * through an InstallReferrerCallback, where null means it could not be read. All timestamps pass
 * through convertEpochTime, which expects milliseconds and formats them in UTC. Errors and
 * warnings go to logcat under one shared tag.
 */
package com.obvero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NativeInstallData {
    /**
     * Reads the PackageInfo of the current Unity activity's own package. If the package manager
     * cannot find it, the error is logged and null is returned.
     */
    public static String getDeviceInstallData() {
        PackageInfo packageInfo;
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logError("Failed to get PackageInfo. Exception: " + e);
            return null;
        }
        return buildDeviceInstallDataJson(packageInfo);
    }

    private static String buildDeviceInstallDataJson(PackageInfo packageInfo) {
        // install_location is emitted as a bare JSON number, while both times are quoted UTC text.
        return "{" +
                "\"install_location\":" + packageInfo.installLocation + "," +
                // インストールした時間
                // 1970/01/01からの経過時間（1秒が1000）
                "\"first_install_time\":" + "\"" + convertEpochTime(packageInfo.firstInstallTime) + "\"," +

                // インストール、アップデートした時間
                // 1970/01/01からの経過時間（1秒が1000）
                "\"last_update_time\":" + "\"" + convertEpochTime(packageInfo.lastUpdateTime) + "\"" +
                "}";
    }

    public static String getPlayStoreAvailableData() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Context currentActivityApplicationContext = UnityPlayer.currentActivity.getApplicationContext();
            Intent intentPlayStore = intent.setData(Uri.parse("market://details?id=com.android.vending"));
            ResolveInfo resultPlayStore = currentActivityApplicationContext.getPackageManager().resolveActivity(intentPlayStore, PackageManager.MATCH_DEFAULT_ONLY);
            return buildGooglePlayStoreAvailableJson(resultPlayStore != null);
        } catch (Exception e) {
            e.printStackTrace();
            logError("Failed to connect to Play Store. Exception: " + e);
            return null;
        }
    }

    /**
     * The boolean is quoted, so the value is the string "true" or "false", not a JSON boolean.
     */
    private static String buildGooglePlayStoreAvailableJson(boolean can_connect) {
        return "{" +
                "\"can_connect\":" + "\"" + can_connect + "\"" +
                "}";
    }

    /**
     * The referrer API gives seconds, so each timestamp is scaled by 1000 before formatting; for
     * example, 90 seconds becomes 90000 milliseconds. google_play_instant is left as a bare
     * boolean.
     */
    private static String buildReferrerInstallationDataJson(ReferrerDetails details) {
        return "{" +
                "\"install_referrer\":" + "\"" + details.getInstallReferrer() + "\"" + "," +
                "\"referrer_click_timestamp_seconds\":" + "\"" + convertEpochTime(details.getReferrerClickTimestampSeconds() * 1000) + "\"" + "," +
                "\"install_begin_timestamp_seconds\":" + "\"" + convertEpochTime(details.getInstallBeginTimestampSeconds() * 1000) + "\"" + "," +
                "\"referrer_click_timestamp_server_seconds\":" + "\"" + convertEpochTime(details.getReferrerClickTimestampServerSeconds() * 1000) + "\"" + "," +
                "\"install_begin_timestamp_server_seconds\":" + "\"" + convertEpochTime(details.getInstallBeginTimestampServerSeconds() * 1000) + "\"" + "," +
                "\"install_version\":" + "\"" + details.getInstallVersion() + "\"" + "," +
                "\"google_play_instant\":" + details.getGooglePlayInstantParam() +
                "}";
    }

    /**
     * Opens a connection to the Play install referrer service. The method returns at once, and the
     * result reaches callback later from the listener. Each listener path below ends the
     * connection before calling back.
     */
    public static void requestReferrerInstallData(InstallReferrerCallback callback) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(UnityPlayer.currentActivity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // The connection is ended only after the details are read, because
                            // getInstallReferrer needs it open. The success path returns, so it
                            // skips the null callback below.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrerClient.endConnection();
                            callback.onCompleted(buildReferrerInstallationDataJson(response));
                            return;
                        } catch (Exception e) {
                            logError("Failed to get install referrer data after successful response. Exception: " + e);
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        logWarning("Failed to get install referrer data - API not available on the current Play Store app.");
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        logWarning("Failed to get install referrer data - Connection couldn't be established.");
                        // Connection couldn't be established.
                        break;
                }
                // This is also reached for every response code not handled above, so each
                // unsuccessful setup ends the connection and reports null.
                referrerClient.endConnection();
                callback.onCompleted(null);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is treated as final: no reconnect is tried, and the caller gets
                // null.
                logWarning("Failed to get install referrer data - Service disconnected.");
                referrerClient.endConnection();
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Treats the argument as milliseconds since the Unix epoch and formats it as "yyyy-MM-dd
     * HH:mm:ss" in UTC, so the text does not depend on the device's time zone. Making a new
     * formatter on each call means no SimpleDateFormat instance is shared between threads.
     */
    private static String convertEpochTime(long epochTime) {
        Date date = new Date(epochTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }
    
    /**
     * Errors and warnings both log under the tag "tdssdk" with the same prefix, so they can be
     * filtered together.
     */
    private static void logError(String error) {
        Log.e("tdssdk", "[TDSSDK][InstallData] " + error);
    }
    
    private static void logWarning(String warning) {
        Log.w("tdssdk", "[TDSSDK][InstallData] " + warning);
    }
}
