/*
 * Stand-in for the Audience Network SDK's error kinds.
 */
package com.facebook.ads.internal.protocol;

public enum AdErrorType {
    NETWORK_ERROR(1000),
    CLEAR_TEXT_SUPPORT_NOT_ALLOWED(1001);

    private final int errorCode;

    AdErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
