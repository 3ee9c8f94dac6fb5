/*
 * Shows a paged list of comments for one video inside WeikeDetailsActivity, and opens
 * LevelFirstCommentActivity so the user can write a new comment. getCommentResult fetches one page
 * on a worker thread, using pageIndex, pageSize and the video id, parses it through
 * GetVedioCommentJson, and posts a numeric code to handler. The handler updates the list on the
 * main thread and then resets the request flags. The first load, pull-to-refresh, load-more and
 * the "broadcast.comment" receiver all go through that one method. The flags loading, updateFlag,
 * loadFlag and flag decide whether a call goes ahead and whether the arriving page replaces or
 * extends myCommentLists.
 */
package com.bridalio.wkt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.VedioCommentAdapter;
import com.bridalio.entity.VedioCommentEntity;
import com.bridalio.json.GetVedioCommentJson;
import com.bridalio.wkt.LevelFirstCommentActivity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentFragment extends Fragment implements View.OnClickListener {
	private ImageView commentWriteImg=null;//评论按钮
	private TextView totalComments=null;//评论总数
	private XListView commentList=null;//评论列表
	private List<VedioCommentEntity> commentLists=new ArrayList<VedioCommentEntity>();//网络获取的数据
	private List<VedioCommentEntity> myCommentLists=new ArrayList<VedioCommentEntity>();//存储所有的数据
	private int pageIndex=1;//请求参数
	private int pageSize=10;//每页条数
	private VedioCommentAdapter adapter=null;//LV对应的adapter
	private boolean loading=false;//loading  请求的标记，当他为真时不请求   为假时开始请求
	/**
	 * True while idle. Refresh and load-more set it false, which makes setLvData post code 275
	 * instead of 0 and makes updateData ignore a second pull until handler sets it back.
	 */
	private boolean updateFlag=true; 
	/**
	 * Only a refresh clears it, so only a refreshed page replaces the rows; every other page is
	 * appended.
	 */
	private boolean loadFlag = true;
	private LinearLayout loadingLin;
	/**
	 * Marks a load-more in flight, and onLoadMore ignores further pulls while it is set. If
	 * handler still finds it set, the page did not arrive and the pageIndex increment is undone.
	 */
	private boolean flag=false;
	/**
	 * Holds the last nonzero total the server reported; load-more stops once the adapter holds
	 * this many rows.
	 */
	private int count=0;//知道总的条数
	
	private String id="";// 所传的videoid
	private String userId="";//用户id
	private String validateCode="";//密钥code
	
	private TextView writeCom=null;//写评论
	private LinearLayout commentLay;//写评论
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.video_comment_fragment, null);
		// Fields outlive a recreated view, so stale rows or a later page would otherwise be shown
		// again.
		myCommentLists.clear();
		pageIndex=1;
		getViews(view);
		// Both values go into the request URL; each is null when nothing is stored under its key.
		getUserIdFromShare();
		IntentFilter filter=new IntentFilter();
		filter.addAction("broadcast.comment");
		getActivity().registerReceiver(updateDataReceiver, filter);
		
		changeBgColor();//改变颜色
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be WeikeDetailsActivity or this cast fails. The video id is read before
		// the first request because the URL is built from it.
		WeikeDetailsActivity activity=(WeikeDetailsActivity) getActivity();
		id=activity.getVideoId();
		getCommentResult();
		refreshAndLoad();
	}

	/**
	 * 获取用户id
	 */
	private void getUserIdFromShare() {
		SharedPreferences preferences = getActivity().getSharedPreferences("WKT", Context.MODE_PRIVATE);
		userId=preferences.getString("id", null);
		validateCode=preferences.getString("validateCode",null);
	}

	/**
	 * 初始化view
	 * @param view
	 */
	private void getViews(View view) {
		commentWriteImg=(ImageView) view.findViewById(R.id.commentWrite);
		totalComments=(TextView) view.findViewById(R.id.totalComments);
		commentList=(XListView) view.findViewById(R.id.comment_list);
		commentLay = (LinearLayout) view.findViewById(R.id.commentWrite11);
		writeCom = (TextView) view.findViewById(R.id.sss);
		commentWriteImg.setOnClickListener(this);
		// The adapter shares myCommentLists, so handler only changes that list and then calls
		// notifyDataSetChanged.
		adapter=new VedioCommentAdapter(getActivity(), myCommentLists);
		commentList.setAdapter(adapter);
		loadingLin = (LinearLayout) view.findViewById(R.id.lodingLin);
		loadingLin.setVisibility(View.GONE);
		commentLay.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentWrite:
		case R.id.commentWrite11:
			// The icon and the whole row both open the writing screen and pass the video id as
			// "videoId".
			Intent intent=new Intent(getActivity(), LevelFirstCommentActivity.class);
			intent.putExtra("videoId", id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void changeBgColor() {
		// Swaps the label color and icon while the write-comment row is pressed. Returning false
		// leaves the event unconsumed, so the click still reaches onClick.
		commentLay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					writeCom.setTextColor(0xff128081);
					commentWriteImg.setBackgroundResource(R.drawable.write_comment);
					break;
				case MotionEvent.ACTION_UP:
					writeCom.setTextColor(0xff545454);
					commentWriteImg.setBackgroundResource(R.drawable.write_comment_press);
					break;

				default:
					break;
				}
				return false;
			}
		});
		
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentResult(){
		// A call made while a request is in flight is dropped, not queued.
		if(!loading){
			// Set before the request starts; handleMessage clears it.
			loading=true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg=new Message();
					// The worker reads pageIndex, id, userId and validateCode when it runs, so
					// their values at that moment are the ones sent. Code 1 is posted when no
					// network is found.
					if(NetworkCheck.check(getActivity())!=null){
						String getCommentUrl=ServerUrl.VIDEO_COMMENT_SERVICE+"GetVideoCommentList?pageIndex="+pageIndex+"&pageSize="+pageSize+"&videoId="+id+"&userId="+userId+"&validateCode="+validateCode;
						String result=GetXML.doGet(getCommentUrl, "utf-8");
						// An empty or null body posts 278 and a non-null parsed list goes on to
						// setLvData. Otherwise it posts 274 when GetVedioCommentJson.result holds
						// text and 2 when it is empty.
						if(result!=null&&!"".equals(result)){
							commentLists=GetVedioCommentJson.getJson(result);
							if(commentLists!=null&&!"".equals(commentLists)){
								setLvData(commentLists);
							}else{
								if(!"".equals(GetVedioCommentJson.result)){
									msg.what=274;
									handler.sendMessage(msg);
								}else{
									msg.what=2;
									handler.sendMessage(msg);
								}
							}
						}else{
							msg.what=278;
							handler.sendMessage(msg);
						}
					}else{
						msg.what=1;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 设置Lv数据
	 * @param list
	 */
	private void setLvData(List<VedioCommentEntity> list){
		// Picks the code by how the request started: 0 for the first load or a broadcast reload,
		// 275 for a refresh or load-more. The handler reads the rows from commentLists itself.
		if(updateFlag){
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(275);
		}
	}
	
	/**
	 * 根据条件判断是否能否加载的方法
	 */
	private void initSetPullLoad() {
		// A total of 0 keeps the previous count. Pull-to-load is off when fewer than 9 rows are
		// shown or all rows are shown. With a total of 25 and pages of 10 it stays on at 10 and 20
		// rows and turns off at 25; with 7 rows it is off.
		if(GetVedioCommentJson.total!=0){// 记录总条数
			count=GetVedioCommentJson.total;
		}
		if((adapter.getCount()<9)||(adapter.getCount()== count)){
			commentList.setPullLoadEnable(false);
		}else{
			commentList.setPullLoadEnable(true);
		}
	}
	
	/**
	 * 设置刷新和加载更多
	 */
	private void refreshAndLoad(){
		commentList.setPullRefreshEnable(true);
		commentList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				updateData();
			}
			
			@Override
			public void onLoadMore() {
				if(NetworkCheck.check(getActivity())!=null){
					if(!flag){
						// Example: count is 25 and 20 rows are shown, so pageIndex goes from 2 to
						// 3 and the third page is requested. With 25 rows shown the footer just
						// stops.
						if (adapter != null && adapter.getCount() < count) {
							flag=true;
							updateFlag=false;
							pageIndex++;
							getCommentResult();
						}else{
							commentList.stopLoadMore();
						}
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * 刷新方法
	 */
	private void updateData(){
		if(updateFlag){
			updateFlag=false;
			// Clearing loadFlag makes handler replace the rows with page 1 instead of adding page
			// 1 to them.
			loadFlag=false;
			pageIndex=1;
			getCommentResult();
		}
	}
	
	private BroadcastReceiver updateDataReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Empties the list at once and reloads page 1. updateFlag stays true, so the result
			// arrives as code 0 and is appended to the now-empty list.
			if(intent.getAction().equals("broadcast.comment")){
				myCommentLists.clear();
				adapter.notifyDataSetChanged();
				pageIndex=1;
				getCommentResult();
			}
		}
	};
	
	/**
	 * Created on the main thread with the fragment, so handleMessage runs there and can touch
	 * views. Each case checks isAdded because the worker may finish after the fragment is
	 * detached, when getString would throw.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 0 and 275 both show the server total and merge commentLists into the shown
			// rows. Only 275 clears flag, so a load-more page that arrived keeps its pageIndex.
			case 0:
				if(isAdded()){
				totalComments.setText(getString(R.string.comment_msg7)+GetVedioCommentJson.total+getString(R.string.comment_msg8));
				// loadFlag is false only after a refresh, so the shown rows are replaced by page
				// 1.
				if(!loadFlag){
					myCommentLists.clear();
				}
				myCommentLists.addAll(commentLists);
				adapter.notifyDataSetChanged();
				initSetPullLoad();
				commentList.stopLoadMore();
				commentList.stopRefresh();
				}
				break;
			case 275:
				if(isAdded()){
				totalComments.setText(getString(R.string.comment_msg7)+GetVedioCommentJson.total+getString(R.string.comment_msg8));
				if(!loadFlag){
					myCommentLists.clear();
				}
				myCommentLists.addAll(commentLists);
				adapter.notifyDataSetChanged();
				initSetPullLoad();
				commentList.stopLoadMore();
				commentList.stopRefresh();
				// The page arrived, so onLoadMore may request the next one.
				flag=false;
				}
				break;
			case 278:
				if(isAdded()){
				Toast.makeText(getActivity(), R.string.loadingNo, Toast.LENGTH_SHORT).show();
				commentList.stopLoadMore();
				commentList.stopRefresh();
				}
				break;
			case 1:
				if(isAdded()){
				Toast.makeText(getActivity(), R.string.noNetwork, Toast.LENGTH_SHORT).show();
				commentList.stopLoadMore();
				commentList.stopRefresh();
				}
				break;
			case 2:
				if(isAdded()){
				Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
				}
				break;
			case 274:
				if(isAdded()){
				Toast.makeText(getActivity(), R.string.serverError,
						Toast.LENGTH_SHORT).show();
				commentList.stopLoadMore();
				commentList.stopRefresh();
				}
				break;
			default:
				break;
			}
			// Reset for every code, so a failed request still allows the next refresh or load. A
			// load-more whose page did not arrive asks for the same page next time.
			if(flag){
				pageIndex--;
			}
			flag=false;
			updateFlag=true;
			loadFlag=true;
			loading=false;
			try{
			loadingLin.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	}; 
	
	@Override
	public void onDestroy() {
		if(updateDataReceiver!=null){
			// The receiver was registered on the activity in onCreateView, so it is removed from
			// that same activity here.
			getActivity().unregisterReceiver(updateDataReceiver);
		}
		super.onDestroy();
	}
	
}
