/*
 * Fixed storage locations, computed once from Environment when the class loads. Most of them nest
 * under a VideoOnline/ folder inside the public DCIM directory. The temporary image folder sits
 * one level deeper, inside tempDir. localDir and exploreDir are the external storage root itself,
 * outside DCIM.
 */
package com.solsavia.apk.explorer.default_;

import android.os.Environment;

public class AppPaths {

	/**
	 * Every path ends with '/', so names append directly. They are fixed at class load, and
	 * nothing here creates the directories.
	 */
	public final static String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
	public final static String onlineDir = rootDir + "VideoOnline/";
	public final static String downloadDir = onlineDir+"MyDownload/";
	public final static String mvDir = onlineDir+"MyMV/";
	public final static String mixerDir = onlineDir+"MyMixer/";
	public final static String voiceDir = onlineDir+"MyVoice/";
	public final static String beatDir = onlineDir+"MyBeat/";
	public final static String videoBgDir = onlineDir+"MyVideoBG/";
	public final static String imageDir = onlineDir+"MyImage/";
	/**
	 * This is the storage root as an absolute path, unlike the DCIM-based paths above. exploreDir
	 * below points at the same place.
	 */
	public final static String localDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public final static String outputDir = onlineDir+"MyOutput/";
	public final static String tempDir = onlineDir+"MyTemp/";
	/**
	 * This folder is two levels below onlineDir, e.g. DCIM/VideoOnline/MyTemp/MyImageTemp/.
	 */
	public final static String imageTempDir = tempDir+"MyImageTemp/";
	public final static String exploreDir = localDir;
}
