package com.galmenix.files.main;

import android.content.Context;

import java.io.File;

/**
 * Copies a video into a folder, on a worker thread, as <name>.mp4 whatever the case of its
 * extension ("SONG.MP4" gives "SONG.mp4"), the name the karaoke MV looks for.
 */
public class TaskCopyFile {
	private final Context context;
	private final String src;
	private final String destDir;

	public TaskCopyFile(int what, Context context, String src, String destDir) {
		this.context = context;
		this.src = src;
		this.destDir = destDir;
	}

	public void Run() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProcessManager pm = new ProcessManager(-1, context);
				String name = new File(src).getName();
				if (pm.copyFile(src, destDir)) {
					pm.renNameFile(destDir + name, name.replaceAll("(?i)\\.mp4$", "") + ".mp4");
				}
			}
		}).start();
	}
}
