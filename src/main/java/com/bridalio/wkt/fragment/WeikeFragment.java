/*
 * Shows a paged list of micro-lessons from the server, with pull-to-refresh, load-more, a group
 * dropdown that filters the list, and a search dialog whose three pickers (subject, then
 * knowledge, then knowledge point) open a search result screen. Each network call runs on its own
 * thread and posts a numbered message to myHandler, which changes adapters and views on the main
 * thread. The fields pageIndex, maxId, groupId, count, loading, flag, updateFlag and groupPicked
 * are shared between those threads and the handler. onCreateView builds the views and reads the
 * stored user, then onActivityCreated starts the first requests.
 */
package com.bridalio.wkt.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.WeikeDownAdapter;
import com.bridalio.adapter.WeikeListAdapter;
import com.bridalio.adapter.WeikeSelectedAdapter;
import com.bridalio.entity.CircleGroupEntity;
import com.bridalio.entity.KnowledgeEntity;
import com.bridalio.entity.KnowledgePointEntity;
import com.bridalio.entity.SubjectEntity;
import com.bridalio.entity.WeikeItemEntity;
import com.bridalio.entity.WeikeListEntity;
import com.bridalio.json.GetWeiKeMsgJson;
import com.bridalio.wkt.MainActivity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.WeikeSearchResultActivity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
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

/**
 * 微课界面的Fragment
 * 
 * */
@SuppressLint("NewApi")
public class WeikeFragment extends Fragment implements OnClickListener {
	private RelativeLayout headerLin;
	private LinearLayout weikeLin;
	private TextView centerTitle;
	private ImageButton rightSearchBtn;
	private XListView mXListView;
	private WeikeListAdapter adapter;

	private AlertDialog searchDialog;
	private ListView subjectListView, knowledgeListView,
			knowledgePointListView;
	private WeikeSelectedAdapter subjectAdapter, knowledgeAdapter,
			knowledgePointAdapter;
	private LinearLayout subjectLin, knowledgeLin, knowledgePointLin;
	private ImageView subjectImg, knowledgeImg, knowledgePointImg;
	private Button searchBtn;
	private EditText seaEditText;

	/**
	 * Null until the search dialog first opens, then reset to empty on each open (see onClick) and
	 * filled by the picker handlers.
	 */
	private String subjectId = null, knowledgeId = null,
			knowledgePointId = null;

	/**
	 * Each map comes from WeikeDataGet, and its entity list is read under the key "success".
	 */
	private Map<String, Object> subjectMap, knowledgeMap, knowledgePointMap;
	private ProgressDialog progressDialog;

	private boolean loadFlag = true;// 加载标记
	private boolean updateFlag = true;// 更新标记

	/**
	 * Overwritten with the total from every list reply; load-more and initSetPullLoad compare the
	 * shown count against it.
	 */
	private int count = 0;// 微课的总数量
	private final int MIN_NUM = 9;// 少于9条数据则不可用上滑加载更多的功能

	int statusBarHeight;
	private String userId, validateCode;
	/**
	 * Page number sent with each list request, starting at 1; load-more raises it and the handler
	 * lowers it again when that page fails.
	 */
	private int pageIndex = 1;
	private boolean flag = false;
	/**
	 * Sent with every list request and replaced by the value in each reply; cleared to empty
	 * whenever the list restarts from a new group.
	 */
	private String maxId = "";
	/**
	 * Backing list handed to the list adapter, so only message 291 (replace) and 802 (append)
	 * change what is shown.
	 */
	private List<WeikeItemEntity> weikeItemList = new ArrayList<WeikeItemEntity>();
	private boolean loading = false;

	private ListView mListView;

	/**
	 * Empty means no group filter; otherwise it holds the id of the group picked in the dropdown.
	 */
	private String groupId = "";
	// A group picked while a list request is on its way; the handler loads it once that reply is in.
	private boolean groupPicked = false;
	private WeikeDownAdapter downAdapter;
	/**
	 * Shared with downAdapter; once groups load, index 0 holds a local "all" entry and the server
	 * groups follow it.
	 */
	private List<CircleGroupEntity> circleGroupList = new ArrayList<CircleGroupEntity>();

