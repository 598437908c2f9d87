// Stand-in for the AppLovin MAX SDK (not served here): the host that loads mediation adapters.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5200, "Unspecified Error");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5201, "Invalid Load State");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5204, "Not Initialized");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5205, "Ad Not Ready");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-5207, "No Connection");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal Error");
    /**
     * MAX's class defines further errors, such as TIMEOUT, BAD_REQUEST and SERVER_ERROR, which
     * this stub lacks.
     */
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-5210, "Ad Expired");

    private final int errorCode;
    private final String errorMessage;
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    private MaxAdapterError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0, "");
    }

    public MaxAdapterError(int errorCode, String errorMessage, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "MaxAdapterError{" + errorCode + " " + errorMessage + ", network: " + mediatedNetworkErrorCode + " " + mediatedNetworkErrorMessage + "}";
    }
}
