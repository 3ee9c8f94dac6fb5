package com.bridalio.wkt.testhtml;

import android.os.Handler;
import android.os.Looper;

import com.bridalio.wkt.util.DownLoad;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads question images in the background; listener callbacks run on the main thread.
 */
public class DownLoadUtils {

	public interface OnDownloadListener {
		void onDownloadUpdate(DownLoadUtils manager, int progress);

		void onDownloadError(DownLoadUtils manager, Exception e);

		void onDownloadConnect(DownLoadUtils manager);

		void onDownloadComplete(DownLoadUtils manager, Object returnValue);
	}

	private OnDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// target paths being downloaded; a second request for one of them is ignored
	private final Set<String> running = new HashSet<String>();

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	/** Starts downloading url into savePath unless that target is already in progress. */
	public void download(final String url, final String savePath) {
		synchronized (running) {
			if (!running.add(savePath)) {
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Written to a temp file and renamed, so the target never exists half-written
				File temp = DownLoad.download(url, savePath + ".tmp");
				if (temp != null && temp.renameTo(new File(savePath))) {
					post(savePath);
				} else {
					post(new IOException("cannot download " + url));
				}
				synchronized (running) {
					running.remove(savePath);
				}
			}
		}).start();
	}

	private void post(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (result instanceof Exception) {
					listener.onDownloadError(DownLoadUtils.this, (Exception) result);
				} else {
					listener.onDownloadComplete(DownLoadUtils.this, result);
				}
			}
		});
	}
}
