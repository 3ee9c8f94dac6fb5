package com.bridalio.wkt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import com.bridalio.json.LoginJson;
import com.bridalio.entity.UserEntity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.url.ServerUrl;

import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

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
		RuntimeEnvironment.getApplication().getSharedPreferences("WKT", Context.MODE_PRIVATE).edit()
				.putString("validateCode", user.getValidateCode()).putString("code", user.getCode())
				.putString("id", user.getId()).commit();
		return user;
	}
}
