package com.galmenix.files.common;

import java.util.ArrayList;
import java.util.List;

/**
 * What the MV maker hands on: the music video, the voice, their offsets (ms) and volumes, the
 * backgrounds (one video or images) and the voice's length in ms.
 */
public class CreateMVHolder {
	public String pathMusic = "";
	public String pathVoice = "";
	public int valueSeekVoice;
	public int valueSeekMusic;
	public float valueVoice = 1.0f;
	public float valueMusic = 1.0f;
	public List<FileHolder> fileHolders = new ArrayList<FileHolder>();
	public int durationVoice;
}
