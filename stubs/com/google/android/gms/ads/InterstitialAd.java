/*
 * Stand-in for Google Mobile Ads' InterstitialAd: loadAd loads on the next pass of the main
 * thread; show() shows it as a plain dialog saying "Ad", whose close is reported to
 * AdListener.onAdClosed().
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context;
	private AdListener listener = null;
	private boolean loaded = false;
	private boolean loading = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new AlertDialog.Builder(context)
				.setTitle("Ad")
				.setMessage("Ad")
				.setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) {
							listener.onAdClosed();
						}
					}
				})
				.show();
	}
}
