// Stand-in for Google Mobile Ads (not served here): a plain ad service, see FullScreenAd.
package com.google.ads.mediation.admob;

/** Names the AdMob network extras bundle of an AdRequest. */
public final class AdMobAdapter {
}
