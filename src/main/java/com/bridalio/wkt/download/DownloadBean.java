package com.bridalio.wkt.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the course download queue, shared by the screens and the download thread.
 */
public class DownloadBean {
	private static DownloadBean instance;

	// queued downloads: url -> file name
	public static Map<String, String> downloadMaps = new ConcurrentHashMap<String, String>();

	public String url;
	public String name;
	// 0 downloading, 1 done, 2 waiting/stopped, 3 failed
	public volatile int state;
	public volatile long size;
	public volatile long loadedSize;
	public volatile boolean enable;
	// set when the user exits while downloading
	public volatile boolean isStopDownload;

	private DownloadBean() {
	}

	public static synchronized DownloadBean getInstance() {
		if (instance == null) {
			instance = new DownloadBean();
		}
		return instance;
	}
}
