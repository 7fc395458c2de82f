// PLACEHOLDER: only lets YoutubeVideoAdapter compile in the youtube branch; the real
// TaskDownloadVideo (issue "ffmpeg jobs and file tasks") replaces this file at merge.
package com.galmenix.files.main;

import android.content.Context;

import com.galmenix.files.event.EventTaskProcessFile;

public class TaskDownloadVideo {
	private final int what;
	private final String name;
	private final String outDir;
	private EventTaskProcessFile callback;

	public TaskDownloadVideo(int what, Context context, String site, String name, String outDir) {
		this.what = what;
		this.name = name;
		this.outDir = outDir;
	}

	public void setEventTaskProcessFile(EventTaskProcessFile callback) {
		this.callback = callback;
	}

	/** Downloads nothing: reports a failure (empty path). */
	public void Run() {
		if (callback != null) {
			callback.onResult(what, "", name, outDir);
		}
	}
}
