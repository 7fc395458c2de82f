/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder, as AdManager and AdFragment build
 * it: new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
