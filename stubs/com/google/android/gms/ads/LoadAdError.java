// Stand-in for Google Mobile Ads (not served here): a plain ad service, see FullScreenAd.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
