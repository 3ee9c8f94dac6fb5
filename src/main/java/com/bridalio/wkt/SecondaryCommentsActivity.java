/*
 * Shows the replies to one comment, fetched from the server on a background thread and shown
 * through SecondCommentAdapter. onCreate binds the views and shows a loading dialog. It reads the
 * user id and validate code from the "WKT" preferences and the comment and video ids from the
 * launching intent, registers a receiver for "broadcast.comment", then starts the fetch. The
 * worker thread posts exactly one Message, and the handler turns its what code into either a new
 * adapter or a toast before dismissing the dialog. Each "broadcast.comment" broadcast empties the
 * shown list and fetches again, and onDestroy unregisters the receiver.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.SecondCommentAdapter;
import com.bridalio.entity.VedioCommentInfoEntity;
import com.bridalio.json.GetSecondCommentJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.List;

/**
 * 活动二级评论界面跳转 
 */
public class SecondaryCommentsActivity extends Activity implements View.OnClickListener {
	private ImageView goBack = null;
	private TextView replyNum = null;
	private ListView secondCommentList = null;
	private Button commentBtn = null;
	private SecondCommentAdapter adapter = null;
	/**
	 * Comment id from the intent; it is sent as the commentId query value and passed on to
	 * LevelFirstCommentActivity.
	 */
	private String id ="";
	private ProgressDialog mDialog = null;
	private String videoId = "";
	private String userId = "";
	private String validateCode="";
	/**
	 * Stays null until the first successful reply, and only the main-thread handler assigns it.
	 */
	private List<VedioCommentInfoEntity> commentLists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_comment_activity);
		this.getViews();
		this.getUserIdFromShare();
		this.getIntents();
		//利用反馈改变评论数量
					IntentFilter intentFilter = new IntentFilter();      
				
					intentFilter.addAction("broadcast.comment");     
				
					// Registered before the first fetch, so a broadcast arriving while it runs
					// starts a second fetch.
					registerReceiver(updateDataReceiver, intentFilter); 
		//开启线程获取数据
		this.getCommentResult();
	}
	
	private void getUserIdFromShare() {
		SharedPreferences sp = getSharedPreferences("WKT", Context.MODE_PRIVATE);
		this.userId = sp.getString("id", null);
		this.validateCode = sp.getString("validateCode", null);
	}

	private void getIntents() {
		Intent i = this.getIntent();
		// Must be read before getCommentResult runs, because the request URL is built from id.
		this.id = i.getStringExtra("id");
		this.videoId = i.getStringExtra("videoId");
	}
	private void getViews() {
		this.goBack = (ImageView) this.findViewById(R.id.backBtn);
		this.replyNum = (TextView)  this.findViewById(R.id.commentNum);
		this.secondCommentList = (ListView)  this.findViewById(R.id.replyList);
		this.commentBtn = (Button)this.findViewById(R.id.comment_btn);
		this.goBack.setOnClickListener(this);//设置返回上一级事件
		this.commentBtn.setOnClickListener(this);
		//加载蒙层
		this.mDialog = new ProgressDialog(this);
		this.mDialog.setMessage(this.getString(R.string.loading_msg));
		// The dialog stays up until the handler dismisses it, which happens after any reply code.
		this.mDialog.show();
		this.mDialog.setCanceledOnTouchOutside(false);//false屏蔽取消
	}
  @Override
	public void onClick(View v) {
		  //跳转
		switch (v.getId()) {
		case R.id.backBtn:
			//返回上个界面
			this.finish();
			break;
		case R.id.comment_btn:
			// Opens LevelFirstCommentActivity with the same comment and video ids; execution then
			// runs into default, which only breaks.
			Intent i = new Intent(this,LevelFirstCommentActivity.class);
			i.putExtra("id", this.id);
			i.putExtra("videoId", this.videoId);
			this.startActivity(i);
		default:
			break;
		}
		
	}
  
  private BroadcastReceiver updateDataReceiver=new BroadcastReceiver(){
		
		@Override
		
		public void onReceive(Context context,Intent intent){
			
			if(intent.getAction().equals("broadcast.comment")){
				
             //在这里执行刷新数据的代码

			if (commentLists != null) {
				// Empties the shown list and its count before the reload replaces commentLists
				// with a new one.
				commentLists.clear();
				// adapter is set together with commentLists in case 0, so it is non-null whenever
				// this branch runs.
				adapter.notifyDataSetChanged();
				replyNum.setText("0");
			}
             getCommentResult();
				
			}
			
		}
	};
  /**
   * 获取评论列表
   * 
   */
  private void getCommentResult() {
		new Thread(new Runnable() {//开启一个线程，异步向服务器请求评论回复列表的数据
			public void run() {
				Message message = new Message();//发送到handler的消息对象。
				if (NetworkCheck.check(SecondaryCommentsActivity.this) != null) {//判断网络是否正常
					// The query carries the comment id, the stored user id and the validate code,
					// joined by plain string concatenation.
					String url = ServerUrl.VIDEO_COMMENT_SERVICE + "GetVideoCommentReplyList?commentId="+ id + "&userId="+ userId +"&validateCode="+ validateCode ;
					//根据url，用GetXML类去返回数据。在common包中可找到这类方法。
					String videoCommentsResult = GetXML.doGet(url, "utf-8");
					//判断是否获取成功。
					if (videoCommentsResult != null && !"".equals(videoCommentsResult)) {
						List<VedioCommentInfoEntity> replies = GetSecondCommentJson.getJson(videoCommentsResult);
						// A parsed list is sent as code 0. Otherwise, a non-empty
						// GetSecondCommentJson.result selects 274 and an empty one selects 2.
						if (replies != null && !"".equals(replies)) {//解析成功
							message.what = 0;
							message.obj = replies;
						} else {
							if (!"".equals(GetSecondCommentJson.result)) {//服务器返回了错误信息
								message.what = 274;
							} else {//没有更多的数据可加载了。
								message.what = 2;
							}
						}

					} else {
						message.what = 278;//URL请求超时
					}
				} else {
					message.what = 1;//当前手机网络不可用。
				}
				// The Handler was created on the main thread, so handleMessage, and any view
				// changes it makes, run there.
				handler.sendMessage(message);//把消息发给handler。
			}
		}).start();
	}
  Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The count shown is the number of replies in the latest response, which only this
				// main-thread handler stores in commentLists.
				commentLists = (List<VedioCommentInfoEntity>) msg.obj;
				replyNum.setText(commentLists.size()+"");
				;
				// Each success builds a new adapter over the new list instead of updating the old
				// one.
				adapter = new SecondCommentAdapter(SecondaryCommentsActivity.this,commentLists);
				secondCommentList.setAdapter(adapter);
				break;
			case 2:// 没有数据。
				Toast.makeText(SecondaryCommentsActivity.this,R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SecondaryCommentsActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case 274:
				Toast.makeText(SecondaryCommentsActivity.this,R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(SecondaryCommentsActivity.this, R.string.loadingNo,Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every code, including ones no case matches, so the dialog never outlives
			// the first reply.
			try {
				mDialog.dismiss();//取消蒙层
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 注销广播接收器
	 */
	@Override
	public void onDestroy() {
		if(updateDataReceiver!=null)
			unregisterReceiver(updateDataReceiver);
		super.onDestroy();
		
	}
	
}
