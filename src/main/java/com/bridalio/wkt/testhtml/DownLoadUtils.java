package com.bridalio.wkt.testhtml;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
				try {
					fetch(url, savePath);
					postComplete(savePath);
				} catch (Exception e) {
					e.printStackTrace();
					postError(e);
				} finally {
					synchronized (running) {
						running.remove(savePath);
					}
				}
			}
		}).start();
	}

	// Writes to a temp file and renames it, so the target never exists half-written
	private void fetch(String url, String savePath) throws Exception {
		File target = new File(savePath);
		File temp = new File(savePath + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			postConnect();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[4096];
				int n;
				long loaded = 0;
				int last = -1;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					loaded += n;
					if (length > 0) {
						int p = (int) (loaded * 100 / length);
						if (p != last) {
							last = p;
							postUpdate(p);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!temp.renameTo(target)) {
				throw new IOException("cannot rename " + temp + " to " + target);
			}
		} finally {
			temp.delete();
			conn.disconnect();
		}
	}

	private void postConnect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownloadConnect(DownLoadUtils.this);
				}
			}
		});
	}

	private void postUpdate(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownloadUpdate(DownLoadUtils.this, progress);
				}
			}
		});
	}

	private void postComplete(final String savePath) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownloadComplete(DownLoadUtils.this, savePath);
				}
			}
		});
	}

	private void postError(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownloadError(DownLoadUtils.this, e);
				}
			}
		});
	}
}
