/*
 * Shows the weike items found by a search and pages through them. onCreate reads the user id and
 * validate code from shared preferences and the search filters from the launching intent, then
 * getServerVal posts the request on a worker thread. Each reply reaches myHandler as a message
 * code: 291 replaces the list and builds a new adapter, 802 appends a page, and 800, 801 and 819
 * mean no network, an empty reply or an unusable one. The worker thread, the load-more listener
 * and the handler share flag, updateFlag, loading, pageIndex, count and maxId, and the handler
 * resets the flags after every reply.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.WeikeListAdapter;
import com.bridalio.entity.WeikeItemEntity;
import com.bridalio.entity.WeikeListEntity;
import com.bridalio.json.GetWeiKeMsgJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.StringUtils;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页微课搜索结果
 * 
 */
public class WeikeSearchResultActivity extends Activity implements View.OnClickListener{
	private LinearLayout weikeLin;
	private RelativeLayout headerLin;
	private ImageButton rightSearchBtn;
	private TextView centerTitle;
	private ImageView centerImg;
	
	private ProgressDialog progressDialog;
	private XListView mXListView;
	
	  /* 下拉或更多 */
	private boolean loadFlag=true;    
	/**
	 * Chooses how the next reply is shown: true sends it as 291, replacing the list; false sends
	 * it as 802, appending a page.
	 */
	private boolean updateFlag=true;
	
	/**
	 * While true, getServerVal starts no new thread; the worker sets it after the post returns and
	 * the handler clears it.
	 */
	private boolean loading=false;
	/**
	 * Total reported by the last good reply; load-more fetches only while the adapter holds fewer
	 * items than this.
	 */
	private int count=0;    // 记录集合的总长度
	/**
	 * With fewer items shown than this, load-more stays off.
	 */
	private final int MIN_NUM=9;
	/**
	 * One-based page number sent with each request; load-more raises it before fetching.
	 */
	private int pageIndex=1;
	/**
	 * True while a load-more request is outstanding.
	 */
	private boolean flag=false;
	/**
	 * Empty for the first request, then taken from each good reply and sent with the next request.
	 */
	private String maxId="";
	private WeikeListAdapter adapter;
	private List<WeikeItemEntity> weikeItemList=new ArrayList<WeikeItemEntity>();
	private ImageButton backBtn=null;
	private PopupWindow mPopupWindow;
	private String searchTitle="";
	private String subjectId="";
	private String knowledgeId="";
	private String knowledgePointId="";
	
