// Stand-in for the Smaato SDK (not served here). What its ads share: loads answer on the main
// thread and fail with INVALID_REQUEST for an ad space id that is not numeric, else load with a
// fresh creative id; full-screen ads show as a small dialog whose buttons give the user's click
// and close; the last resumed activity of the app that initialised the SDK is kept for the ads
// whose showAd takes none.
package com.smaato.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class AdStandIn {
    private static Application trackedApplication;
    private static Activity resumedActivity;

    private AdStandIn() {
    }

    static void track(Application application) {
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        resumedActivity = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { resumedActivity = activity; }
            @Override public void onActivityDestroyed(Activity activity) { if (activity == resumedActivity) resumedActivity = null; }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    /** Runs the load's answer on the main thread: onInvalid for a non-numeric ad space id. */
    public static void answerLoad(String adSpaceId, Runnable onLoaded, Runnable onInvalid) {
        boolean valid = adSpaceId != null && adSpaceId.matches("\\d+");
        new Handler(Looper.getMainLooper()).post(valid ? onLoaded : onInvalid);
    }

    public static String newCreativeId() {
        return UUID.randomUUID().toString();
    }

    public static void showDialog(Activity activity, String title, Runnable onClick, Runnable onClose) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("Smaato test ad")
                .setPositiveButton("Open", (dialog, which) -> onClick.run())
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> onClose.run())
                .show();
    }
}
