/*
 * Shows the user's wrong-answered questions as a paged list loaded from the server. It lets the
 * user answer them, submit, reveal answers, and redo either all questions or only the wrong ones.
 * It can also remove an entry and open a search dialog filtered by subject. Each network call runs
 * on a plain Thread and posts a numbered Message to myHandler, which updates testItemList, the
 * adapters and the buttons on the main thread. After every message, myHandler resets the loading
 * flags. Paging follows maxId: it is empty for the first page, and each reply stores the id to
 * send with the next load-more.
 */
package com.bridalio.wkt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.WrongBookListAdapter;
import com.bridalio.entity.SubjectEntity;
import com.bridalio.entity.VideoListEntity;
import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;
import com.bridalio.json.GetTestJson;
import com.bridalio.json.GetTestPagerJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.data.WeikeDataGet;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.StringUtils;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the header back and search buttons and for the submit and redo buttons,
 * dispatching on the view id.
 */
public class WrongBookActivity extends Activity implements View.OnClickListener{
	private ImageButton backBtn;// 返回按钮
	private ProgressDialog progressDialog;
	
	private Button mBtn;//tijiao
	private WrongBookListAdapter adapter;
	private XListView mXListView;
	
	private LinearLayout weikeLin;
	
	private TextView centerTitle;
	private ImageButton rightSearchBtn;
	
	private Button reDoQuestionBtn;
	
	/**
	 * Set to false by updateData and back to true by myHandler after every message; no other code
	 * here reads it.
	 */
	private boolean loadFlag=true;
	/**
	 * Decides how setLvData posts a reply: true posts 291, which replaces the list, and false
	 * posts 802, which appends to it.
	 */
	private boolean updateFlag = true;
	/**
	 * Keeps getServerVal from starting a second list request while one is still waiting for its
	 * reply.
	 */
	private boolean loading = false;
	/**
	 * Total number of questions reported by the server. A load-more is only requested while the
	 * adapter shows fewer than this.
	 */
	private int count = 0;
	/**
	 * Minimum row count before load-more is offered at all.
	 */
	private final int MIN_NUM=20;
	private int pageIndex=1;
	private boolean flag=false;
	/**
	 * The same list object is handed to every WrongBookListAdapter, so it is always changed in
	 * place (clear, addAll, remove) rather than reassigned.
	 */
	private List<VideoListItemEntity> testItemList =new ArrayList<VideoListItemEntity>();
	
	private String testPagerId="",subjectId="";
	
	private String userId;//userId
	
	private AlertDialog searchDialog;//搜索框
	
	/**
	 * Marker put in arg1 of message 4 so the handler knows to re-enable the submit button.
	 */
	private static int FLAG_INT =1;
	/**
	 * Answering mode passed back to the adapter after a removal: 0 initial, 1 submitted, 2 answers
	 * shown, 3 full redo, 4 wrong-only redo.
	 */
	private int currentFlag = 0;
	
	private Button searchBtn;
	private EditText searchEdt;
	private GridView subjectGroup;
	
	/**
	 * Last parsed list reply; it is written on the request thread.
	 */
	private VideoListEntity testPagerEntity;//testPagerEntity的封装类
	
	private SubjectSeclectAdapter subjectSeclectAdapter;//专辑选择adapter
	/**
	 * Subject lookup result whose "success" entry holds the subject list; it is filled by a
	 * background thread and read on the main thread.
	 */
	private Map<String, Object> subjectMap;
	
	private String validateCode;
	
