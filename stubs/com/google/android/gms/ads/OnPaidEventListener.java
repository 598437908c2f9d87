// Stand-in for Google Mobile Ads (not served here): a plain ad service, see FullScreenAd.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
