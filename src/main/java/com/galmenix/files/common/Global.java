package com.galmenix.files.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solsavia.apk.explorer.default_.FileUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader: "file://" paths and http(s) URLs are decoded off the main thread and set on the
 * view, unless the view has been asked for another image meanwhile.
 */
public class Global {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private final Context context;
	private final Handler mainHandler;

	public Global(Context context) {
		this.context = context;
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

	private Bitmap decode(String uri) {
		if (uri.startsWith("file://")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			return BitmapFactory.decodeFile(uri.substring("file://".length()), options);
		}
		return FileUtils.loadBitmap(context, "f_url", uri, 0);
	}
}
