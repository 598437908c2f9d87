// Stand-in for the Smaato SDK (not served here): the banner is a plain coloured box of the ad's
// size. It reports its impression once it is loaded and attached, and a click when tapped.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.AdStandIn;

public class BannerView extends View {
    private EventListener eventListener;
    private String creativeId;
    private boolean impressionReported;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (creativeId != null && eventListener != null) {
                eventListener.onAdClicked(this);
            }
        });
    }

    /** The stand-in never reloads by itself. */
    public void setAutoReloadInterval(AutoReloadInterval autoReloadInterval) {
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Mediation details only travel with real ad requests. */
    public void setMediationAdapterVersion(String version) {
    }

    public void setMediationNetworkSDKVersion(String version) {
    }

    public void setMediationNetworkName(String name) {
    }

    public void loadAd(String adSpaceId, BannerAdSize bannerAdSize) {
        AdStandIn.answerLoad(adSpaceId, () -> {
            creativeId = AdStandIn.newCreativeId();
            impressionReported = false;
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(bannerAdSize.width * density));
            setMinimumHeight(Math.round(bannerAdSize.height * density));
            setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
            if (eventListener != null) {
                eventListener.onAdLoaded(this);
            }
            reportImpression();
        }, () -> {
            if (eventListener != null) {
                eventListener.onAdFailedToLoad(this, BannerError.INVALID_REQUEST);
            }
        });
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void destroy() {
        eventListener = null;
        creativeId = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (!impressionReported && creativeId != null && eventListener != null && isAttachedToWindow()) {
            impressionReported = true;
            eventListener.onAdImpression(this);
        }
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        /**
         * Never called in this stub, unlike Smaato's SDK, which calls it once a loaded banner
         * outlives its time to live.
         */
        void onAdTTLExpired(BannerView bannerView);
    }
}
