package com.solsavia.apk.explorer.default_;

/**
 * The studio's folders (each ends with '/') and the lock its frames are drawn under.
 */
public class AppConfig {
	public final static String rootPath = AppPaths.localDir;
	public final static String recordFolder = AppPaths.onlineDir + "MyRecord/";
	public final static String imageFolder = AppPaths.onlineDir + "MyCapture/";
	public final static String outputFolder = AppPaths.onlineDir + "MyKaraoke/";
	public final static String videoFolder = AppPaths.rootDir;
	public final static Object drawLock = new Object();
}
