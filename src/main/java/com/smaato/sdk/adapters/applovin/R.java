package com.smaato.sdk.adapters.applovin;

public final class R {

    private R() {
    }


}
