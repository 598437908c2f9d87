// Stand-in for the Smaato SDK (not served here): a plain ad service, see com.smaato.sdk.core.AdStandIn.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

/** The stand-in logs and connects nothing, so it keeps none of these settings. */
public final class Config {
    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public static final class ConfigBuilder {
        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public ConfigBuilder enableLogging(boolean enableLogging) {
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
