/*
 * Shows paged results of a test-paper title search in an XListView. onCreate reads the user id and
 * validate code from preferences and the search title and subject id from the intent, shows a
 * progress dialog, and requests page 1. getServerVal sends the request on a background thread,
 * with the title in the POST body and the paging values in the URL. setLvData records the server's
 * total count and posts the items as code 291, which replaces the list, or 802, which appends to
 * it, depending on updateFlag. myHandler updates the list and the pull-load footer on the main
 * thread, dismisses the dialog and resets the paging flags. Scrolling to the end fetches the next
 * page only while fewer items are shown than the total count.
 */
package com.bridalio.wkt;

import android.annotation.SuppressLint;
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

import com.bridalio.adapter.TestPagerListAdapter;
import com.bridalio.entity.TestPagerListEntity;
import com.bridalio.entity.TestPagerListItemEntity;
import com.bridalio.json.GetTestPagerJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.StringUtils;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TestPagerSearchResultActivity extends Activity implements View.OnClickListener{
	private ImageButton backBtn = null;
	private TextView centerTitle;
	private PopupWindow mPopupWindow;
	private RelativeLayout headerLin;
	private ImageButton rightSearchBtn;
	
	private XListView mXListView;
	/**
	 * Ten items per page; the value is sent in the URL and is also the basis of MIN_NUM.
	 */
	private final int PAGERSIZE= 10;
	/**
	 * Only ever set here, in myHandler and in updateData; no shown code reads it.
	 */
	private boolean loadFlag=true;
	private boolean updateFlag=true;
	private LinearLayout weikeLin;
	private ProgressDialog progressDialog;
	/**
	 * Set true by the worker once the response arrives and cleared by myHandler; getServerVal
	 * starts nothing while it is true.
	 */
	private boolean loading = false;//判断是否在加载数据
	/**
	 * Total number of matches reported by the server, written by setLvData and compared with the
	 * adapter count.
	 */
	private int count = 0;
	/**
	 * With PAGERSIZE 10 this is 9, so a result list of fewer than 9 items never enables
	 * pull-to-load.
	 */
	private final int MIN_NUM = PAGERSIZE-1;
	
	private int pageIndex = 1;
	private boolean flag = false;
	private String maxId="";
	private TestPagerListAdapter adapter;
	/**
	 * One list object shared with every adapter: code 291 clears and refills it, and code 802
	 * appends to it.
	 */
	private List<TestPagerListItemEntity> testItemList = new ArrayList<TestPagerListItemEntity>();
	private String userId;
	private String searchTitle = "";
	private String subjectId = "";
	private String validateCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weike_list_fragment);
		this.getView();
		this.getUserIdFromShare();
		this.getIntentData();
		if(progressDialog==null){
			progressDialog= new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.search_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		this.getServerVal();
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		this.searchTitle = intent.getStringExtra("title");
		this.subjectId = intent.getStringExtra("subjectId");
	}

	private void getUserIdFromShare() {
		SharedPreferences sp = getSharedPreferences("WKT",Context.MODE_PRIVATE);
		this.userId = sp.getString("id", null);
		this.validateCode =sp.getString("validateCode", null);
	}
	private void refreshAndLoad() {
		// Pull-to-refresh is turned off, which is why onRefresh is empty.
		this.mXListView.setPullRefreshEnable(false);
		this.mXListView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {

			}

			public void onLoadMore() {
				if (NetworkCheck.check(TestPagerSearchResultActivity.this) != null) {
					// flag blocks further load-more calls until the reply arrives; myHandler clears
					// it for every reply.
					if (!TestPagerSearchResultActivity.this.flag) {
						// Example: with 25 matches and 10 shown, pageIndex goes to 2 and page 2 is
						// requested. With 25 of 25 shown, no request is made and stopLoadMore just
						// hides the footer.
						if (TestPagerSearchResultActivity.this.adapter.getCount()	< TestPagerSearchResultActivity.this.count) {
							TestPagerSearchResultActivity.this.flag = true;
							updateFlag = false;
							pageIndex++;
							getServerVal();
						}
						mXListView.stopLoadMore();
					}
				} else {
					// Code 800 shows the no-network toast and stops the list's loading indicators.
					myHandler.sendEmptyMessage(800);
				}

			}
		});

	}
	// 下载数据
		private void getServerVal() {
			 if(!loading){
			new Thread(new Runnable() {//开启一个线程，异步向服务器请求试卷列表的数据
				public void run() {
					Message message = new Message();
					// 1.校验网络
					if (NetworkCheck.check(TestPagerSearchResultActivity.this) != null) {
						// The search title goes in the POST body, not the URL.
						String url = ServerUrl.GET_USER_TESTPAGERS + StringUtils.getTestPagersSearchUrlByParams(userId,String.valueOf(pageIndex),TestPagerSearchResultActivity.this.maxId,String.valueOf(PAGERSIZE),"",subjectId,validateCode);
						List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
						nameValues.add(new BasicNameValuePair("title",searchTitle));
						// A blocking call; it is acceptable here because it runs on the worker
						// thread, not the main thread.
						String weiKeResult = GetXML.doPost(url, nameValues);
						loading= true;
						// 2.判断服务器返回数据
						if (weiKeResult != null && !"".equals(weiKeResult)) {
							TestPagerListEntity we = GetTestPagerJson.getTestPagerListJson(weiKeResult);
							// A missing entity or item list is sent as 819, which only stops the
							// loading indicators.
							if (we != null && we.getItemList() != null) {
								setLvData(we);
							} else {
								myHandler.sendEmptyMessage(819);
							}
						} else {
							myHandler.sendEmptyMessage(801);
						}
					} else {
						myHandler.sendEmptyMessage(800);
					}
				}
			}).start();
		  }
		}
		//设置试卷列表数据
		private void setLvData(final TestPagerListEntity we) {
			// Must be set before the message is sent, because myHandler's initSetPullLoad compares
			// the adapter count with this value.
			this.count = we.getTotalItems();
			Message msg = new Message();
			msg.obj = we.getItemList();
			// updateFlag is false only after onLoadMore, so the first page and any other fetch
			// replace the list rather than append to it.
			if(this.updateFlag){
				msg.what = 291;
				this.myHandler.sendMessage(msg);
			}else{
				msg.what = 802;
				this.myHandler.sendMessage(msg);
			}
		}
		//判断是否显示加载至底部
	    private void initSetPullLoad(){
			// Examples with MIN_NUM 9: 10 of 25 shown enables loading, 25 of 25 disables it, and 5
			// shown disables it whatever the total.
			if(this.adapter.getCount()>=MIN_NUM){
				if(this.adapter.getCount()==this.count){
					this.mXListView.setPullLoadEnable(false);
				}else{
					this.mXListView.setPullLoadEnable(true);
				}
			}else{
				this.mXListView.setPullLoadEnable(false);
			}
	    }
	  //异步线程获取数据之后的返回消息处理器：
		@SuppressLint("HandlerLeak")
		private Handler myHandler = new Handler(){
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 291:
					if(TestPagerSearchResultActivity.this.testItemList.size()>0){
						TestPagerSearchResultActivity.this.testItemList.clear();
					}
					TestPagerSearchResultActivity.this.testItemList.addAll((List<TestPagerListItemEntity>) msg.obj);
					// Each full reload installs a new adapter and listener, so onLoadMore reads
					// the adapter built here.
					TestPagerSearchResultActivity.this.adapter = new TestPagerListAdapter(TestPagerSearchResultActivity.this, TestPagerSearchResultActivity.this.testItemList);
					TestPagerSearchResultActivity.this.mXListView.setAdapter(TestPagerSearchResultActivity.this.adapter);
					// Pull-to-load is wired only after the first page arrives, so the list cannot
					// request more before that.
					TestPagerSearchResultActivity.this.refreshAndLoad();//对ListView的加载和刷新进行处理。
					TestPagerSearchResultActivity.this.initSetPullLoad();
					TestPagerSearchResultActivity.this.mXListView.stopLoadMore();
					TestPagerSearchResultActivity.this.mXListView.stopRefresh();
					break;
				case 801:
					Toast.makeText(TestPagerSearchResultActivity.this, getString(R.string.loadingNo), Toast.LENGTH_SHORT).show();
					TestPagerSearchResultActivity.this.mXListView.stopLoadMore();
					TestPagerSearchResultActivity.this.mXListView.stopRefresh();
					break;
				case 802:
					// The append reaches the adapter through the shared testItemList and then the
					// notifyDataSetChanged call below.
					TestPagerSearchResultActivity.this.testItemList.addAll((List<TestPagerListItemEntity>) msg.obj);
					TestPagerSearchResultActivity.this.mXListView.requestLayout();
					TestPagerSearchResultActivity.this.initSetPullLoad();
					TestPagerSearchResultActivity.this.adapter.notifyDataSetChanged();
					TestPagerSearchResultActivity.this.mXListView.stopLoadMore();
					TestPagerSearchResultActivity.this.mXListView.stopRefresh();
					flag = false;
					break;
				case 800:
					Toast.makeText(TestPagerSearchResultActivity.this, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					TestPagerSearchResultActivity.this.mXListView.stopLoadMore();
					TestPagerSearchResultActivity.this.mXListView.stopRefresh();
					break;
				case 819:
					TestPagerSearchResultActivity.this.mXListView.stopLoadMore();
					TestPagerSearchResultActivity.this.mXListView.stopRefresh();
					break;
				}
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Every reply resets updateFlag, so the next result replaces the list unless
				// onLoadMore sets it false again. A load-more that brought no page (802 clears
				// flag first) takes pageIndex back, so the next load-more asks for that page again.
				if(flag){
					pageIndex--;
				}
				TestPagerSearchResultActivity.this.updateFlag=true;
				TestPagerSearchResultActivity.this.loadFlag=true;
				TestPagerSearchResultActivity.this.loading=false;
				flag = false;
			};
		};
		private void getView() {
			this.backBtn =(ImageButton) findViewById(R.id.left_imgBtn);
			// Sets up the shared header: the back button is shown, the header image and search
			// button are hidden, and a fixed title is set.
			this.backBtn.setBackgroundResource(R.drawable.back_click);
			this.backBtn.setVisibility(View.VISIBLE);
			this.backBtn.setOnClickListener(this);
			this.weikeLin= (LinearLayout) findViewById(R.id.centerLin);
			ImageView centerHeaderImg = (ImageView) findViewById(R.id.center_headerImg);
			centerHeaderImg.setVisibility(View.GONE);
			
			//取出顶部控件集合
			this.headerLin =(RelativeLayout) findViewById(R.id.headerLin);
			this.rightSearchBtn=(ImageButton) findViewById(R.id.right_imgBtn);
			this.rightSearchBtn.setVisibility(View.GONE);
			this.centerTitle=(TextView) findViewById(R.id.center_headerTitle);
			this.centerTitle.setText(R.string.weike_search_result);
			this.mXListView =  (XListView) findViewById(R.id.weike_list);
			// An adapter over the still-empty list is set at once, so adapter is non-null before
			// the first reply.
			this.adapter = new TestPagerListAdapter(this, testItemList);
			this.mXListView.setAdapter(this.adapter);
			this.setWeikeListItemClickListener();
			//绑定监听事件
			this.weikeLin.setOnClickListener(this);
			this.rightSearchBtn.setOnClickListener(this);
			
		}
		private void setWeikeListItemClickListener() {
			this.mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(TestPagerSearchResultActivity.this,TestPagerQuestionActivtiy.class);
					// The click position is shifted back by one before indexing testItemList, and
					// the test-paper id and title of that item are passed on.
					intent.putExtra("testPagerId", TestPagerSearchResultActivity.this.testItemList.get(arg2-1).getId());
					intent.putExtra("title", TestPagerSearchResultActivity.this.testItemList.get(arg2-1).getTitle());
					TestPagerSearchResultActivity.this.startActivity(intent);
					
				}
				
			});
		}
		private void updateData() {

			// Assigning updateFlag true and resetting pageIndex to 1 makes the next reply replace
			// the list, starting from the first page.
			if (updateFlag) {
				updateFlag = true;
				loadFlag = false;
				pageIndex = 1;
				getServerVal();
			}
		}
		@Override
		public void onClick(View v) {
			// Only the back button acts; taps on the center area and on the hidden search button
			// match cases that do nothing.
			switch(v.getId()){
			case R.id.left_imgBtn:
				this.finish();
				break;
			case R.id.centerLin:
				break;
			case R.id.right_imgBtn:
				
				break;
			}
		}
}
