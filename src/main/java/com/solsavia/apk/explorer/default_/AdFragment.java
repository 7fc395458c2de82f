package com.solsavia.apk.explorer.default_;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.photo.slide.show.mask.R;

/**
 * Fragment showing one banner inside groupViewContainer of fragment_common.
 */
public class AdFragment extends Fragment {
	private AdView adView = null;
	private final int index;
	private final Context context;

	private RelativeLayout container;

	public AdFragment(int index, Context context) {
		this.index = index;
		this.context = context;
	}

	/**
	 * The framework's, on restore: the explore dialog holding this fragment then closes, and it
	 * goes with it before it has a view.
	 */
	public AdFragment() {
		this(-1, null);
	}

	public static AdFragment newInstance(int sectionNumber, Context context) {
		AdFragment fragment = new AdFragment(sectionNumber, context);
		return fragment;
	}

	/**
	 * Clearing the container first keeps only one banner in it, however often this runs.
	 */
	private void addAdView() {
		container.removeAllViews();
		container.addView(createAdView());
	}

	/**
	 * Each call destroys the previous AdView and builds a new one; the lifecycle calls below reach
	 * the newest.
	 */
	public View createAdView() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		return adView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.fragment_common, container,
				false);
		// This must be set before addAdView and onDestroyView, which both use it.
		this.container = (RelativeLayout) rootView
				.findViewById(R.id.groupViewContainer);
		addAdView();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * This detaches the banner from the layout, while adView itself is kept until onDestroy.
	 */
	@Override
	public void onDestroyView() {
		container.removeAllViews();
		super.onDestroyView();
	}

	/**
	 * adView is called before super here, the reverse of the order in onResume.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
