package com.bridalio.wkt.download;

import android.content.Context;

import com.bridalio.wkt.common.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {

	/**
	 * Blocking download of bean.url into GlobalConstants.DOWNLOADPATH + bean.name. Sets
	 * bean.size and advances bean.loadedSize (the caller zeroes both); stops early when bean.enable is cleared or
	 * bean.isStopDownload is set (then enable becomes false). On error it just returns.
	 */
	public static void download2File(Context context, DownloadBean bean) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(GlobalConstants.DOWNLOADPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(bean.url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			bean.size = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(GlobalConstants.DOWNLOADPATH + bean.name);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (bean.isStopDownload) {
					bean.enable = false;
				}
				if (!bean.enable) {
					break;
				}
				out.write(buf, 0, n);
				bean.loadedSize += n;
			}
		} catch (Exception e) {
			LogOut.out(bean, "download failed: " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
