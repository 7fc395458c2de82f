/*
 * Enables ads only if the network is available at construction and the caller's flag is set. Only
 * then does it initialize the ads SDK and start loading one interstitial. The interstitial's
 * listener requests a fresh ad each time one is closed, so showInterstitial usually finds one
 * ready. Banner views are built on demand, and bannerAd keeps only the newest.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.galmenix.files.common.Utils;

public class AdManager {
	private final Context context;
	private InterstitialAd interstitialAd;
	private AdView bannerAd = null;
	private boolean adsEnabled = false;

	public AdManager(Context context, boolean isAdVisible) {
		this.context = context;
		// Network state is read once here, and adsEnabled is not recomputed later even if
		// connectivity changes.
		adsEnabled = Utils.isNetworkAvailable(this.context) && isAdVisible;
		if (adsEnabled) {
			initAds(this.context);
		}
	}

	private void initAds(Context context) {
		MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
		loadInterstitial();
	}

	private void loadInterstitial() {
		if (interstitialAd != null) {
			interstitialAd = null;
		}
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
		// Closing a shown ad triggers the next load at once, so one ad is kept ready for the
		// following call to showInterstitial.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestInterstitial();
			}
		});
		requestInterstitial();
	}

	private void requestInterstitial() {
		// Returns early while a load is in flight or an ad is already waiting, so repeated calls
		// do not stack requests.
		if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
			return;
		}
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	public void showInterstitial() {
		// When ads are disabled, interstitialAd was never created, so returning here also keeps
		// requestInterstitial from reaching a null field.
		if (!adsEnabled)
			return;
		if (interstitialAd != null && interstitialAd.isLoaded())
			interstitialAd.show();
		else
			requestInterstitial();
	}

	public View createSmartBanner() {
		if (bannerAd != null) {
			bannerAd = null;
		}
		bannerAd = new AdView(context);
		bannerAd.setAdSize(AdSize.SMART_BANNER);
		bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		return bannerAd;
	}

	public View createBanner() {
		if (bannerAd != null) {
			bannerAd = null;
		}
		bannerAd = new AdView(context);
		bannerAd.setAdSize(AdSize.BANNER);
		bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		return bannerAd;
	}

}
