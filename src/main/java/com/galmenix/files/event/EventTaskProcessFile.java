package com.galmenix.files.event;

/**
 * A file task's progress and its result; path is "" when the task failed.
 */
public interface EventTaskProcessFile {
	public boolean onProcessing(int what, String path);
	public void onResult(int what, String path, String name, String target);
}
