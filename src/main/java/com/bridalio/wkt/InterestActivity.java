/*
 * Lets the user pick interests from a list fetched from the server and, once at least three are
 * chosen, saves the selection and opens the next screen. onCreate binds the views and shows a
 * loading dialog, then splits the comma-separated ids and names passed in the Intent into the
 * selection lists. After that it starts a worker thread that fetches and parses the list. The
 * thread reports through handler, which fills the grid or shows a toast and then closes the
 * dialog. Grid taps toggle entries in ids and names, and the confirm button writes both to
 * SharedPreferences before starting the screen chosen by the page extra.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.InterestAdapter;
import com.bridalio.entity.InterestEntity;
import com.bridalio.json.GetInterestJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.ArrayList;
import java.util.List;

public class InterestActivity extends Activity implements View.OnClickListener {

	private ImageView goBack = null; 
	private GridView gridView = null;
	private Button sureBtn = null;
	private InterestAdapter adapter = null;
	private List<InterestEntity> interestLists = null;
	private ProgressDialog mDialog = null;
	/**
	 * ids and names hold the current selection; both start from the Intent extras and are then
	 * toggled by grid taps, each by its own contains check.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private SharedPreferences preferences = null;
	/**
	 * Only "person" and "init" lead anywhere on confirm; any other value makes the confirm button
	 * do nothing even with enough picks.
	 */
	private String pageStr = "";
	private String userPic = "";
	private int gender = 0;
	private String interestId = "";
	private String interestName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_activity);
		
		// getViews must run first: it shows the dialog that handler later dismisses and binds
		// gridView before gridOnclick attaches its listener.
		getViews();
		getIntents();
		getInterestResult();
		gridOnclick();
	}

	private void getIntents() {
		Intent intent = this.getIntent();
		userPic = intent.getStringExtra("userPic");
		gender = intent.getIntExtra("userGender", 0);
		pageStr = intent.getStringExtra("page");
		interestId = intent.getStringExtra("inter");
		interestName = intent.getStringExtra("interN");
		
		// Each part is trimmed, so "a, b,c" becomes [a, b, c]; equals on the literal returns false
		// for null, so a missing extra only fails the second test.
		if(!"".equals(interestName) && interestName!=null)
		{
			String[] name = interestName.split(",");
			for (int i = 0; i < name.length; i++) {
				names.add(name[i].trim());
			}
		}
		if(!"".equals(interestId) && interestId!=null)
		{
			String[] id = interestId.split(",");
			for (int i = 0; i < id.length; i++) {
				ids.add(id[i].trim());
			}
		}

	}

	private void getViews(){
		
		goBack = (ImageView)findViewById(R.id.backBtn);
		goBack.setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.interestList);
		sureBtn = (Button)findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(this.getString(R.string.loading_msg));
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureBtn:
			// Fewer than three selected ids shows the wrong_length1 toast instead of saving.
			if(ids.size()>=3)
			{
				
				if("person".equals(pageStr))
				{
					Intent intent = new Intent(this,PersonalInformationActivity.class);
					preferences = this.getSharedPreferences("schools", MODE_PRIVATE);     //获取SharedPreferences对象   
					SharedPreferences.Editor editor = preferences.edit();   
					// List.toString stores text such as "[1, 2, 3]", with brackets and
					// comma-space, not the comma-separated form the extras arrived in.
					editor.putString("id",ids.toString());
					editor.putString("name",names.toString());
					editor.commit();  
					intent.putExtra("userPic", userPic);
					intent.putExtra("userGender", gender);
					intent.putExtra("page", pageStr);
					intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
				}
				else if("init".equals(pageStr))
				{
					
					Intent intent = new Intent(this,FirstIninActivity.class);
					// This branch writes to the "school" file while the "person" branch writes to
					// "schools", so a reader must open the matching file.
					preferences = this.getSharedPreferences("school", MODE_PRIVATE);     //获取SharedPreferences对象   
					SharedPreferences.Editor editor = preferences.edit();   
					editor.putString("id",ids.toString());
					editor.putString("name",names.toString());
					editor.commit();  
					intent.putExtra("page", pageStr);
					intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
				}
			}
			else
			{
				Toast.makeText(this, R.string.wrong_length1, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views; every code ends with the loading dialog closed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter gets the raw interestId string as passed in, not the parsed ids
				// list.
				adapter = new InterestAdapter(InterestActivity.this, interestLists,interestId);
				gridView.setAdapter(adapter);
				break;
			case 274:
				Toast.makeText(InterestActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(InterestActivity.this,R.string.loadingNo, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(InterestActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(InterestActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			}
			// Exceptions from closing the dialog are caught and printed so they do not escape
			// handleMessage.
			try{
				mDialog.dismiss();
				mDialog.cancel();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private void getInterestResult()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Outcome codes: 1 without a network, 278 for a null or empty response, and 0 for
				// a non-empty parsed list. For a null or empty list the code is 274 when
				// GetInterestJson.result is non-empty and 2 when it is empty.
				Message message = new Message();
				if(NetworkCheck.check(InterestActivity.this)!=null)
				{
					String url = ServerUrl.BASE_INFO_SERVICE + "GetInterest";
					String result = GetXML.doGet(url, "utf-8");
					if(result!=null && !"".equals(result))
					{
						// interestLists is written on this worker thread and read later on the
						// main thread by handler and the grid listener.
						interestLists = GetInterestJson.getJson(result);
						if(interestLists!=null && !interestLists.isEmpty())
						{
							message.what = 0;
						}
						else
						{
							if(!"".equals(GetInterestJson.result))
							{
								message.what = 274;
							}
							else
							{
								message.what = 2;
							}
						}
					}
					else
					{
						message.what = 278;
					}
				}
				else
				{
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	private void gridOnclick(){
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid cell is taken to be a LinearLayout whose first child is the TextView
				// whose background shows selection.
				LinearLayout linearLayout = (LinearLayout) view;
				TextView interestText = (TextView) linearLayout.getChildAt(0);
				
				// Tapping a selected id removes it and greys the cell; tapping an unselected one
				// adds it and turns the cell blue.
				if(ids.contains(interestLists.get(position).getId()))
				{
					ids.remove(interestLists.get(position).getId());
					interestText.setBackgroundResource(R.drawable.interest_gry_bg);
				}
				else
				{
					interestText.setBackgroundResource(R.drawable.interest_blue_bg);
					ids.add(interestLists.get(position).getId());
				}
				
				// Names are toggled separately from ids, so the two lists stay in step only while
				// the names present match the ids present.
				if(names.contains(interestLists.get(position).getName()))
				{
					names.remove(interestLists.get(position).getName());
				}
				else
				{
					names.add(interestLists.get(position).getName());
				}
				
			}
		});
	
	}
	
	
}
