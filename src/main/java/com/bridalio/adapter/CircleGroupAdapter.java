/*
 * Binds a list of circle groups to rows showing avatar, name, number, creator, member count and
 * summary, plus a button whose label and enabled state follow each entity's checkGroup code. The
 * user ID and validate code are read once from the "WKT" preferences when the adapter is built,
 * and they go into every join request. Tapping an enabled join button shows a progress dialog and
 * sends the request on a new thread. That thread posts code 273 or 274 to the handler, which
 * toasts the parsed result, relabels the tapped button on success and closes the dialog.
 */
package com.bridalio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.CircleGroupEntity;
import com.bridalio.json.JoinGroupJson;
import com.bridalio.wkt.R;
import com.bridalio.wkt.common.FinalLoad;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.url.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.NameValuePair;

public class CircleGroupAdapter extends BaseAdapter {
	
	private Context context;
	private List<CircleGroupEntity> list;      //加入窗科小组的数据集合
	private SharedPreferences preferences;
	/**
	 * Read once in the constructor; if the key is missing it stays null and is sent as the text
	 * "null" in the join URL.
	 */
	private String validateCode = null;
	private String userId = null;
	private FinalBitmap fb;
	private List<Button> btnList = new ArrayList<Button>();
	/**
	 * Button last tapped; the handler relabels it after a successful join and then clears it, so a
	 * second tap before the reply takes its place.
	 */
	private Button myBtn = null;
	/**
	 * Position whose group name is drawn selected; it starts at 0, so the first row is marked
	 * until setIndex is called.
	 */
	private int index = 0;
	private ProgressDialog dialog;      //加载框
	private FinalLoad load;

	public CircleGroupAdapter(Context context,List<CircleGroupEntity> list){
		this.context = context;
		this.list = list;
		preferences = context.getSharedPreferences("WKT", Context.MODE_PRIVATE);
		userId = preferences.getString("id", null);//用户ID
		validateCode = preferences.getString("validateCode", null);//用户验证码
		//初始化FinalLoad(加载图片)
		load = new FinalLoad();
		//判断当前是否存在SD卡
		if (load.existSDCard()) {
			fb = load.initFinalBitmap(context);
		} else {
			Toast.makeText(context, R.string.sd_exist, Toast.LENGTH_SHORT).show();
		}
	}
	
	//刷新加入窗科小组数据
	public void flushData(List<CircleGroupEntity> list){
		// Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
		// redraw.
		this.list = list;
	}
	
