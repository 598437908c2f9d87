// Stand-in for Unity's UnityPlayer: the Unity engine is the host and is not served here.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity Unity runs in; set by UnityPlayerActivity. */
    public static Activity currentActivity;

    /** Unity would call method on gameObject with message; here each message goes to the log. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
    }
}