	private String userId;
	private String validateCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_list_fragment);
		
		// getView must run first so mXListView exists, and the user and intent values must be read
		// before getServerVal builds the request from them.
		getView();
		getUserIdFromShare();
		getIntentData();
		
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.search_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The dialog is dismissed in the handler's tail, whatever code the reply sends.
		progressDialog.show();
		getServerVal();
	}
	
	private void getIntentData() {
		Intent intent=getIntent();
		// Any missing extra leaves its field null.
		searchTitle=intent.getStringExtra("searchTitle");	
		subjectId=intent.getStringExtra("subjectId");
		knowledgeId=intent.getStringExtra("knowledgeId");
		knowledgePointId=intent.getStringExtra("knowledgePointId");
		
	}

	private void getUserIdFromShare() {
		SharedPreferences share=getSharedPreferences("WKT", Context.MODE_PRIVATE);
		// Both values are null if they were never stored.
		userId=share.getString("id", null);
		validateCode=share.getString("validateCode", null);
	}

	private void refreshAndLoad() {
		// Only load-more is used; onRefresh has no body.
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadMore() {
				
				if(NetworkCheck.check(WeikeSearchResultActivity.this)==null){
					myHandler.sendEmptyMessage(800);
					return;
				}
				
				// flag stays true until the reply arrives (myHandler clears it for every reply), so a
				// second load-more during a fetch is ignored.
				if(!flag){
					// For example, with count 25 and 18 items shown, 18 < 25, so page 3 is
					// requested; with 25 shown, nothing is sent.
					if(adapter.getCount() < count){
						flag=true;
						updateFlag=false;
						pageIndex++;
						getServerVal();
					 }
					// The footer is stopped at once whether or not a request started; the handler
					// stops it again when the reply arrives.
					mXListView.stopLoadMore();
				}
			}
			
		});
	}
	
	private void getServerVal(){
		if(!loading){
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg=new Message();
					if(NetworkCheck.check(WeikeSearchResultActivity.this)==null){
						myHandler.sendEmptyMessage(800);
						return;
					}
					
					// The URL carries the user, page, maxId, filters and validate code; the search
					// title goes in the POST body.
					String httpUrl=ServerUrl.GET_WEIKELIST+StringUtils.getUrlByParamsNoTutle(userId, 
							String.valueOf(pageIndex), maxId, "","",subjectId,knowledgeId,knowledgePointId,
							validateCode);
					
					List<NameValuePair> params =new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("title",searchTitle));
			
					String result=GetXML.doPost(httpUrl,params);
					// This is set only after doPost has returned.
					loading=true;
					
					// A null or empty reply shows a toast through 801 and leaves the list as it
					// was.
					if(result==null||"".equals(result)){
						myHandler.sendEmptyMessage(801);
						return;
					}

					WeikeListEntity weikeItem=GetWeiKeMsgJson.getWeikeListMsg(result);
						// On failure setLvData is skipped, so count and maxId keep their previous
						// values.
						if(weikeItem == null || weikeItem.getWeikeMsgList() == null){
							myHandler.sendEmptyMessage(819);
						}else{
							setLvData(weikeItem);
						}
				}
				
			}).start();  
		}
	}
	
	private void setLvData(WeikeListEntity we) {
		// These are set on the worker thread before the message is sent, so initSetPullLoad in the
		// handler sees the new total.
		count=we.getTotalItems();
		maxId=we.getMaxId();
		Message msg=new Message();
		msg.obj=we.getWeikeMsgList();
		if(updateFlag){
			msg.what=291;
			myHandler.sendMessage(msg);
		}else{
			msg.what=802;
			myHandler.sendMessage(msg);
		}
	}
	
	private void initSetPullLoad() {
		// For example, with count 25, 9 items enable load-more and 25 disable it; with count 5 and
		// 5 items, load-more stays off because 5 < 9.
		if(adapter.getCount() >=MIN_NUM && adapter.getCount()!=count){
			mXListView.setPullLoadEnable(true);
		}else{
			mXListView.setPullLoadEnable(false);
		}
	}
	
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
		    case 291:    //刷新界面，显示最新的数据

		    	// A 291 reply replaces the list contents, and a new adapter and load-more listener
		    	// are installed each time.
		    	if(weikeItemList.size()>0){
		    		weikeItemList.clear();
		    	}
		    	weikeItemList.addAll((List<WeikeItemEntity>)msg.obj);
		    	adapter=new WeikeListAdapter(WeikeSearchResultActivity.this, weikeItemList,GlobalConstants.WEIKE);
		    	mXListView.setAdapter(adapter);
		    	refreshAndLoad();
				initSetPullLoad();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
		    case 819:
       		 	mXListView.stopLoadMore();
       		 	mXListView.stopRefresh();
				break;		    
			case 801:
				Toast.makeText(WeikeSearchResultActivity.this,getString(R.string.loadingNo),Toast.LENGTH_SHORT).show();
				
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 800:
				Toast.makeText(WeikeSearchResultActivity.this,
						getString(R.string.noNetwork), Toast.LENGTH_SHORT)
						.show();
				
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 802:
				// This appends to the same list the adapter was built on in 291, so
				// notifyDataSetChanged shows the new rows.
				weikeItemList.addAll((List<WeikeItemEntity>)msg.obj);
				mXListView.requestLayout();
		    	initSetPullLoad();
		    	adapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				flag=false;  //加载更多可以再操作了
				break;
        }
			
	    // This runs after every message code, success or failure, so the dialog closes and the
	    // load flags are reset in all cases. A load-more that brought no page (802 clears flag
	    // first) takes pageIndex back, so the next load-more asks for that page again.
	    try{
	    	progressDialog.dismiss();
	    	progressDialog.cancel();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
				// For example, if load-more raised pageIndex from 2 to 3 and the reply was 801,
				// flag is still true here and pageIndex returns to 2.
				if(flag){
					pageIndex--;
				}
				updateFlag=true;
				loadFlag=true;
				loading=false;
				flag=false;
			}

		};
	
	private void getView() {
		backBtn=(ImageButton) findViewById(R.id.left_imgBtn);
		backBtn.setBackgroundResource(R.drawable.back_click);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		weikeLin=(LinearLayout)findViewById(R.id.centerLin);
		headerLin=(RelativeLayout)findViewById(R.id.headerLin);
		rightSearchBtn=(ImageButton)findViewById(R.id.right_imgBtn);
		rightSearchBtn.setVisibility(View.GONE);
		centerTitle=(TextView) findViewById(R.id.center_headerTitle);
		centerTitle.setText(R.string.weike_search_result);
		centerImg=(ImageView)findViewById(R.id.center_headerImg);
		centerImg.setVisibility(View.GONE);
		mXListView=(XListView)findViewById(R.id.weike_list);
		setWeikeListItemClickListener();
		weikeLin.setOnClickListener(this);
		rightSearchBtn.setOnClickListener(this);
	}
	
	private void setWeikeListItemClickListener(){
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(WeikeSearchResultActivity.this,WeikeDetailsActivity.class);
				// position is shifted by one before indexing weikeItemList, so row position 1
				// opens the first item.
				intent.putExtra("videoId", weikeItemList.get(position-1).getId());
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * Restarts from page 1 with updateFlag true, so the reply comes as 291 and replaces the list;
	 * nothing is fetched while updateFlag is false.
	 */
	private void updateData() {
		if(updateFlag){
			updateFlag=true;
			loadFlag=false;
			pageIndex=1;
			getServerVal();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button acts; clicks on weikeLin and the search button reach the default
		// case.
		switch (v.getId()) {
		case R.id.left_imgBtn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
