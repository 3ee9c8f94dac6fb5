package com.bridalio.wkt.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity test; only asks ConnectivityManager, so it is cheap on the UI thread.
 */
public class NetworkCheck {

	/** Returns the type of the connected network as text, or null when offline (or ctx is null). */
	public static String check(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info != null && info.isConnected()) {
			return String.valueOf(info.getType());
		}
		return null;
	}

	/** True when the active connected network is Wi-Fi. */
	public static boolean judgeIsWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
