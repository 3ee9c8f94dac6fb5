/*
 * Lists the schools of one area and stores the chosen school for the screen named by the page
 * extra. onCreate shows a progress dialog and reads the extras. A worker thread then downloads the
 * list from the url extra, parses it into schoolLists and posts a result code. handler turns that
 * code into the adapter or a toast before closing the dialog. A row tap builds a display string
 * from province, city, town and the school name. It writes that string with the school's id and
 * area code to preferences, then reopens PersonalInformationActivity or FirstIninActivity.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bridalio.adapter.SchoolAdapter;
import com.bridalio.entity.SchoolEntity;
import com.bridalio.json.GetSchoolJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.List;

public class SchoolActivity extends Activity implements View.OnClickListener {

	private ImageView goBack = null;
	private ListView schoolList = null;
	private ProgressDialog mDialog = null;
	private List<SchoolEntity> schoolLists = null;
	private String schoolUrl = null;
	private SchoolAdapter adapter = null;
	private String province = "";
	private String schoolStr = "";
	private String city = "";
	/**
	 * Either "city" or "town" selects how schoolStr is built on a tap. Any other value leaves
	 * schoolStr as it was.
	 */
	private String flag = "";
	private String town = "";
	private SharedPreferences preferences = null;
	private String fullName = "";
	/**
	 * "person" and "init" pick both the target screen and the preferences file. For other values a
	 * tap stores nothing and opens nothing.
	 */
	private String pageStr = "";
	private String userPic = "";
	private String gender = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter = new SchoolAdapter(SchoolActivity.this, schoolLists);
				schoolList.setAdapter(adapter);
				break;
			case 1:
				Toast.makeText(SchoolActivity.this, R.string.noNetwork,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(SchoolActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 274:
				Toast.makeText(SchoolActivity.this, R.string.serverError,
						Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(SchoolActivity.this, R.string.loadingNo,
						Toast.LENGTH_SHORT).show();
				break;
			}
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
		setContentView(R.layout.school_activity);
		getViews();
		getIntents();
		getSchoolResult();
		listOnclick();
	}

	private void getViews() {
		goBack = (ImageView) findViewById(R.id.backBtn);
		schoolList = (ListView) findViewById(R.id.schoolList);
		goBack.setOnClickListener(this);

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading_msg));
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	private void getIntents() {
		Intent intent = getIntent();
		// The url extra is a path that getSchoolResult appends to ServerUrl.BASE.
		schoolUrl = intent.getStringExtra("url");
		province = intent.getStringExtra("province");
		city = intent.getStringExtra("city");
		flag = intent.getStringExtra("flag");
		town = intent.getStringExtra("town");
		fullName = intent.getStringExtra("fullName");
		pageStr = intent.getStringExtra("page");
		userPic = intent.getStringExtra("userPic");
		gender = intent.getStringExtra("userGender");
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
	 * Same codes as the handler expects: 1 without network, 278 for a null or empty body, 0 for a
	 * non-empty list, and 2 or 274 for an empty or null one.
	 */
	private void getSchoolResult() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				if (NetworkCheck.check(SchoolActivity.this) != null) {
					String res = GetXML.doGet(ServerUrl.BASE + schoolUrl,
							"utf-8");
					if (null == res || "".equals(res)) {
						message.what = 278;
					} else {
						schoolLists = GetSchoolJson.getJson(res);
						if (null == schoolLists || schoolLists.isEmpty()) {
							// An empty string in GetSchoolJson.result gives 2; any other value,
							// null included, gives 274.
							if ("".equals(GetSchoolJson.result)) {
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
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if ("city".equals(flag)) {
					// When the name already contains the province, every occurrence is removed
					// before the prefix is added. Province "P", city "C" and name "PX" give "PCX"
					// rather than "PCPX".
					if (schoolLists.get(arg2).getName().contains(province)) {
						String tempSchoolName = schoolLists.get(arg2).getName()
								.replace(province, "");
						schoolStr = province + city + tempSchoolName;
					} else {
						schoolStr = province + city
								+ schoolLists.get(arg2).getName();
					}
				} else if ("town".equals(flag)) {
					// Only when city contains the province_str text is it split on that text,
					// which split treats as a regular expression. The first piece is then stripped
					// from the school name. City "AsB" with separator "s" gives "A", so name "AY"
					// yields province + city + town + "Y".
					if (city.contains(getString(R.string.province_str))) {

						String[] citys = city.split(getString(R.string.province_str));
						if (schoolLists.get(arg2).getName().contains(citys[0])) {
							String tempSchoolName = schoolLists.get(arg2)
									.getName().replace(citys[0], "");
							schoolStr = province + city + town + tempSchoolName;
						} else {
							schoolStr = province + city + town
									+ schoolLists.get(arg2).getName();
						}

					} else {
						schoolStr = province + city + town
								+ schoolLists.get(arg2).getName();
					}
				}
				if ("person".equals(pageStr)) {
					Intent intent = new Intent(SchoolActivity.this,
							PersonalInformationActivity.class);
					// The person path writes to the schools file and the init path below writes to
					// school; both store the same six keys.
					preferences = getSharedPreferences("schools", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("schoolStr", schoolStr);
					editor.putString("schoolID", schoolLists.get(arg2).getId());
					editor.putString("areaID", schoolLists.get(arg2)
							.getAreaCode());
					editor.putString("schoolName", schoolLists.get(arg2)
							.getName());
					editor.putString("fullName", fullName);
					editor.putString("town", town);
					// commit writes synchronously, so the values are saved before the target
					// screen starts.
					editor.commit();
					intent.putExtra("page", pageStr);
					// With CLEAR_TOP, if the target is already in the task, the screens above it,
					// this one included, are finished.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
				} else if ("init".equals(pageStr)) {
					Intent intent = new Intent(SchoolActivity.this,
							FirstIninActivity.class);
					preferences = getSharedPreferences("school", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("schoolStr", schoolStr);
					editor.putString("schoolID", schoolLists.get(arg2).getId());
					editor.putString("areaID", schoolLists.get(arg2)
							.getAreaCode());
					editor.putString("schoolName", schoolLists.get(arg2)
							.getName());
					editor.putString("fullName", fullName);
					editor.putString("town", town);
					editor.commit();
					intent.putExtra("page", pageStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

}
