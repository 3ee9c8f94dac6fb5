/*
 * Shows the cities of a region and lets the user drill down to schools or towns. onCreate shows a
 * progress dialog, reads the extras, then fetches the list on a background thread; the thread
 * stores cityLists and posts a status code whose handler either binds the list to a CityAdapter or
 * toasts an error, then closes the dialog. Tapping a row opens SchoolActivity or TownActivity,
 * forwarding the province, page, picture and gender extras received here.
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

import com.bridalio.adapter.CityAdapter;
import com.bridalio.entity.CityEntity;
import com.bridalio.json.GetCityJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.List;

public class CityActivity extends Activity implements View.OnClickListener{
	private ImageView goBack = null;
	private ListView cityList = null;
	private ProgressDialog mDialog = null;
	/**
	 * Written by the worker thread and read on the main thread by the handler and the row click
	 * listener.
	 */
	private List<CityEntity> cityLists = null;
	private CityAdapter adapter = null;
	private String cityUrl = "";
	private String province = "";
	private String pageStr = "";
	private String userPic = "";
	private String gender = "";
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				adapter = new CityAdapter(CityActivity.this,cityLists);
				cityList.setAdapter(adapter);
				break;
				
			case 1:
				Toast.makeText(CityActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				Toast.makeText(CityActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
				
			case 274:
				Toast.makeText(CityActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
				
			case 278:
				Toast.makeText(CityActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_activity);
        getViews();
        // getIntents must run before getCityResult, because the thread builds its request from
        // cityUrl.
        getIntents();
        getCityResult();
        listOnclick();
    }
    private void getViews(){
    	goBack = (ImageView) findViewById(R.id.backBtn);
    	goBack.setOnClickListener(this);
        cityList = (ListView) this.findViewById(R.id.cityList);
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading_msg));
        // Shown here and closed by the handler whatever code arrives.
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
    }
    private void getIntents(){
    	Intent i = getIntent();
    	cityUrl = i.getStringExtra("url");
    	province = i.getStringExtra("province");
    	pageStr = i.getStringExtra("page");
    	userPic = i.getStringExtra("userPic");
    	gender = i.getStringExtra("userGender");
    	
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;
		}
	}
    private void getCityResult(){
    	new Thread(new Runnable(){

			@Override
			public void run() {
				Message message = new Message();
				String res = "";
				if (NetworkCheck.check(CityActivity.this) != null) {
					// The request path is the url extra appended to ServerUrl.BASE.
					res = GetXML.doGet(ServerUrl.BASE+cityUrl, "utf-8");
					if (res != null && !"".equals(res)) {
						cityLists = GetCityJson.getJson(res);
						if (cityLists != null && !cityLists.isEmpty()) {
							message.what = 0;
						}else{
							// An empty list with a null or non-empty GetCityJson.result gives 274;
							// only an exactly empty result string means no data, code 2.
							if (!"".equals(GetCityJson.result)) {
								message.what = 274;
							}else{
								message.what = 2;
							}
						}
					}else{
						// 278 covers a null or empty response body.
						message.what = 278;
					}
				}else{
					message.what = 1;
				}
				handler.sendMessage(message);
			}
    		
    	}).start();
    }
    private void listOnclick(){
    	cityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Rows without a URL do nothing. Rows exist only after code 0 has set the adapter,
				// so cityLists is filled whenever a row is tapped.
				if (cityLists.get(arg2).getUrl() != null && !"".equals(cityLists.get(arg2).getUrl())) {
					// A URL containing "School" leads straight to the school list, marked with
					// flag "city" and the row's full name; any other URL opens the town level.
					if (cityLists.get(arg2).getUrl().contains("School")) {
						Intent i = new Intent(CityActivity.this,SchoolActivity.class);
						i.putExtra("province", province);
						i.putExtra("url", cityLists.get(arg2).getUrl());
						i.putExtra("city", cityLists.get(arg2).getCityName());
						i.putExtra("flag", "city");
						i.putExtra("page", pageStr);
						i.putExtra("userPic", userPic);
						i.putExtra("userGender", gender);
						i.putExtra("fullName", cityLists.get(arg2).getFullName());
						// Both branches use request code 0 and slide the new screen in from the
						// right.
						startActivityForResult(i, 0);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else{
						Intent i = new Intent(CityActivity.this,TownActivity.class);
						i.putExtra("url", cityLists.get(arg2).getUrl());
						i.putExtra("province", province);
						i.putExtra("page", pageStr);
						i.putExtra("userPic", userPic);
						i.putExtra("userGender", gender);
						i.putExtra("city", cityLists.get(arg2).getCityName());
						startActivityForResult(i, 0);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			}
    		
    	});
    }
}
