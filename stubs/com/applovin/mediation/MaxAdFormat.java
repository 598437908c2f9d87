// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC");
    /**
     * MAX's class also has formats such as INTERSTITIAL, REWARDED and NATIVE; this stub has only
     * these three.
     */
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
