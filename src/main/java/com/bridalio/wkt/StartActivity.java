/*
 * Splash screen that plays a frame animation for about one second, removes a set of saved keys
 * from the "school" preferences, and then opens the next screen. onCreate starts the animation and
 * a sleeper thread, and clears the data while that thread waits. The thread sends code 273 to the
 * main-thread handler. The handler stops the animation, opens ViewPagerActivity when the "first"
 * flag in the "ViewPager" preferences is false or missing and LoginActivity when it is true, and
 * finishes the splash either way.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

/**
 * 开机启动界面显示
 */
public class StartActivity extends Activity {
	/**
	 * Started in initView and stopped by the handler just before the next screen opens.
	 */
	private AnimationDrawable animationDrawable;// 动画
	// 声明SharedPreferences对象。
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_activity);

		// 控件初始化
		initView();
		// 线程睡眠，跳转到相应的Activity
		getThread();
		clearData();
	}
	/**
	 * 清理精品课程学校保存数据
	 */
	private void clearData() {
		this.preferences = this.getSharedPreferences("school", MODE_PRIVATE);
		this.editor = preferences.edit();
		this.editor.remove("schoolStr");
		this.editor.remove("schoolID");
		this.editor.remove("areaID");
		this.editor.remove("fullName");
		this.editor.remove("grageId");
		this.editor.remove("grade");
		this.editor.remove("id");
		this.editor.remove("name");
		this.editor.remove("userImg");
		this.editor.remove("gen");
		// commit writes synchronously, so the keys are gone before clearData returns.
		this.editor.commit();
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_imageView);
		this.animationDrawable = (AnimationDrawable) this.getResources()
				.getDrawable(R.anim.progress_round);
		loadingImg.setBackgroundDrawable(this.animationDrawable);
		this.animationDrawable.start();

	}
	/**
	 * 线程睡眠
	 */
	private void getThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// If the sleep is interrupted, the exception is only printed and the message
					// is still sent, so navigation simply happens sooner.
					Thread.sleep(1000);//进线程睡眠：1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(273);
			}
		}).start();
	}
	/**
	 * 消息传递界面跳转
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 273:
				SharedPreferences startPreferences = StartActivity.this.getSharedPreferences("ViewPager", Context.MODE_PRIVATE);
				// A missing key reads as false, so ViewPagerActivity opens.
				boolean result = startPreferences.getBoolean("first", false);

				animationDrawable.stop();
				if (!result) {
					Intent intent = new Intent(StartActivity.this,ViewPagerActivity.class);
					StartActivity.this.startActivity(intent);
					// Finishing the activity removes the splash from the back stack, so Back
					// cannot return to it.
					StartActivity.this.finish();
				} else {
					Intent intent = new Intent(StartActivity.this,LoginActivity.class);
					StartActivity.this.startActivity(intent);
					StartActivity.this.finish();
				}
				break;
			}
		}
	};

}
