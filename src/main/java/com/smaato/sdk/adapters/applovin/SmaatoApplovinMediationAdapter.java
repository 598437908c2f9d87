/*
 * Connects AppLovin MAX mediation to the Smaato SDK for banner, interstitial and rewarded ads. MAX
 * calls initialize once, then the load and show methods for each format. Each load first checks
 * that the Smaato SDK is initialised with a publisher ID; if it is not, the load starts
 * initialisation and fails at once. Otherwise the load tags the request with the adapter name and
 * versions, then starts it with a per-format inner listener that forwards Smaato callbacks to the
 * MAX listener and turns Smaato error enums into MaxAdapterError. The interstitial and rewarded
 * listeners store the loaded ad in the adapter's fields, and the show methods succeed only when
 * that stored ad is available, so a show works only after a load has reached onAdLoaded.
 */
package com.smaato.sdk.adapters.applovin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.regex.Pattern;

public class SmaatoApplovinMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * A new banner is created on each load that has a placement ID. BannerViewListener hands this
     * field to MAX, and onDestroy detaches it and destroys it.
     */
    private BannerView bannerView;
    /**
     * Only InterstitialAdEventListener.onAdLoaded sets this. While it is null or not presentable,
     * showInterstitialAd reports AD_NOT_READY instead of showing.
     */
    private InterstitialAd interstitialAd;
    /**
     * Only RewardedInterstitialEventListener.onAdLoaded sets this, and showRewardedAd checks it
     * the same way the interstitial show does.
     */
    private RewardedInterstitialAd rewardedAd;

    /**
     * Each interstitial load replaces this reference with a new listener bound to that load's MAX
     * listener, and onDestroy clears it.
     */
    private InterstitialAdEventListener interstitialAdEventListener;
    /**
     * Each rewarded load replaces this reference in the same way, and onDestroy clears it.
     */
    private RewardedInterstitialEventListener rewardedInterstitialEventListener;

    /**
     * matches() must cover the whole string: an optional minus, digits, then an optional dot with
     * more digits. So "12345" and "-3.5" match, while "12." and "abc" do not.
     */
    private final Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    public SmaatoApplovinMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Overrides the base class logger, so every adapter message goes to the Android log at info
     * level under one fixed tag.
     */
    @Override
    protected void log(String message) {
        Log.i("SmaatoCustomAdapter", message);
    }

    /**
     * Runs the null-checking initialisation variant, then passes the age restriction and location
     * settings to Smaato. Completion is always reported as DOES_NOT_APPLY with no message, whether
     * or not SmaatoSdk.init was called, so MAX does not wait on Smaato's own initialisation.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, Activity activity, final OnCompletionListener onCompletionListener) {
        initialiseSdk(parameters, activity);
        log("Initialising Smaato SDK with publisher Id: " + SmaatoSdk.getPublisherId());
        updateAgeRestrictedUser(parameters);
        updateLocationCollectionEnabled(parameters);

        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, null);
        }
    }

    /**
     * Reports the AppLovin SDK version string here, not a Smaato version.
     */
    @Override
    public String getSdkVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * The AppLovin SDK version string with ".0" appended. The load methods also attach this value
     * to each Smaato request.
     */
    @Override
    public String getAdapterVersion() {
        return AppLovinSdk.VERSION + ".0";
    }

    /**
     * The listener is detached before destroy so that no later banner event reaches MAX. The
     * interstitial and rewarded ads are only dropped here; no Smaato method is called on them.
     */
    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.setEventListener(null);
            bannerView.destroy();
            bannerView = null;
        }
        interstitialAdEventListener = null;
        rewardedInterstitialEventListener = null;
        interstitialAd = null;
        rewardedAd = null;
    }

    /**
     * With a null listener or null parameters the call returns without reporting anything, since
     * there is no listener to report to.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {
        log("Loading Banner ad waterfall");
        if (listener == null || parameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // When the SDK is not ready, this call only starts initialisation and reports the load as
        // failed, so that MAX moves on. Interstitial and rewarded loads behave the same way.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");
            initialiseSdk(parameters, activity);
            listener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            // MAX supplies the Smaato ad space in its third-party placement field. A null or empty
            // value fails the load with INVALID_CONFIGURATION and no request is made.
            final String placementId = parameters.getThirdPartyAdPlacementId();
            if (placementId != null && !placementId.isEmpty()) {
                bannerView = new BannerView(getApplicationContext());
                // With auto reload disabled, the banner loads only through the explicit loadAd
                // call below.
                bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
                final BannerViewListener bannerViewListener = new BannerViewListener(listener);
                bannerView.setEventListener(bannerViewListener);

                log("Loading Banner ad with Adspace: " + placementId + " and Pub Id: " + SmaatoSdk.getPublisherId());
                // The mediation name and versions are set before loadAd so that they apply to this
                // request.
                bannerView.setMediationAdapterVersion(getAdapterVersion());
                bannerView.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                bannerView.setMediationNetworkName("SmaatoApplovinMediationAdapter");
                // toAdSize turns the MAX format into a Smaato size; for example MaxAdFormat.LEADER
                // becomes 728x90.
                bannerView.loadAd(placementId, bannerViewListener.toAdSize(adFormat));
            } else {
                log("Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.");
                listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            }
        }
    }

    /**
     * Follows the same checks as the banner load. On success MAX hears nothing until
     * InterstitialAdEventListener.onAdLoaded stores the ad and reports it.
     */
    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        log("Loading interstitial ad");
        if (listener == null || parameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");
            initialiseSdk(parameters, activity);
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            final String placementId = parameters.getThirdPartyAdPlacementId();
            if (placementId != null && !placementId.isEmpty()) {
                // A fresh listener is created for each load, so callbacks from this request go to
                // the MAX listener passed in this call.
                interstitialAdEventListener = new InterstitialAdEventListener(listener);
                // These are static calls on the Interstitial class rather than on an ad instance,
                // made just before the static loadAd.
                Interstitial.setMediationAdapterVersion(getAdapterVersion());
                Interstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                Interstitial.setMediationNetworkName("SmaatoApplovinMediationAdapter");
                Interstitial.loadAd(placementId, interstitialAdEventListener);
            } else {
                log("Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.");
                listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            }
        }
    }

    /**
     * The parameters are not used here. This listener is used only for the not-ready failure;
     * impression, click and close events go to the listener captured when the ad was loaded.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        log("Showing interstitial ad...");
        if (interstitialAd != null && interstitialAd.isAvailableForPresentation()) {
            interstitialAd.showAd(activity);
        } else {
            //No ad available
            log("Interstitial not ready.");
            if (listener != null) {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        }
    }

    /**
     * Follows the same flow as the interstitial load, but the ad arrives through
     * RewardedInterstitialEventListener.onAdLoaded.
     */
    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        log("Loading rewarded ad");
        if (listener == null || parameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");
            initialiseSdk(parameters, activity);
            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            final String placementId = parameters.getThirdPartyAdPlacementId();
            if (placementId != null && !placementId.isEmpty()) {
                // A fresh listener is created for each load and replaces the field, binding the
                // callbacks to this call's MAX listener.
                rewardedInterstitialEventListener = new RewardedInterstitialEventListener(listener);
                RewardedInterstitial.setMediationAdapterVersion(getAdapterVersion());
                RewardedInterstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                RewardedInterstitial.setMediationNetworkName("SmaatoApplovinMediationAdapter");
                RewardedInterstitial.loadAd(placementId, rewardedInterstitialEventListener);
            } else {
                log("Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.");
                listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            }
        }
    }

    /**
     * Needs a stored rewarded ad that is still available. Unlike the interstitial, showAd here
     * takes no activity, and the activity argument goes unused.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        log("Showing Rewarded ad.");
        if (rewardedAd != null && rewardedAd.isAvailableForPresentation()) {
            rewardedAd.showAd();
        } else {
            log("Rewarded Ad not ready.");
            if (listener != null) {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        }
    }


    /**
     * Returns the activity's Application when an activity is given, otherwise the base class's
     * application context. Both callers cast the result to Application.
     */
    private Context getContext(final Activity activity) {
        return (activity != null) ? activity.getApplication() : getApplicationContext();
    }

    /**
     * Only a non-null Boolean is passed to setCoppa; a null value leaves Smaato's COPPA setting as
     * it was.
     */
    private void updateAgeRestrictedUser(MaxAdapterParameters parameters) {
        if (parameters != null) {
            final Boolean isAgeRestricted = parameters.isAgeRestrictedUser();
            if (isAgeRestricted != null) {
                SmaatoSdk.setCoppa(isAgeRestricted);
            }
        }
    }

    /**
     * Reads the "is_location_collection_enabled" local extra. A missing key or any value that is
     * not a Boolean is ignored, so GPS use stays unchanged.
     */
    private void updateLocationCollectionEnabled(MaxAdapterParameters parameters) {
        if (parameters != null) {
            final Object isLocationCollectionEnabled = parameters.getLocalExtraParameters().get("is_location_collection_enabled");
            if (isLocationCollectionEnabled instanceof Boolean) {
                log("Setting location collection enabled: " + isLocationCollectionEnabled);
                SmaatoSdk.setGPSEnabled((Boolean) isLocationCollectionEnabled);
            }
        }
    }

    /**
     * This variant is used by the load methods when the SDK is not ready. The custom "sma_pub_id"
     * takes precedence over the server "app_id", and an ID is used only if it passes
     * isValidPublisherId. If neither passes, init is skipped, so the current load fails with
     * NOT_INITIALIZED and the next load tries again. Its Config sets only the log level: DEBUG
     * when testing, otherwise ERROR.
     */
    private void initialiseSdk(MaxAdapterResponseParameters parameters, Activity activity) {
        final Application application = (Application) getContext(activity);

        final Bundle serverParameters = parameters.getServerParameters();

        final String appId = serverParameters.getString("app_id", null);
        final String publisherId = parameters.getCustomParameters().getString("sma_pub_id", null);

        log("SmaatoSDK app id found as: " + appId);
        log("SmaatoSDK custom param pub id found as: " + publisherId);

        Config config = Config.builder()
                .setLogLevel(parameters.isTesting() ? LogLevel.DEBUG : LogLevel.ERROR)
                .build();

        if (isValidPublisherId(publisherId)) {
            SmaatoSdk.init(application, config, publisherId);
        } else if (isValidPublisherId(appId)) {
            SmaatoSdk.init(application, config, appId);
        }
    }

    /**
     * This variant is used by initialize. It returns without initialising when the activity or
     * parameters are null, and it tolerates null server or custom bundles by leaving the matching
     * ID null.
     */
    private void initialiseSdk(MaxAdapterInitializationParameters parameters, Activity activity) {
        if (activity == null || parameters == null) {
            log("SmaatoSDK cannot find app context, failed to initialise SDK");
            return;
        }

        String appId = null;
        if (parameters.getServerParameters() != null) {
            appId = parameters.getServerParameters().getString("app_id", null);
        }
        String publisherId = null;
        if (parameters.getCustomParameters() != null) {
            publisherId = parameters.getCustomParameters().getString("sma_pub_id", null);
        }

        log("SmaatoSDK app id found as: " + appId);
        log("SmaatoSDK custom param pub id found as: " + publisherId + "...");

        // Compared with the load-time variant, this Config also turns on logging when testing and
        // reads HTTPS-only from the server "https_only" key. A missing bundle gives false, and
        // Bundle.getBoolean also returns false for a missing key.
        final Config config = Config.builder()
                .setLogLevel(parameters.isTesting() ? LogLevel.DEBUG : LogLevel.ERROR)
                .enableLogging(parameters.isTesting())
                .setHttpsOnly(parameters.getServerParameters() != null && parameters.getServerParameters().getBoolean("https_only"))
                .build();
        final Application application = (Application) getContext(activity);

        // Precedence example: with sma_pub_id "abc" and app_id "1234", the first check fails on
        // the pattern, so the SDK is initialised with "1234".
        if (isValidPublisherId(publisherId)) {
            log("SmaatoSDK init with " + publisherId);
            SmaatoSdk.init(application, config, publisherId);
        } else if (isValidPublisherId(appId)) {
            log("SmaatoSDK init with: " + appId);
            SmaatoSdk.init(application, config, appId);
        }
    }

    /**
     * Returns true when Smaato reports that it is not initialised or when its publisher ID is null
     * or empty. Each load method uses this to decide between starting initialisation and
     * requesting an ad.
     */
    private boolean isNotInitialised() {
        return !SmaatoSdk.isSmaatoSdkInitialised()
                || SmaatoSdk.getPublisherId() == null || (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
    }

    /**
     * An ID is valid when it is non-null, non-empty and matches the numeric pattern. For example
     * "-7" and "42.0" pass, but "pub42" fails.
     */
    private boolean isValidPublisherId(String id) {
        return id != null && !id.isEmpty() && isNumeric(id);
    }

    /**
     * Returns false for null before the matcher runs, because Pattern.matcher throws on a null
     * input.
     */
    private boolean isNumeric(String input) {
        if (input == null) return false;

        return pattern.matcher(input).matches();
    }

    /**
     * Forwards Smaato banner events to the MAX listener given when this listener was created.
     * loadAdViewAd also uses its toAdSize before starting the request.
     */
    private class BannerViewListener implements BannerView.EventListener {
        private final MaxAdViewAdapterListener listener;

        BannerViewListener(MaxAdViewAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * When Smaato supplies a creative ID, MAX receives it in a one-entry Bundle under
         * "creative_id"; otherwise the overload without extra data is used. In both cases the view
         * handed over is the adapter's bannerView field.
         */
        @Override
        public void onAdLoaded(BannerView bannerView) {
            log("Banner Ad loaded");
            if (!TextUtils.isEmpty(bannerView.getCreativeId())) {
                final Bundle relevantData = new Bundle(1);
                relevantData.putString("creative_id", bannerView.getCreativeId());
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView, relevantData);
            } else {
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView);
            }
        }

        /**
         * Load failures are reported to MAX through the banner toMaxError mapping below.
         */
        @Override
        public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
            log("Banner Ad failed to load with error: " + bannerError);
            final MaxAdapterError maxAdapterError = toMaxError(bannerError);
            listener.onAdViewAdLoadFailed(maxAdapterError);
        }

        /**
         * Smaato's impression event is what MAX receives as the banner being displayed.
         */
        @Override
        public void onAdImpression(BannerView bannerView) {
            log("Banner Ad displayed");
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onAdClicked(BannerView bannerView) {
            log("Banner Ad clicked");
            listener.onAdViewAdClicked();
        }

        /**
         * Expiry is only logged; MAX is not told.
         */
        @Override
        public void onAdTTLExpired(BannerView bannerView) {
            log("Banner Ad expired");
        }

        /**
         * BANNER maps to 320x50, MREC to 300x250 and LEADER to 728x90, and any other format falls
         * back to 300x250. The format must be non-null, because getLabel is called on it first.
         */
        private BannerAdSize toAdSize(MaxAdFormat format) {
            log("Loading Banner MaxAdFormat: " + format.getLabel());
            if (format == MaxAdFormat.BANNER) {
                //320x50 Banner
                return BannerAdSize.XX_LARGE_320x50;
            } else if (format == MaxAdFormat.MREC) {
                //300x250 MREC
                return BannerAdSize.MEDIUM_RECTANGLE_300x250;
            } else if (format == MaxAdFormat.LEADER) {
                //728x90 Leaderboard
                return BannerAdSize.LEADERBOARD_728x90;
            }

            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        }

        /**
         * Translates the Smaato error into a MAX category, starting from UNSPECIFIED for values
         * not listed. CACHE_LIMIT_REACHED and INTERNAL_ERROR both map to INTERNAL_ERROR. The
         * result keeps the MAX code and message and adds the Smaato enum's ordinal and name; for
         * example NETWORK_ERROR gives NO_CONNECTION's code together with the name "NETWORK_ERROR".
         */
        private MaxAdapterError toMaxError(BannerError bannerError) {
            MaxAdapterError maxAdapterError = MaxAdapterError.UNSPECIFIED;

            switch (bannerError) {
                case NO_AD_AVAILABLE:
                    maxAdapterError = MaxAdapterError.NO_FILL;
                    break;
                case INVALID_REQUEST:
                    maxAdapterError = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
                case NETWORK_ERROR:
                    maxAdapterError = MaxAdapterError.NO_CONNECTION;
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    maxAdapterError = MaxAdapterError.INTERNAL_ERROR;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    maxAdapterError = MaxAdapterError.AD_EXPIRED;
                    break;
                case AD_UNLOADED:
                    maxAdapterError = MaxAdapterError.INVALID_LOAD_STATE;
                    break;
                default:
                    break;
            }

            return new MaxAdapterError(maxAdapterError.getErrorCode(), maxAdapterError.getErrorMessage(), bannerError.ordinal(), bannerError.name());
        }
    }

    /**
     * Carries interstitial events from Smaato to one MAX interstitial listener and hands the
     * loaded ad to the adapter for showInterstitialAd.
     */
    private class InterstitialAdEventListener implements com.smaato.sdk.interstitial.EventListener {
        private final MaxInterstitialAdapterListener listener;

        InterstitialAdEventListener(MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            log("Interstitial ad loaded");
            // The ad is stored before MAX is notified, so a show triggered from that notification
            // finds it already in place.
            SmaatoApplovinMediationAdapter.this.interstitialAd = interstitialAd;
            listener.onInterstitialAdLoaded();
        }

        /**
         * The request error carries the ad space ID, used only for the log, and an error enum that
         * is mapped for MAX.
         */
        @Override
        public void onAdFailedToLoad(InterstitialRequestError interstitialRequestError) {
            final String placementId = interstitialRequestError.getAdSpaceId();
            log("Interstitial failed to load for placement: " + placementId + " with error: " + interstitialRequestError.getInterstitialError());
            final MaxAdapterError maxAdapterError = toMaxError(interstitialRequestError.getInterstitialError());
            listener.onInterstitialAdLoadFailed(maxAdapterError);
        }

        /**
         * Errors reported here reach MAX as display failures, not load failures.
         */
        @Override
        public void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError) {
            log("Interstitial failed to load with error: " + interstitialError);
            final MaxAdapterError maxAdapterError = toMaxError(interstitialError);
            listener.onInterstitialAdDisplayFailed(maxAdapterError);
        }

        /**
         * Opening is only logged; MAX's displayed event is sent from onAdImpression instead.
         */
        @Override
        public void onAdOpened(InterstitialAd interstitialAd) {
            log("Interstitial onAdOpened");
        }

        @Override
        public void onAdClosed(InterstitialAd interstitialAd) {
            log("Interstitial hidden");
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdClicked(InterstitialAd interstitialAd) {
            log("Interstitial clicked");
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onAdImpression(InterstitialAd interstitialAd) {
            log("Interstitial did track impression");
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdTTLExpired(InterstitialAd interstitialAd) {
            log("Interstitial expired");
        }

        /**
         * Uses the same category mapping as the banner listener, including AD_UNLOADED mapping to
         * INVALID_LOAD_STATE, and attaches the interstitial error's ordinal and name.
         */
        private MaxAdapterError toMaxError(InterstitialError interstitialError) {
            MaxAdapterError maxAdapterError = MaxAdapterError.UNSPECIFIED;

            switch (interstitialError) {
                case NO_AD_AVAILABLE:
                    maxAdapterError = MaxAdapterError.NO_FILL;
                    break;
                case INVALID_REQUEST:
                    maxAdapterError = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
                case NETWORK_ERROR:
                    maxAdapterError = MaxAdapterError.NO_CONNECTION;
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    maxAdapterError = MaxAdapterError.INTERNAL_ERROR;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    maxAdapterError = MaxAdapterError.AD_EXPIRED;
                    break;
                case AD_UNLOADED:
                    maxAdapterError = MaxAdapterError.INVALID_LOAD_STATE;
                    break;
                default:
                    break;
            }

            return new MaxAdapterError(maxAdapterError.getErrorCode(), maxAdapterError.getErrorMessage(), interstitialError.ordinal(), interstitialError.name());
        }
    }

    /**
     * Carries rewarded events from Smaato to one MAX rewarded listener. It stores the loaded ad
     * for showRewardedAd and sends the reward, start and close events in the order MAX receives
     * them.
     */
    private class RewardedInterstitialEventListener implements EventListener {

        private final MaxRewardedAdapterListener listener;

        RewardedInterstitialEventListener(MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad loaded");
            // The ad is stored before MAX hears of the load, as in the interstitial listener.
            SmaatoApplovinMediationAdapter.this.rewardedAd = rewardedInterstitialAd;
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(RewardedRequestError rewardedRequestError) {
            final String placementId = rewardedRequestError.getAdSpaceId();
            log("Rewarded ad failed to load for placement: " + placementId + "...with error: " + rewardedRequestError.getRewardedError());
            listener.onRewardedAdLoadFailed(toMaxError(rewardedRequestError.getRewardedError()));
        }

        /**
         * Display errors skip toMaxError and use a fixed code and message, with the Smaato error's
         * ordinal and name attached.
         */
        @Override
        public void onAdError(RewardedInterstitialAd rewardedInterstitialAd, RewardedError rewardedError) {
            final MaxAdapterError maxAdapterError = new MaxAdapterError(-4205, "Ad Display Failed", rewardedError.ordinal(), rewardedError.name());
            listener.onRewardedAdDisplayFailed(maxAdapterError);
        }

        /**
         * Every close reports video completed and then hidden, in that order, whether or not
         * onAdReward has fired.
         */
        @Override
        public void onAdClosed(RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad did disappear");
            listener.onRewardedAdVideoCompleted();
            log("Rewarded ad hidden");
            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdClicked(RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad clicked");
            listener.onRewardedAdClicked();
        }

        /**
         * A single Smaato start event is reported to MAX as both displayed and video started, in
         * that order.
         */
        @Override
        public void onAdStarted(RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad displayed");
            listener.onRewardedAdDisplayed();
            listener.onRewardedAdVideoStarted();
        }

        /**
         * The reward passed to MAX comes from the base class's getReward, not from the Smaato
         * callback, which carries no amount.
         */
        @Override
        public void onAdReward(RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad reward granted");
            MaxReward reward = getReward();
            log("Rewarded user with reward: " + reward);
            listener.onUserRewarded(reward);
        }

        @Override
        public void onAdTTLExpired(RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded Ad expired");
        }

        /**
         * Maps the same first five categories as the other listeners. Any rewarded error not
         * listed stays UNSPECIFIED but still carries its own ordinal and name.
         */
        private MaxAdapterError toMaxError(RewardedError rewardedError) {
            MaxAdapterError maxAdapterError = MaxAdapterError.UNSPECIFIED;

            switch (rewardedError) {
                case NO_AD_AVAILABLE:
                    maxAdapterError = MaxAdapterError.NO_FILL;
                    break;
                case INVALID_REQUEST:
                    maxAdapterError = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
                case NETWORK_ERROR:
                    maxAdapterError = MaxAdapterError.NO_CONNECTION;
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    maxAdapterError = MaxAdapterError.INTERNAL_ERROR;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    maxAdapterError = MaxAdapterError.AD_EXPIRED;
                    break;
                default:
                    break;
            }

            return new MaxAdapterError(maxAdapterError.getErrorCode(), maxAdapterError.getErrorMessage(), rewardedError.ordinal(), rewardedError.name());
        }
    }
}
