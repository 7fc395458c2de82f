/*
 * Stand-in for the Facebook Audience Network SDK's error class com.facebook.ads.a (its obfuscated
 * name): a(int) gives the error for an error code.
 */
package com.facebook.ads;

public class a {
    private final int code;

    private a(int code) {
        this.code = code;
    }

    public static a a(int code) {
        return new a(code);
    }
}
