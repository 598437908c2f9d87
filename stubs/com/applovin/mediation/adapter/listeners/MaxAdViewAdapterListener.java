// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View adView);

    void onAdViewAdLoaded(View adView, Bundle extraInfo);

    void onAdViewAdLoadFailed(MaxAdapterError error);

    void onAdViewAdDisplayed();

    /**
     * MAX's listener also has onAdViewAdDisplayFailed, onAdViewAdHidden, onAdViewAdExpanded and
     * onAdViewAdCollapsed, none of which this stub has.
     */
    void onAdViewAdClicked();
}
