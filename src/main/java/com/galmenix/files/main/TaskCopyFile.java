package com.galmenix.files.main;

import android.content.Context;

/**
 * Copies a file into a folder, keeping its name, on a worker thread.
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
				new ProcessManager(-1, context).copyFile(src, destDir);
			}
		}).start();
	}
}
