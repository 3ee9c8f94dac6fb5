package com.bridalio.wkt.common;

import android.content.Context;
import android.os.Environment;

import com.bridalio.wkt.R;

import net.tsz.afinal.FinalBitmap;

/**
 * SD-card test and factory of the image loader.
 */
public class FinalLoad {

	public FinalLoad() {
	}

	public boolean existSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/** Image loader with its disk cache in the app folder on external storage. */
	public FinalBitmap initFinalBitmap(Context context) {
		FinalBitmap fb = FinalBitmap.create(context);
		fb.configDiskCachePath(GlobalConstants.FilePath + "/imagecache");
		fb.configLoadingImage(R.drawable.weike_icon);
		fb.configLoadfailImage(R.drawable.weike_icon);
		return fb;
	}
}
