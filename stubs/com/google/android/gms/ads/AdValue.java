// Stand-in for Google Mobile Ads (not served here): a plain ad service, see FullScreenAd.
package com.google.android.gms.ads;

public class AdValue {
    /** The value is estimated from the request's floor, so its precision is "estimated". */
    public static final int PRECISION_ESTIMATED = 1;

    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        // Always "estimated" in this stub; Google's AdValue reports the precision of each paid
        // event.
        return PRECISION_ESTIMATED;
    }
}