	//选中状态
	public void setIndex(int position){
		index = position;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.group_result_adapter, null);
			holder.headpicIv = (ImageView) convertView.findViewById(R.id.headpic_imageView);   //头像
			holder.groupNameTv = (TextView) convertView.findViewById(R.id.groupName_textView);    //小组名称
			holder.groupNOTv = (TextView) convertView.findViewById(R.id.groupNO_textView);        //小组编号
			holder.createUserTv = (TextView) convertView.findViewById(R.id.createUser_textView);   //创建人
			holder.groupCountTv = (TextView) convertView.findViewById(R.id.groupCount_textView);  //已加入人数
			holder.groupIntroTv = (TextView) convertView.findViewById(R.id.groupIntro_textView);  //小组简介
			holder.joinGroupBtn = (Button) convertView.findViewById(R.id.joinGroup_button);       //加入或已加入或准加入
			btnList.add(holder.joinGroupBtn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//0:加入小组,1：准加入,2:已加入,3：我的小组
		if(list.get(position).getCheckGroup() == 0){
			// Codes 0 and 1 use 3 px side padding, and codes 2 and 3 use 8; any other code keeps
			// the label, state and padding left by the row this view last showed.
			holder.joinGroupBtn.setText(context.getText(R.string.join_group));
			holder.joinGroupBtn.setEnabled(true);
			holder.joinGroupBtn.setPadding(3, 0, 3, 0);
		}else if(list.get(position).getCheckGroup() == 1){
			holder.joinGroupBtn.setText(context.getText(R.string.joining));
			holder.joinGroupBtn.setEnabled(false);
			holder.joinGroupBtn.setPadding(3, 0, 3, 0);
		}else if(list.get(position).getCheckGroup() == 2){
			holder.joinGroupBtn.setText(context.getText(R.string.already_join));
			holder.joinGroupBtn.setEnabled(false);
			holder.joinGroupBtn.setPadding(8, 0, 8, 0);
		}else if(list.get(position).getCheckGroup() == 3) {
			holder.joinGroupBtn.setText(context.getText(R.string.my_group));
			holder.joinGroupBtn.setEnabled(false);
			holder.joinGroupBtn.setPadding(8, 0, 8, 0);
		}
		String temp = list.get(position).getHeadpic();
		// With no FinalBitmap or an empty avatar URL, the default icon is shown.
		if(fb != null && !"".equals(temp)){
			fb.display(holder.headpicIv, temp);
		}else{
			holder.headpicIv.setImageResource(R.drawable.weike_icon);
		}
		holder.groupNameTv.setText(list.get(position).getName());
		holder.groupNOTv.setText(list.get(position).getId());
		holder.createUserTv.setText(list.get(position).getUserName());
		holder.groupCountTv.setText(list.get(position).getGroupusernum());
		String summary = list.get(position).getSummary();
		// The literal text "null" is swapped for the no-summary string; a Java null summary is not
		// caught here and prints as "null" after the intro label.
		if("null".equals(summary)){
			summary = context.getText(R.string.no_summary).toString();
		}
		holder.groupIntroTv.setText(context.getText(R.string.group_intro) + summary);
		//选中状态
		if(index == position){
			convertView.findViewById(R.id.groupName_textView).setSelected(true);
		}else{
			convertView.findViewById(R.id.groupName_textView).setSelected(false);
		}
		//加入小组事件
		if(list.get(position).getCheckGroup() == 0){
			// Only code-0 rows get a listener; the other codes disable the button, so a listener
			// left from an earlier binding of a recycled view does not fire.
			holder.joinGroupBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					myBtn = (Button) view;
					// The label check stops a second request from a button that the handler has
					// already relabeled as joining.
					if(myBtn.getText().toString().equals(context.getText(R.string.join_group))){
						if(dialog == null){
							dialog = new ProgressDialog(context);
						}
						try{
							dialog.setCanceledOnTouchOutside(false);
							dialog.setMessage(context.getString(R.string.joining_into));
							dialog.show();
						}catch(Exception e){
							e.printStackTrace();
						}
						// The network call runs off the calling thread; every argument travels in
						// the query string, with position captured from this binding.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								//参数转化成url字符串
								String joinGroupUrl = ServerUrl.CIRCLE_GROUP_SERVICE+"AddInCircleGroup?groupId="
										+ list.get(position).getId() + "&userID=" + userId + "&validateCode=" + validateCode;
								List<NameValuePair> namePairs = new ArrayList<NameValuePair>();
								//请求参数为空
								String str = GetXML.doPost(joinGroupUrl, namePairs);
								//解析Json
								if(JoinGroupJson.getJoinGroupJson(str).equals("0")){
									// A result of "0" means success: a "com.bridalio.circle"
									// broadcast carries the row position, then 273 goes to the
									// handler.
									Intent mIntent = new Intent("com.bridalio.circle");
									mIntent.putExtra("position", position);
									context.sendBroadcast(mIntent);
									handler.sendEmptyMessage(273);   //加入成功
								}else{
									handler.sendEmptyMessage(274);   //加入失败
								}
							}
						}).start();
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the adapter; the worker thread only sends it message codes.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:   //加入成功
				// The toast text comes from the static JoinGroupJson.result left by the parse on
				// the worker thread.
				Toast.makeText(context, JoinGroupJson.result, Toast.LENGTH_SHORT).show();
				if(myBtn != null){
					myBtn.setText(context.getText(R.string.joining));
					myBtn.setEnabled(false);
					myBtn.setPadding(3, 0, 3, 0);
					myBtn = null;
				}
				break;
			case 274:   //加入失败
				Toast.makeText(context, JoinGroupJson.result, Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every message, success or failure, so the dialog closes either way;
			// dismiss errors are only printed.
			if(dialog != null && dialog.isShowing()){
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	public class ViewHolder{
		private ImageView headpicIv;   //头像
		private TextView groupNameTv;    //小组名称
		private TextView groupNOTv;        //小组编号
		private TextView createUserTv;   //创建人
		private TextView groupCountTv;  //已加入人数
		private TextView groupIntroTv;  //小组简介
		private Button joinGroupBtn;
	}

}
