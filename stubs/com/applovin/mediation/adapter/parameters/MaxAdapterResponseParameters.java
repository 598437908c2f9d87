// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();
}
