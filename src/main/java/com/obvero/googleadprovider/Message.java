/*
 * Builds one ad event and turns it into the JSON string that the ad providers send to Unity,
 * writing only the fields that were set.
 */
package com.obvero.googleadprovider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event for Unity's ObveroGoogleAdProviderCallbacks.MessageFromNative. Fields left null
 * are not written to the JSON.
 */
public class Message {
    public final String eventName;
    public String adUnitId;
    public String creativeId;
    public String errorMessage;
    /**
     * A primitive, so it is always written: a load failure that never sets it reports 0.
     */
    public float revenue;

    public Message(String eventName) {
        this.eventName = eventName;
    }

    public String toJson() throws JSONException {
        // org.json drops a key whose value is null, which is why a failure event has no creativeId
        // key at all.
        return new JSONObject()
                .put("eventName", eventName)
                .put("adUnitId", adUnitId)
                .put("creativeId", creativeId)
                .put("errorMessage", errorMessage)
                // Boxed, so 0.0025f is written as 0.0025 rather than widened to a double.
                .put("revenue", Float.valueOf(revenue))
                .toString();
    }
}
