// Stand-in for Firebase Cloud Messaging (not served here): a message over the extras of the intent
// that delivered it.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data: every extra but the reserved google. and gcm. ones. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // The keys from, message_type and collapse_key stay in the data here, while Firebase
            // leaves those out as well.
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getMessageId() {
        String messageId = bundle.getString("google.message_id");
        return messageId != null ? messageId : bundle.getString("message_id");
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }
}
