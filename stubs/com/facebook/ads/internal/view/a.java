/*
 * Stand-in for the Facebook Audience Network SDK's ad view interface com.facebook.ads.internal.view.a
 * (the SDK's own obfuscated name), which ViewRegistry keeps by request id.
 */
package com.facebook.ads.internal.view;

public interface a {
}
