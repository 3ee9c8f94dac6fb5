/*
 * Shows the signed-in user's test papers as a paged list that refreshes on pull, appends the next
 * page on scroll, and can be filtered by a group chosen from a popup. Network calls run on plain
 * threads and report back through myHandler by message code: 291 replaces the list, 802 appends a
 * page, 800, 801 and 819 report failures, and 803, 289 and 290 refresh the group and subject
 * adapters. The loading, flag and updateFlag fields decide whether a request may start and whether
 * its reply replaces or extends testPagerItemList, and the handler resets them after each list
 * reply. A search dialog lets the user pick one subject and a title, then hands both to a search
 * result screen.
 */
package com.bridalio.wkt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.TestPagerListAdapter;
import com.bridalio.adapter.WeikeDownAdapter;
import com.bridalio.entity.CircleGroupEntity;
import com.bridalio.entity.SubjectEntity;
import com.bridalio.entity.TestPagerListEntity;
import com.bridalio.entity.TestPagerListItemEntity;
import com.bridalio.json.GetTestPagerJson;
import com.bridalio.wkt.MainActivity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.TestPagerQuestionActivtiy;
import com.bridalio.wkt.TestPagerSearchResultActivity;
import com.bridalio.wkt.WrongBookActivity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.data.WeikeDataGet;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.StringUtils;
import com.bridalio.wkt.util.UIHelper;
import com.bridalio.wkt.view.XListView;
import com.bridalio.wkt.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExaminationFragment extends Fragment implements OnClickListener{

	private ImageButton leftWrongBookBtn;
	private LinearLayout weikeLin;
	private RelativeLayout headerLin;
	private ImageButton rightSearchBtn;
	private TextView centerTitle;
	private XListView mXListView;
	private WeikeDownAdapter downAdapter;
	private TestPagerListAdapter adapter;
	private AlertDialog searchDialog;
	private Button searchBtn;
	private EditText searchEdt;
	private GridView subjectGroup;//分科目的列表
	private SubjectSeclectAdapter subjectSeclectAdapter;
	private Map<String,Object> subjectMap;
	private ProgressDialog progressDialog;
	/**
	 * Rows asked for per page, sent as the page size parameter of each list request.
	 */
	private final int PAGERSIZE = 10;//设置分页数
	private boolean loadFlag = true;
	/**
	 * Chooses how setLvData posts a reply: true sends 291, which replaces the list, and false
	 * sends 802, which appends. Only onLoadMore sets it false, and the handler sets it back to
	 * true after each list reply.
	 */
	private boolean updateFlag = true;//刷新控制标识
	private ListView mListView;
	private PopupWindow mPopupWindow;
	
	private boolean loading = false;//防止多次重复加载
	/**
	 * Total item count from the last reply; paging stops once the adapter holds this many rows.
	 */
	private int count = 0;//总条数  
	private final int MIN_NUM =9;//小于9时不可以滚动加载
	/**
	 * One-based page sent with the next request; refresh and a group choice reset it to 1,
	 * load-more raises it, and a failed load-more lowers it again in the handler.
	 */
	private int pageIndex = 1;//分页查询的页码
	private boolean flag = false;//控制滚动加载时的访问网络的开关
	
	/**
	 * Shared with downAdapter; after a successful group fetch, index 0 holds an "all" entry with
	 * no id and the rest come from the server.
	 */
	private List<CircleGroupEntity> circleGroupList = new ArrayList<CircleGroupEntity>();
	/**
	 * Backing list of adapter, replaced in place on 291 and extended on 802; row clicks read from
	 * it.
	 */
	private List<TestPagerListItemEntity> testPagerItemList = new ArrayList<TestPagerListItemEntity>();
	
	private String userId;
	private String validateCode;
	/**
	 * Empty means no group filter.
	 */
	private String groupId = "";//分组id
	// A group picked while a list request is on its way; the handler loads it once that reply is in.
	private boolean groupPicked = false;
	/**
	 * Sent with every list request; this class only ever sets it to empty.
	 */
	private String maxId = "";
	/**
	 * Subject picked in the search dialog and passed to the search result screen; cleared each
	 * time the dialog opens, so an old choice does not carry over.
	 */
	private String subjectId = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View test = inflater.inflate(R.layout.test_fragment, null);
		getViewId(test);
		getUserIdFromShare();
		return test;
	}
	
	private void getViewId(View v){
		leftWrongBookBtn = (ImageButton)v.findViewById(R.id.left_imgBtn);
		leftWrongBookBtn.setVisibility(View.VISIBLE);
		leftWrongBookBtn.setBackgroundResource(R.drawable.wrongbook_click);
		weikeLin = (LinearLayout)v.findViewById(R.id.centerLin);
		headerLin = (RelativeLayout)v.findViewById(R.id.headerLin);
		rightSearchBtn = (ImageButton)v.findViewById(R.id.right_imgBtn);
		centerTitle = (TextView)v.findViewById(R.id.center_headerTitle);
		centerTitle.setText(R.string.test_title);
		mXListView = (XListView)v.findViewById(R.id.weike_list);
		if(isAdded()){//解决fragment与Activity分离报错的问题
			adapter = new TestPagerListAdapter(getActivity(),testPagerItemList);
			mXListView.setAdapter(adapter);
		}

		
		weikeLin.setOnClickListener(this);
		rightSearchBtn.setOnClickListener(this);
		leftWrongBookBtn.setOnClickListener(this);
		setTestPagerListItemClickListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is built once and reused; the group popup also builds it if it is still
		// missing.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The first list request goes out with pageIndex 1 and updateFlag true, so its reply
		// replaces the list and closes this dialog in the handler. Subjects are prefetched so the
		// search dialog can reuse subjectMap, and the popup is built before groups arrive because
		// downAdapter reads circleGroupList directly.
		progressDialog.show();//等性弹出框
	    getServerVal();//请求网络
	    getSubjectData();//获取科目
	    getCircleGroupData(); //获取试卷分组
	    initPopupWindow();//初始化刷新分组
	}

	/**
	 * Reads credentials saved under the WKT preferences; missing values stay null, and a null
	 * userId stops the group fetch but not the list or subject requests.
	 */
	private void getUserIdFromShare(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("WKT",Activity.MODE_PRIVATE);
		userId = sharedPreferences.getString("id", null);
		validateCode = sharedPreferences.getString("validateCode", null);
	}
	
	/**
	 * 下拉刷新与加载更多
	 */
	private void refreshAndLoad(){
		// Called from each 291 reply, so the listener is set anew every time the list is replaced.
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				updateData();
			}
			
			@Override
			public void onLoadMore() {
				if(NetworkCheck.check(getActivity())!= null){
					// flag stays true from a load-more request until its reply clears it, so
					// repeated scrolls do not request the same page twice.
					if(flag){
						
					}else{
						// Example: with count 25 and 10 rows shown, page 2 is requested; once all
						// 25 rows are shown, nothing is sent.
						if(adapter.getCount()< count)
						{
							flag = true;
							updateFlag = false;
							pageIndex++;
							getServerVal();
						}
						// Stopped at once here; the reply handler stops it again when the page
						// arrives.
						mXListView.stopLoadMore();
					}
				}else{
					// Routed through the handler, which also rolls pageIndex back if a load-more
					// is still marked.
					myHandler.sendEmptyMessage(800);
				}
					
			}
		});
	
	}
	
	/**
	 * 获取课程测试数据
	 */
	private void getServerVal(){
		// loading is set true before the request starts and cleared in the handler, so a call made
		// meanwhile does nothing.
		if(!loading){//如果没有正在加载
			loading = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Skipped when the fragment is no longer attached, since getActivity then
					// returns null.
					if(isAdded()){
						Message msg = new Message();
						if(NetworkCheck.check(getActivity())!= null){
							// The query carries the current page, page size and group filter;
							// later changes to pageIndex or groupId only affect requests not yet
							// built.
							String url = ServerUrl.GET_USER_TESTPAGERS + StringUtils.getTestPagersUrlByParams(userId,String.valueOf(pageIndex), maxId,String.valueOf(PAGERSIZE), groupId,"",validateCode,"");
							String xml = GetXML.doGet(url, "utf-8");
							TestPagerListEntity testItem;
							// An empty or missing body posts 801, a body whose parse gives no item
							// list posts 819, and a parsed list goes to setLvData.
							if(xml != null && !"".equals(xml)){
								testItem = GetTestPagerJson.getTestPagerListJson(xml);
								if(testItem != null && testItem.getItemList() != null){
									setLvData(testItem);
								}else{
									myHandler.sendEmptyMessage(819);
								}
							}else{
								myHandler.sendEmptyMessage(801);
							}
						}else{
							myHandler.sendEmptyMessage(800);//没有网络
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 设置数据列表
	 * @param listEntity
	 */
	private void setLvData(TestPagerListEntity listEntity){
		// count is updated on the worker thread before the message is posted, so initSetPullLoad
		// in the handler sees the new total.
		count = listEntity.getTotalItems();
		Message msg = new Message();
		msg.obj = listEntity.getItemList();
		if(updateFlag)
		{
			msg.what = 291;
			myHandler.sendMessage(msg);
		}else{
			msg.what = 802;
			myHandler.sendMessage(msg);	
		}
	}
	
	/**
	 * 设置加载栏
	 */
	private void initSetPullLoad(){
		// Example: 5 rows (below MIN_NUM) or 25 rows of 25 hide load-more, while 20 of 25 show it.
		if(adapter.getCount() < MIN_NUM || adapter.getCount() == count){
			mXListView.setPullLoadEnable(false);//不可以加载更多
		}else{
			mXListView.setPullLoadEnable(true);//可以加载更多
		}
	}
	
	/**
	 * List列表点击监听
	 */
	private void setTestPagerListItemClickListener(){
		mXListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),TestPagerQuestionActivtiy.class);
				// List positions run one ahead of testPagerItemList indexes, so row position 1
				// opens item 0.
				intent.putExtra("testPagerId", testPagerItemList.get(arg2-1).getId());
				intent.putExtra("title", testPagerItemList.get(arg2-1).getTitle());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取分组弹窗
	 */
	private void initPopupWindow(){
		View    popView = getActivity().getLayoutInflater().inflate(R.layout.weike_title_down, null); 
		mListView = (ListView)popView.findViewById(R.id.weikeList);
		mListView.setDividerHeight(0);
		mListView.setSelector(R.drawable.listvew_selector);
		
		downAdapter = new WeikeDownAdapter(getActivity(), circleGroupList);
		mListView.setAdapter(downAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(mPopupWindow != null && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}
				if(progressDialog == null){
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();//等性弹出框
				// A group change starts again from page 1 and replaces the list, since updateFlag
				// is true whenever no load-more is pending.
				pageIndex = 1;
				maxId ="";
				// Position 0 is the "all" entry added in getCircleGroupData, and its empty groupId
				// asks for every group.
				if(arg2 == 0){
					groupId = "";
				}else{
					groupId = circleGroupList.get(arg2).getId();
				}
				// If a request is already running, getServerVal below does nothing, so the choice
				// is remembered and the handler loads page 1 of the new group once that reply is
				// in.
				groupPicked = loading;
				getServerVal();
			}});
		MainActivity activity = (MainActivity)getActivity();
		// The popup takes a quarter of the screen width on tablets and a third on phones, and a
		// third of the height; on a 1200-pixel-wide tablet that is 300 pixels.
		if(UIHelper.isPad(activity)){
			mPopupWindow = new PopupWindow(popView,UIHelper.getScreenWidth(activity)/4, UIHelper.getScreenHeight(activity)/3);
		}else{
			mPopupWindow = new PopupWindow(popView,UIHelper.getScreenWidth(activity)/3, UIHelper.getScreenHeight(activity)/3);
		}
		mPopupWindow.setFocusable(true);
		// A background is set along with outside touch so that a touch outside the popup closes
		// it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * 获取分组数据
	 */
	private void getCircleGroupData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs only with a network and a stored userId; otherwise nothing is posted and
				// the popup stays closed, because onClick needs a non-empty group list.
				if(NetworkCheck.check(getActivity())!= null && userId != null){
					circleGroupList.addAll(WeikeDataGet.getWeikeCircleGroupData(userId,validateCode));
					if(circleGroupList != null && circleGroupList.size() > 0){
						// The "all" entry is added only when the server returned groups, and it
						// has no id, which the popup click turns into an empty groupId.
						CircleGroupEntity cge = new CircleGroupEntity();
						cge.setName(getString(R.string.circle_all));
						circleGroupList.add(0, cge);
						myHandler.sendEmptyMessage(803);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 课程测试搜索Dialog对话框
	 */
	private void initSearchDialog(){
		// A new dialog and view are built on each search tap.
		searchDialog = new AlertDialog.Builder(getActivity()).create();
		View seachView = getActivity().getLayoutInflater().inflate(R.layout.testpager_seach, null);
		searchDialog.setCanceledOnTouchOutside(true);
		Window window = searchDialog.getWindow();
		searchDialog.setView(seachView,0,0,0,0);
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = headerLin.getBottom();//从标题下沿出现
		window.setAttributes(lp);
		searchBtn = (Button)seachView.findViewById(R.id.button1);
		searchEdt = (EditText)seachView.findViewById(R.id.editText1);
		subjectGroup = (GridView)seachView.findViewById(R.id.fixgridLayout);
		subjectGroup.setSelector(new ColorDrawable(Color.TRANSPARENT));
		searchViewClickSet();
		searchDialog.show();
		// subjectMap is usually filled by the prefetch in getSubjectData; if not, it is fetched
		// here and 289 binds the grid. A cached map has every selection cleared first, matching
		// the empty subjectId set in onClick.
		if(subjectMap == null){
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(NetworkCheck.check(getActivity())!= null){
						subjectMap = WeikeDataGet.getWeikeSubject(userId,validateCode);
						myHandler.sendEmptyMessage(289);
					}
				}
			}).start();
		}else{
			List<SubjectEntity> list = (List<SubjectEntity>) subjectMap.get("success");
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelected(false);
				}
				myHandler.sendEmptyMessage(289);
			}
		}
	}
	
	private void searchViewClickSet(){
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The title text and subject id, empty when none was picked, go to the result
				// screen, and the dialog is then closed.
				if(isAdded()){
					Intent intent = new Intent(getActivity(),TestPagerSearchResultActivity.class);
					intent.putExtra("title", searchEdt.getText().toString());
					intent.putExtra("subjectId", subjectId);
					startActivity(intent);
					searchDialog.cancel();
				}
			}
		});
		subjectGroup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changeSubjectChoice(position);	
			}
		});
	}
	
	/**
	 * 获取科目对话数据
	 */
	private void getSubjectData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(NetworkCheck.check(getActivity())!= null){
					// Stores the map without posting a message; the search dialog binds it later.
					subjectMap = WeikeDataGet.getWeikeSubject(userId,validateCode);
				}
			}
		}).start();
	}
	
	/**
	 * 下拉刷新
	 */
	private void updateData(){
		// Refresh is ignored while a load-more is pending, the only time updateFlag is false;
		// otherwise page 1 is requested and its reply replaces the list.
		if(updateFlag){
			updateFlag = true;
			loadFlag = false;
			pageIndex = 1;
			getServerVal();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_imgBtn://查看错题
				if(isAdded()){
					Intent intent = new Intent(getActivity(), WrongBookActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.right_imgBtn://搜索
				subjectId = "";
				initSearchDialog();//弹出搜索界面
				break;
			case R.id.centerLin://显示分组图
				// The group popup opens only once groups have loaded, anchored under the title and
				// shifted left by half its width.
				if(isAdded() && circleGroupList != null && circleGroupList.size() >0 ){
					if(UIHelper.isPad(getActivity())){
						mPopupWindow.showAsDropDown(centerTitle, -(centerTitle.getWidth()/2), 0);
					}else{
						mPopupWindow.showAsDropDown(centerTitle, -(centerTitle.getWidth()/2), 0);
					}
				}
			default:
				break;
		}
	}
	
	private void changeSubjectChoice(int position){
		// Single choice: every SubjectEntity except the tapped one is cleared and the tapped one's
		// id becomes subjectId, so tapping it again keeps it selected; 290 then redraws the grid.
		List<Object> list = (List<Object>)subjectMap.get("success");
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i) instanceof SubjectEntity){
				SubjectEntity se = (SubjectEntity) list.get(i);
				if(position != i){
					se.setSelected(false);
				}else{
					subjectId = se.getSubjectId();
					se.setSelected(true);
				}
			}
		}
		myHandler.sendEmptyMessage(290);
	}
	
	/**
	 * Receives every worker-thread result, so list and adapter updates happen on the thread that
	 * created the fragment.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case 291://刷新列表数据
				// The list is emptied and refilled in place and a fresh adapter is set, so rows
				// from an earlier page or group do not remain.
				if(testPagerItemList.size()>0){
					testPagerItemList.clear();
				}
				testPagerItemList.addAll((List<TestPagerListItemEntity>)msg.obj);
				adapter = new TestPagerListAdapter(getActivity(),testPagerItemList);
				mXListView.setAdapter(adapter);//list初始化
				refreshAndLoad();//设置点击标准头的刷新动作
				initSetPullLoad();//设置加载条
				mXListView.stopLoadMore();
		        mXListView.stopRefresh();
				break;
			case 819://没有数据信息
				if(isAdded()){
					MainActivity activity = (MainActivity) getActivity();
					// The toast appears only when MainActivity's flag equals 1; the list
					// indicators stop either way.
					if(activity.flag ==1){
						Toast.makeText(getActivity(), getString(R.string.noData), Toast.LENGTH_SHORT).show();
					}
				}
				mXListView.stopLoadMore();
		        mXListView.stopRefresh();
				break;
			case 800://网络连接失败
				if(isAdded()){
					MainActivity activity = (MainActivity) getActivity();
					if(activity.flag ==1){
						Toast.makeText(getActivity(), getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					}
				}
				mXListView.stopLoadMore();
		        mXListView.stopRefresh();
				break;
			case 801://加载错误
				if(isAdded()){
					MainActivity activity = (MainActivity) getActivity();
					if(activity.flag ==1){
						Toast.makeText(getActivity(), getString(R.string.loadingNo), Toast.LENGTH_SHORT).show();
					}
				}
				mXListView.stopLoadMore();
		        mXListView.stopRefresh();
				break;
			case 802://加载后更新数据
				// Appends the next page to the list the adapter reads, then recomputes load-more
				// with the new size; flag is cleared here so the pageIndex rollback below is
				// skipped.
				testPagerItemList.addAll((List<TestPagerListItemEntity>)msg.obj);
				mXListView.requestLayout();
				initSetPullLoad();//设置加载条
				adapter.notifyDataSetChanged();//通知刷新
				mXListView.stopLoadMore();
		        mXListView.stopRefresh();
		        flag =false;
				break;
			case 803://刷新分组Adapter
				// The group adapter is notified only once the popup list exists.
				if(mListView != null){
					downAdapter.notifyDataSetChanged();
				}
				return;	
			case 289:
				// Binds the subject grid from the "success" list of subjectMap; a null map or list
				// leaves the grid as it was.
				if(subjectMap != null && subjectMap.get("success") != null){
					subjectSeclectAdapter = new SubjectSeclectAdapter(getActivity(),(List<Object>) subjectMap.get("success"));
					subjectGroup.setAdapter(subjectSeclectAdapter);
				}
				return;
			case 290:
				if(subjectSeclectAdapter != null){
					subjectSeclectAdapter.notifyDataSetChanged();
				}
				return;
			}
			// This runs after every list message (the group and subject ones return above and
			// leave a running list request alone), so it closes the dialog and reopens loading,
			// paging and refresh. A load-more whose page did not arrive asks for the same page next
			// time.
			try {
				// A failure while closing the dialog is caught and printed so the state reset
				// below still runs.
				progressDialog.dismiss();
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(flag){
				// Example: a load-more that raised pageIndex to 3 and then failed brings it back
				// to 2, so the next scroll asks for page 3 again.
				pageIndex--;
			}
			flag = false;
			updateFlag = true;
			loadFlag = true;
			loading = false;
			// A group picked during the last request is loaded now from page 1; updateFlag was
			// just set true, so its reply replaces the list.
			if(groupPicked){
				groupPicked = false;
				pageIndex = 1;
				getServerVal();
			}
		}
	};
	
	/**
	 * Grid adapter for the subject list in the search dialog; it shows each SubjectEntity's name
	 * with a checked or unchecked box and text style by its selected mark, reading the same
	 * objects that changeSubjectChoice updates.
	 */
	class SubjectSeclectAdapter extends BaseAdapter{

		private Context mContext;
		private List<Object> list;
		
		public SubjectSeclectAdapter(Context context,List<Object> list){
			this.mContext = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the list element.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder kept in the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.testpager_subject_item, null);
				holder.choiceImg = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.text = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only SubjectEntity items are drawn; any other element leaves the row as inflated or
			// recycled.
			if(list.get(position) instanceof SubjectEntity){
				SubjectEntity se = (SubjectEntity) list.get(position);
				holder.text.setText(se.getSubjectName());
				if(se.isSelected()){
					holder.choiceImg.setBackgroundResource(R.drawable.choice_box_press);
					holder.text.setTextAppearance(mContext, R.style.textStyle4);
				}else{
					holder.choiceImg.setBackgroundResource(R.drawable.choice_box);
					holder.text.setTextAppearance(mContext, R.style.textStyle3);
				}
			}
			return convertView;
		}
		class ViewHolder{
			private ImageView choiceImg;
			private TextView text;
		}
	}
}
