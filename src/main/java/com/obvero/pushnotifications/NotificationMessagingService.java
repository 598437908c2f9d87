/*
 * Receives each Firebase Cloud Messaging message and hands it to the shared NotificationManager.
 */
package com.obvero.pushnotifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Registered in the manifest for com.google.firebase.MESSAGING_EVENT: hands each message that
 * Firebase Cloud Messaging delivers to the NotificationManager.
 */
public class NotificationMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Passes the service itself as the context the manager works with.
        NotificationManager.getInstance().onMessageReceived(message, this);
    }
}
