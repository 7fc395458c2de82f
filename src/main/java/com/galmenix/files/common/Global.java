package com.galmenix.files.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader: "file://" paths and http(s) URLs are decoded off the main thread and set on the
 * view, unless the view has been asked for another image meanwhile.
 */
public class Global {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private final Handler mainHandler;

	public Global(Context context) {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void displayImage(final String uri, final ImageView view) {
		view.setTag(uri);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && uri.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String uri) {
		try {
			if (uri.startsWith("file://")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				return BitmapFactory.decodeFile(uri.substring("file://".length()), options);
			}
			InputStream in = new URL(uri).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
