// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.banner.widget;

public enum BannerError {
    NO_AD_AVAILABLE, INVALID_REQUEST, NETWORK_ERROR, INTERNAL_ERROR, CACHE_LIMIT_REACHED, CREATIVE_RESOURCE_EXPIRED, AD_UNLOADED
}
