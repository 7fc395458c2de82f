/*
 * Shared constants: storage root paths ending in "/", the selection mode strings, and several
 * groups of int codes for file visibility, process state, permission requests, dialog style and
 * image reading.
 */
package com.galmenix.files.common;

import android.os.Environment;

public class Const {
	/**
	 * Resolved once when the class loads. The trailing "/" lets callers append a file name
	 * directly. YoutubeVideoAdapter uses it as its fallback download folder.
	 */
	public static final String	SDCARD_DIR	= Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String	DCIM_DIR	= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
	/**
	 * The adapters compare these with equalsIgnoreCase. Any value other than MULTI_SELECT behaves
	 * as single-select.
	 */
	public static final String	SINGLE_SELECT									= "single_select";
	public static final String	MULTI_SELECT									= "multi_select";

	//FILE MODE
	public static final int FILE_VISIBLE_ALL = 0 ;
	public static final int FILE_VISIBLE_MP4 = 1 ;
	public static final int FILE_VISIBLE_MP3 = 2 ;
	public static final int FILE_VISIBLE_TXT = 3 ;
	public static final int FILE_VISIBLE_IMAGE = 4 ;
	
	//PROCESS STATE
	public static final int FILE_STATE_CREATE_FOLDER = 1000 ;
	/**
	 * Process state codes run from 1000 to 1004, so they never overlap the smaller visibility and
	 * permission codes.
	 */
	public static final int FILE_STATE_COPY = 1001 ;
	public static final int FILE_STATE_DEL = 1002 ;
	public static final int FILE_STATE_DOWNLOAD = 1003 ;
	public static final int FILE_STATE_RENNAME = 1004 ;
	
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1 ;
	public static final int PERMISSION_RECORD_AUDIO = 2 ;
	public static final int PERMISSION_CAMERA = 3 ;
	
	//TEST
	public static final String IP_TEST = "192.168.1.9";
	
	public static final int STYLE_OPEN = 0 ;
	public static final int STYLE_SAVE = 1 ;
	public static final int STYLE_DOWNLOAD = 2 ;
	
	public static final int READ_IMG_NOMAR = 0;
	public static final int READ_IMG_ASSET = 1;
	public static final int READ_IMG_RES = 2;
	
}