	private PopupWindow mPopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		View weike = inflater.inflate(R.layout.weike_list_fragment, null);
		getViewId(weike);
		getUserIdFromShare();
		return weike;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The loading dialog is shown before the first list request. The handler closes it
			// when a list message arrives.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These three requests run on separate threads with no ordering between them; only the
		// list request drives the progress dialog.
		getServerVal();
		getSubjectData();
		getCircleGroupData();
	}

	private void getUserIdFromShare() {
		SharedPreferences share = getActivity().getSharedPreferences("WKT",
				getActivity().MODE_PRIVATE);// 获取状态的信息:用户id
		userId = share.getString("id", null);
		validateCode = share.getString("validateCode", null);
	}

	private void refreshAndLoad() {
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(new IXListViewListener() {
			/* 下拉刷新 */
			@Override
			public void onRefresh() {
				updateData();
			}

			/* 上拉加载更多 */
			@Override
			public void onLoadMore() {
				// A null result from NetworkCheck.check is treated as no network, which only shows
				// the toast through message 800.
				if (NetworkCheck.check(getActivity()) != null) {
					// flag stops a second load-more while one is running. The handler clears it
					// with the reply.
					if (!flag) {
						// A page is requested only while fewer items are shown than the server
						// total; for example, with count 25 and 20 shown, pageIndex goes from 1 to
						// 2.
						if (adapter.getCount() < count) {
							flag = true;
							updateFlag = false;
							pageIndex++;
							getServerVal();
						}
						// This is called right after the request thread starts (or when no page is
						// due), not when the page arrives.
						mXListView.stopLoadMore();
					}
				} else {
					myHandler.sendEmptyMessage(800);
				}
			}
		});
	}

	/**
	 * 获取服务器返回的数据
	 * */
	private void getServerVal() {
		if (!loading) {
			// Set before the request starts and cleared at the end of handleMessage, so a
			// getServerVal call in between starts no request.
			loading = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker checks that the fragment is still attached before using
					// getActivity, and it posts nothing if it is not.
					if (isAdded()) {
						Message msg = new Message();
						if (NetworkCheck.check(getActivity()) != null) {
							String result = null;
							result = GetXML
									.doGet(ServerUrl.GET_WEIKELIST
											+ StringUtils.getUrlByParams(
													userId,
													String.valueOf(pageIndex),
													maxId, "", groupId, "", "",
													"", "", validateCode),
											"utf-8");
							System.out.println("result---->" + result);
							// An empty body posts 801, a body that parses to no list posts 819,
							// and a parsed list goes to setLvData, which posts 291 or 802.
							if (result != null && !"".equals(result)) {
								WeikeListEntity we = GetWeiKeMsgJson
										.getWeikeListMsg(result);
								if (we != null
										&& we.getWeikeMsgList() != null) {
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
				}
			}).start();
		}
	}

	private void setLvData(WeikeListEntity we) {
		// Runs on the worker thread, so count and maxId are updated before the handler sees the
		// matching message.
		count = we.getTotalItems();
		maxId = we.getMaxId();
		Message msg = new Message();
		msg.obj = we.getWeikeMsgList();
		// updateFlag picks how the page is used: 291 replaces the shown list, 802 appends to it.
		// Only onLoadMore sets it to false, and the handler sets it back to true after each list
		// message.
		if (updateFlag) {
			msg.what = 291;
			myHandler.sendMessage(msg);
		} else {
			msg.what = 802;
			myHandler.sendMessage(msg);
		}
	}

	private void initSetPullLoad() {
		// Load-more is offered only when at least MIN_NUM items are shown and more remain; with
		// count 30, 9 shown enables it, while 5 shown or 30 shown disables it.
		if (adapter.getCount() >= MIN_NUM && adapter.getCount() != count) {
			mXListView.setPullLoadEnable(true);
		} else {
			mXListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 界面初始化。
	 * 
	 * @param v
	 */
	private void getViewId(View v) {
		weikeLin = (LinearLayout) v.findViewById(R.id.centerLin);
		headerLin = (RelativeLayout) v.findViewById(R.id.headerLin);
		rightSearchBtn = (ImageButton) v.findViewById(R.id.right_imgBtn);
		centerTitle = (TextView) v.findViewById(R.id.center_headerTitle);
		centerTitle.setText(R.string.weike_title_text);

		mXListView = (XListView) v.findViewById(R.id.weike_list);
		adapter = new WeikeListAdapter(getActivity(), weikeItemList,
				GlobalConstants.WEIKE);
		// The adapter shares weikeItemList, so the handler's changes to that list show after a
		// notify or a new adapter.
		mXListView.setAdapter(adapter);

		setWeikeListItemClickListener();
		weikeLin.setOnClickListener(this);
		rightSearchBtn.setOnClickListener(this);

		// The popup is built here, while the views are created, so getActivity must already be a
		// MainActivity (see the cast below).
		initPopupWindow();
	}

	/**
	 * 微课列表的条目监听事件
	 * */
	private void setWeikeListItemClickListener() {
		/* 设置微课列表的条目监听事件 */
		mXListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						WeikeDetailsActivity.class);
				// Positions here run one ahead of weikeItemList, so tapped position 1 opens the
				// first item.
				intent.putExtra("videoId", weikeItemList.get(arg2 - 1).getId());
				intent.putExtra("isCollect", weikeItemList.get(arg2 - 1)
						.getIsCollected());
				startActivity(intent);
			}

		});
	}

	private void initPopupWindow() {
		View popView = getActivity().getLayoutInflater().inflate(
				R.layout.weike_title_down, null);
		mListView = (ListView) popView.findViewById(R.id.weikeList);
		mListView.setDividerHeight(0);
		mListView.setSelector(R.drawable.listvew_selector);
		mListView.measure(0, 0);
		downAdapter = new WeikeDownAdapter(getActivity(), circleGroupList);
		mListView.setAdapter(downAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Closing the popup first keeps it from covering the progress dialog shown next.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();
				// A new group restarts paging, so page 1 and an empty maxId are sent with the new
				// groupId.
				pageIndex = 1;
				maxId = "";
				if (arg2 == 0) {
					groupId = "";
				} else {
					// Position 0 is the local "all" entry and clears the filter; any other
					// position indexes circleGroupList directly because that entry also sits at
					// index 0, so position 2 picks the second server group.
					groupId = circleGroupList.get(arg2).getId();
				}
				// If a list request is still running, the getServerVal call below does nothing, so
				// the group is marked for the handler to load after that reply.
				groupPicked = loading;
				getServerVal();
			}
		});
		MainActivity activity = (MainActivity) getActivity();
		if (UIHelper.isPad(activity)) {
			// Pads get a narrower popup; on a 1200-pixel-wide pad it is 300 pixels wide, and on
			// phones it is a third of the width; the height is a third of the screen on both.
			mPopupWindow = new PopupWindow(popView,
					UIHelper.getScreenWidth(activity) / 4,
					UIHelper.getScreenHeight(activity) / 3);
		} else {
			mPopupWindow = new PopupWindow(popView,
					UIHelper.getScreenWidth(activity) / 3,
					UIHelper.getScreenHeight(activity) / 3);
		}
		mPopupWindow.setFocusable(true);
		// With the popup set to take outside touches, a non-null background lets a tap outside
		// close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	private void getCircleGroupData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkCheck.check(getActivity()) != null) {
					if (userId != null) {
						circleGroupList.addAll(WeikeDataGet
								.getWeikeCircleGroupData(userId, validateCode));
						// The "all" entry and message 803 come only when the server returned at
						// least one group, so an empty result keeps the dropdown closed (see
						// onClick).
						if (circleGroupList != null && circleGroupList.size() > 0) {
							CircleGroupEntity cge = new CircleGroupEntity();
							cge.setName(getString(R.string.circle_all));
							circleGroupList.add(0, cge);
							myHandler.sendEmptyMessage(803);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 初始化搜索窗口
	 * */
	private void initSearchDialog() {
		// A new dialog, view set and listeners are built each time the search button is pressed;
		// the previous ones are not reused.
		searchDialog = new AlertDialog.Builder(getActivity()).create();
		View seachView = getActivity().getLayoutInflater().inflate(
				R.layout.weike_search, null);
		searchDialog.setCanceledOnTouchOutside(true);
		Window window = searchDialog.getWindow();
		searchDialog.setView(seachView, 0, 0, 0, 0);
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Anchored to the top of the window and pushed down by the header's bottom edge, so the
		// dialog opens just under the header bar.
		lp.y = headerLin.getBottom();
		window.setAttributes(lp);

		subjectListView = (ListView) seachView.findViewById(R.id.listView1);
		knowledgeListView = (ListView) seachView.findViewById(R.id.listView2);
		knowledgePointListView = (ListView) seachView
				.findViewById(R.id.listView3);

		subjectLin = (LinearLayout) seachView.findViewById(R.id.linearLayout2);
		knowledgeLin = (LinearLayout) seachView
				.findViewById(R.id.linearLayout3);
		knowledgePointLin = (LinearLayout) seachView
				.findViewById(R.id.linearLayout4);

		subjectImg = (ImageView) seachView.findViewById(R.id.xueke_img);
		knowledgeImg = (ImageView) seachView.findViewById(R.id.knowledge_img);
		knowledgePointImg = (ImageView) seachView
				.findViewById(R.id.knowledgepoint_img);

		searchBtn = (Button) seachView.findViewById(R.id.button1);
		seaEditText = (EditText) seachView.findViewById(R.id.editText1);

		setSelectedSubAndKnowClick();

		setSearchSelectedClickListener();

		searchDialog.show();

		// subjectMap may already hold the list preloaded by getSubjectData; it is fetched here
		// only if that load has not filled it.
		if (subjectMap == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (NetworkCheck.check(getActivity()) != null) {
						// 当网络状态良好时，获取科目数据
						subjectMap = WeikeDataGet.getWeikeSubject(userId,
								validateCode);// 获取科目数据
						// 在消息队列执行UI线程
						myHandler.sendEmptyMessage(289);
					}
				}
			}).start();
		} else {
			// Clears the highlights left from an earlier dialog, matching the ids that onClick
			// just reset, then reposts 289 to rebuild the subject adapter.
			List<SubjectEntity> list = (List<SubjectEntity>) subjectMap
					.get("success");
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelected(false);
				}
				myHandler.sendEmptyMessage(289);
			}
		}
	}

	/**
	 * 获取学科数据
	 * */
	private void getSubjectData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Preloads subjects so the first search dialog can show them without waiting;
				// nothing is posted, and the dialog reads subjectMap when it opens.
				if (NetworkCheck.check(getActivity()) != null) {
					// 当网络状态良好时，获取科目数据
					subjectMap = WeikeDataGet
							.getWeikeSubject(userId, validateCode);// 获取科目数据
				}
			}
		}).start();
	}

	/**
	 * 科目知识点知识单的数据选择点击事件
	 * */
	private void setSelectedSubAndKnowClick() {
		subjectLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectListView.setVisibility(View.VISIBLE);
				knowledgeListView.setVisibility(View.GONE);
				knowledgePointListView.setVisibility(View.GONE);
				subjectImg.setBackgroundResource(R.drawable.more_down_1);
				knowledgeImg.setBackgroundResource(R.drawable.more);
				knowledgePointImg.setBackgroundResource(R.drawable.more);
			}
		});
		knowledgeLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectListView.setVisibility(View.GONE);
				knowledgeListView.setVisibility(View.VISIBLE);
				knowledgePointListView.setVisibility(View.GONE);
				subjectImg.setBackgroundResource(R.drawable.more);
				knowledgeImg.setBackgroundResource(R.drawable.more_down_1);
				knowledgePointImg.setBackgroundResource(R.drawable.more);
			}
		});
		knowledgePointLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectListView.setVisibility(View.GONE);
				knowledgeListView.setVisibility(View.GONE);
				knowledgePointListView.setVisibility(View.VISIBLE);
				subjectImg.setBackgroundResource(R.drawable.more);
				knowledgeImg.setBackgroundResource(R.drawable.more);
				knowledgePointImg.setBackgroundResource(R.drawable.more_down_1);
			}
		});

		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WeikeSearchResultActivity.class);
				// Ids that were never picked are sent as empty strings.
				intent.putExtra("searchTitle", seaEditText.getText().toString());
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("knowledgeId", knowledgeId);
				intent.putExtra("knowledgePointId", knowledgePointId);
				startActivity(intent);
				// Cancelling closes the dialog once the result screen has been started.
				searchDialog.cancel();
			}
		});
	}

	/**
	 * 搜索对话框的选择事件
	 * */
	private void setSearchSelectedClickListener() {
		subjectListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A subject pick posts 290, which refreshes the subject highlights and fetches
				// that subject's knowledge list, ending in 292.
				List<Object> subjectList = (List<Object>) subjectMap
						.get("success");
				if (subjectList != null) {
					subjectId = ((SubjectEntity) subjectList.get(arg2))
							.getSubjectId();
					// Entries picked under the previous subject no longer apply.
					knowledgeId = "";
					knowledgePointId = "";
					setSingleSelected(subjectList, arg2);
					myHandler.sendEmptyMessage(290);
				}
			}
		});

		knowledgeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A knowledge pick posts 292 directly, which rebuilds the knowledge adapter from
				// the current map and, since knowledgeId is now set, fetches the knowledge points,
				// ending in 293.
				List<Object> knowList = (List<Object>) knowledgeMap
						.get("success");
				if (knowList != null) {
					knowledgeId = ((KnowledgeEntity) knowList.get(arg2))
							.getKnowledgeId();
					setSingleSelected(knowList, arg2);
					myHandler.sendEmptyMessage(292);
				}
			}
		});

		knowledgePointListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A knowledge point pick posts 293, which rebuilds that adapter so the new
				// highlight shows.
				List<Object> knowledgePointList = (List<Object>) knowledgePointMap
						.get("success");
				if (knowledgePointList != null) {
					knowledgePointId = ((KnowledgePointEntity) knowledgePointList
							.get(arg2)).getKnowledgePointId();
					setSingleSelected(knowledgePointList, arg2);
					myHandler.sendEmptyMessage(293);
				}
			}
		});
	}

	/**
	 * 设置对话框列表的单选
	 * 
	 * @param list
	 *            不同类型的列表
	 * @param position
	 *            每个列表的条目
	 * 
	 * */
	private void setSingleSelected(List<Object> list, int position) {
		// Only the entry at position is marked, and every other entry of the three known types is
		// cleared; with four entries and position 2, index 2 becomes selected and 0, 1 and 3 do
		// not.
		for (int i = 0; i < list.size(); i++) {
			if (i == position) {
				if (list.get(i) instanceof SubjectEntity) {
					((SubjectEntity) list.get(i)).setSelected(true);
				} else if (list.get(i) instanceof KnowledgeEntity) {
					((KnowledgeEntity) list.get(i)).setSelected(true);
				} else if (list.get(i) instanceof KnowledgePointEntity) {
					((KnowledgePointEntity) list.get(i)).setSelected(true);
				}

			} else {
				if (list.get(i) instanceof SubjectEntity) {
					((SubjectEntity) list.get(i)).setSelected(false);
				} else if (list.get(i) instanceof KnowledgeEntity) {
					((KnowledgeEntity) list.get(i)).setSelected(false);
				} else if (list.get(i) instanceof KnowledgePointEntity) {
					((KnowledgePointEntity) list.get(i)).setSelected(false);
				}

			}
		}
	}

	/**
	 * 根据学科的id获取知识单的数据
	 * */
	private void getKnowledgeDataBySubjectId() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkCheck.check(getActivity()) != null) {
					if (knowledgeMap != null) {
						knowledgeMap.clear();
					}
					// The new map replaces the old one, and message 292 puts it into a new
					// knowledge adapter on the main thread.
					knowledgeMap = WeikeDataGet.getWeikeKnowledgeBySubjectId(
							userId, validateCode, subjectId);
					myHandler.sendEmptyMessage(292);
				}
			}
		}).start();
	}

	private void getKnowledgePointDataByKnowledgeId() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkCheck.check(getActivity()) != null) {
					if (knowledgePointMap != null) {
						knowledgePointMap.clear();
					}
					// Uses the knowledgeId current when the thread runs; message 293 shows the
					// result.
					knowledgePointMap = WeikeDataGet
							.getWeikeKnowledgePointByKnowledgeId(userId,
									validateCode, knowledgeId);
					myHandler.sendEmptyMessage(293);
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor while the fragment is built, so it runs on the main
	 * thread; every view change from the worker threads goes through here.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 289, 290, 292 and 293 come from the search dialog, 803 from the group request,
			// and 291, 800, 801, 802 and 819 from the list request or load-more.
			switch (msg.what) {
			case 289:// 科目数据
				if (subjectMap != null && subjectMap.get("success") != null) {
					subjectAdapter = new WeikeSelectedAdapter(getActivity(),
							(List<Object>) subjectMap.get("success"));
					subjectListView.setAdapter(subjectAdapter);
				}
				return;
			case 290:// 知识点id以及知识单
				if (subjectAdapter != null) {
					subjectAdapter.notifyDataSetChanged();// 更新学科的适配器，触发更新界面
					getKnowledgeDataBySubjectId();
				} else {
					// When no subject adapter exists yet, this branch only builds it; the
					// knowledge request starts on the next subject pick, once the adapter is
					// there.
					subjectAdapter = new WeikeSelectedAdapter(getActivity(),
							(List<Object>) subjectMap.get("success"));
					subjectListView.setAdapter(subjectAdapter);
				}
				return;
			case 291:// 微课列表
				if (weikeItemList.size() > 0) {
					weikeItemList.clear();
				}
				// Message 291 builds a new adapter and registers the refresh listener again, so
				// pull-to-refresh is turned on only after the first full list has arrived.
				weikeItemList.addAll((List<WeikeItemEntity>) msg.obj);
				adapter = new WeikeListAdapter(getActivity(), weikeItemList,
						GlobalConstants.WEIKE);
				mXListView.setAdapter(adapter);
				refreshAndLoad();
				initSetPullLoad();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 292:// 知识单
				if (knowledgeMap != null) {
					knowledgeAdapter = new WeikeSelectedAdapter(getActivity(),
							(List<Object>) knowledgeMap.get("success"));
					knowledgeListView.setAdapter(knowledgeAdapter);
					// After a subject pick knowledgeId is empty, so the knowledge points are
					// fetched only once a knowledge entry is chosen.
					if (!knowledgeId.equals("")) {
						getKnowledgePointDataByKnowledgeId();
					}

				}
				return;
			case 293:// 知识点
				if (knowledgePointMap != null) {
					knowledgePointAdapter = new WeikeSelectedAdapter(
							getActivity(),
							(List<Object>) knowledgePointMap.get("success"));
					knowledgePointListView.setAdapter(knowledgePointAdapter);
				}
				return;
			case 803:
				if (mListView != null) {
					// Makes the dropdown show the groups that the worker thread added to
					// circleGroupList.
					downAdapter.notifyDataSetChanged();
				}
				return;
			case 800:
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.noNetwork),
							Toast.LENGTH_SHORT).show();
				}
				// Also reached from onLoadMore with no network, where only the loading indicators
				// need stopping.
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 801:
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.loadingNo),
							Toast.LENGTH_SHORT).show();
				}
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 802:
				// Appends the next page to the shown list; with 20 shown and 10 new, the adapter
				// then reports 30 and initSetPullLoad sees the new size.
				weikeItemList.addAll((List<WeikeItemEntity>) msg.obj);
				mXListView.requestLayout();
				/* 设置是否启用上拉加载 */
				initSetPullLoad();
				adapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				// Cleared here, before the shared tail, so a page that did arrive keeps its
				// pageIndex; if 801 arrives after load-more instead, pageIndex 2 falls back to 1.
				flag = false;
				break;
			case 819:
				if (isAdded()) {
				}
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			default:
				break;
			}
			// Every list message closes the loading dialog and resets the flags below, so a failed
			// or empty load also lets the next request through; the search dialog and group
			// messages return above, leaving a running list request alone. The catch covers a
			// dialog that was never created.
			try {
				progressDialog.dismiss();
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A load-more whose page did not arrive asks for the same page next time.
			if (flag) {
				pageIndex--;
			}
			flag = false;
			updateFlag = true;
			loadFlag = true;
			loading = false;
			if (groupPicked) {
				groupPicked = false;
				// setLvData has just stored the finished reply's maxId, so paging is reset again
				// before the picked group is requested.
				pageIndex = 1;
				maxId = "";
				getServerVal();
			}
		}

	};

	/**
	 * 下拉刷新操作
	 * */
	private void updateData() {
		// Refresh is skipped while a load-more is waiting for its reply, because onLoadMore clears
		// updateFlag until the handler sets it back. Otherwise it goes back to page 1 and keeps
		// the last maxId.
		if (updateFlag) {
			updateFlag = true;
			loadFlag = false;
			pageIndex = 1;
			getServerVal();
		}
	}

	/**
	 * 实现点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_imgBtn:
			// Each opening of the search dialog starts with no subject, knowledge or knowledge
			// point picked.
			subjectId = "";
			knowledgeId = "";
			knowledgePointId = "";
			initSearchDialog();
			break;
		case R.id.centerLin:
			// The dropdown opens only after the group request has filled the list.
			if (isAdded() && circleGroupList != null
					&& circleGroupList.size() > 0) {
				if (UIHelper.isPad(getActivity())) {
					// On pads the popup is shifted left by half the title's width, starting from
					// the title's left edge.
					mPopupWindow.showAsDropDown(centerTitle,
							-centerTitle.getWidth() / 2, 0);
				} else {
					mPopupWindow.showAsDropDown(centerTitle, 0, 0);
				}

			}
			break;
		default:
			break;
		}
	}
}
