/*
 * Stand-in for Google Mobile Ads' AdListener under its obfuscated names: c() is called when an
 * interstitial has been closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void c() {
	}
}
