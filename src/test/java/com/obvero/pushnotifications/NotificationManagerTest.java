/*
 * Robolectric tests for push notifications, from token request through FCM delivery to a tap. A
 * message received while the game has focus goes to Unity as JSON. An unfocused one is posted as a
 * notification, and its tap reopens the game and records the message. The manager is a static
 * singleton, so setup clears it for each test.
 */
package com.obvero.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.obvero.PlayDevice;
import com.obvero.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    private Application application;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        // Each test is a fresh start of the game's process, whose NotificationManager is static.
        ReflectionHelpers.setStaticField(NotificationManager.class, "instance", null);
        // The shadow of the system notification manager lets the tests count and inspect posted
        // notifications.
        application = RuntimeEnvironment.getApplication();
        notifications = shadowOf((android.app.NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    /** Firebase Cloud Messaging delivers a message to the app's messaging service. */
    static void deliver(String title) {
        // Every message carries the same id, text and custom data, so the expected JSON is fixed.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:1700000000%abc")
                .putExtra("alert", "Your pets are hungry")
                .putExtra("custom", "{\"offer\":7}")
                .putExtra("licon", "app_icon");
        // A null title leaves the extra out, to test messages without a title.
        if (title != null) {
            intent.putExtra("title", title);
        }
        Robolectric.buildService(NotificationMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tokenReachesUnityWithPlayServices() {
        // Only Play services matter here; install() is given no referrer bundle.
        PlayDevice.install(null);
        NotificationManager.getInstance().requestToken();
        List<String> tokens = UnityMessages.sent("NotificationManagerCallbacksBehaviour", "OnTokenReceived");
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
    }

    @Test
    public void tokenRequestIsSkippedWithoutPlayServices() {
        NotificationManager.getInstance().requestToken();
        // Without Play services no token is requested and nothing reaches Unity; a log line says
        // why.
        assertTrue(UnityMessages.sent().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("tdssdk").get(0).msg.contains("Google services unavailable"));
    }

    @Test
    public void focusedGameGetsTheMessage() {
        NotificationManager.getInstance().onApplicationFocus(true);
        deliver("Lunch time");
        // The payload holds the message id and the "custom" extra as data, and the title and text
        // are left out.
        assertEquals(List.of("{\"message_id\": \"0:1700000000%abc\", \"data\": {\"offer\":7}}"),
                UnityMessages.sent("NotificationManagerCallbacksBehaviour", "OnMessageReceived"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void unfocusedMessageIsPostedAndItsTapOpensTheGame() throws Exception {
        // Null until a notification has been tapped.
        assertNull(NotificationManager.getInstance().getLastNotificationIntent());
        // Required before anything can be posted.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        deliver("Lunch time");

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("fcm_fallback_notification_channel", notification.getChannelId());
        assertEquals("Lunch time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your pets are hungry", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(application.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // An unfocused message is posted only and never sent to Unity.
        assertTrue(UnityMessages.sent().isEmpty());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // Opening the activity with the tap's intent sets the last notification intent to the
        // message's id and data.
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        JSONObject opened = new JSONObject(NotificationManager.getInstance().getLastNotificationIntent());
        assertEquals("0:1700000000%abc", opened.getString("message_id"));
        assertEquals(7, opened.getJSONObject("data").getInt("offer"));
    }

    @Test
    public void nothingIsPostedWithoutPermissionOrTitle() {
        // Without the permission nothing is posted.
        deliver("Lunch time");
        assertEquals(0, notifications.size());

        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A message without a title is neither posted nor sent to Unity, even while the game has
        // focus.
        deliver(null);
        NotificationManager.getInstance().onApplicationFocus(true);
        deliver(null);
        assertEquals(0, notifications.size());
        assertTrue(UnityMessages.sent().isEmpty());
    }
}
