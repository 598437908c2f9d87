package com.obvero;

/**
 * Implemented on the Unity side (an AndroidJavaProxy) and handed to
 * NativeInstallData.requestReferrerInstallData.
 */
public interface InstallReferrerCallback {
    /**
     * Receives the referrer JSON, or null when it could not be read.
     */
    void onCompleted(String installReferrerData);
}
