// Stand-in for Google Mobile Ads (not served here). What its interstitial and rewarded ads share:
// loads answer on the main thread, failing for a unit id not of the form ca-app-pub-N/N; a loaded
// ad has a fresh response id; showing it reports shown, impression and a paid event worth the
// request's "rusd" floor, then a small dialog gives the user's click and close; an ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public abstract class FullScreenAd {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final String adUnitId;
    private final long valueMicros;
    private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        String rusd = extras == null ? null : extras.getString("rusd");
        // rusd is a CPM in US cents, so one impression is worth cents * 10 micros.
        this.valueMicros = rusd == null ? 0 : Long.parseLong(rusd) * 10;
    }

    protected static <AdT extends FullScreenAd> void load(String adUnitId, AdLoadCallback<AdT> callback, Supplier<AdT> ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Success depends only on the form of the unit id. Google's SDK requests the ad over
            // the network and can fail for other reasons, such as no fill.
            if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
                callback.onAdLoaded(ad.get());
            } else {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: " + adUnitId, DOMAIN));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Returns false, after reporting the failure, when this ad was shown before. */
    protected boolean present(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback != null ? fullScreenContentCallback : new FullScreenContentCallback() {};
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.", DOMAIN));
            return false;
        }
        shown = true;
        new AlertDialog.Builder(activity)
                .setTitle("Test ad")
                .setMessage(adUnitId)
                .setPositiveButton("Open", (dialog, which) -> callback.onAdClicked())
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> callback.onAdDismissedFullScreenContent())
                .show();
        // The shown and impression reports come straight away, while the dialog is still open,
        // with nothing actually rendered or counted. Google's SDK reports these only as the real
        // ad appears.
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        if (onPaidEventListener != null) {
            // The paid value is worked out from the request's floor: for "rusd" 150 it is 1500
            // micros in USD. Google's SDK reports the value the impression actually earned.
            onPaidEventListener.onPaidEvent(new AdValue(valueMicros, "USD"));
        }
        return true;
    }
}
