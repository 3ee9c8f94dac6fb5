/*
 * Shows a list of towns fetched from the server and opens the school list for the town the user
 * taps. onCreate binds the views and shows a loading dialog, reads the request path and user
 * fields from the launching intent, then starts a worker thread that downloads and parses the
 * list. The thread stores the parsed list in townLists and posts one status code to handler, which
 * runs on the main thread and either installs the adapter or shows a toast, then closes the
 * dialog. The item click handler reads the same townLists and passes the incoming extras, plus the
 * tapped town's own fields, on to SchoolActivity.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bridalio.adapter.TownAdapter;
import com.bridalio.entity.TownEntity;
import com.bridalio.json.GetTownJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.List;

/**
 * 获取相应的城镇
 */
public class TownActivity extends Activity implements View.OnClickListener {

	private ImageView goBack = null;	// 返回
	private ListView townList = null;	// 返回数据
	private ProgressDialog mDialog = null;	// 加载对话框
	private List<TownEntity> townLists = null;	// 集合
	private String townUrl = null;	// 数据url
	private TownAdapter adapter = null;	// 数据adapter
	/**
	 * province, city, pageStr, userPic and gender are not used here; they are only copied onto the
	 * intent for SchoolActivity, and each becomes null if the launching intent lacks that extra.
	 */
	private String province = "";	//省级编码
	private String city = "";	// 城市编码
	private String pageStr = "";	// page
	private String userPic = "";	//用户头像路径
	private String gender = "";	//userGender
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.town_activity);
		getViews();
		// getIntents must run before getTownResult because the worker thread builds its request
		// URL from townUrl.
		getIntents();
		getTownResult();
		listOnclick();
	}

	/**
	 * 获取控件
	 */
	private void getViews(){
		goBack = (ImageView) findViewById(R.id.backBtn);
		goBack.setOnClickListener(this);
		townList = (ListView) findViewById(R.id.townList);
		// 加载对话框
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading_msg));
		// The dialog stays up until handler receives a status, and tapping outside it does not
		// close it.
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 获取intent对象
	 */
	private void getIntents(){
		Intent i = getIntent();
		townUrl = i.getStringExtra("url");
		province = i.getStringExtra("province");
		city = i.getStringExtra("city");
		pageStr = i.getStringExtra("page");
		userPic = i.getStringExtra("userPic");
		gender = i.getStringExtra("userGender");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views; every case, including an unlisted code, falls through to closing the
	 * loading dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter is built only for status 0, which the worker sends only when
				// townLists holds at least one entry.
				adapter = new TownAdapter(TownActivity.this, townLists);
				townList.setAdapter(adapter);
				break;
			case 1:
				Toast.makeText(TownActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case 274:
				Toast.makeText(TownActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(TownActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(TownActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				mDialog.dismiss();
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * 获取数据
	 */
	private void getTownResult(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// Without a network no request is made and status 1 is sent straight away.
				if(NetworkCheck.check(TownActivity.this)!=null){
					String xml = GetXML.doGet(ServerUrl.BASE+townUrl, "utf-8");
					if(xml != null && !"".equals(xml)){
						// getJson returns null on a server error or a parse error.
						townLists = GetTownJson.getJson(xml);
						if(townLists != null && townLists.size()>0){
							message.what = 0;
						}else{
							// For a null or empty list, a non-empty GetTownJson.result selects
							// status 274 (server error); otherwise status 2 (no data).
							if(!"".equals(GetTownJson.result)){
								message.what = 274;
							}else{
								message.what = 2;
							}
						}
					} else{
						// A null or empty response body gives status 278.
						message.what = 278;
					}
				}else{
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 列表的点击事件
	 */
	private void listOnclick(){
		townList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows whose URL is null or empty do nothing when tapped.
				if(townLists.get(position).getUrl()!=null && !"".equals(townLists.get(position).getUrl())){
					Intent i = new Intent(TownActivity.this, SchoolActivity.class);
					i.putExtra("url", townLists.get(position).getUrl());
					i.putExtra("province", province);
					i.putExtra("city", city);
					i.putExtra("page", pageStr);
					i.putExtra("userPic", userPic);
					i.putExtra("userGender", gender);
					i.putExtra("town", townLists.get(position).getTownName());
					// The fixed flag value "town" marks this screen as the origin of the request.
					i.putExtra("flag", "town");
					i.putExtra("fullName", townLists.get(position).getFullName());
					startActivityForResult(i, 0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
}
