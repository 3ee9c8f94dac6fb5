/*
 * Lists the files in the download folder on external storage, opens a tapped file in a video
 * viewer, and lets the user select files and delete them. Scanning and deleting run on worker
 * threads that write the shared pathEntityList field and then post message codes to handler, which
 * updates the views on the main thread. Code 0x112 builds pathAdapter on the first load, so the
 * later refresh code 0x114 and the edit buttons depend on that load having found files. The
 * receiver registered in onCreate reloads the list when a download-complete broadcast arrives, and
 * onDestroy unregisters it.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.DownLoadPathAdapter;
import com.bridalio.entity.DownLoadPathEntity;
import com.bridalio.wkt.common.GlobalConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 下载记录列表 */
public class DownLoadPathActivity extends Activity implements
		View.OnClickListener {
	private ImageButton editorBtn = null;
	private RelativeLayout chooseLayout = null;
	private TextView deleteBtn = null, selectallBtn = null;
	private ListView downloadListView = null;
	private List<DownLoadPathEntity> pathEntityList = new ArrayList<DownLoadPathEntity>();
	private DownLoadPathAdapter pathAdapter = null;
	/**
	 * True while edit mode is on; it is passed to the adapter as the flag that switches on
	 * selection.
	 */
	private boolean isEditor = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Set while checking whether any entry is marked for deletion, and cleared before the dialog
	 * is shown so the next check starts from false.
	 */
	private boolean isSelect = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The scan found no folder or an empty one, so editing is switched off and the user is
			// told there are no files.
			case 0x111:
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				editorBtn.setEnabled(false);
				Toast.makeText(DownLoadPathActivity.this, R.string.no_file,
						Toast.LENGTH_SHORT).show();
				break;

			// First successful load: a new adapter is built over the scanned list and attached to
			// the ListView.
			case 0x112:
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				editorBtn.setEnabled(true);
				pathAdapter = new DownLoadPathAdapter(
						DownLoadPathActivity.this, pathEntityList);
				downloadListView.setAdapter(pathAdapter);
				pathAdapter.notifyDataSetChanged();
				break;

			// Sent after a deletion; the folder is scanned again off the main thread, and a
			// refresh follows only if the folder still exists.
			case 0x113:
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (existSDCard()) {
							pathEntityList = findFile();
							if (pathEntityList != null) {
								handler.sendEmptyMessage(0x114);
							}
						}
					}
				}).start();
				break;

			// Refreshes the existing adapter; when files remain, the selection bar stays visible
			// and the adapter stays in selection mode, and an empty folder turns both off.
			case 0x114:
				if (pathEntityList.size() > 0) {
					editorBtn.setEnabled(true);
					pathAdapter.flushData(pathEntityList, true);
					chooseLayout.setVisibility(View.VISIBLE);
				} else {
					editorBtn.setEnabled(false);
					chooseLayout.setVisibility(View.GONE);
					pathAdapter.flushData(pathEntityList, false);
				}

				pathAdapter.notifyDataSetChanged();
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	private BroadcastReceiver updateDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on the main thread's receiver call, but the scan itself runs on the worker
			// started by getData.
			if (intent.getAction().equals(GlobalConstants.DOWNLOAD_ACTION)) { // 下载完成发送的广播
				if (existSDCard()) {
					getData();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadpath_activity);

		// 动态注册一个广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(GlobalConstants.DOWNLOAD_ACTION);
		// Registered before the first load so a download that finishes while the scan runs still
		// triggers a reload.
		registerReceiver(updateDataReceiver, myIntentFilter);

		initView();

		// 查找sdcard下面的文件
		if (existSDCard()) {
			// The dialog is created once and reused by the delete flow, which shows it with a
			// different message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			try {
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			getData();
		}
	}

	/** 获取本地文件的数据 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				pathEntityList = findFile();

				// A null result (folder missing) and an empty folder both lead to the 0x111 "no
				// file" path.
				if (pathEntityList != null && pathEntityList.size() > 0) {
					handler.sendEmptyMessage(0x112);
				} else {
					handler.sendEmptyMessage(0x111);
				}
			}
		}).start();
	}

	private void initView() {
		editorBtn = (ImageButton) findViewById(R.id.editor_button);
		chooseLayout = (RelativeLayout) findViewById(R.id.choose_Layout);
		deleteBtn = (TextView) findViewById(R.id.delete_button);
		selectallBtn = (TextView) findViewById(R.id.selectall_button);
		downloadListView = (ListView) findViewById(R.id.download_listView);
		// Enabled only once a load has listed files and built pathAdapter (0x112, 0x114).
		editorBtn.setEnabled(false);

		setListViewClick();
		editorBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		selectallBtn.setOnClickListener(this);
	}

	/** 查找文件方法 */
	private List<DownLoadPathEntity> findFile() {
		List<DownLoadPathEntity> pathList = new ArrayList<DownLoadPathEntity>();
		File filePath = new File(GlobalConstants.DOWNLOADPATH);
		// Returns null when the folder does not exist, which callers treat differently from an
		// empty list.
		if (filePath.exists()) {
			File[] files = filePath.listFiles();
			for (int i = 0; i < files.length; i++) {
				DownLoadPathEntity pathEntity = new DownLoadPathEntity();
				int position = files[i].getName().lastIndexOf("_");
				int pointPosition = files[i].getName().lastIndexOf(".");
				// Names are split as title_release.ext, so "lesson_v2.mp4" gives title "lesson"
				// and release "v2". A name with no "_" before its last "." is still added with its
				// name and path, but without a title or release. A leading "_" (position 0) does
				// not count as a split point.
				pathEntity.setFileName(files[i].getName());
				pathEntity.setFilePath(files[i].getAbsolutePath());
				// For "lesson_v2.mp4", position is 6 and pointPosition is 9, so the release is the
				// text from index 7 to 9.
				if (position > 0 && position < pointPosition) {
					String releaseName = files[i].getName().substring(
							position + 1, pointPosition);
					String fileTitle = files[i].getName()
							.substring(0, position);
					pathEntity.setFileTitle(fileTitle);
					pathEntity.setReleaseName(releaseName);
				}
				// Every entry starts unmarked, so a rescan clears any earlier selection.
				pathEntity.setDelete(false);
				pathList.add(pathEntity);
			}
			return pathList;
		}
		return null;
	}

	/**
	 * 是否有SD卡
	 */
	private boolean existSDCard() {
		boolean existsdcard = false;
		// Shows a toast and returns false whenever the storage state is anything other than
		// mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			existsdcard = true;
		} else {
			existsdcard = false;
			Toast.makeText(DownLoadPathActivity.this, R.string.sd_exist,
					Toast.LENGTH_SHORT).show();
		}
		return existsdcard;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editor_button: // 编辑
			// Disabling the ListView in edit mode stops item taps from opening files while the
			// user is selecting.
			if (!isEditor) {
				isEditor = true;
				downloadListView.setFocusable(false);
				downloadListView.setEnabled(false);
				chooseLayout.setVisibility(View.VISIBLE);
			} else {
				isEditor = false;
				downloadListView.setFocusable(true);
				downloadListView.setEnabled(true);
				chooseLayout.setVisibility(View.GONE);
			}
			// Each toggle, in either direction, clears all marks so edit mode always starts with
			// nothing selected.
			for (int i = 0; i < pathEntityList.size(); i++) {
				pathEntityList.get(i).setDelete(false);
			}
			pathAdapter.flushData(pathEntityList, isEditor);
			pathAdapter.notifyDataSetChanged();
			break;

		case R.id.delete_button: // 删除
			// Any single marked entry is enough to allow deletion.
			for (int i = 0; i < pathEntityList.size(); i++) {
				if (pathEntityList.get(i).isDelete()) {
					isSelect = true;
				}
			}
			if (isSelect) {
				isSelect = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.delete_path);
				builder.setPositiveButton(R.string.find_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									DownLoadPathActivity.this);
							progressDialog.setCanceledOnTouchOutside(false);
						}
						try {
							progressDialog.setMessage(getString(R.string.removing));
							progressDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

						new Thread(new Runnable() {
							@Override
							public void run() {
								// Each file path is rebuilt from the folder constant plus the
								// stored file name, not from the stored absolute path.
								for (int i = 0; i < pathEntityList.size(); i++) {
									if (pathEntityList.get(i).isDelete()) {
										File file = new File(
												GlobalConstants.DOWNLOADPATH
														+ pathEntityList.get(i)
																.getFileName());
										file.delete();
									}
								}
								// The rescan is started via the handler whether or not each delete
								// succeeded, so the list shows what is really left on disk.
								handler.sendEmptyMessage(0x113);
							}
						}).start();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			} else {
				Toast.makeText(DownLoadPathActivity.this, R.string.select_file,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.selectall_button: // 全选
			// Marks every entry, then redraws the list so each row shows as selected.
			for (int i = 0; i < pathEntityList.size(); i++) {
				pathEntityList.get(i).setDelete(true);
			}
			pathAdapter.notifyDataSetChanged();
			break;
		}
	}

	/** 下载列表Item点击事件 */
	private void setListViewClick() {
		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The extension is the text after the last "." of the path, so "/x/lesson_v2.mp4"
				// gives "mp4".
				int position = pathEntityList.get(arg2).getFilePath()
						.lastIndexOf(".");
				String type = pathEntityList
						.get(arg2)
						.getFilePath()
						.substring(
								position + 1,
								pathEntityList.get(arg2).getFilePath().length());

				playAudio(pathEntityList.get(arg2).getFilePath(), type);
			}
		});
	}

	/**
	 * 开启播放器
	 * 
	 * @param audioPath
	 *            文件的路径
	 * @param type
	 *            打开文件的类型
	 */
	private void playAudio(String audioPath, String type) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		File file = new File(audioPath);
		it.setDataAndType(Uri.fromFile(file), "video/*");
		startActivity(it);
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreate; the receiver field is set at construction
		// and is never cleared.
		if (updateDataReceiver != null) {
			unregisterReceiver(updateDataReceiver);
		}
		super.onDestroy();
	}
}
