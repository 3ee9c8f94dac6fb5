/*
 * Shows a paged list of circle groups fetched from the server, with an optional filtered search.
 * getServiceData runs the request on a background thread, stores the page and total in the shared
 * fields pageList and count, and posts a message code to handler. The handler merges the page into
 * circleGroupEntityList, refreshes the adapter, and resets the refresh and load flags.
 * Pull-to-refresh, load-more and the search dialog all call getServiceData again. Once search is
 * true, they resend the dialog's filters. A broadcast marks one list entry as joining.
 */
package com.bridalio.wkt.fragment;

import android.app.AlertDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.CircleGroupAdapter;
import com.bridalio.entity.CircleGroupEntity;
import com.bridalio.json.CircleGroupJson;
import com.bridalio.wkt.MainActivity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 圈子群组查询的fragment
 * 
 * 
 */
public class CircleGroupFragment extends Fragment implements View.OnClickListener {

	/** 加载框 */
	private ProgressDialog dialog;

	// 标题和按搜索按钮
	private ImageButton rightImgBtn = null;
	private TextView titleTv = null;

	private XListView groupResultListView;
	/**
	 * The search dialog; the handler cancels it when search results (code 276) arrive.
	 */
	private AlertDialog alertDialog;
	/**
	 * Created on each search-button click and read again by refresh and load-more whenever search
	 * is true.
	 */
	private EditText groupNumEt = null;
	private EditText groupNameEt = null;
	private EditText createUserEt = null;
	// 群组信息实体集合
	private List<CircleGroupEntity> circleGroupEntityList = new ArrayList<CircleGroupEntity>();
	private CircleGroupAdapter circleGroupAdapter = null;

	/** 数据显示页码 */
	private int pageIndex = 1;
	/** 数据显示数量 */
	private int pageSize = 10;
	/** 数据验证码 */
	private String validateCode = null;
	/** 用户id */
	private String userId = null;
	/** 刷新标志 */
	private boolean updateFlag = true;
	/** 加载标志 */
	private boolean loadFlag = false;
	/** 得到全部数据的flag */
	private boolean flag = true;

	/** 总共记录条数 */
	private int count = 0;
	/** 页面集合对象，存放每页数据 */
	private List<CircleGroupEntity> pageList = new ArrayList<CircleGroupEntity>();

	/**
	 * Set by the first submitted search and never cleared here; after that, refresh and load-more
	 * resend the dialog's filters, and results use code 276 instead of 277.
	 */
	private boolean search = false;