	// 记录后台获取的maxId
	private String maxId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView or the title bar cannot be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrongbook_list_fragment);
		// Views and the adapter must exist before any request, because myHandler touches them when
		// replies arrive.
		getView();
		// userId and validateCode must be read before the requests below, because both go into
		// every URL.
		getUserIdFromShare();
		
		if(progressDialog==null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Dismissed by myHandler on the first message it handles, usually the first list reply.
		progressDialog.show();
		// Prefetches subjects so the search dialog can fill its grid without a second request;
		// this call posts no message.
		getSubjectData();
		getServerVal();
	}
	
	/**
	 * 从SharedPreferences中获取相关信息userId等信息
	 */
	private void getUserIdFromShare() {
		SharedPreferences sharedPreferences = this.getSharedPreferences("WKT", MODE_PRIVATE); // 私有数据  
		userId = sharedPreferences.getString("id", null);
		validateCode = sharedPreferences.getString("validateCode", null);
	}
	
	private void refreshAndLoad(){
		// Runs from every 291 message, so the listener is registered again after each full
		// refresh.
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				updateData();
			}
			
			@Override
			public void onLoadMore() {
				if(NetworkCheck.check(WrongBookActivity.this)!=null){
					// Blocks repeat load-more requests until the reply arrives; myHandler clears it
					// for every reply.
					if(!flag){
						// Example: 40 rows shown with count 57 requests another page; 57 of 57
						// requests nothing.
						if (adapter.getCount()<count) {
							flag=true;
							// Makes the reply arrive as 802, which appends to the list instead of
							// replacing it.
							updateFlag = false;
							pageIndex++;
							getServerVal();
						}
						// Called right after the request thread starts (or when no page is due), so
						// the footer stops before the data arrives.
						mXListView.stopLoadMore();
					}
				}else {
					// Without a network, message 800 shows a toast and stops the footer.
					myHandler.sendEmptyMessage(800);
				}
			}
		});
	}
	
	/**
	 * 从服务器获取错题列表数据，按maxId翻页
	 */
	private void getServerVal(){
		// A call made while a request is pending is dropped, not queued.
		if (!loading) {
			// This is set before the request starts. The handler sets it back to false after
			// every message, so getServerVal can start again once that message is handled.
			loading = true;
			/* 子线程 */
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = new Message();
					if(NetworkCheck.check(WrongBookActivity.this)!=null){
						// Only userId, maxId and validateCode are filled; every other parameter is
						// passed empty.
						String serverUrl = ServerUrl.GET_WRONGBOOK_LIST + StringUtils.getWrongBookUrlByParams(userId, maxId, "", "", "", "", "", "", "", validateCode);
						String serverVal = GetXML.doGet(serverUrl, "utf-8");
						// A null or empty body posts 801, which shows a toast. A body that parses
						// to no question list posts 819, which only stops the list animations.
						if(serverVal!=null&&!"".equals(serverVal)){
							testPagerEntity = GetTestPagerJson.getWrongBookListJson(serverVal);
							if (testPagerEntity != null && testPagerEntity.getQuestionList()!=null) {
								setLvData(testPagerEntity);
							}else {
								// 无数据
								myHandler.sendEmptyMessage(819);
							}
						}else {
							// 无数据
							myHandler.sendEmptyMessage(801);
						}
					}else {
						//无网络
						myHandler.sendEmptyMessage(800);
					}
					
				}
			}).start();
		}
	}

	/**
	 * Runs on the request thread. count and maxId are written before the message is posted, so the
	 * next getServerVal already sees the new maxId. Example: a reply with maxId 0 stores "", and
	 * maxId 57 stores "57".
	 */
	private void setLvData(VideoListEntity videoQuestionEntity) {
		// 保存数据总量
		count = videoQuestionEntity.getQuestionCount();
		// 保存服务器返回的顺序
		if(videoQuestionEntity.getMaxId()==0)
		{
			// 直接为空白
			maxId ="";
		}
		else
		{
			maxId = videoQuestionEntity.getMaxId()+"";
		}
		Message msg = new Message();
		msg.obj = videoQuestionEntity.getQuestionList();
		// 刷新
		if (updateFlag) {
			msg.what = 291;
			myHandler.sendMessage(msg);
		}else {
			msg.what = 802;
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 初始化设置是否要下拉加载
	 */
	private void initSetPullLoad() {
		// Example with MIN_NUM 20: 12 rows disables load-more; 20 rows of count 45 enables it; 45
		// of 45 disables it.
		if(adapter.getCount()<WrongBookActivity.this.MIN_NUM)
		{
			mXListView.setPullLoadEnable(false);
		}
		else
		{
			if(adapter.getCount()==count){
				mXListView.setPullLoadEnable(false);
			}else {
				mXListView.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * 获取按钮,适配器等
	 */
	private void getView() {
		backBtn = (ImageButton)findViewById(R.id.left_imgBtn);
		backBtn.setBackgroundResource(R.drawable.back_click);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		weikeLin = (LinearLayout)findViewById(R.id.centerLin);
		ImageView centerHeaderImg = (ImageView)findViewById(R.id.center_headerImg);
		centerHeaderImg.setVisibility(View.GONE);
		
		rightSearchBtn = (ImageButton)findViewById(R.id.right_imgBtn);
		rightSearchBtn.setOnClickListener(this);
		
		centerTitle = (TextView)findViewById(R.id.center_headerTitle);
		centerTitle.setText(R.string.wrongbook_label);
		
		mXListView = (XListView)findViewById(R.id.weike_list);
		mXListView.setDividerHeight(0);
		// The adapter is bound to testItemList while it is still empty; the submit button stays
		// hidden and disabled below until message 291 reports at least one question.
		adapter  = new WrongBookListAdapter(this, testItemList);
		// Mode 0 is the initial answering mode; the buttons later move it to 1, 2, 3 or 4.
		adapter.setVideoTestFlag(0);
		mXListView.setAdapter(adapter);
		
		weikeLin.setOnClickListener(this);
		rightSearchBtn.setOnClickListener(this);
		
		mBtn = (Button)findViewById(R.id.button1);
		mBtn.setOnClickListener(this);
		mBtn.setEnabled(false);
		mBtn.setVisibility(View.GONE);
		
		reDoQuestionBtn = (Button)findViewById(R.id.button2);
		reDoQuestionBtn.setOnClickListener(this);
	}
	
	/**
	 * 搜索对话框
	 */
	private void initSearchDialog(){
		// Cleared on every opening, so a search stays unfiltered until a subject is tapped in this
		// dialog.
		subjectId = "";
		// A fresh dialog and view are built on each opening, and the search fields are rebound to
		// them.
		searchDialog = new AlertDialog.Builder(WrongBookActivity.this).create();
		View seachView = WrongBookActivity.this.getLayoutInflater().inflate(R.layout.testpager_seach, null);
		searchDialog.setCanceledOnTouchOutside(true);
		Window window = searchDialog.getWindow();
		searchDialog.setView(seachView, 0, 0, 0, 0);
		window.setGravity(Gravity.TOP);  
        WindowManager.LayoutParams  lp = window.getAttributes();  
        window.setAttributes(lp); 
        ((TextView)seachView.findViewById(R.id.textView2)).setText(R.string.wrongbook_from_label);
        searchBtn = (Button)seachView.findViewById(R.id.button1);
        searchEdt = (EditText)seachView.findViewById(R.id.editText1);
        subjectGroup = (GridView)seachView.findViewById(R.id.fixgridLayout);
        subjectGroup.setSelector(new ColorDrawable(Color.TRANSPARENT));
        searchViewClickSet();
        searchDialog.show();
        // If subjects are not loaded yet, they are fetched and message 289 fills the grid. Without
        // a network nothing is posted and the grid stays empty.
        if(subjectMap==null){
        	new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				if(NetworkCheck.check(WrongBookActivity.this)!=null){
    					subjectMap = WeikeDataGet.getWeikeSubject(userId, validateCode);
        				myHandler.sendEmptyMessage(289);
    				}
    			}
    		}).start();
        }else {
        	// Clears the selection marks left from an earlier opening so they match the cleared
        	// subjectId, then message 289 rebuilds the grid adapter.
        	List<SubjectEntity> langList = (List<SubjectEntity>)subjectMap.get("success");
        	if(langList!=null){
        		for(int i=0;i<langList.size();i++){
            		langList.get(i).setSelected(false);
            	}
            	myHandler.sendEmptyMessage(289);
        	}
        }
	}
	
	/**
	 * 搜索对话框的事件监听
	 */
	private void searchViewClickSet(){
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the typed title and the chosen subjectId (empty when none was tapped) to
				// the result screen, then closes the dialog.
				Intent intent = new Intent(WrongBookActivity.this, WrongBookSearchResultActivity.class);
				intent.putExtra("title", searchEdt.getText().toString());
				intent.putExtra("subjectId", subjectId);
				startActivity(intent);
				searchDialog.cancel();
			}
		});
		
		subjectGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changeSubjectChoice(position);
			}
		});
	}
	
	/**
	 * 请求科目选项
	 */
	private void getSubjectData(){
		// The result is read later by initSearchDialog; a failed or offline fetch leaves
		// subjectMap null, so the dialog fetches again.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(NetworkCheck.check(WrongBookActivity.this)!=null){
					subjectMap = WeikeDataGet.getWeikeSubject(userId, validateCode);
				}
			}
		}).start();
	}
	
	/**
	 * 刷新错题列表
	 */
	private void updateData(){
		// updateFlag is always true here, because myHandler resets it after every message.
		if(updateFlag){
			// 传值，刷新操作
			updateFlag =true;
			loadFlag = false;
			pageIndex = 1;
			// 重置maxId
			maxId = "";
			getServerVal();
		}
	}
	
	/**
	 * 判断是否有已回答的题目
	 * @return
	 */
	private boolean judgeIsAnyAnswered(){
		// Returns true when any row has a non-null selected answer; an empty list gives false.
		boolean isAny = false;
		for(int i=0;i<testItemList.size();i++){
			VideoListItemEntity vle = testItemList.get(i);
			if(vle.getSelectedAnswer()!=null)
			{
				isAny = true;
			}
		}
		return isAny;
	}
	
	/**
	 * 移除收藏，重新做题，比较表中，wrongBooK表取收藏id作为参数，当移除的时候需要将wrongBookId删除
	 */
	public void removeCollectQuestion(final String wrongBookId , final int position){
		if(progressDialog==null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.remove_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The message is set again on every call because the same dialog also serves the initial
		// list load.
		progressDialog.setMessage(getResources().getString(R.string.remove_loading));
		progressDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = -1;
				if(NetworkCheck.check(WrongBookActivity.this)!=null){
					String removeUrl = ServerUrl.REMOVE_WRONGBOOK+"userId="+userId+"&validateCode="+validateCode+"&wrongBookId="+wrongBookId;
					String serverVal = GetXML.doGet(removeUrl,"utf-8");
					if(serverVal!=null){
						String result = GetTestJson.getCollectResultJson(serverVal);
						// A null or empty parsed result counts as failure, and the remove_failed
						// text is shown instead.
						if(result!=null&&!result.equals("")){
							msg.obj = result;
							msg.arg1 = position;
						}
						else
						{
							msg.obj = getResources().getString(R.string.remove_failed);
						}
						msg.what = 5;
						myHandler.sendMessage(msg);
					}else {
						msg.what = 5;
						msg.obj = getResources().getString(R.string.remove_failed);
						myHandler.sendMessage(msg);
					}
				}else {
					msg.what = 5;
					msg.obj = getResources().getString(R.string.no_network);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 处理子线程结果的handler
	 */
	@SuppressLint("HandlerLeak") 
	private Handler myHandler = new Handler(){
		// Every message, including 289, 290, 2, 4 and 5, reaches the reset after the switch: the
		// dialog is dismissed and all loading flags are cleared.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 289:
				// 更新GridView
				if(subjectMap!=null)
				{
					if(subjectMap.get("success")!=null)
					{
						// The adapter holds the same list object that changeSubjectChoice edits,
						// so message 290 can just redraw it.
						subjectSeclectAdapter = new SubjectSeclectAdapter(WrongBookActivity.this, (List<Object>) subjectMap.get("success"));
						subjectGroup.setAdapter(subjectSeclectAdapter);
					}
				}
				break;
			case 290:
				if(subjectSeclectAdapter!=null)
				{
					subjectSeclectAdapter.notifyDataSetChanged();
				}
				break;
			case 291:
				// 刷新操作
				if(testItemList.size()>0)
				{
					// 清理list
					testItemList.clear();
				}
				// A new adapter is set, so its mode returns to 0 and the buttons below return to
				// the submit state.
				testItemList.addAll((List<VideoListItemEntity>)msg.obj);
				adapter  = new WrongBookListAdapter(WrongBookActivity.this, testItemList);
				adapter.setVideoTestFlag(0);
				
				mXListView.setAdapter(adapter);
				if(testItemList.size()>0)
				{
					mBtn.setText(R.string.question_up_label);
					mBtn.setBackgroundResource(R.drawable.submit_click);
					// 设置新作按钮隐藏
					reDoQuestionBtn.setVisibility(View.GONE);
					// 进行初始化
					mBtn.setVisibility(View.VISIBLE);
					mBtn.setEnabled(true);
				}
				else
				{
					Toast.makeText(WrongBookActivity.this, WrongBookActivity.this.getString(R.string.wrongnbook_no_data), Toast.LENGTH_SHORT).show();
				}
				// 设置刷新和加载监听
				refreshAndLoad();
				initSetPullLoad();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 802:
				// Appends to the list the current adapter already holds, then notifies it instead
				// of replacing it.
				testItemList.addAll((List<VideoListItemEntity>)msg.obj);
				mXListView.requestLayout();
				System.out.println("shipeiqi---->"+adapter.getCount());
				initSetPullLoad();
				adapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				flag=false;
				break;
			case 800:
				Toast.makeText(WrongBookActivity.this, WrongBookActivity.this.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				// 刷新下拉组件
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 801:
				Toast.makeText(WrongBookActivity.this, WrongBookActivity.this.getString(R.string.loadingNo), Toast.LENGTH_SHORT).show();
				// 刷新下拉组件
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 819:
				// 刷新下拉组件
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			// Submit accepted: the button becomes "show answer", the redo button appears and the
			// adapter switches to mode 1.
			case 4:
				if(msg.arg1==FLAG_INT)
				{
					mBtn.setEnabled(true);
				}
				mBtn.setText(WrongBookActivity.this.getResources().getString(R.string.video_test_answer));
				mBtn.setBackgroundResource(R.drawable.answer_click);
				// 设置新作按钮出现
				reDoQuestionBtn.setVisibility(View.VISIBLE);
				adapter.setVideoTestFlag(1);
				currentFlag=1;
				adapter.notifyDataSetChanged();
				break;
			// Only sent from the submit click when there is no network; arg1 carries FLAG_INT so
			// the disabled button is enabled again.
			case 2:
				if(msg.arg1==FLAG_INT)
				{
					mBtn.setEnabled(true);
				}
				Toast.makeText(WrongBookActivity.this, R.string.no_network,1000).show();
				break;
			/**无数据提示**/
			case 3:
				Toast.makeText(WrongBookActivity.this, R.string.noData, 1000).show();
				break;
			/**取消收藏回调**/
			case 5:
				int position = msg.arg1;
				String tip = (String)msg.obj;
				// Removal counts as failed when arg1 is -1 or when the text equals remove_failed,
				// so a server result with exactly that text is also treated as a failure.
				if(position!=-1&&!WrongBookActivity.this.getResources().getString(R.string.remove_failed).equals(tip))
				{
					testItemList.remove(position);
					// Copying, clearing and refilling keeps the same list object the adapter holds
					// while updating its contents.
					List<VideoListItemEntity> list = new ArrayList<VideoListItemEntity>();
					list.addAll(testItemList);
					testItemList.clear();
					testItemList.addAll(list);
					// Restores the current answering mode so the redraw keeps showing answers or
					// redo state.
					adapter.setVideoTestFlag(currentFlag);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(WrongBookActivity.this, tip, 1000).show();
				break;
			default:
				break;
			}
			if(progressDialog!=null&&progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			updateFlag =true;
			loadFlag = true;
			loading = false;
			flag = false;
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_imgBtn:
			finish();
			break;
		case R.id.right_imgBtn:
			initSearchDialog();
			break;
		case R.id.button1:
			// The button's role is chosen by its current label text, compared against the string
			// resources.
			if(mBtn.getText().toString().equals(getResources().getString(R.string.question_up_label)))
			{
				// 1、判断网络
				if(NetworkCheck.check(this)!=null){
					// Disabled while checking. Message 4 with FLAG_INT enables it again, as does
					// the no-answer branch below.
					mBtn.setEnabled(false);
					// 2、判断是否有已回答的题目
					if(judgeIsAnyAnswered())
					{
						// 3、发送handle
						Message msg = new Message();
						msg.arg1  =FLAG_INT;
						msg.what = 4;
						myHandler.sendMessage(msg);
					}
					else
					{
						mBtn.setEnabled(true);
						// 提醒
						Toast.makeText(this, R.string.up_test_tip, 1000).show();
					}
				}
				else
				{
					// 无网络
					myHandler.sendEmptyMessage(2);
				}
			}
			else if(mBtn.getText().toString().equals(getResources().getString(R.string.video_test_answer)))
			{
				// 显示答案，刷新adapter，并设置按钮为无效
				adapter.setVideoTestFlag(2);
				// 做完题状态
				currentFlag=2;
				// Mode 2 reveals answers. The button stays disabled until a redo choice enables
				// it.
				adapter.notifyDataSetChanged();
				mBtn.setEnabled(false);
			}
			break;
		case R.id.button2:
			// 对话框
			mBtn.setEnabled(true);
			new AlertDialog.Builder(WrongBookActivity.this).setTitle(R.string.tip_lable).setMessage(R.string.wrongtest_flag_tip)
			.setPositiveButton(R.string.video_test_rebegin, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Full redo: every answer and correctness mark is cleared, and the adapter
					// enters mode 3.
					currentFlag= 3;
					reSetVideoQuestionMsg(1);
					// 设置新作按钮隐藏
					reDoQuestionBtn.setVisibility(View.GONE);
					// 提交按钮有效
					mBtn.setEnabled(true);
					mBtn.setText(WrongBookActivity.this.getResources().getString(R.string.question_up_label));
					mBtn.setBackgroundResource(R.drawable.submit_click);
					adapter.setVideoTestFlag(3);
					adapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.wrongtest_flag, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Wrong-only redo: answers are graded first because reSetVideoQuestionMsg(2)
					// keys on isCorrect. Only wrong or unanswered rows are cleared, and mode 4 is
					// set.
					currentFlag=4;
					// 截取做错的题目
					calloutQuestionIsCorrrect();
					reSetVideoQuestionMsg(2);
					// 设置新作按钮隐藏
					reDoQuestionBtn.setVisibility(View.GONE);
					// 提交按钮有效
					mBtn.setEnabled(true);
					mBtn.setText(WrongBookActivity.this.getResources().getString(R.string.question_up_label));
					mBtn.setBackgroundResource(R.drawable.submit_click);
					adapter.setVideoTestFlag(4);
					adapter.notifyDataSetChanged();
				}
			}).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 计算用户选择的答案正确性
	 */
	private void calloutQuestionIsCorrrect(){
		// This works on every question shown (testItemList), not only on the last page fetched.
		List<VideoListItemEntity> videoList = testItemList;
		if(videoList!=null)
		{
			// Unanswered rows are marked wrong. Answered rows of a type other than 0 or 1 keep
			// their previous mark.
			for(int i=0;i<videoList.size();i++)
			{
				VideoListItemEntity vle = videoList.get(i);
				if(vle.getSelectedAnswer()!=null)
				{
					if(vle.getQuestiontype()==0)
					{
						boolean isCorrect = false;
						for(int j=0;j<vle.getVideoAnswersList().size();j++)
						{
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(j);
							// Single-choice items (type 0) hold the chosen option index as a
							// decimal string. For example, "2" is marked correct when option 2 has
							// iscorrect 1, and any other choice is marked wrong.
							if(vt.getIscorrect()==1&&Integer.parseInt(vle.getSelectedAnswer())==j){
								isCorrect = true;
							}
						}
						vle.setCorrect(isCorrect);
					}
					else if(vle.getQuestiontype()==1)
					{
						// Multiple-choice answers are a string of option indexes. Example: if
						// options 0 and 2 are correct, "02" is correct, "0" misses option 2, and
						// "023" adds a wrong option 3.
						boolean isCorrect = true;
						for(int j=0;j<vle.getVideoAnswersList().size();j++)
						{
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(j);
							if(vt.getIscorrect()==1){
								if(!vle.getSelectedAnswer().contains(j+"")){
									isCorrect = false;
								}
							}
							else
							{
								if(vle.getSelectedAnswer().contains(j+"")){
									isCorrect = false;
								}
							}
						}
						vle.setCorrect(isCorrect);
					}
				}
				else
				{
					vle.setCorrect(false);
				}
			}
		}
	}
	
	/**
	 * 重新做题
	 */
	private void reSetVideoQuestionMsg(int flag){
		// flag 1 clears every row. flag 2 clears only rows whose isCorrect is false. Any other
		// value leaves the list unchanged.
		List<VideoListItemEntity> videoList =  testItemList;
		if(videoList!=null)
		{
			for(int i=0;i<videoList.size();i++){
				if(flag==1)
				{
					// 完全重做，重置selectAnswer、cureect
					videoList.get(i).setSelectedAnswer(null);
					videoList.get(i).setCorrect(false);
				}
				else if(flag==2)
				{
					// 错题的重做
					if(!videoList.get(i).isCorrect()){
						// 重置
						videoList.get(i).setSelectedAnswer(null);
						videoList.get(i).setCorrect(false);
					}
				}
			}
		}
	}
	
	/**
	 * 修改专业选择 
	 * @param position
	 */
	private void changeSubjectChoice(int position){
		// Single choice: the tapped item is selected and all others are deselected. Entries that
		// are not SubjectEntity are skipped.
		List<Object> list = (List<Object>)subjectMap.get("success");
		for(int i=0;i<list.size();i++){
			if(list.get(i) instanceof SubjectEntity){
				SubjectEntity se = (SubjectEntity) list.get(i);
				if(position!=i)
				{
					se.setSelected(false);
				}
				else
				{
					subjectId = se.getSubjectId();
					se.setSelected(true);
				}
			}
		}
		// Message 290 only redraws the grid; the new subjectId is read when the search button is
		// pressed.
		myHandler.sendEmptyMessage(290);
	}
	
	/**
	 * 自定义适配器
	 */
	class SubjectSeclectAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<Object> list;
		
		public SubjectSeclectAdapter(Context c,List<Object> list){
			mContext = c;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list shows an empty grid instead of failing.
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the element; the click listener works from positions only.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row once and keeps its views in a ViewHolder tag for reuse when the grid
			// recycles rows.
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.testpager_subject_item, null);
				viewHolder.choiceImg = (ImageView)convertView.findViewById(R.id.imageView1);
				viewHolder.text = (TextView) convertView.findViewById(R.id.textView1);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Rows holding any other object are returned as inflated or recycled, without new
			// text.
			if(list.get(position) instanceof SubjectEntity){
				SubjectEntity se = (SubjectEntity)list.get(position) ;
				viewHolder.text.setText(se.getSubjectName());
				// A selected subject gets the pressed box and textStyle4, and the others get the
				// plain box and textStyle3.
				if(se.isSelected()){
					viewHolder.choiceImg.setBackgroundResource(R.drawable.choice_box_press);
					viewHolder.text.setTextAppearance(mContext, R.style.textStyle4);
				}
				else
				{
					viewHolder.choiceImg.setBackgroundResource(R.drawable.choice_box);
					viewHolder.text.setTextAppearance(mContext, R.style.textStyle3);
				}
			}
			return convertView;
		}
		/**
		 * Caches the row's image and text views so recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			private ImageView choiceImg;
			private TextView text;
			
		}
	}
}
