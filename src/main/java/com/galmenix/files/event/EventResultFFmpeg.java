package com.galmenix.files.event;

/**
 * An ffmpeg run: its start, each step's progress, and its end ("All finish" on success, else the
 * error text).
 */
public interface EventResultFFmpeg {
	public void onStart();
	public void onFinish(String result, String message);
	public void onProgress(String message);
}
