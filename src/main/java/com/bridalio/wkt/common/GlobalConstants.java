package com.bridalio.wkt.common;

import android.os.Environment;

public class GlobalConstants {
	// App folder on external storage; the update APK is saved here
	public static String FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WKT";
	// Downloaded course videos (every file in it is listed as a video), with trailing "/"
	public static String DOWNLOADPATH = FilePath + "/download/";
	// Broadcast when the course download queue is empty
	public static String DOWNLOAD_ACTION = "com.bridalio.wkt.DOWNLOAD_COMPLETE";
	// List-mode flags of WeikeListAdapter
	public static String WEIKE = "weike";
	public static String COLLECTION = "collection";
	// Suffixes of a submitted answer (placeholders, to be confirmed with the server)
	public static String CORRECT_END = "|1";
	public static String WRONG_END = "|0";
}
