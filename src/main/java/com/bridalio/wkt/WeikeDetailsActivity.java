/*
 * Shows one course video's details and lets the user collect it, queue its download or open the
 * player. onCreate reads the video id from the launching intent and the stored user id and
 * validate code, shows a progress dialog and fetches the details on a worker thread. Worker
 * threads post to myHandler instead of touching views. Code 1 fills the title and intro and builds
 * the three-page ViewPager, code 2 shows a collect reply and code 3 shows a plain message.
 * Downloads run through the static DownloadBean.downloadMaps queue: each DownloadThread fetches
 * one file, drops its URL and starts the next, and broadcasts DOWNLOAD_ACTION to this activity's
 * receiver once the queue is empty.
 */
package com.bridalio.wkt;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.VideoDetailEntity;
import com.bridalio.json.GetTestJson;
import com.bridalio.json.GetVideoDetailJson;
import com.bridalio.wkt.common.FinalLoad;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.download.DownloadBean;
import com.bridalio.wkt.download.LogOut;
import com.bridalio.wkt.download.NetworkTool;
import com.bridalio.wkt.fragment.ClassIntroFragment;
import com.bridalio.wkt.fragment.VideoCommentFragment;
import com.bridalio.wkt.fragment.VideoTestFragment;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.ToastShow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeikeDetailsActivity extends FragmentActivity implements View.OnClickListener{
	private ImageButton backBtn = null;
	private TextView weikeDetailTitle = null;
    private ImageView centerImg = null;
    private ImageButton rightBtn = null;
    private TextView videoTitle = null;
    private ImageView videoThumb = null;
    private RelativeLayout classIntroBtn = null;
    private ImageView classIntroImg = null;
    private RelativeLayout testBtn = null;
    private ImageView testImg = null;
    private RelativeLayout commentBtn = null;
    private ImageView commentImg = null;
    private ImageView coursewareCollect;
    private ImageView videoDownload;
    private TextView courseIntro;
    private ImageView playImg;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Holds the pager's pages; the adapter keeps this same list object rather than a copy, so its
     * order is the page order.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    
    /**
     * Stays null until the detail request parses; the download click checks for null before using
     * it.
     */
    private VideoDetailEntity videoDetailEntity;
    
    /**
     * The download record currently being worked on; initBeanDownload and initQueueMapUrl reassign
     * it before each DownloadThread starts.
     */
    private DownloadBean bean;
    private DownloadReciver downReciver;
    
    private String userId;
    private String validateCode;
    private String videoId;
    private String pageStr = "";
    private boolean isCollect = false;//视频收藏
    private String isCollectState = null;//视频收藏状态
	private FinalLoad load;
	/**
	 * Only created when an SD card is present; otherwise it stays null.
	 */
	private FinalBitmap fb;
	
	private ProgressDialog mProgressDialog;
	private ToastShow toastShow;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weike_details_activity);
		// Views must be looked up before the detail request starts, because the handler writes to
		// them when code 1 arrives.
		getViewID();
		Intent intent = getIntent();
		videoId = intent.getStringExtra("videoId");
		isCollectState = intent.getStringExtra("isCollect");
		pageStr = intent.getStringExtra("flag");
		load = new FinalLoad();
		// The dialog stays up until myHandler handles the first message of any code, success or
		// failure.
		initProgressDialog(getString(R.string.loading_msg));
		if (load.existSDCard()) {
			fb = load.initFinalBitmap(this);
		}
		getUserIdFromShare();
		getWeikeDetailData();
		registerDownReciver();
	}
	
	/**
	 * download broadcast
	 */
	private void registerDownReciver(){
		// Registered for the activity's whole lifetime and unregistered in onDestroy, so a queue
		// that finishes after the activity is gone produces no toast here.
		downReciver = new DownloadReciver();
		IntentFilter fileFilter = new IntentFilter(GlobalConstants.DOWNLOAD_ACTION);
		registerReceiver(downReciver, fileFilter);
	}
	
	private void unRegisterDownReciver(){
		if(downReciver != null){
			unregisterReceiver(downReciver);
		}
	}
	
	@Override
	protected void onDestroy() {
		unRegisterDownReciver();
		super.onDestroy();
	}
	 /**
	   * 初始化进度条
	   */
		private void  initProgressDialog(String msg){
	    	// The dialog is built only on the first call, so later calls re-show it with the first
	    	// message and ignore msg.
	    	if(mProgressDialog==null){
	    		mProgressDialog = new ProgressDialog(this);
	    		mProgressDialog.setMessage(msg);
	    		mProgressDialog.setCanceledOnTouchOutside(false);
	    	}
	    	mProgressDialog.show();
	    	
	    }
	
	private void getUserIdFromShare(){
		// Both values are null when the keys are absent; string concatenation then puts the text
		// "null" into the request URLs.
		SharedPreferences sharedPreferences = getSharedPreferences("WKT", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("id", null);
		validateCode = sharedPreferences.getString("validateCode", null);
	}
	
	/**
	 * 获取组件ID
	 */
	private void getViewID(){
		toastShow = new ToastShow(WeikeDetailsActivity.this);
		backBtn = (ImageButton)findViewById(R.id.left_imgBtn);
		backBtn.setBackgroundResource(R.drawable.back_click);
	    backBtn.setVisibility(View.VISIBLE);
	    backBtn.setOnClickListener(this);
	    
	    weikeDetailTitle = (TextView)findViewById(R.id.center_headerTitle);
	    weikeDetailTitle.setText(getResources().getString(R.string.class_intro));
	    
	    centerImg = (ImageView)findViewById(R.id.center_headerImg);
	    centerImg.setVisibility(View.GONE);
	    
	    rightBtn = (ImageButton)findViewById(R.id.right_imgBtn);
	    rightBtn.setVisibility(View.GONE);    	    
	    
	    videoTitle = (TextView)findViewById(R.id.textView1);
	    videoThumb = (ImageView)findViewById(R.id.imageView1);
	    classIntroBtn = (RelativeLayout)findViewById(R.id.classintroLin);
	    testBtn = (RelativeLayout)findViewById(R.id.testLin);
	    commentBtn = (RelativeLayout)findViewById(R.id.commentLin);
	    mViewPager = (ViewPager)findViewById(R.id.viewPager);
	    coursewareCollect = (ImageView)findViewById(R.id.collectbtn);
	    videoDownload = (ImageView)findViewById(R.id.downloadbtn);
	    coursewareCollect.setOnClickListener(this);       
        videoDownload.setOnClickListener(this);
        classIntroBtn.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);

       courseIntro = (TextView)findViewById(R.id.courseIntroTxt);
	   playImg = (ImageView)findViewById(R.id.videoPlayImg);
	   playImg.setOnClickListener(this);
        
        classIntroImg = (ImageView)findViewById(R.id.classintroImg);
        testImg = (ImageView)findViewById(R.id.testImg);
        commentImg = (ImageView)findViewById(R.id.commentImg);
        
        // Moves the line_1 underline to the selected page's tab; positions 0, 1 and 2 match the
        // fragment order added in handler case 1.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		     public void onPageSelected(int position) {
			switch (position) {
			case 0:
				classIntroImg.setBackgroundResource(R.drawable.line_1);
				testImg.setBackgroundDrawable(null);
				commentImg.setBackgroundDrawable(null);
				break;
			case 1:
				classIntroImg.setBackgroundDrawable(null);
				testImg.setBackgroundResource(R.drawable.line_1);
				commentImg.setBackgroundDrawable(null);
				break;
			case 2:
				classIntroImg.setBackgroundDrawable(null);
				testImg.setBackgroundDrawable(null);
				commentImg.setBackgroundResource(R.drawable.line_1);
				break;
			}
		     }

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
        
        setRelateLayoutOnTouch();
	}
	
