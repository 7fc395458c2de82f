/*
 * Stand-in for Google Mobile Ads' banner AdView: a plain view that says "Ad" once loadAd has run,
 * sized by its AdSize; destroy() clears it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	private AdSize adSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.width * density);
		setLayoutParams(new ViewGroup.LayoutParams(width, (int) (adSize.height * density)));
		setText("Ad");
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		setText("");
	}
}