	private SharedPreferences preferences;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.circlegroup_fragment, null);
		initView(view);
		// Empty filters request every group, starting at page 1; the rows appear later through the
		// handler.
		getServiceData("", "", "");

		if (isAdded()) {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.bridalio.circle");
			// Registered only while attached; onDestroy unregisters it.
			getActivity().registerReceiver(updateDataReceiver, myIntentFilter);
		}
		return view;
	}

	/**
	 * 初始化数据
	 * 
	 * @param view
	 * 
	 */
	private void initView(final View view) {
		if (isAdded()) {
			// userId and validateCode are read once here and appended to every request URL by
			// getServiceData.
			preferences = getActivity().getSharedPreferences("WKT",
					Context.MODE_PRIVATE);
			userId = preferences.getString("id",
					null);
			validateCode = preferences.getString("validateCode", null);

			groupResultListView = (XListView) view
					.findViewById(R.id.groupResult_listview);
			// The adapter is built on circleGroupEntityList itself, so the handler changes that
			// list and then notifies the adapter.
			circleGroupAdapter = new CircleGroupAdapter(getActivity(),
					circleGroupEntityList);
			groupResultListView.setAdapter(circleGroupAdapter);

			rightImgBtn = (ImageButton) view.findViewById(R.id.right_imgBtn);

			titleTv = (TextView) view.findViewById(R.id.center_headerTitle);
			titleTv.setText(R.string.circlegroup_menu_text);

			rightImgBtn.setOnClickListener(this);
			refreshAndLoad();
			setListViewClick();
		}
	}

	/**
	 * 得到服务器端的数据
	 * 
	 * @param circleGroupId
	 * @param circleGroupName
	 * @param createMan
	 */
	private void getServiceData(final String circleGroupId,
			final String circleGroupName, final String createMan) {

		// Network work runs off the main thread; results go back only through pageList, count and
		// a message code, and all view changes happen in handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if ((NetworkCheck.check(getActivity())) != null) {
					// The typed filters go in the form body, encoded, as the other search screens
					// send their text.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("circleGroupId", circleGroupId));
					params.add(new BasicNameValuePair("circleGroupName", circleGroupName));
					params.add(new BasicNameValuePair("createName", createMan));
					// Paging and credentials travel in the query string; pageIndex is read at send
					// time, so callers must set it before calling.
					String xmlByUrl = GetXML.doPost(ServerUrl.CIRCLE_GROUP_SERVICE
							+ "SearchCircleGroup?pageIndex=" + pageIndex
							+ "&pageSize=" + pageSize
							+ "&userID=" + userId + "&validateCode="
							+ validateCode, params);

					if (xmlByUrl != null && !"".equals(xmlByUrl)) {
						pageList = CircleGroupJson.getCircleGroupJson(xmlByUrl);
						count = CircleGroupJson.totalRecords;
						if (pageList != null) {
							// Both codes merge the page the same way; 276 also closes the search
							// dialog.
							if (search) {
								handler.sendEmptyMessage(276);
							} else {
								handler.sendEmptyMessage(277);
							}
						} else {
							// A null page is split by CircleGroupJson.result: an empty result
							// gives the server-error toast (274), and any other text is shown as
							// the toast (275) with count reset to zero.
							if ("".equals(CircleGroupJson.result)) {
								handler.sendEmptyMessage(274);
							} else {
								count = 0;
								handler.sendEmptyMessage(275);
							}
						}
					} else {
						handler.sendEmptyMessage(278);
					}

				} else {
					// Offline during a search, the previous page and total are dropped before the
					// warning.
					if (search) {
						pageList.clear();
						count = 0;
					}
					handler.sendEmptyMessage(273);
				}
			}
		}).start();
	}

	/**
	 * 针对handler进行处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			// 提示无网络
			case 273:
				initSetPullLoad();
				if (isAdded()) {
					Toast.makeText(getActivity(),
							R.string.noNetwork, Toast.LENGTH_SHORT).show();
				}
				break;

			// 提示服务器错误
			case 274:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							R.string.serverError, Toast.LENGTH_SHORT).show();
					groupResultListView.stopLoadMore();
					groupResultListView.stopRefresh();
				}
				break;

			// 服务器未返回数据
			case 278:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							R.string.loadingNo, Toast.LENGTH_SHORT).show();
					groupResultListView.stopLoadMore();
					groupResultListView.stopRefresh();
				}
				break;

			// 提示json中返回的错误信息，或未能得到查询到的信息
			case 275:
				initSetPullLoad();
				if (isAdded()) {
					Toast.makeText(getActivity(),
							CircleGroupJson.result, Toast.LENGTH_SHORT).show();
				}
				break;

			// 得到查询的数据显示
			case 276:
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
				// flag is false only after a pull-to-refresh (flushData), so a refresh replaces
				// the list while the first load, a search and load-more append. Example: with 20
				// rows shown, load-more appends page 3; a refresh clears them and shows page 1's
				// 10 rows.
				if (!flag) {
					circleGroupEntityList.clear();
				}
				circleGroupEntityList.addAll(pageList);
				groupResultListView.requestLayout();
				circleGroupAdapter.flushData(circleGroupEntityList);
				circleGroupAdapter.notifyDataSetChanged();
				initSetPullLoad();
				break;

			// 显示加载的数据
			case 277:
				if (!flag) {
					circleGroupEntityList.clear();
				}
				circleGroupEntityList.addAll(pageList);
				groupResultListView.requestLayout();
				circleGroupAdapter.flushData(circleGroupEntityList);
				circleGroupAdapter.notifyDataSetChanged();
				initSetPullLoad();
				break;

			default:
				break;
			}
			// Every message ends the current request: the progress dialog closes and the three
			// flags return to idle (no refresh, no load, append mode), which lets the next refresh
			// or load-more start.
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// updateFlag is false while a refresh or load-more is in flight, so the list's refresh
			// header is stopped here.
			if (!updateFlag) {
				groupResultListView.stopRefresh();
			}
			// A load-more whose page did not arrive asks for the same page next time.
			if (loadFlag && msg.what != 276 && msg.what != 277) {
				pageIndex--;
			}
			updateFlag = true;
			loadFlag = false;
			flag = true;
		}
	};
	/**
	 * Value stored on an entity when the broadcast reports its position.
	 */
	private final int CHECK_GROUP_JOINING = 1;

	/**
	 * 接收广播，更新列表中对应条目的选中状态
	 */
	private BroadcastReceiver updateDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("com.bridalio.circle")) {
				final int position = intent.getIntExtra("position", 0);
				// The position extra defaults to 0; positions outside the current list are
				// ignored, so a broadcast after the list was cleared does nothing.
				if (position < 0 || position >= circleGroupEntityList.size()) {
					return;
				}
				CircleGroupEntity groupEntity = circleGroupEntityList.get(position);
				groupEntity.setCheckGroup(CHECK_GROUP_JOINING);
			}
		}
	};

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		// 右侧的搜索按钮，弹出搜索框
		case R.id.right_imgBtn:

			if (isAdded()) {
				// Each click inflates a new dialog and replaces the EditText fields, so later
				// refreshes and loads read the newest dialog's text.
				View v2 = LayoutInflater.from(((MainActivity) getActivity()))
						.inflate(R.layout.findgroup_dialog, null);
				groupNumEt = (EditText) v2.findViewById(R.id.groupNum_editText);
				groupNameEt = (EditText) v2
						.findViewById(R.id.groupName_editText);
				createUserEt = (EditText) v2
						.findViewById(R.id.createUser_editText);
				final Button findGroupBtn = (Button) v2
						.findViewById(R.id.findGroup_button);
				alertDialog = new AlertDialog.Builder(((MainActivity) getActivity()))
						.create();
				alertDialog.setCanceledOnTouchOutside(true);

				Window window = alertDialog.getWindow();
				alertDialog.setView(v2, 0, 0, 0, 0);
				window.setGravity(Gravity.TOP);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.y = 100;
				window.setAttributes(lp);
				alertDialog.show();
				findGroupBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						// Group name and creator are limited to 10 characters; the group number
						// has no length check here.
						if (groupNameEt.getText().toString().length() > 10) {
							Toast.makeText(getActivity(),
									R.string.groupName_count, Toast.LENGTH_SHORT)
									.show();
						} else if (createUserEt.getText().toString().length() > 10) {
							Toast.makeText(getActivity(),
									R.string.createUser_count, Toast.LENGTH_SHORT)
									.show();
						} else {
							// 创建精度条对话框
							if (dialog == null) {
								dialog = new ProgressDialog(getActivity());
								dialog.setCanceledOnTouchOutside(false);
							}
							// 显示对话框
							try {
								dialog.setMessage(getString(R.string.loading));
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							search = true;
							// Pull-to-refresh stays on only for a search with all three fields
							// blank; any typed filter turns it off.
							if (groupNumEt.getText().toString().trim()
									.equals("")
									&& groupNameEt.getText().toString().trim()
											.equals("")
									&& createUserEt.getText().toString().trim()
											.equals("")) {
								groupResultListView.setPullRefreshEnable(true);
							} else {
								groupResultListView.setPullRefreshEnable(false);
							}

							// A new search restarts at page 1 and empties the shown rows at once,
							// so the handler's append (flag is true) leaves only the new results.
							pageIndex = 1;
							pageSize = 10;
							circleGroupEntityList.clear();
							circleGroupAdapter.notifyDataSetChanged();
							getServiceData(groupNumEt.getText().toString()
									.trim(), groupNameEt.getText().toString()
									.trim(), createUserEt.getText().toString()
									.trim());
						}
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 上下拉刷新加载
	 */
	private void refreshAndLoad() {
		groupResultListView
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						flushData();
					}

					@Override
					public void onLoadMore() {
						if ((NetworkCheck.check(getActivity())) != null) {
							// loadFlag blocks a second load-more until the handler clears it. The
							// page number is raised before the request and lowered by the handler
							// if no page arrives. Example: on page 2, load-more asks for page 3;
							// if that fails, pageIndex goes back to 2.
							if (!loadFlag) {
								loadFlag = true;
								updateFlag = false;
								pageIndex=pageIndex + 1;
								
								if (search) {
									getServiceData(groupNumEt.getText()
											.toString().trim(), groupNameEt
											.getText().toString().trim(),
											createUserEt.getText().toString()
													.trim());
								} else {
									getServiceData("", "", "");
								}
							}
						} else {
							// Offline, no request is made and pageIndex is untouched; message 273
							// lets the handler stop the refresh header and warn.
							updateFlag = false;
							groupResultListView.stopLoadMore();
							handler.sendEmptyMessage(273);
						}
					}
				});
	}

	/**
	 * 设置pull功能加载标志
	 */
	private void initSetPullLoad() {
		// Load-more is offered only while the adapter's count differs from the server's total.
		// Example: count 23 with 20 shown keeps it on; after the third page brings the count to
		// 23, it turns off.
		if (circleGroupAdapter.getCount() == count) {
			groupResultListView.setPullLoadEnable(false);
		} else {
			groupResultListView.setPullLoadEnable(true);
		}
	}

	/**
	 * 刷新加载数据
	 */
	private void flushData() {
		// Ignored while a refresh or load-more is running (updateFlag false); flag is set false so
		// the handler clears the list before adding page 1.
		if (updateFlag) {
			flag = false;
			updateFlag = false;
			pageIndex = 1;
			pageSize = 10;
			if (search) {
				getServiceData(groupNumEt.getText().toString().trim(),
						groupNameEt.getText().toString().trim(), createUserEt
								.getText().toString().trim());
			} else {
				getServiceData("", "", "");
			}
		}
	}

	@Override
	public void onDestroy() {
		if (updateDataReceiver != null) {
			getActivity().unregisterReceiver(updateDataReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * 点击选中但前位置的条目
	 */
	private void setListViewClick(){
		groupResultListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							final AdapterView<?> arg0,
							final View arg1, final int arg2,
							final long arg3) {
						// Position 0 is ignored and the rest shift down by one, so tapping
						// position 3 selects adapter index 2.
						if (arg2 > 0) {
							circleGroupAdapter.setIndex(arg2 - 1);
							circleGroupAdapter.notifyDataSetChanged();
						}
					}

				});
	}
}
