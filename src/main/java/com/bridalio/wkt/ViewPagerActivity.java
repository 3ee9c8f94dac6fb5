/*
 * Shows a three-page intro pager with a row of dots marking the current page, and on the last page
 * a button that records the intro as seen and opens LoginActivity. initView inflates each page,
 * gives it a background and builds its dot; ClickListener then wires the page-change listener and
 * the button. viewpagerAdapter serves pages from viewLists, so both depend on initView having
 * filled that list first.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次显示的viewPager
 */
public class ViewPagerActivity extends Activity {

	private ViewPager viewPager = null;
	private List<View> viewLists = new ArrayList<View>();	// view集合
	private Button insertBtn = null;	// btn
	private SharedPreferences sharedPreferences = null;	// 共享参数
	private ImageView[] imageViews = null;	// 显示图片的集合
	private LinearLayout pointContain = null;	// 点的容器
	/**
	 * Sets the number of pages, dots and array slots; the background switch covers only indexes 0
	 * to 2, so any further page would keep the layout's default background.
	 */
	private int pageSize = 3;	// 条目数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager_activity);
		sharedPreferences = getSharedPreferences("ViewPager", MODE_PRIVATE);
		initView();
		ClickListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageViews = new ImageView[pageSize];
		pointContain = (LinearLayout) findViewById(R.id.pointContain);
		for(int i=0; i<pageSize; ++i){
			final View view = LayoutInflater.from(this).inflate(R.layout.page, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.linearLayout);
			// Overwritten on every pass, so after the loop it holds the last page's button, the
			// only one made visible (case 2), and that is the one ClickListener wires.
			insertBtn = (Button) view.findViewById(R.id.button1);
			switch (i) {
			case 0:
				layout.setBackgroundResource(R.drawable.intro1);
				break;
			case 1:
				layout.setBackgroundResource(R.drawable.intro2);
				break;
			case 2:
				insertBtn.setVisibility(View.VISIBLE);
				layout.setBackgroundResource(R.drawable.intro3);
				break;
			}
			viewLists.add(view);
			// Set on every pass; the adapter reads viewLists' size at call time, so after the loop
			// it reports all pages.
			viewPager.setAdapter(viewpagerAdapter);
			
			// 初始化小圆点
			ImageView imageView = new ImageView(this);
			// The int constructor takes raw pixels, so each dot is 15 by 15 pixels with 5 pixels
			// on each side, not scaled for screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// The first dot starts highlighted because the pager opens on page 0.
			if(i == 0){
				imageViews[i].setBackgroundResource(R.drawable.dot_press);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.dot);
			}
			pointContain.addView(imageViews[i]);
		}
	}
	
	/**
	 * 点击事件
	 */
	private void ClickListener(){
		// viewPagerListener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				for(int i=0; i<imageViews.length; ++i){
					// The selected page's dot is marked pressed, and every other dot is reset to
					// the normal image.
					imageViews[arg0].setBackgroundResource(R.drawable.dot_press);
					if(arg0 != i){
						imageViews[i].setBackgroundResource(R.drawable.dot);
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		insertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录第一次存在
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Stores "first" as true in the "ViewPager" preferences; commit writes it
				// synchronously before the activity is closed.
				editor.putBoolean("first", true);
				editor.commit();
				Intent intent = new Intent(ViewPagerActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing the intro means Back from the login screen does not return to it.
				ViewPagerActivity.this.finish();
			}
		});
	}
	
	// PagerAdapter
	PagerAdapter viewpagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so an identity comparison is enough.
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return viewLists.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached from the container but kept in viewLists, so instantiateItem
			// can add it again later.
			container.removeView(viewLists.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewLists.get(position));
			return viewLists.get(position);
		}
	};
}
