package com.galmenix.files.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.solsavia.apk.explorer.default_.FileUtils;

public class Utils {

	/** The YouTube player key. The player of this build (a stand-in) takes any key. */
	private static final String DEV_KEY = "";

	public static void ShowToast(Context context, String text) {
		FileUtils.showToast(context, text);
	}

	/** The extension without the dot, "" when the name has none. */
	public static String checkExtendsFile(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** True when granted; otherwise an Activity asks for it with requestCode and false comes back. */
	public static boolean checkPermission(Context context, String permission, int requestCode) {
		if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (context instanceof Activity) {
			((Activity) context).requestPermissions(new String[] { permission }, requestCode);
		}
		return false;
	}

	public static float convertPixelsToDp(int px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/** The pixel size of a width:height frame as wide as the screen. */
	public static Size getAspectRatio(int width, int height) {
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		return new Size(screenWidth, screenWidth * height / width);
	}

	public static long convertDayToMilisecond(int days) {
		return days * 24L * 60 * 60 * 1000;
	}

	/**
	 * A key read before it was ever written is stamped with the time of that first read, so
	 * "timeSetup" holds the time of the app's first start.
	 */
	public static long getLongPreferences(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (!prefs.contains(key)) {
			prefs.edit().putLong(key, System.currentTimeMillis()).commit();
		}
		return prefs.getLong(key, 0);
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The address of the video site ("http://host:port"), a setting of the app under
	 * "videoSite"; "" when none is set.
	 */
	public static String getVideoSite(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("videoSite", "");
	}

	public static String getDevKey() {
		return DEV_KEY;
	}
}
