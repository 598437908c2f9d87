/*
 * Plays the MAX side for the adapter under test. One object serves as both initialisation and
 * response parameters, and tests fill its bundles and fields before each adapter call. listener()
 * builds dynamic proxies that append each callback's name to told and its argument array to
 * arguments at the same time, so entry i of one list belongs with entry i of the other. Every
 * proxied method returns null, and isTesting always answers true.
 */
package com.smaato.sdk.adapters.applovin;

import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AppLovin MAX SDK's part, which is not served: the parameters it hands the adapter, and
 * listeners that record (and log under "MAX") each call the adapter makes back to MAX.
 */
public class MaxHost implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
    final Bundle serverParameters = new Bundle();
    final Bundle customParameters = new Bundle();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    /**
     * Boxed so that isAgeRestrictedUser returns null until a test sets it.
     */
    Boolean ageRestrictedUser;
    String placementId;
    /** The name of each call the adapter made to a listener, and its arguments. */
    final List<String> told = new ArrayList<>();
    /**
     * Kept in step with told, with one entry per call. The entry is null for a callback that takes
     * no arguments, so read it only where the callback has parameters.
     */
    final List<Object[]> arguments = new ArrayList<>();

    @SuppressWarnings("unchecked")
    <T> T listener(Class<T> type) {
        // Each call makes a new proxy, but every proxy writes into the same two lists. Calls
        // through different listeners therefore interleave in the order they happened.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            told.add(method.getName());
            arguments.add(args);
            Log.i("MAX", method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    @Override
    public Bundle getServerParameters() {
        return serverParameters;
    }

    @Override
    public Bundle getCustomParameters() {
        return customParameters;
    }

    @Override
    public Map<String, Object> getLocalExtraParameters() {
        return localExtraParameters;
    }

    @Override
    public Boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    @Override
    public boolean isTesting() {
        return true;
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        return placementId;
    }
}
