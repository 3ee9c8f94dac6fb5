/*
 * Builds a five-tab bottom menu on a TabHost, where each tab has a custom indicator view and is
 * tied to a fragment container in the layout by view id. On every tab change it re-highlights the
 * chosen indicator and records the tab's position in flag. onCreate has to build the indicator
 * views before the tab specs that use them, and it installs the change listener last. The back key
 * works as a double-press exit: the first press arms a static flag that a timer clears after two
 * seconds, and a second press within that time exits, first asking for confirmation if
 * DownloadBean still holds download entries.
 */
package com.bridalio.wkt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.wkt.download.DownloadBean;
import com.bridalio.wkt.util.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

	private TabHost mTabHost = null;
	private TabWidget mTabWidget = null;
	/**
	 * These start at 120 and 240 and are replaced by the display's real pixel size in onCreate,
	 * before getScreenWidth and getScreenHeight would normally be read.
	 */
	private int screenWidth = 120;
	private int screenHeight = 240;
	public static final String TAB_WEIKE = "weike";
	public static final String TAB_TEST = "test";
	public static final String TAB_COLLECTION = "collection";
	public static final String TAB_CIRCLEGROUP = "qunzu";
	public static final String TAB_SETTING = "setting";
	private RelativeLayout mWeikeLayout;
	private RelativeLayout mTestLayout;
	private RelativeLayout mCollectionLayout;
	private RelativeLayout mCircleGroupLayout;
	private RelativeLayout mSettingLayout;
	public static ProgressDialog dilog = null;

	/**
	 * Set by the tab listener to 0 to 4, in the order weike, test, collection, qunzu, setting; it
	 * stays 0 at start because onCreate highlights the first tab directly.
	 */
	public int flag = 0;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;		
		System.out.println("screenWidth:" + screenWidth + "    screenHeight:"
				+ screenHeight);

		setContentView(R.layout.activity_main);

		// initTab reads the indicator layouts that initView creates, so these two calls cannot be
		// swapped; the listener from initData is installed only after all tabs exist.
		initView();
		initTab();
		initData();
		setTabChangeMenuBg(TAB_WEIKE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mWeikeLayout = createTab(getResources().getString(
				R.string.weike_menu_text), R.drawable.small_class);
		mCollectionLayout = createTab(getResources().getString(
				R.string.collection_menu_text), R.drawable.collect);
		mTestLayout = createTab(getResources().getString(
				R.string.examination_menu_text), R.drawable.test);
		mCircleGroupLayout = createTab(getResources().getString(
				R.string.circlegroup_menu_text), R.drawable.group);
		mSettingLayout = createTab(getResources().getString(
				R.string.setting_menu_text), R.drawable.set);

	}

	/**
	 * 初始化tab组件
	 */
	private void initTab() {
		mTabHost.setup();
		mTabHost.addTab(createTabSpec(TAB_WEIKE, mWeikeLayout,
				R.id.WeikeFragment));
		mTabHost.addTab(createTabSpec(TAB_TEST, mTestLayout,
				R.id.examinationFragment));
		mTabHost.addTab(createTabSpec(TAB_COLLECTION, mCollectionLayout,
				R.id.collectionFragment));
		mTabHost.addTab(createTabSpec(TAB_CIRCLEGROUP, mCircleGroupLayout,
				R.id.circleGroupFragment));
		mTabHost.addTab(createTabSpec(TAB_SETTING, mSettingLayout,
				R.id.settingFragment));
		// 每个tab平分屏幕宽度
		int count = mTabWidget.getChildCount();
		// This local hides the field. The usable width is split evenly, for example 720 px over 5
		// tabs gives 144 px per indicator.
		int screenWidth = UIHelper.getScreenWidth(this) / count;
		for (int i = 0; i < count; i++) {
			View view = mTabWidget.getChildAt(i);
			// This only works because createTab inflated each indicator against mTabWidget, which
			// gave it layout params to change.
			view.getLayoutParams().width = screenWidth;
		}
	}
	
	/**
	 * Blocks clicks on position 2, which initTab fills with the collection tab; the loop acts on
	 * that single index.
	 */
	private void tabClickNo(){
		for(int i=0;i<mTabWidget.getChildCount();i++) { //使第三个tab不可点击
			if(i==2){
				mTabHost.getTabWidget().getChildAt(i).setClickable(false); 
			}
		}
	}

	/**
	 * 设置tab切换监听
	 */
	private void initData() {
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The comparison ignores case, and an id matching none of the five leaves both
				// flag and the highlights unchanged.
				if (tabId.equalsIgnoreCase(TAB_WEIKE)) {
					flag = 0;
					setTabChangeMenuBg(TAB_WEIKE);
				}else if (tabId.equalsIgnoreCase(TAB_TEST)) {
					flag = 1;
					setTabChangeMenuBg(TAB_TEST);
				} else if (tabId.equalsIgnoreCase(TAB_COLLECTION)) {
					flag = 2;
					setTabChangeMenuBg(TAB_COLLECTION);
				} else if (tabId.equalsIgnoreCase(TAB_CIRCLEGROUP)) {
					flag = 3;
					setTabChangeMenuBg(TAB_CIRCLEGROUP);
				} else if (tabId.equalsIgnoreCase(TAB_SETTING)) {
					flag = 4;
					setTabChangeMenuBg(TAB_SETTING);
				}
			}
		});
	}

	/**
	 * When isCurrent is true, the whole indicator gets the pressed background and its icon is set
	 * to currentRes. Otherwise the background is cleared and the icon is set to resid. Only
	 * ImageViews tagged "img" are touched, so the title and the divider keep their look.
	 */
	private void setChildViewBg(RelativeLayout layout, int currentRes,
			boolean isCurrent, int resid) {
		if (isCurrent) {
			layout.setBackgroundResource(R.drawable.bottom_press);
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i) instanceof ImageView
						&& layout.getChildAt(i).getTag() != null
						&& layout.getChildAt(i).getTag().equals("img")) {
					layout.getChildAt(i).setBackgroundDrawable(null);
					layout.getChildAt(i).setBackgroundResource(currentRes);
				}
			}
		} else {
			layout.setBackgroundDrawable(null);

			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i) instanceof ImageView
						&& layout.getChildAt(i).getTag() != null
						&& layout.getChildAt(i).getTag().equals("img")) {
					layout.getChildAt(i).setBackgroundDrawable(null);
					layout.getChildAt(i).setBackgroundResource(resid);
				}
			}
		}
	}

	/**
	 * 根据用户标签来修改图片与字体为选中的颜色
	 * 
	 * @param menuFlag
	 *            选中tab的标签
	 */
	private void setTabChangeMenuBg(String menuFlag) {
		// All five tabs are switched on or off on each call, so the previously selected one is
		// reset without being tracked.
		if (TAB_CIRCLEGROUP.equals(menuFlag)) {
			setChildViewBg(mCircleGroupLayout, R.drawable.group_press, true,
					R.drawable.group);
		} else {
			setChildViewBg(mCircleGroupLayout, R.drawable.group_press, false,
					R.drawable.group);
		}

		if (TAB_WEIKE.equals(menuFlag)) {
			setChildViewBg(mWeikeLayout, R.drawable.small_class_press, true,
					R.drawable.small_class);
		} else {
			setChildViewBg(mWeikeLayout, R.drawable.small_class_press, false,
					R.drawable.small_class);
		}

		if (TAB_TEST.equals(menuFlag)) {
			setChildViewBg(mTestLayout, R.drawable.test_press, true,
					R.drawable.test);
		} else {
			setChildViewBg(mTestLayout, R.drawable.test_press, false,
					R.drawable.test);
		}

		if (TAB_COLLECTION.equals(menuFlag)) {
			setChildViewBg(mCollectionLayout, R.drawable.collect_press, true,
					R.drawable.collect);
		} else {
			setChildViewBg(mCollectionLayout, R.drawable.collect_press, false,
					R.drawable.collect);
		}

		if (TAB_SETTING.equals(menuFlag)) {
			setChildViewBg(mSettingLayout, R.drawable.set_press, true,
					R.drawable.set);
		} else {
			setChildViewBg(mSettingLayout, R.drawable.set_press, false,
					R.drawable.set);
		}
	}

	/**
	 * 创建tab
	 * 
	 * @param text
	 *            标题
	 * @param imgId
	 *            图片
	 */
	private RelativeLayout createTab(String text, int imgId) {
		RelativeLayout layout;
		TextView textView;
		ImageView image, between;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Passing the TabWidget as parent with attachToRoot false gives the view proper layout
		// params without adding it; the TabHost adds it later through setIndicator.
		layout = (RelativeLayout) inflater.inflate(R.layout.tab_indicator,
				mTabWidget, false);

		textView = (TextView) layout.findViewById(R.id.mytitle);
		image = (ImageView) layout.findViewById(R.id.myicon);
		between = (ImageView) layout.findViewById(R.id.between);
		image.setBackgroundDrawable(null);
		image.setBackgroundResource(imgId);
		textView.setText(text);

		// The setting tab is found by its title text and loses its divider because it is the last
		// tab in the row. Any tab whose title equals that string would lose its divider too.
		if (text.equals(getResources().getString(R.string.setting_menu_text))) {
			between.setVisibility(View.INVISIBLE);
		}
		return layout;
	}

	/**
	 * 创建TabSpec
	 * 
	 * @param tag
	 *            标签
	 * @param layout
	 *            视图
	 * @param contentId
	 *            内容视图id
	 */
	private TabSpec createTabSpec(String tag, RelativeLayout layout,
			int contentId) {
		TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(layout);
		// The id must name a view already present in activity_main, because the TabHost looks it
		// up there when the tab is selected.
		tabSpec.setContent(contentId);
		return tabSpec;
	}

	/**
	 * 外部调用类中调用得到屏幕宽度方法
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 外部调用类中调用得到屏幕高度方法
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * It is static, so the armed state belongs to the class rather than to one activity instance,
	 * and the timer thread and the UI thread both write it.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		// The return is false for every key, back included, and super.onKeyDown is never called.
		return false;
	}

	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			// The task runs on the Timer's own thread after 2000 ms, and cancelling the timer
			// inside the task ends that thread once the flag is cleared.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			DownloadBean db=DownloadBean.getInstance();
			// A non-empty downloadMaps is taken as downloads in progress, so quitting needs
			// confirmation.
			if(db.downloadMaps.size()>0){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.tip_lable);
				alertDialog.setMessage(R.string.current_downloading);
				alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stop flag is raised on the shared DownloadBean before the process is
						// ended with System.exit.
						DownloadBean.getInstance().isStopDownload=true;
						dialog.dismiss();
						finish();
						System.exit(0);
					}
					
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing the flag means the next back press starts a new two-second
						// window instead of reopening this dialog.
						isExit=false;
					}
				}).create().show();
			}else{
				finish();
				System.exit(0);
			}
		}
	}

	/**
	 * Gives other classes the TabHost that initTab set up, for example to switch tabs from
	 * outside.
	 */
	public TabHost getmTabHost() {
		return mTabHost;
	}

	public void setmTabHost(TabHost mTabHost) {
		this.mTabHost = mTabHost;
	}
}