private void setRelateLayoutOnTouch(){
    	
    	// Each listener returns false so the touch is not consumed and the click listener set in
    	// getViewID still fires.
    	classIntroBtn.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeBgColor(1,0);
					break;
				case MotionEvent.ACTION_UP:
					changeBgColor(1,1);	
					break;
				}
				return false;
			}
		});
        
    	testBtn.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeBgColor(2,0);
					break;
				case MotionEvent.ACTION_UP:
					changeBgColor(2,1);
					break;
				}
				return false;
			}
		});
        
    	commentBtn.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeBgColor(3,0);
					break;
				case MotionEvent.ACTION_UP:
					changeBgColor(3,1);
					break;
				}
				return false;
			}
		});
}

	private void initBeanDownload(){
    	bean = DownloadBean.getInstance();
    	// The file name is the title, an underscore and the teacher name plus ".flv"; for title
    	// "A" and teacher "B" it gives "A_B.flv".
    	bean.name = videoDetailEntity.getVideoTitle() +"_"+videoDetailEntity.getTeacherName() + ".flv";
    	bean.url = ServerUrl.BASE + videoDetailEntity.getCourseDownUrl();
    	// The URL goes into the queue map so DownloadThread can remove it after the file ends and
    	// can tell when nothing is left.
    	DownloadBean.downloadMaps.put(bean.url, bean.name);
    	System.out.println("下载地址----->"+bean.url);
    	bean.state = 2;
    	bean.size = bean.loadedSize = 0;
    	bean.enable = true;
    }
	
	private void initQueueMapUrl(Map<String, String> map){
		bean = DownloadBean.getInstance();
		// Takes the next queued download, using the map key as URL and its value as file name, and
		// resets the counters the same way initBeanDownload does.
		bean.url = getMapKey(map);
		bean.name = map.get(bean.url);
		bean.state = 2;
		bean.size = bean.loadedSize = 0;
		bean.enable = true;
	}
	
	private String getMapKey(Map<String, String> map){
		// Returns the first non-empty key in the map's iteration order, or "" when the map is
		// empty or every key is empty.
		String key="";
		Set<Map.Entry<String, String>> entries = map.entrySet();
		if(entries != null){
			for (Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				key = entry.getKey();
				if(!key.equals("")){
					break;
				}
			}
		}
		
		return key;
	}
	
	
	/**
	 * 获取微课详情数据
	 */
	private void getWeikeDetailData(){
		new Thread(new Runnable() {
			
			public void run() {
				Message msg = new Message();
				// A null result from NetworkCheck.check is treated as no network; every failure
				// path sends code 3 with a message and only a parsed entity sends code 1.
				if(NetworkCheck.check(WeikeDetailsActivity.this) != null){
					String url = ServerUrl.GET_VIDEO_DETAIL + videoId+"&userID="+ userId +"&validateCode="+ 
							validateCode ;
					String result = GetXML.doGet(url, "utf-8");
					if(result != null){
						// The entity is stored before code 1 is sent, so the handler reads a
						// filled field on the main thread.
						videoDetailEntity = GetVideoDetailJson.getVideoDetailByVideoId(result);
						
						if(videoDetailEntity != null){
							myHandler.sendEmptyMessage(1);
						}else{
							msg.obj = getResources().getString(R.string.get_data_failed);
							msg.what = 3;
							myHandler.sendMessage(msg);
						}
					}else{
			        	msg.obj = getResources().getString(R.string.get_data_failed);
			        	msg.what = 3;
			        	myHandler.sendMessage(msg);
					}
				}else{
		        	msg.obj = getResources().getString(R.string.no_network);
		        	msg.what = 3;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 视频试卷和作业收藏
	 * @param questionId
	 * @param questionType
	 * @param summary
     */
	public void collectVideoTest(final String questionId,final String questionType,final String summary){
		// User id, validate code and question id travel in the query string, while type and
		// summary are sent as POST form pairs.
		new Thread(new Runnable() {
			
			public void run() {
				Message msg = new Message();
				if(NetworkCheck.check(WeikeDetailsActivity.this) != null){
					String strUrl = ServerUrl.COLLECTION_QUESTION + "userId=" + userId + "&"
			                + "validateCode=" + validateCode + "&" + "id=" + questionId;
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("type",questionType));
					param.add(new BasicNameValuePair("summary",summary));
					String result = GetXML.doPost(strUrl, param);
					if (result != null) {
						// An empty or null parsed reply falls back to collect_fail; both outcomes
						// use code 3, so this path never sets isCollect or sends the collect
						// broadcast.
						String resultStr = GetTestJson.getCollectResultJson(result);
						if(resultStr != null && !resultStr.equals("")){
							msg.obj = resultStr;
						}else{
							msg.obj = getResources().getString(R.string.collect_fail);
						}
						msg.what = 3;
						myHandler.sendMessage(msg);
					}else{
						msg.what = 3;
						msg.obj = getResources().getString(R.string.collect_fail);
						myHandler.sendMessage(msg);
					}
				}else{
					msg.what = 3;
					msg.obj = getResources().getString(R.string.no_network);
					myHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	private void addCoursewareCollect(){
		new Thread(new Runnable() {
			
			public void run() {
				Message msg = new Message();
				if(NetworkCheck.check(WeikeDetailsActivity.this) != null){
					// Both ids are needed to build the URL; if either is missing, no request is
					// made and collect_fail is shown.
					if(userId != null && videoId != null){
						String strUrl = ServerUrl.ADD_COURSEWARE_COLLECT + "videoId=" + videoId + "&"
				                + "userId=" + userId;
						String result = GetXML.doGet(strUrl, "utf-8");
						if (result != null) {
							getCoursewareCollectJson(result);
						}else{
							msg.obj = getResources().getString(R.string.collect_fail);
							msg.what = 3;
							myHandler.sendMessage(msg);
						}
					}else{
						msg.obj = getResources().getString(R.string.collect_fail);
						msg.what = 3;
						myHandler.sendMessage(msg);
					}
				}else{
					msg.obj = getResources().getString(R.string.no_network);
					msg.what = 3;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void getCoursewareCollectJson(String result){
		Message msg = new Message();
		// Runs on the worker thread that made the request; a parsed reply goes out as code 2 so
		// the handler can also send the collect broadcast.
		msg.what = 2;
    	try {
			JSONObject jsonObject = new JSONObject(result);
			String str = "";
			// Success is only a code equal to the string "0"; the same JSON "result" text is shown
			// either way. isCollect set here makes the handler send the "com.bridalio.collect"
			// broadcast once and then clear the flag. A parse error gives the collect_fail toast.
			if(jsonObject.get("code").equals("0")){
				str = jsonObject.getString("result");
				isCollect = true;
			}else{
				str = jsonObject.getString("result");
			}
			msg.obj = str;
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = getResources().getString(R.string.collect_fail);
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may update views.
	 */
	Handler myHandler = new Handler()
	{
	  public void handleMessage(Message msg)
	  {
	   super.handleMessage(msg);
	   switch (msg.what)
	   {
	       case 1: // 微课详情界面初始化
	    	   videoTitle.setText(videoDetailEntity.getVideoTitle());
	    	   // A literal "null" string from the server is shown as an empty intro, the same as a
	    	   // missing one.
	    	   courseIntro.setText((videoDetailEntity.getVideoIntro() != null && 
	    			   !videoDetailEntity.getVideoIntro().equals("null"))?videoDetailEntity.getVideoIntro():"");
	    	   
	    	   // The order fixes the page indices used by the tab clicks and the page-change
	    	   // listener: 0 intro, 1 test, 2 comment.
	    	   fragmentList.add(new ClassIntroFragment());
		        fragmentList.add(new VideoTestFragment());
		        fragmentList.add(new VideoCommentFragment());
		        
		        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
		        
		        mViewPager.setAdapter(pagerAdapter);
	    	   break;
	       case 2: //视频收藏
	    	   String str = (String) msg.obj;
	    	   Toast.makeText(WeikeDetailsActivity.this, str, 1000).show();
	    	   if(isCollect){
	    		   Intent mIntent = new Intent("com.bridalio.collect");
	    		   sendBroadcast(mIntent);
	    		   isCollect = false;
	    	   }
	    	   break;
	       case 3: //方便提示信息
	    	   String collect = (String) msg.obj;
	    	   toastShow.toastShow(collect);
	    	   break;
	   }
	   // Runs after every message code, so any reply closes the loading dialog if it is still up.
	   if (mProgressDialog != null && mProgressDialog.isShowing()) {
           mProgressDialog.dismiss();
       }
	  }
	};
	
	/**
	 * Returns null until the detail request has succeeded.
	 */
	public VideoDetailEntity getVideoDetailEntity() {
		return videoDetailEntity;
	}

	/**
	 * Serves pages straight from the list it was given; getItemPosition keeps the base class
	 * behaviour.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		private ArrayList<Fragment> fragmentsList ;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments){
			super(fm);
			fragmentsList=fragments;
		}

		@Override
		public int getCount() {

			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			
			return fragmentsList.get(position);
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        return super.getItemPosition(object);
	    }
	}
	/**
	* 点击事件
	*/
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_imgBtn:
			finish();
			break;
		case R.id.collectbtn:
			addCoursewareCollect();
			break;
		case R.id.downloadbtn:
    		// The download click needs a network and a non-empty course download URL before it
    		// touches the queue.
    		if(NetworkCheck.check(this) != null){
    			if(videoDetailEntity == null || videoDetailEntity.getCourseDownUrl() == null
    					|| videoDetailEntity.getCourseDownUrl().equals("")){
    				Toast.makeText(WeikeDetailsActivity.this, R.string.no_video_data, 1000).show();
    				break;
    			}
    			bean = DownloadBean.getInstance();
    			// A new DownloadThread starts only when the queue map is empty; otherwise the URL
    			// and name are added and the running chain reaches them later.
    			if(bean == null || (bean != null && DownloadBean.downloadMaps.size() == 0)){
    				Toast.makeText(WeikeDetailsActivity.this, R.string.start_downing, 1000).show();
    				initBeanDownload();//设置下载标志
            		new DownloadThread().start();
    			}else if(bean != null && DownloadBean.downloadMaps.size() > 0){
    				//加载队列map
    				DownloadBean.downloadMaps.put((ServerUrl.BASE + videoDetailEntity.getCourseDownUrl()),
    						(videoDetailEntity.getVideoTitle() + "_" 
    				+ videoDetailEntity.getTeacherName() + ".flv"));
    				Toast.makeText(WeikeDetailsActivity.this, R.string.put_url_download, 1000).show();
    			}
    		}else{
    			Toast.makeText(WeikeDetailsActivity.this, R.string.no_network, 1000).show();
    			break;
    		}
			
			break;
		case R.id.videoPlayImg:
			// The player receives only the video id and loads its own data.
			Intent intent = new Intent(WeikeDetailsActivity.this, VideoPlayActivity.class);
			intent.putExtra("videoId", videoId);
			startActivity(intent);
			break;
		case R.id.classintroLin:
            // Before the adapter is set the pager has no children, so the tab click then only
            // moves the underline.
            if (mViewPager.getChildCount() > 0)
                mViewPager.setCurrentItem(0);
            classIntroImg.setBackgroundResource(R.drawable.line_1);
			testImg.setBackgroundDrawable(null);
			commentImg.setBackgroundDrawable(null);

			break;
		case R.id.testLin:
            if (mViewPager.getChildCount() > 1)
                mViewPager.setCurrentItem(1);
            classIntroImg.setBackgroundDrawable(null);
			testImg.setBackgroundResource(R.drawable.line_1);
			commentImg.setBackgroundDrawable(null);
			
			break;
		case R.id.commentLin:
            if (mViewPager.getChildCount() > 1)
                mViewPager.setCurrentItem(2);
            classIntroImg.setBackgroundDrawable(null);
			testImg.setBackgroundDrawable(null);
			commentImg.setBackgroundResource(R.drawable.line_1);
			
			break;
		default:
			break;
		}
	}
	
    /**
     * index picks the tab (1 intro, 2 test, 3 comment); action 0 greys that tab and whitens the
     * others, action 1 whitens all three, and any other values change nothing.
     */
    private void changeBgColor(int index,int action){
    	
    	if(index == 1){
    		if(action == 0){
    			classIntroBtn.setBackgroundColor(0xFFF3F3F3);
    			testBtn.setBackgroundColor(0xFFFFFFFF);
    			commentBtn.setBackgroundColor(0xFFFFFFFF);
    		}else if(action == 1){
    			classIntroBtn.setBackgroundColor(0xFFFFFFFF);
    			testBtn.setBackgroundColor(0xFFFFFFFF);
    			commentBtn.setBackgroundColor(0xFFFFFFFF);
    		}
    	}else if(index == 2){
    		if(action == 0){
    			classIntroBtn.setBackgroundColor(0xFFFFFFFF);
    			testBtn.setBackgroundColor(0xFFF3F3F3);
    			commentBtn.setBackgroundColor(0xFFFFFFFF);
    		}else if(action == 1){
    			classIntroBtn.setBackgroundColor(0xFFFFFFFF);
    			testBtn.setBackgroundColor(0xFFFFFFFF);
    			commentBtn.setBackgroundColor(0xFFFFFFFF);
    		}
    	}else if(index == 3){
    		if(action == 0){
    			classIntroBtn.setBackgroundColor(0xFFFFFFFF);
    			testBtn.setBackgroundColor(0xFFFFFFFF);
    			commentBtn.setBackgroundColor(0xFFF3F3F3);
    		}else if(action == 1){
    			classIntroBtn.setBackgroundColor(0xFFFFFFFF);
    			testBtn.setBackgroundColor(0xFFFFFFFF);
    			commentBtn.setBackgroundColor(0xFFFFFFFF);
    		}
    	}
    }

	/**
	 * These getters expose the intent's video id and the stored login values to code that holds
	 * this activity.
	 */
	public String getVideoId() {
		return videoId;
	}

	public String getLoginUserId() {
		return userId;
	}

	public String getValidateCode() {
		return validateCode;
	}
	
	/**
	 * 下载线程
	 */
	class DownloadThread extends Thread{
		@Override
		public void run() {
			// The completion intent is built up front and sent only when the queue has no URLs
			// left.
			Intent intent = new Intent(GlobalConstants.DOWNLOAD_ACTION);
			bean.state = 0;
			bean.enable = true;
			NetworkTool.download2File(WeikeDetailsActivity.this, bean);
			LogOut.out(this, "size:"+bean.size+" loaded:"+bean.loadedSize
					+" enable:"+bean.enable);
			// Finished means a known size fully loaded: size 5000 with loadedSize 5000 gives state
			// 1 and the next queued URL starts.
			if(bean.size >0 && bean.loadedSize == bean.size){
				bean.enable = false;
				bean.state = 1;
				//设置完成后从map中移除一个
				if(DownloadBean.downloadMaps.get(bean.url) != null){
					DownloadBean.downloadMaps.remove(bean.url);
				}
				//map还有下载地址
				if(DownloadBean.downloadMaps.size() > 0){
					//初始化bean对象
					initQueueMapUrl(DownloadBean.downloadMaps);
					//开启下载线程
					new DownloadThread().start();
				}else{
					//完成后，发送广播
					sendBroadcast(intent);
				}
			}else{
				// If enable was cleared while downloading, the state becomes 2 and the URL stays
				// queued, but no next thread starts and nothing is broadcast.
				if(!bean.enable){
					bean.state = 2;
				}else{
					// Still enabled but short, for example size 5000 and loadedSize 3000, gives
					// state 3; the URL is dropped and the queue carries on, so the receiver's
					// toast reflects only the last file.
					bean.state = 3;
					if(DownloadBean.downloadMaps.get(bean.url) != null){
						DownloadBean.downloadMaps.remove(bean.url);
					}
					if(DownloadBean.downloadMaps.size() > 0){
						//初始化bean对象
						initQueueMapUrl(DownloadBean.downloadMaps);
						//开启下载线程
						new DownloadThread().start();
					}else{
						//完成后，发送广播
						sendBroadcast(intent);
					}					
				}
			}
		}
	}
	
	/**
	 * Turns the queue-finished broadcast into a success or failure toast, based on the shared
	 * bean's final state.
	 */
	class DownloadReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits DOWNLOAD_ACTION, and DownloadThread sends it when the queue
			// empties, so this toast means the whole queue finished; state 3 means its last file
			// ended short.
			if(intent.getAction().equals(GlobalConstants.DOWNLOAD_ACTION)){
				Toast.makeText(context, DownloadBean.getInstance().state == 3 ? R.string.downLoad_fail
						: R.string.download_success, 1000).show();
			}
		}
		
	}

}
