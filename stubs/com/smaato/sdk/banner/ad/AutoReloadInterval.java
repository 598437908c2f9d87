// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.banner.ad;

public enum AutoReloadInterval {
    DISABLED
}
