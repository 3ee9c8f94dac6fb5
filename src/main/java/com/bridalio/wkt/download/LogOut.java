package com.bridalio.wkt.download;

import android.util.Log;

public class LogOut {

	/** Logs msg under the caller's class name. */
	public static void out(Object caller, String msg) {
		Log.d(caller.getClass().getSimpleName(), msg);
	}
}
