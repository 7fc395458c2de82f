/*
 * A callback pair that reports media playback starting, with its FileHolder, and stopping, both
 * tagged by source id.
 */
package com.galmenix.files.event;

import com.galmenix.files.common.FileHolder;

public interface EventVideoState {
	public void onMediaStartPlaying(int sourceid, FileHolder video);
	public void onMediaStopPlaying(int sourceid, boolean error);
}
