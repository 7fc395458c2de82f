package com.galmenix.files.event;

import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fills the areas of the explore dialog. The top and ads areas may add fragments through the
 * transaction into the container id.
 */
public interface EventGetView {
	public View onGetAdsView(int requestCode, Context context, ViewGroup parent, FragmentTransaction transaction, int containerId);
	public View onGetBottomView(int requestCode, Context context, ViewGroup parent);
	public View onGetMidView(int requestCode, Context context, ViewGroup parent);
	public View onGetTopView(int requestCode, Context context, ViewGroup parent, FragmentTransaction transaction, int containerId);
	public void onViewCreatedFinish(int requestCode, View view);
}
