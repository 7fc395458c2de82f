/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): initialize(Context, appId)
 * as AdManager calls it. There is no ad service here, so it keeps nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationCode) {
	}
}
