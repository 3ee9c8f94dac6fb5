/*
 * Shows the provinces returned by the server and forwards the chosen one to CityActivity. onCreate
 * shows a progress dialog and reads the carried-over extras. It then starts a worker thread that
 * downloads and parses the list into provinceLists and posts one result code to handler. handler
 * runs on the main thread, binds the adapter or shows a toast, and then closes the dialog. A row
 * tap hands the province's url and name, plus the page, picture and gender extras, to the next
 * screen.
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

import com.bridalio.adapter.ProvinceAdapter;
import com.bridalio.entity.ProvinceEntity;
import com.bridalio.json.GetProvinceJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.List;

public class ProvinceActivity extends Activity implements View.OnClickListener {
	private ImageView goBack = null;
	private ListView provinceList = null;
	private ProgressDialog mDialog = null;
	/** 省 */
	private List<ProvinceEntity> provinceLists = null;
	private ProvinceAdapter adapter;
	private String pageStr = "";
	private String userPic = "";
	private String gender = "";
	/**
	 * Receives the single code posted by getProvinceResult. The list is bound only on code 0; each
	 * other listed code shows a toast instead.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter = new ProvinceAdapter(ProvinceActivity.this,
						provinceLists);
				provinceList.setAdapter(adapter);
				break;
			case 1:
				Toast.makeText(ProvinceActivity.this, R.string.noNetwork,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ProvinceActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 274:
				Toast.makeText(ProvinceActivity.this, R.string.serverError,
						Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(ProvinceActivity.this, R.string.loadingNo,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after any code, even one not listed, so the dialog opened in getViews is closed
			// once the load ends. A failure while closing is only printed.
			try {
				mDialog.dismiss();
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_activity);
		// getViews must come first: it shows the dialog that the handler later dismisses and
		// assigns provinceList, which listOnclick uses.
		getViews();
		getIntents();
		getProvinceResult();
		listOnclick();
	}

	private void getIntents() {
		Intent intent = getIntent();
		pageStr = intent.getStringExtra("page");
		userPic = intent.getStringExtra("userPic");
		gender = intent.getStringExtra("userGender");
	}

	private void getViews() {
		goBack = (ImageView) findViewById(R.id.backBtn);
		provinceList = (ListView) findViewById(R.id.provinceList);
		goBack.setOnClickListener(this);

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading_msg));
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}

	/**
	 * Picks the code on a worker thread: 1 when NetworkCheck.check returns null, 278 for a null or
	 * empty body, 0 for a non-empty parsed list, otherwise 2 or 274.
	 */
	private void getProvinceResult() {
		new Thread(new Runnable() {
			Message message = new Message();

			public void run() {
				if (NetworkCheck.check(ProvinceActivity.this) != null) {
					String res = GetXML.doGet(ServerUrl.BASE_INFO_SERVICE
							+ "GetArea?code=",
							"utf-8");
					if (null == res || "".equals(res)) {
						message.what = 278;
					} else {
						provinceLists = GetProvinceJson.getJson(res);
						if (null == provinceLists
								|| provinceLists.isEmpty()) {
							// An empty or null list is told apart by GetProvinceJson.result: an
							// empty string gives 2, and any other value, null included, gives 274.
							if ("".equals(GetProvinceJson.result)) {
								message.what = 2;
							} else {
								message.what = 274;
							}
						} else {
							message.what = 0;
						}
					}
				} else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();

	}
	/**
	 * listview监听
	 */
	private void listOnclick() {
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows whose url is null or empty ignore taps. arg2 indexes provinceLists, the
				// same list the adapter shows.
				if (provinceLists.get(arg2).getUrl() != null
						&& !"".equals(provinceLists.get(arg2).getUrl())) {
					Intent intent = new Intent(ProvinceActivity.this,
							CityActivity.class);
					intent.putExtra("url", provinceLists.get(arg2).getUrl());
					intent.putExtra("province", provinceLists.get(arg2)
							.getFullName());
					intent.putExtra("page", pageStr);
					intent.putExtra("userPic", userPic);
					intent.putExtra("userGender", gender);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
	}
}
