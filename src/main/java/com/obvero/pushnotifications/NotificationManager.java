/*
 * Handles Firebase Cloud Messaging for a Unity game: it fetches the registration token, routes
 * incoming data messages, and rebuilds message details when the app is opened from a notification.
 * A lazily created singleton holds the last context, the cached launcher activity name and the
 * focus flag that Unity reports through onApplicationFocus. onMessageReceived sends a message as
 * JSON to the NotificationManagerCallbacksBehaviour object when the game is in front. Otherwise it
 * posts a system notification whose tap intent reopens the launcher activity with the message
 * extras, which getLastNotificationIntent later reads back. Icon helpers resolve drawable names by
 * resource lookup first, then by reflection on the Unity R class.
 */
package com.obvero.pushnotifications;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Random;

public class NotificationManager {
    private static final String UNITY_GO_NAME = "NotificationManagerCallbacksBehaviour";

    /**
     * Created on the first getInstance call; the public constructor can still create separate
     * instances with their own state.
     */
    private static NotificationManager instance;
    /**
     * Set by each onMessageReceived call and read by the notification and resource helpers below,
     * so those helpers need a message to have arrived first.
     */
    private Context currentContext;

    private static final String EXTRA_FROM = "google.message_id";
    /**
     * All notifications go to this one channel, created with default importance when it doesn't
     * exist yet.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "Miscellaneous";
    /**
     * Keys read back from the opening activity's extras: the messaging id, and an optional server
     * id that getLastNotificationIntent prefers.
     */
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";

    /**
     * Cached after the first successful lookup; a null result isn't cached, so a failed lookup is
     * retried next time.
     */
    private String launchActivityClassName;
    /**
     * False until Unity first reports focus, so messages arriving before that become system
     * notifications.
     */
    private boolean isFocused;
    private Random random;

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    public NotificationManager()
    {
        random = new Random();
        launchActivityClassName = null;
    }

    public void onApplicationFocus(boolean hasFocus) {
        this.isFocused = hasFocus;
    }

