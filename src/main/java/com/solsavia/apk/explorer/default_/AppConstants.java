package com.solsavia.apk.explorer.default_;

public class AppConstants {
	/** The root the effect pickers browse from. */
	public final static String SEARCH_ROOT = AppPaths.localDir;
	/** Guards the effect views' drawing state. */
	public final static Object LOCK = new Object();
}
