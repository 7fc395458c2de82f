/*
 * Stand-in for the Facebook Audience Network SDK's error class com.facebook.ads.AdError:
 * internalError(int) gives the error for an error code.
 */
package com.facebook.ads;

public class AdError {
    private final int code;

    private AdError(int code) {
        this.code = code;
    }

    public static AdError internalError(int code) {
        return new AdError(code);
    }
}