    /**
     * When Play services are unavailable this only logs and sends no Unity message, unlike a
     * failed token fetch, which sends OnTokenFailedToReceive.
     */
    public void requestToken() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            Log.e("tdssdk", "[TDSSDK][PushNotifications] Google services unavailable, skipping request token operation");
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
            task -> {
                if (!task.isSuccessful()) {
                    Log.e("tdssdk", "[TDSSDK][PushNotifications] Fetching FCM registration token failed", task.getException());
                    UnityPlayer.UnitySendMessage(UNITY_GO_NAME, "OnTokenFailedToReceive","");
                    return;
                }

                String deviceToken = task.getResult();
                // A successful fetch is passed on as the argument of the OnTokenReceived message.
                onTokenReceived(deviceToken);
            }
        );
    }

    public void onTokenReceived(String token) {
        UnityPlayer.UnitySendMessage(UNITY_GO_NAME, "OnTokenReceived", token);
    }

    public String getLastNotificationIntent() {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // No extras on the launching intent means no notification data to report.
        if (bundle == null) return null;
        String fcmId = bundle.getString(EXTRA_MESSAGE_ID_KEY);
        String serverId = bundle.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
        if (serverId == null) serverId = bundle.getString(EXTRA_MESSAGE_ID_KEY);
        // The server id is preferred, and the messaging id stands in for it. Returns null unless
        // the messaging id is present, as when the activity was opened by tapping a notification
        // built in createPendingIntent. Example result: {"message_id": "m1", "data": {}}. The
        // "custom" value is inserted unquoted, so it has to be JSON text itself.
        if (fcmId == null) return null;
        final String customData = (bundle.containsKey("custom")) ? bundle.getString("custom") : "{}";
        return String.format("{\"message_id\": \"%s\", \"data\": %s}", serverId, customData);
    }

    public void onMessageReceived(RemoteMessage remoteMessage, Context context) {
        // Only data messages carrying a title are handled; any other message is dropped without
        // telling Unity.
        if (!remoteMessage.getData().containsKey("title")) {
            return;
        }
        // Kept because sendNotification and the icon and intent helpers read this context later.
        currentContext = context;
        String messageId = remoteMessage.getMessageId();
        final String customData = (remoteMessage.getData().containsKey("custom")) ? remoteMessage.getData().get("custom") : "{}";

        // Example: id m1 with custom {"a":1} gives {"message_id": "m1", "data": {"a":1}}, and
        // without custom the data is {}; the id is inserted without escaping.
        String information = String.format("{\"message_id\": \"%s\", \"data\": %s}", messageId, customData);
        // A system notification is posted when there is no Unity activity or the game lacks focus;
        // otherwise the JSON goes straight to Unity and no notification is shown.
        if (UnityPlayer.currentActivity == null || !isFocused) {
            sendNotification(remoteMessage);
        }
        else {
            UnityPlayer.UnitySendMessage(UNITY_GO_NAME, "OnMessageReceived", information);
        }
    }

    private void sendNotification(RemoteMessage message)
    {
        // Without the POST_NOTIFICATIONS permission granted, the message is dropped without any
        // log or callback.
        if (ActivityCompat.checkSelfPermission(currentContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(currentContext);
        final NotificationChannelCompat mainNotificationChannel = notificationManager.getNotificationChannelCompat(NOTIFICATION_CHANNEL_ID);
        if (mainNotificationChannel == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannelCompat.Builder(
                        NOTIFICATION_CHANNEL_ID,
                        NotificationManagerCompat.IMPORTANCE_DEFAULT
                    ).setName(NOTIFICATION_CHANNEL_NAME).build()
            );
        }

        // The random id serves as both notification id and PendingIntent request code; ids range
        // from 10001 to 20000 and may repeat, in which case the newer notification replaces the
        // older.
        int dynamicNotificationId = getRandomNotificationId();
        Map<String, String> data = message.getData();
        String title = data.get("title");
        // The text body is taken from the alert key.
        String body = data.get("alert");
        int icon = getSmallIcon();
        Bitmap largeIcon = getLargeIcon(data);
        PendingIntent intent = createPendingIntent(message, dynamicNotificationId);
        // If the launcher activity can't be resolved, no notification is posted at all.
        if (intent == null) {
            return;
        }
        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(currentContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(icon)
                .setContentIntent(intent);

        if (largeIcon != null)
        {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationManager.notify(dynamicNotificationId, notificationBuilder.build());
    }

    private int getRandomNotificationId() {
        return random.nextInt(10000) + 10001;
    }

    private PendingIntent createPendingIntent(RemoteMessage message, int notificationId) {
        String launcherActivityName = getLaunchActivityClassName();
        if (launcherActivityName == null) {
            Log.e("tdssdk", "[TDSSDK][PushNotifications] Failed to get launchActivity class name");
            return null;
        }

        Intent intent = new Intent().setClassName(currentContext.getPackageName(), launcherActivityName);
        // The message extras are copied in so that getLastNotificationIntent can read the message
        // id and custom data when a tap opens the activity.
        intent.putExtras(message.toIntent());
        // CLEAR_TOP with SINGLE_TOP delivers the tap to a running launcher activity at the top
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The per-notification request code keeps each notification's extras apart,
        // FLAG_UPDATE_CURRENT refreshes extras on a matching intent, and FLAG_IMMUTABLE satisfies
        // the mutability flag newer Android requires.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                currentContext.getApplicationContext(),
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        return pendingIntent;
    }

    public String getLaunchActivityClassName() {
        if (launchActivityClassName != null) {
            return launchActivityClassName;
        }
        // Needs currentContext, which only onMessageReceived sets.
        PackageManager packageManager = currentContext.getPackageManager();
        Intent mainIntent = packageManager.getLaunchIntentForPackage(currentContext.getPackageName());
        if (mainIntent != null) {
            // Resolves the package's launch intent to its activity class name.
            ResolveInfo resolveInfo = packageManager.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                launchActivityClassName = resolveInfo.activityInfo.name;
            }
        }

        return launchActivityClassName;
    }

    private int getSmallIcon() {
        // Prefers a drawable named ic_stat_default_small and falls back to the application icon
        // when that resolves to 0.
        int icon = getResourceIcon("ic_stat_default_small");
        if (icon != 0) {
            return icon;
        }
        return currentContext.getApplicationInfo().icon;
    }

    private Bitmap getLargeIcon(Map<String, String> data) {
        // A large icon is used only when the message names one under licon; if that name doesn't
        // resolve, ic_stat_default_large is tried, and null means no large icon.
        if (!data.containsKey("licon")) {
            return null;
        }
        Bitmap largeIcon = getBitmapFromResourceName(data.get("licon"));
        if (largeIcon != null) {
            return largeIcon;
        }
        return getBitmapFromResourceName("ic_stat_default_large");
    }

    private Bitmap getBitmapFromResourceName(String resourceName) {
        // Any error during lookup or decoding gives null, so a bad resource name never stops the
        // notification.
        try {
            int resourceId = getResourceIcon(resourceName);
            if (resourceId != 0) {
                return BitmapFactory.decodeResource(currentContext.getResources(), resourceId);
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    private int getResourceIcon(String resourceName) {
        if (resourceName == null) {
            return 0;
        }

        resourceName = resourceName.trim();
        if (!isValidResourceName(resourceName)) {
            return 0;
        }

        // Runtime lookup in the app's own package comes first; reflection on the Unity R.drawable
        // class is tried only when that returns 0.
        int resourceId = getDrawableId(resourceName);
        if (resourceId != 0) {
            return resourceId;
        }

        try {
            // Reads the static int field with this name; a missing field is caught and gives 0.
            return R.drawable.class.getField(resourceName).getInt(null);
        } catch (Throwable ignore) {
        }

        return 0;
    }

    private int getDrawableId(String resourceName) {
        return currentContext.getResources().getIdentifier(resourceName, "drawable", currentContext.getPackageName());
    }

    private boolean isValidResourceName(String resourceName) {
        // String.matches needs the whole string to match, so only a name that is exactly one
        // digit, such as 7, is rejected; 7a passes.
        return resourceName != null && !resourceName.matches("^[0-9]");
    }
}
