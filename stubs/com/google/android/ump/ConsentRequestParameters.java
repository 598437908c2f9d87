// Stand-in for the User Messaging Platform (not served here): a plain consent service, see ConsentInformation.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * The flag is dropped here, unlike the User Messaging Platform, which keeps it for the
         * request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
