/*
 * Test support that turns the Robolectric device into one with the Play Store and Play services.
 * install() registers both packages, an activity that answers market: links, and a bound referrer
 * service whose binder always returns the given bundle. The two shadows check the same package
 * list on every call. When the package is installed they answer as Play would: SUCCESS for Play
 * services, a FakeReviewManager for reviews. When it is not, they pass the call through to the
 * library's real code. Tests that never call install() therefore see a device without Play.
 */
package com.obvero;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's part that no machine here has: install() makes the Robolectric device one with the
 * Play Store, which opens market links, serves the install referrer and reviews (the review
 * library's own FakeReviewManager), and with Play services. On a device without them, the shadows
 * (listed in robolectric.properties) leave the real libraries to answer.
 */
public final class PlayDevice {
    /**
     * The Play Store package is looked up by the review shadow, and it owns the market activity
     * and the referrer service.
     */
    private static final String PLAY_STORE = "com.android.vending";
    /**
     * The only thing the availability shadow looks for.
     */
    private static final String PLAY_SERVICES = "com.google.android.gms";

    private PlayDevice() {
    }

    /** The Play Store's referrer service answers with referrer, the bundle the library reads. */
    public static void install(Bundle referrer) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PLAY_STORE;
        // A version code is set on the Play Store package.
        playStore.setLongVersionCode(80837300);
        packageManager.installPackage(playStore);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PLAY_SERVICES;
        packageManager.installPackage(playServices);

        // A VIEW intent with the default category and a market: scheme resolves only once this
        // activity and filter exist. That is what makes getPlayStoreAvailableData report
        // can_connect true.
        ComponentName storeActivity = new ComponentName(PLAY_STORE, "com.android.vending.AssetBrowserActivity");
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        packageManager.addActivityIfNotPresent(storeActivity);
        packageManager.addIntentFilterForActivity(storeActivity, marketLinks);

        // Registered under the bind action, so binding by that action finds the service in the
        // Play Store package.
        ComponentName referrerService = new ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(referrerService);
        packageManager.addIntentFilterForService(referrerService, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every bind to this component gets this stub. Its c ignores the request bundle and
        // returns the one given to install(), so install(null) gives a service that answers null.
        shadowOf(application).setComponentNameAndServiceForBindService(referrerService, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                return referrer;
            }
        });
    }

    /**
     * True when the package manager knows the package. A missing package raises
     * NameNotFoundException, which is read as false.
     */
    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports SUCCESS only when install() has added Play services. Otherwise it runs the real
     * method, so a bare device answers as the library would.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @RealObject
        private GoogleApiAvailability realObject;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // The reflector calls the original method directly, not this shadow again, which
            // avoids endless recursion.
            return installed(context, PLAY_SERVICES) ? ConnectionResult.SUCCESS
                    : reflector(AvailabilityReflector.class, realObject).isGooglePlayServicesAvailable(context);
        }
    }

    /**
     * Direct access to the unshadowed isGooglePlayServicesAvailable of the real object.
     */
    @ForType(GoogleApiAvailability.class)
    interface AvailabilityReflector {
        @Direct
        int isGooglePlayServicesAvailable(Context context);
    }

    /**
     * With the Play Store installed, every ReviewManager is the library's FakeReviewManager.
     * Without it, the real factory builds one that fails, as reviewFailsWithoutPlayStore expects.
     */
    @Implements(ReviewManagerFactory.class)
    public static class PlayReview {
        @Implementation
        protected static ReviewManager create(Context context) {
            return installed(context, PLAY_STORE) ? new FakeReviewManager(context) : reflector(ReviewFactoryReflector.class).create(context);
        }
    }

    /**
     * Static and Direct together reach the real static create, not the shadow.
     */
    @ForType(ReviewManagerFactory.class)
    interface ReviewFactoryReflector {
        @Static
        @Direct
        ReviewManager create(Context context);
    }
}
