package com.obvero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Reads what the Unity stand-in was sent, from its log. */
public final class UnityMessages {
    private UnityMessages() {
    }

    /** Each message as "gameObject.method(message)", once the main thread has run what it was posted. */
    public static List<String> sent() {
        // Idles the main looper first, because plug-ins post their messages to it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("UnitySendMessage").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The payloads sent to gameObject.method. */
    public static List<String> sent(String gameObject, String method) {
        String prefix = gameObject + "." + method + "(";
        // Cuts the prefix and the trailing ")":
        // "GoogleCMPCallback.OnFormPresentationFinished(abc)" yields "abc".
        return sent().stream().filter(message -> message.startsWith(prefix))
                .map(message -> message.substring(prefix.length(), message.length() - 1)).collect(Collectors.toList());
    }
}
