// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

import java.util.Map;

public interface MaxAdapterParameters {
    Bundle getServerParameters();

    Bundle getCustomParameters();

    Map<String, Object> getLocalExtraParameters();

    Boolean isAgeRestrictedUser();

    /**
     * MAX's interface has more getters, such as getAdUnitId and hasUserConsent.
     */
    boolean isTesting();
}
