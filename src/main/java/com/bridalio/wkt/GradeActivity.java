/*
 * Shows the grade list from the server and records the tapped grade for the screen that opened it.
 * getViews shows the progress dialog. getGradeResult then fetches and parses on a worker thread
 * and posts a code to the handler, which binds the adapter or shows a toast, then dismisses the
 * dialog. A tap writes the grade name and id to preferences and starts the caller again with
 * CLEAR_TOP, so it reads the new values.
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

import com.bridalio.adapter.GradeAdapter;
import com.bridalio.entity.GradeEntity;
import com.bridalio.json.GetGradeJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.List;

public class GradeActivity extends Activity implements View.OnClickListener{

	private ImageView goBack = null;
	private ListView gradeList = null;
	private ProgressDialog mDialog = null;
	/**
	 * Written by the worker thread and read by the handler and by item clicks; taps can only
	 * happen after the handler has bound this list.
	 */
	private List<GradeEntity> gradeLists = null;
	private String gradeString = null;
	private GradeAdapter adapter = null;
	private SharedPreferences preferences = null;
	private String pageStr = "";
	/**
	 * userPic and gender are only passed on to PersonalInformationActivity on the "person" page.
	 */
	private String userPic = "";
	private int gender = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_activity);
		getViews();
		getIntents();
		getGradeResult();
		listOnclick();
	}

	/**
	 * 获取前一页面传来的数据
	 */
	private void getIntents() {
		Intent i = getIntent();
		pageStr = i.getStringExtra("page");
		userPic = i.getStringExtra("userPic");
		// Defaults to 0 when the extra is absent.
		gender = i.getIntExtra("userGender", 0);
	}

	/**
	 * 初始化控件id
	 */
	private void getViews() {
		goBack = (ImageView) findViewById(R.id.backBtn);
		goBack.setOnClickListener(this);
		gradeList = (ListView) findViewById(R.id.gradeList);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading_msg));
		// Shown before the fetch starts; the handler always dismisses it.
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			//返回
			case R.id.backBtn:
				finish();
				break;
	
			default:
				break;
		}
	}

	/**
	 * 获取所有年级信息
	 */
	private void getGradeResult() {
		new Thread(new Runnable() {
			Message message = new Message();
			public void run() {
				String res = "";
				if (NetworkCheck.check(GradeActivity.this) != null) {
					res = GetXML.doGet(ServerUrl.BASE_INFO_SERVICE + "GetAllGrade", "utf-8");
					// Code 0 means a non-empty list. 274 means the parser set GetGradeJson.result,
					// 2 means an empty list, 278 means no response and 1 means no network.
					if (res != null && !"".equals(res)) {
						gradeLists = GetGradeJson.getJson(res);
						if (gradeLists != null && !gradeLists.isEmpty()) {
							message.what = 0;
						} else {
							if (!"".equals(GetGradeJson.result)) {
								message.what = 274;
							} else {
								message.what = 2;
							}
						}
					} else {
						message.what = 278;
					}
				} else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				
				//成功
				case 0:
					// The adapter is built here on the main thread from the list the worker
					// stored.
					adapter = new GradeAdapter(GradeActivity.this, gradeLists);
					gradeList.setAdapter(adapter);
					break;
				
				//没有数据	
				case 2:
					Toast.makeText(GradeActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
					break;
					
				//服务器错误	
				case 274:
					Toast.makeText(GradeActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
					break;
				
				//网络错误	
				case 1:
					Toast.makeText(GradeActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
					break;
				
				//加载失败	
				case 278:
					Toast.makeText(GradeActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
					break;
	
				default:
					break;
			}
			try{
				mDialog.dismiss();
				mDialog.cancel();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 列表点击事件
	 */
	private void listOnclick() {
		gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gradeString = gradeLists.get(position).getGradeName();
				// "person" saves to "schools", while "init" saves to "school", which
				// FirstIninActivity reads; the "grade"/"grageId" keys must match the reader. Any
				// other page value does nothing.
				if ("person".equals(pageStr)) {
					Intent i = new Intent(GradeActivity.this, PersonalInformationActivity.class);
					preferences = getSharedPreferences("schools", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("grade", gradeString);
					editor.putString("grageId", gradeLists.get(position).getId());
					editor.commit();
					i.putExtra("userPic", userPic);
					i.putExtra("userGender", gender);
					i.putExtra("page", pageStr);
					// With the target already in the task, CLEAR_TOP finishes the activities above
					// it, including this one, and recreates it in standard launch mode, so its
					// onCreate reads the new grade.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 0);
				} else if ("init".equals(pageStr)) {
					Intent i = new Intent(GradeActivity.this, FirstIninActivity.class);
					preferences = getSharedPreferences("school", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("grade", gradeString);
					editor.putString("grageId", gradeLists.get(position).getId());
					editor.commit();
					i.putExtra("page", pageStr);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 0);
				}
			}
		});
	}
}
