/*
 * Shows the installed version name and, when the button is tapped, starts an update if the
 * server's version number is higher than the installed version code. onCreate starts a worker
 * thread that fetches the version info, fills versionEntity, version, code and codeName, and posts
 * a status to handler, which shows the name or an error toast. onClick reads those fields later,
 * so a tap before the fetch has finished finds version still 0 and does nothing.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.VersionEntity;
import com.bridalio.json.VersionJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.UpdateManager;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends Activity implements View.OnClickListener{
	private VersionEntity versionEntity = null;	// 当前线上的version信息
	private UpdateManager mUpdateManager = null;	// 更新功能
	private TextView codeText = null;	// 版本显示
	private Button updateBtn = null; // 点击提交
	private int code = 0; // 当前code
	/**
	 * Parsed from the entity's id and compared as a float with the integer versionCode; for
	 * example, an id of "5" gives 5.0, which is greater than a code of 4, so an update starts.
	 */
	private float version = 0;	// 线上的version
	private String codeName = ""; // 当前版本
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update_activity);
		getViews();
		getUpdateResult();
	}
	
	private void getViews(){
		codeText = (TextView) findViewById(R.id.about_code);
		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);
	}
	
	/**
	 * 设置页面显示
	 */
	private void setText(){
		// Appending "" turns a null codeName into the text "null" instead of passing null to
		// setText.
		codeText.setText(codeName+"");
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setText();
				break;
			case 1:
				Toast.makeText(VersionUpdateActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case 274:
				Toast.makeText(VersionUpdateActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * 获取最新版本
	 */
	private void getUpdateResult(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				if(NetworkCheck.check(VersionUpdateActivity.this)!=null){
					// A null or empty body is reported as a server error.
					String xml = GetXML.doGet(ServerUrl.BASE_INFO_SERVICE+"ServiceVersion", "utf-8");
					if(xml != null && !"".equals(xml)){
						versionEntity = VersionJson.getVersionJson(xml);
						if(versionEntity != null && !"".equals(versionEntity)){
							try {
								// If the package lookup throws, the exception is only logged and
								// status 0 is still sent, so code, version and codeName keep their
								// previous values.
								code = getPackageManager().getPackageInfo("com.bridalio.wkt", 0).versionCode;
								version = Float.parseFloat(versionEntity.getId());
								codeName = getPackageManager().getPackageInfo("com.bridalio.wkt", 0).versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							message.what = 0;
						}else{
							message.what = 274;
						}
					}else{
						message.what = 274;
					}
				}else{
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateBtn:
			if(NetworkCheck.check(this)!=null){
				// A version of 0 means no server data has been stored yet, and the tap is ignored
				// without any message.
				if(version != 0){
					if(version > code){
						// UpdateManager is given the download URL taken from the fetched entity.
						mUpdateManager = new UpdateManager(this, versionEntity.getVersionUrl());
						// 检测软件更新
						mUpdateManager.checkUpdateInfo();
					}else{
						Toast.makeText(VersionUpdateActivity.this, R.string.about_msg4, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
