/*
 * Reads the screen size in pixels from the display metrics and treats large screens as tablets.
 */
package com.bridalio.wkt.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class UIHelper {

	/** Screen width in px. */
	public static int getScreenWidth(Context context) {
		// The metrics follow the current configuration, so width and height swap on rotation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** Screen height in px. */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** True on large and xlarge screens. */
	public static boolean isPad(Context context) {
		// The mask keeps only the size bits. LARGE and XLARGE are the two highest size values, so
		// >= LARGE accepts both, while small, normal and undefined give false.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
