// Stand-in for the User Messaging Platform (not served here): the consent form is a small dialog.
// Either choice stores the consent as OBTAINED, writes a consent string to IABTCF_TCString in the
// default SharedPreferences (the stand-in's own text, not a real TCF string) and calls the
// dismissed listener.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Allow personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> choose(activity, true, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> choose(activity, false, listener))
                .show();
    }

    private void choose(Activity activity, boolean consent, OnConsentFormDismissedListener listener) {
        String choice = "consent=" + consent + ";time=" + System.currentTimeMillis();
        String tcString = Base64.encodeToString(choice.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // Only IABTCF_TCString is written here, while the User Messaging Platform also writes the
        // other IABTCF keys, such as IABTCF_gdprApplies.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("IABTCF_TCString", tcString).apply();
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
