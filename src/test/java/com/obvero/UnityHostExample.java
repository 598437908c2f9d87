/*
 * Runs every plug-in once, end to end, as Unity's scripts would, on a Robolectric device with Play
 * set up, and prints each result in call order. Each print idles the main looper first, so
 * callbacks and logs posted by a call appear before its "==" line. Dialog button presses stand in
 * for the player. The order matters: PlayDevice, the notification permission and the activity come
 * first, then the calls that need them.
 */
package com.obvero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obvero.googleadprovider.GoogleInterstitialAdProvider;
import com.obvero.googleadprovider.GoogleRewardedVideoAdProvider;
import com.obvero.googlecmp.GoogleCMPPlugin;
import com.obvero.inappreview.InAppReview;
import com.obvero.pushnotifications.NotificationManager;
import com.obvero.pushnotifications.NotificationMessagingService;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part, which is not served: starts the game's activity on a device with the Play Store
 * and Play services (in Germany, so that consent is asked), then calls each plug-in as Unity's
 * scripts would and prints what comes back. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class UnityHostExample {
    /**
     * The same ad unit id that AdProvidersTest loads successfully.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Idles first, so whatever the call posted runs, and is logged, before its result line.
     */
    private static void print(String call, Object result) {
        idle();
        System.out.println("== " + call + " -> " + result);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button on the most recently shown AlertDialog, then runs what the click posted.
     */
    private static void userPresses(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Mimics an FCM delivery by starting the messaging service with the intent FCM would send. The
     * message id comes from the title, so each message gets its own id.
     */
    private static void firebaseDelivers(String title) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m-" + title)
                .putExtra("title", title).putExtra("alert", "Your pets are hungry").putExtra("custom", "{\"offer\":7}");
        // create() then startCommand() is what makes the service deliver the message to
        // onMessageReceived.
        Robolectric.buildService(NotificationMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void run() {
        // Sends Android log output to the console, so plug-in logs interleave with the printed
        // results.
        ShadowLog.stream = System.out;
        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=example&utm_medium=banner");
        referrer.putLong("referrer_click_timestamp_seconds", 1765700000L);
        referrer.putLong("install_begin_timestamp_seconds", 1765700060L);
        // Must come before the activity and the plug-in calls so they find the Play Store and Play
        // services.
        PlayDevice.install(referrer);
        // Without this permission a background message is not posted, and get(0) below would fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000000000L;
        memory.availMem = 1500000000L;
        // Fixed values make the device data predictable: allocated is total minus free, 4000000000
        // - 1500000000 = 2500000000.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        print("NativeDeviceData.getDeviceData()", NativeDeviceData.getDeviceData());
        print("NativeInstallData.getDeviceInstallData()", NativeInstallData.getDeviceInstallData());
        print("NativeInstallData.getPlayStoreAvailableData()", NativeInstallData.getPlayStoreAvailableData());
        // The callback runs only after the main looper idles, so its line prints during the next
        // print's idle.
        NativeInstallData.requestReferrerInstallData(json -> System.out.println("== InstallReferrerCallback.onCompleted(" + json + ")"));
        print("NativeInstallData.requestReferrerInstallData(callback)", "requested");
        new InAppReview().RequestReview();
        print("new InAppReview().RequestReview()", "requested");

        // 2.5f is the floor. The loaded event's revenue comes out as 0.0025, that is 2.5 / 1000.
        GoogleInterstitialAdProvider.getInstance().requestInterstitial(UNIT, 2.5f);
        print("GoogleInterstitialAdProvider.requestInterstitial", "requested");
        GoogleInterstitialAdProvider.getInstance().showInterstitial(UNIT);
        print("GoogleInterstitialAdProvider.showInterstitial", "shown; the player taps the ad");
        // Positive means the player taps the ad, which the tests show raises a click event
        // followed by hidden.
        userPresses(DialogInterface.BUTTON_POSITIVE);
        GoogleRewardedVideoAdProvider.getInstance().requestRewardedVideo(UNIT, 2.5f);
        print("GoogleRewardedVideoAdProvider.requestRewardedVideo", "requested");
        GoogleRewardedVideoAdProvider.getInstance().showRewardedVideo(UNIT);
        print("GoogleRewardedVideoAdProvider.showRewardedVideo", "shown; the player closes it");
        // Negative closes the rewarded video: only a hidden event follows.
        userPresses(DialogInterface.BUTTON_NEGATIVE);

        GoogleCMPPlugin.init(activity);
        // Lets the consent info update finish before its state is read.
        idle();
        print("GoogleCMPPlugin.getRequestConsentInfoUpdateFinished()", GoogleCMPPlugin.getRequestConsentInfoUpdateFinished());
        print("GoogleCMPPlugin.getConsentRequired()", GoogleCMPPlugin.getConsentRequired());
        GoogleCMPPlugin.showCMPPopup();
        print("GoogleCMPPlugin.showCMPPopup()", "shown; the player consents");
        userPresses(DialogInterface.BUTTON_POSITIVE);

        NotificationManager notificationManager = NotificationManager.getInstance();
        notificationManager.requestToken();
        print("NotificationManager.requestToken()", "requested");
        // While the game has focus, a message goes to Unity and is not posted as a notification.
        notificationManager.onApplicationFocus(true);
        firebaseDelivers("Lunch time");
        print("Firebase delivers a message while the game has focus", "delivered");
        notificationManager.onApplicationFocus(false);
        firebaseDelivers("Tea time");
        // Index 0 is the "Tea time" message, because the focused message before it was never
        // posted.
        Notification notification = shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        print("Firebase delivers a message in the background", "posted: " + notification.extras.getString(Notification.EXTRA_TITLE));
        // Null here, since no notification has been tapped yet.
        print("NotificationManager.getLastNotificationIntent() after a plain launch", notificationManager.getLastNotificationIntent());
        // Launches the activity with the intent the notification's tap would send. That is what
        // records the last notification intent as JSON.
        Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        print("NotificationManager.getLastNotificationIntent() after the player taps it", notificationManager.getLastNotificationIntent());
    }
}
