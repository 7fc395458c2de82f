package com.solsavia.apk.explorer.default_;

public class FileConstants {
	/** Where the media segment's picker opens. */
	public final static String SEARCH_ROOT = AppPaths.localDir;
}
