/*
 * Stand-in for the Facebook Audience Network SDK's ad view com.facebook.ads.internal.view.a (its
 * obfuscated name), which ViewRegistry keeps by request id.
 */
package com.facebook.ads.internal.view;

public class a {
}
