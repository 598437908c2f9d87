// Stand-in for the User Messaging Platform (not served here). Consent is kept per app. An update
// fails when the manifest declares no com.google.android.gms.ads.APPLICATION_ID; else the status
// becomes REQUIRED where the device's locale country is in the EEA, the UK or Switzerland, and
// NOT_REQUIRED elsewhere, unless consent was already OBTAINED. Answers come on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final List<String> CONSENT_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH");

    private final Context context;
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return preferences.getInt("status", ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        preferences.edit().putInt("status", status).apply();
    }

    /**
     * The parameters are ignored in this stub, unlike the User Messaging Platform, which sends
     * them with the request.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bundle metaData;
            try {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                metaData = null;
            }
            if (metaData == null || metaData.getString("com.google.android.gms.ads.APPLICATION_ID") == null) {
                onFailure.onConsentInfoUpdateFailure(new FormError(3, "No com.google.android.gms.ads.APPLICATION_ID in the manifest"));
                return;
            }
            if (getConsentStatus() != ConsentStatus.OBTAINED) {
                // The User Messaging Platform decides by the device's location as its server sees
                // it, not by the locale as this stub does.
                String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
                setConsentStatus(CONSENT_COUNTRIES.contains(country) ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
