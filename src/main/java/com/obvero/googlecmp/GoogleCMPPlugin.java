/*
 * Bridges the Google User Messaging Platform consent flow to a Unity game through static calls.
 * init starts one consent-information update per process. On success or failure alike, it sets a
 * static finished flag and sends OnRequestConsentInfoUpdateFinished to the GoogleCMPCallback
 * object. Unity can then poll getRequestConsentInfoUpdateFinished and getConsentRequired, and call
 * showCMPPopup. That method loads and shows the consent form on the main thread only when the
 * status is REQUIRED, and reports OnFormPresentationFinished. The two static flags are the only
 * shared state, and showCMPPopup reads whatever status UMP holds at call time.
 */
package com.obvero.googlecmp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

public class GoogleCMPPlugin {
    private static final String TAG                         = "[TDSSDK][GoogleCMP]";
    /**
     * Set before the request is sent, so a second init call returns early even while the first
     * update is still running or after it failed; nothing resets it.
     */
    private static       boolean initialized                = false;
    /**
     * Becomes true once either listener of the single update fires; it is never cleared and does
     * not tell success from failure.
     */
    private static       boolean requestConsentInfoUpdateFinished = false;
    
    /**
     * Logs the consent status by name; the default branch prints the raw integer for any value
     * outside the four known constants.
     */
    private static void printStatus(final ConsentInformation consentInformation) {
        switch (consentInformation.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.UNKNOWN -> Log.i(TAG, "Consent status Unknown");
            case ConsentInformation.ConsentStatus.NOT_REQUIRED -> Log.i(TAG, "Consent status NotRequired");
            case ConsentInformation.ConsentStatus.REQUIRED -> Log.i(TAG, "Consent status Required");
            case ConsentInformation.ConsentStatus.OBTAINED -> Log.i(TAG, "Consent status Obtained");
            default -> Log.i(TAG, "Consent status " + consentInformation.getConsentStatus());
        }
    }
    
    public static void init(final Activity activity) {
        if (initialized) {
            return;
        }
        Log.i(TAG, "Init");
        initialized = true;
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        printStatus(consentInformation);
        // Only the under-age-of-consent tag is set, to false; no other request parameter is
        // configured.
        final ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        Log.i(TAG, "RequestConsentInfoUpdate started");
        consentInformation.requestConsentInfoUpdate(
                activity,
                consentRequestParameters,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The flag is set before the Unity message, so a script that polls on
                        // receiving the message already sees true.
                        requestConsentInfoUpdateFinished = true;
                        Log.i(TAG, "RequestConsentInfoUpdate finished successfully");
                        printStatus(consentInformation);
                        UnityPlayer.UnitySendMessage(
                                "GoogleCMPCallback",
                                "OnRequestConsentInfoUpdateFinished",
                                ""
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(final FormError formError) {
                        // Failure ends the request like success, with the same message and an
                        // empty argument, so Unity must call getConsentRequired to learn the
                        // outcome.
                        requestConsentInfoUpdateFinished = true;
                        Log.e(TAG, "RequestConsentInfoUpdate finished with error - code: " + formError.getErrorCode() + " message: " + formError.getMessage());
                        printStatus(consentInformation);
                        UnityPlayer.UnitySendMessage(
                                "GoogleCMPCallback",
                                "OnRequestConsentInfoUpdateFinished",
                                ""
                        );
                    }
                }
        );
    }

    public static boolean getRequestConsentInfoUpdateFinished() {
        return requestConsentInfoUpdateFinished;
    }
    
    /**
     * Queries UMP afresh on each call, using the current Unity activity rather than the one passed
     * to init; any status other than REQUIRED, including UNKNOWN, gives false.
     */
    public static boolean getConsentRequired() {
        return UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }
    
    public static void showCMPPopup() {
        Log.i(TAG, "ShowCMPPopup");
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        printStatus(consentInformation);
        // Returns without any Unity callback when the form isn't required, so a caller waiting for
        // OnFormPresentationFinished should check getConsentRequired first.
        if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            Log.i(TAG, "Consent status != required");
            return;
        }
        Log.i(TAG, "Form load started");
        // Loading and showing the form are posted to the main looper so the UMP form calls run on
        // the UI thread whatever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                UserMessagingPlatform.loadConsentForm(
                        UnityPlayer.currentActivity,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(final ConsentForm consentForm) {
                                Log.i(TAG, "Form load finished successfully");
                                // The form is shown on the current Unity activity; the listener
                                // below runs once the user closes it or showing fails.
                                consentForm.show(
                                        UnityPlayer.currentActivity,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // A null error means the form was dismissed without
                                                // error.
                                                if (formError == null) {
                                                    Log.i(TAG, "Form shown successfully");      
                                                } else {
                                                    Log.i(TAG, "Form shown with error - code: " + formError.getErrorCode() + " message: " + formError.getMessage());
                                                }
                                                printStatus(consentInformation);
                                                // The argument is the stored IAB TCF string, read
                                                // from default shared preferences with an empty
                                                // default, only when the status is now OBTAINED; any
                                                // other status sends an empty string.
                                                UnityPlayer.UnitySendMessage(
                                                        "GoogleCMPCallback",
                                                        "OnFormPresentationFinished",
                                                        consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
                                                                ? PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity.getApplicationContext()).getString("IABTCF_TCString", "")
                                                                : ""
                                                );
                                            }
                                        }
                                );
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(final FormError formError) {
                                Log.i(TAG, "Form load finished with error - code: " + formError.getErrorCode() + " message: " + formError.getMessage());
                                // A load failure also ends presentation with an empty argument, so
                                // Unity gets the same message whichever way the flow ends.
                                UnityPlayer.UnitySendMessage(
                                        "GoogleCMPCallback",
                                        "OnFormPresentationFinished",
                                        ""
                                );
                            }
                        }
                );
            }
        });
    }
}
