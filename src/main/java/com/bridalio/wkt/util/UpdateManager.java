/*
 * Offers an app update, downloads the APK, checks it and opens the system installer.
 * checkUpdateInfo shows a yes/later dialog. Yes opens a non-cancelable progress dialog and starts
 * downApkRunnable, which streams the file into the app folder. The worker shares progress and
 * interceptFlag with the main thread and reports through mHandler: progress steps, completion,
 * failure, or a package that fails the signature check. Only a download that finishes uncancelled
 * and passes hasSameSignature is kept and given to installApk; each other outcome deletes the
 * file.
 */
package com.bridalio.wkt.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bridalio.wkt.R;
import com.bridalio.wkt.common.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * New-version dialog, APK download with a progress dialog, then the install screen.
 */
public class UpdateManager {
	/**
	 * Only mHandler reads these codes; they are posted by the download thread.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	private static final int WRONG_PACKAGE = 4;

	private Context mContext;
	private String apkUrl;
	private String saveFileName;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Last percentage sent, written by the worker and read by mHandler.
	 */
	private int progress;
	/**
	 * volatile so a Cancel tap on the main thread is seen by the worker's read loop.
	 */
	private volatile boolean interceptFlag = false;

	/**
	 * Bound to the main looper, so progress and dialog updates run on the UI thread whatever
	 * thread built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				dismissDialog();
				installApk();
				break;
			case DOWN_FAIL:
				dismissDialog();
				Toast.makeText(mContext, R.string.downLoad_fail, Toast.LENGTH_SHORT).show();
				break;
			case WRONG_PACKAGE:
				dismissDialog();
				Toast.makeText(mContext, R.string.wrong_package, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		// Named after the last URL segment: an apkUrl ending in "/wkt.apk" saves to FilePath +
		// "/wkt.apk"; with no '/', the whole URL becomes the name.
		this.saveFileName = GlobalConstants.FilePath + "/" + apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
	}

	/** Asks whether to update now. */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.version_check);
		builder.setMessage(R.string.new_version);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.down_msg);
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		// The max of 100 matches the percentage the worker computes.
		mProgress.setMax(100);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only sets the flag. The worker stops at its next loop check and deletes the
				// file, and no message is sent for a cancel.
				interceptFlag = true;
			}
		});
		// The back key cannot close the dialog, so Cancel is the only way to stop the download.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		// Reset before the thread starts, so an earlier cancel does not stop this download.
		interceptFlag = false;
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			File apkFile = new File(saveFileName);
			HttpURLConnection conn = null;
			try {
				new File(GlobalConstants.FilePath).mkdirs();
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				// -1 when the server gives no length; progress then stays unchanged until the end.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[8192];
				int n;
				try {
					// The flag is tested before each read, so a cancel stops the loop within one 8
					// KB buffer.
					while (!interceptFlag && (n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Long arithmetic avoids overflow: at count 25,000,000 of 50,000,000,
							// count * 100 exceeds the int range, but in long it yields 50.
							int p = (int) (count * 100L / length);
							// A message goes out only when the percentage changes, so there are at
							// most about 101 updates.
							if (p != progress) {
								progress = p;
								mHandler.sendEmptyMessage(DOWN_UPDATE);
							}
						}
					}
				} finally {
					fos.close();
					is.close();
				}
				if (interceptFlag) {
					// cancelled by the user
					apkFile.delete();
				} else if (hasSameSignature(apkFile)) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				} else {
					apkFile.delete();
					mHandler.sendEmptyMessage(WRONG_PACKAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				apkFile.delete();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private void dismissDialog() {
		// downloadDialog is set in showDownloadDialog before the worker starts, so it exists when
		// any message arrives.
		downloadDialog.dismiss();
	}

	// The APK must carry this app's package name and signing certificates
	private boolean hasSameSignature(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Archive info is null when the file cannot be parsed as an APK; a different package name
		// also fails.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares Signature objects element by element, so the same
			// certificates must appear in the same order.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// This app's own package not being found is treated as a mismatch.
			return false;
		}
	}

	private void installApk() {
		File apkFile = new File(saveFileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
