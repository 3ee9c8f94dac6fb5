/*
 * Stand-in for the afinal library's FinalBitmap (net.tsz.afinal), written for this project because no
 * registry serves afinal. Only the members the app calls: create, the three config calls, display and
 * clearCache. Images are loaded off the main thread and cached on disk under a hash of their URL.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// Shared by all instances; daemon threads so they never keep the process alive.
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	// Last URL asked for per view, so a late result does not overwrite a recycled list row.
	private final Map<ImageView, String> current = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private String diskCachePath;
	private int loadingImage;
	private int loadfailImage;

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap();
	}

	public FinalBitmap configDiskCachePath(String path) {
		this.diskCachePath = path;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		this.loadfailImage = resId;
		return this;
	}

	/**
	 * Shows the loading image, then the picture at uri (an http URL or a local file path); the fail
	 * image on error.
	 */
	public void display(final ImageView view, final String uri) {
		current.put(view, uri);
		view.setImageResource(loadingImage);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				mainHandler.post(new Runnable() {
					public void run() {
						if (!String.valueOf(uri).equals(String.valueOf(current.get(view)))) {
							return;
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else {
							view.setImageResource(loadfailImage);
						}
					}
				});
			}
		});
	}

	/** Deletes the files of the disk cache. */
	public void clearCache() {
		File[] files = new File(diskCachePath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	private Bitmap load(String uri) {
		try {
			if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
				return BitmapFactory.decodeFile(uri);
			}
			File dir = new File(diskCachePath);
			dir.mkdirs();
			File file = new File(dir, String.valueOf(uri.hashCode()));
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
