package com.bridalio.wkt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridalio.json.LoginJson;
import com.bridalio.entity.UserEntity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.url.ServerUrl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import stubserver.WktServer;

/** Starts the service stand-in once and points ServerUrl at it before ServerUrl is loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class })
public abstract class AppTestBase {
	/** Robolectric's own TabHost shadow never fills the TabWidget; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected static WktServer server;

	static {
		try {
			server = WktServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("wkt.base", "http://127.0.0.1:" + server.port());
	}

	/** The device as a user has it: storage mounted, on Wi-Fi (Robolectric starts with neither). */
	@Before
	public void mountedAndOnWifi() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
	}

	protected static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	protected static void network(int type) {
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected static void offline() {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds (worker threads post to it). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fail("condition not reached");
	}

	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static Intent waitForStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	@SuppressWarnings("removal")
	protected static boolean exitRequested(Runnable action) {
		final boolean[] asked = new boolean[1];
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				asked[0] = true;
				throw new SecurityException("exit refused in test");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			if (!asked[0]) {
				throw e;
			}
		} finally {
			System.setSecurityManager(before);
		}
		return asked[0];
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** MainActivity with the given tab (0 courses ... 4 settings) current. */
	protected static MainActivity mainOn(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Opens a course's details as a course row click does and waits for its pages. */
	protected static WeikeDetailsActivity openCourse(String videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeikeDetailsActivity.class)
				.putExtra("videoId", videoId);
		final WeikeDetailsActivity screen = Robolectric.buildActivity(WeikeDetailsActivity.class, intent).setup()
				.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		});
		return screen;
	}

	/** Clicks a dialog button; the dialog runs the listener from the main looper. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many broadcasts with this action the app has sent. */
	protected static int broadcasts(String action) {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/** The rows of an XListView's own adapter (without the refresh header and load-more footer). */
	protected static Adapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	protected static View row(ListView list, int index) {
		return rows(list).getView(index, null, list);
	}

	protected static void waitForRows(final ListView list, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == count;
			}
		});
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The load-more footer of an XListView (the last row of the wrapping adapter). */
	protected static View loadMoreFooter(ListView list) {
		Adapter all = list.getAdapter();
		return all.getView(all.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	/** Taps load-more while the service at this ServerUrl address is unreachable; waits for the failure toast. */
	protected static void loadMoreFails(ListView list, String address) {
		String url = ReflectionHelpers.getStaticField(ServerUrl.class, address);
		ReflectionHelpers.setStaticField(ServerUrl.class, address, "http://127.0.0.1:1/");
		try {
			ShadowToast.reset();
			loadMoreFooter(list).performClick();
			waitForToast(string(R.string.loadingNo));
		} finally {
			ReflectionHelpers.setStaticField(ServerUrl.class, address, url);
		}
	}

	/**
	 * Taps load-more while the service at this ServerUrl address takes the request and answers nothing; runs
	 * meanwhile with the address back, then lets the request fail.
	 */
	protected static void whileLoadMoreHangs(ListView list, String address, Runnable meanwhile) throws IOException {
		ServerSocket hang = new ServerSocket(0);
		hang.setSoTimeout(10000);
		String url = ReflectionHelpers.getStaticField(ServerUrl.class, address);
		ReflectionHelpers.setStaticField(ServerUrl.class, address, "http://127.0.0.1:" + hang.getLocalPort() + "/");
		Socket request;
		try {
			loadMoreFooter(list).performClick();
			request = hang.accept();
		} finally {
			ReflectionHelpers.setStaticField(ServerUrl.class, address, url);
			hang.close();
		}
		meanwhile.run();
		request.close();
	}

	/** The pull-refresh header's hint text. */
	protected static String headerHint(ListView list) {
		return text(list.getAdapter().getView(0, null, list), R.id.xlistview_header_hint_textview);
	}

	/** Waits until a pull-refresh has ended and its header shows the normal hint again. */
	protected static void waitForRefreshEnd(final ListView list) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.xlistview_header_hint_normal).equals(headerHint(list));
			}
		});
	}

	/** A finger pulling the list down by distance pixels, then lifting. */
	protected static void pullDown(ListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
					10 + distance * i / 8, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	/** Taps a tab's title until its group popup shows; returns the popup's list (all + the user's groups). */
	protected static ListView groupPopup(final View tab) {
		final ListView[] groups = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tab.findViewById(R.id.centerLin).performClick();
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (popup == null || !popup.isShowing()) {
					return false;
				}
				groups[0] = (ListView) popup.getContentView().findViewById(R.id.weikeList);
				return groups[0].getAdapter().getCount() > 0;
			}
		});
		return groups[0];
	}

	/** The answer buttons A, B, ... of a question row: RadioButtons or CheckBoxes. */
	protected static List<CompoundButton> options(View row) {
		List<CompoundButton> buttons = new ArrayList<CompoundButton>();
		addCompoundButtons((ViewGroup) row.findViewById(R.id.selectLin), buttons);
		return buttons;
	}

	private static void addCompoundButtons(ViewGroup group, List<CompoundButton> buttons) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CompoundButton) {
				buttons.add((CompoundButton) child);
			} else if (child instanceof ViewGroup) {
				addCompoundButtons((ViewGroup) child, buttons);
			}
		}
	}

	/** The "my answer" line a graded question row shows (green right, red wrong). */
	protected static TextView verdict(View row) {
		ViewGroup judge = (ViewGroup) ((ViewGroup) row.findViewById(R.id.answerJudgeLin)).getChildAt(0);
		return (TextView) judge.getChildAt(1);
	}

	private static int users = 0;

	/** Registers a fresh account as RegisterActivity does and logs it in (password 123456). */
	protected static UserEntity newUser() {
		String code = "u" + System.nanoTime() % 100000000 + (users++);
		GetXML.doGet(ServerUrl.USER_INFO_SERVICE + "Register?userCode=" + code + "&password=123456&userName=" + code,
				"utf-8");
		return login(code, "123456");
	}

	/** Logs in through the service and stores the account as LoginActivity does. */
	protected static UserEntity login(String account, String password) {
		String reply = GetXML.doPost(ServerUrl.USER_INFO_SERVICE + "Login?userCode=" + account + "&password=" + password,
				new ArrayList<NameValuePair>());
		UserEntity user = LoginJson.getLoginJson(reply);
		prefs("WKT").edit().putString("validateCode", user.getValidateCode()).putString("code", user.getCode())
				.putString("id", user.getId()).commit();
		return user;
	}
}
