/*
 * Stand-in for Google Mobile Ads' AdSize: BANNER is the 320x50 banner, SMART_BANNER the screen's
 * width, 50 dp high.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	/** Width in dp, -1 for the parent's width; height in dp. */
	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
