/*
 * Static helpers for screens: toasts, dialogs, window and rotation settings, and bitmap decoding
 * from four kinds of source. Formatting and toasts are handed on to RecorderUtils and the
 * extension check to Utils. The only shared state is the toast last shown through showToast, which
 * stopAll cancels.
 */
package com.solsavia.apk.explorer.default_;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.galmenix.files.common.Utils;

import java.io.InputStream;
import java.net.URL;

public class FileUtils {

	/**
	 * Only the toast from the latest showToast call is kept. Earlier toasts are overwritten here
	 * and can no longer be cancelled through stopAll.
	 */
	private static Toast lastToast;

	public static String getExtension(String path) {
		return Utils.checkExtendsFile(path);
	}

	public static String formatDuration(int durationMs) {
		return RecorderUtils.formatDuration(durationMs);
	}

	/**
	 * Calls the same RecorderUtils method as formatDuration, so both give identical text.
	 */
	public static String formatTime(int durationMs) {
		return RecorderUtils.formatDuration(durationMs);
	}

	public static void showToast(Context context, CharSequence text) {
		lastToast = RecorderUtils.showToast(context, text);
	}

	/** Cancels the toast on screen. */
	public static void stopAll() {
		if (lastToast != null) {
			lastToast.cancel();
			// Clearing the field makes a second stopAll call do nothing.
			lastToast = null;
		}
	}

	/** Asks the user to rate the app in the store. */
	public static void showRateDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle("Rate this app").setMessage(message)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The market: URI needs an installed app that handles it. When none
							// exists, ActivityNotFoundException is caught and a toast is shown
							// instead.
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							showToast(activity, "No store app found");
						}
					}
				}).setNegativeButton("Later", null).show();
	}

	/** Tells the user why the permission is needed, then asks for it with requestCode. */
	public static void requestPermission(final int requestCode, final Activity activity, String rationale, final String permission) {
		new AlertDialog.Builder(activity).setMessage(rationale)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The answer arrives in the activity's onRequestPermissionsResult with
						// this requestCode. Pressing Cancel dismisses the dialog without asking.
						activity.requestPermissions(new String[] { permission }, requestCode);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/** The screen stays on while the app shows. */
	public static void setupWindow(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** The display's rotation in degrees. */
	public static int getDisplayRotation(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Maps the Surface constant to degrees, e.g. ROTATION_270 gives 270. ROTATION_0 and any
		// other value give 0.
		switch (manager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Decodes an image: kind "f_file" from a file path, "f_asset" from an asset path, "f_url" from
	 * a URL, "f_res" from the resource resId. Null when it can't be read.
	 */
	public static Bitmap loadBitmap(Context context, String kind, String path, int resId) {
		try {
			// The kind is compared without case, so "F_FILE" also works. A null kind throws inside
			// the try, is caught, and returns null.
			if (kind.equalsIgnoreCase("f_file")) {
				return BitmapFactory.decodeFile(path);
			} else if (kind.equalsIgnoreCase("f_asset") || kind.equalsIgnoreCase("f_url")) {
				// One stream serves both kinds, and the finally block closes it even when decoding
				// throws.
				InputStream in = kind.equalsIgnoreCase("f_asset") ? context.getAssets().open(path) : new URL(path).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} else if (kind.equalsIgnoreCase("f_res")) {
				return BitmapFactory.decodeResource(context.getResources(), resId);
			}
		} catch (Exception e) {
			// A missing asset, a malformed URL or an I/O error all end up here as null.
			return null;
		}
		// A kind that matches none of the four names decodes nothing.
		return null;
	}

	public static Bitmap getResourceImage(Context context, String kind, String path, int resId) {
		return loadBitmap(context, kind, path, resId);
	}

	public static Bitmap loadResource(Context context, String kind, String path, int resId) {
		return loadBitmap(context, kind, path, resId);
	}
}
