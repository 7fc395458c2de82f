package com.galmenix.files.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmenix.files.common.Utils;
import com.galmenix.files.event.EventTaskProcessFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the video videoId on a worker thread into outDir + name + ".mp4"; the
 * request goes to the video site set in the app (Utils.getVideoSite, e.g. "http://127.0.0.1:8080")
 * at the path "/video/<id>", which answers with the video's bytes. The listener then gets, on the
 * main thread, onResult(what, file path, name, outDir), with "" as the path when it failed.
 */
public class TaskDownloadVideo {
	private final int what;
	private final Context context;
	private final String videoId;
	private final String name;
	private final String outDir;
	private EventTaskProcessFile listener = null;

	public TaskDownloadVideo(int what, Context context, String videoId, String name, String outDir) {
		this.what = what;
		this.context = context;
		this.videoId = videoId;
		this.name = name;
		this.outDir = outDir;
	}

	public void setEventTaskProcessFile(EventTaskProcessFile listener) {
		this.listener = listener;
	}

	public void Run() {
		final EventTaskProcessFile target = listener;
		final String address = Utils.getVideoSite(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String path = download(address);
				if (target != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							target.onResult(what, path, name, outDir);
						}
					});
				}
			}
		}).start();
	}

	/** Returns the written file's path, or "" (and no file) when the download failed. */
	private String download(String address) {
		File file = new File(outDir + name + ".mp4");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address + "/video/" + URLEncoder.encode(videoId, "UTF-8")).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[65536];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getPath();
		} catch (Exception e) {
			file.delete();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
