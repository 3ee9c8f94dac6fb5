/*
 * Robolectric tests for the settings tab of MainActivity and the screens its rows start: personal
 * information, password change, version update, cache clearing and exit. Most tests call newUser
 * and mainOn(SETTINGS), click a row, and use open to follow the started intent into the next
 * activity. Much of the state passes through the "schools" and "WKT" shared preferences, which the
 * tests clear, seed and read, both to replace picker screens and to check what was saved. click
 * idles the main looper after each click, so posted toasts and dialogs exist before assertions
 * run.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalio.json.LoginJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.url.ServerUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WktServer;

/** The settings tab (SettingFragment in MainActivity) and the screens it opens. */
public class SettingsTest extends AppTestBase {
	/**
	 * Index of the settings tab, the last of the five main tabs, as passed to mainOn.
	 */
	private static final int SETTINGS = 4;

	/** Clicks a settings row and starts the screen it asks for. */
	private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
		// Asserts that the click started exactly the expected screen class, then builds that
		// screen from the same intent so its extras arrive.
		main.findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as toasts or dialogs, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean loggedIn(String account, String password) {
		// Posts the credentials straight to the Login service and counts any non-null parsed reply
		// as success. No activity is involved, so it checks only the server side.
		return LoginJson.getLoginJson(GetXML.doPost(ServerUrl.USER_INFO_SERVICE + "Login", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("userCode", account), new BasicNameValuePair("password", password)))) != null;
	}

	private static PersonalInformationActivity loadPerson(Intent intent) {
		final PersonalInformationActivity p = Robolectric.buildActivity(PersonalInformationActivity.class, intent)
				.setup().get();
		// Waits until the screen's load has written a non-empty userID into the schools
		// preferences, which marks the person data as fetched.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !prefs("schools").getString("userID", "").isEmpty();
			}
		});
		return p;
	}

	@Test
	public void personalInformationSavesAndShowsTheChange() {
		newUser();
		// Clearing schools first keeps a draft from another test out of this screen.
		prefs("schools").edit().clear().commit();
		MainActivity main = mainOn(SETTINGS);
		main.findViewById(R.id.person_msg).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInformationActivity.class.getName(), start.getComponent().getClassName());
		// Opened from settings, the intent has no page extra; with page=person, as further down,
		// the screen shows the draft kept in schools instead.
		assertNull(start.getStringExtra("page"));
		PersonalInformationActivity p = loadPerson(start);
		assertEquals("", text(p, R.id.school));

		// photo: gallery pick, then the crop result is saved as the app does
		click(p, R.id.takePhoto);
		// Item 1 of the photo dialog picks from the gallery. The picked uri is returned, and the
		// crop request is then answered with an 80x80 bitmap in its data extra.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		// The cropped bitmap is written to a file, and its path is stored as userImg.
		assertTrue(new File(prefs("schools").getString("userImg", "")).isFile());
		// Choosing girl sets the gender, which the save button requires.
		click(p, R.id.girl);
		// the school, grade and interest pickers write the draft and relaunch with page=person
		prefs("schools").edit().putString("schoolStr", "山东省济南市历下区历下实验中学").putString("schoolID", "1")
				.putString("areaID", "370102").putString("schoolName", "历下实验中学")
				.putString("fullName", "山东省济南市历下区").putString("grade", "高二").putString("grageId", "5")
				.putString("id", "[2, 4, 6]").putString("name", "[音乐, 绘画, 旅行]").commit();
		((EditText) p.findViewById(R.id.phone_input)).setText("13800138000");
		// Only the start of InterestActivity is checked; the preferences seeded above replace what
		// it would write.
		click(p, R.id.interest);
		assertEquals(InterestActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		Intent back = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
				.putExtra("page", "person");
		PersonalInformationActivity draft = Robolectric.buildActivity(PersonalInformationActivity.class, back)
				.setup().get();
		assertEquals("山东省济南市历下区历下实验中学", text(draft, R.id.school));
		assertEquals("高二", text(draft, R.id.grade));
		// The stored name list "[音乐, 绘画, 旅行]" is shown without its brackets.
		assertEquals("音乐, 绘画, 旅行", text(draft, R.id.interest));
		assertEquals("13800138000", text(draft, R.id.phone_input));
		// A successful save shows sub_succ, finishes the form and empties the schoolStr draft.
		click(draft, R.id.overButton);
		waitForToast(string(R.string.sub_succ));
		assertTrue(draft.isFinishing());
		assertEquals("", prefs("schools").getString("schoolStr", ""));

		// opened again, the screen shows what the service kept
		prefs("schools").edit().clear().commit();
		// With schools cleared, everything shown must come from the service: interests come back
		// joined by commas with no spaces, gen reads "0" after the girl choice, and userImg
		// becomes an http address.
		PersonalInformationActivity again = loadPerson(
				new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class));
		assertEquals("山东省济南市历下区历下实验中学", text(again, R.id.school));
		assertEquals("高二", text(again, R.id.grade));
		assertEquals("音乐,绘画,旅行", text(again, R.id.interest));
		assertEquals("13800138000", text(again, R.id.phone_input));
		assertEquals("0", prefs("schools").getString("gen", ""));
		assertTrue(prefs("schools").getString("userImg", "").startsWith("http://"));
	}

	@Test
	public void personalInformationChecksInOrderAndKeepsARefusedSave() {
		newUser();
		prefs("schools").edit().clear().commit();
		// The form opens with page=person over empty preferences, so every check fails in turn.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
				.putExtra("page", "person");
		PersonalInformationActivity p = Robolectric.buildActivity(PersonalInformationActivity.class, back)
				.setup().get();
		// Each save shows the toast of the first check that fails, in this order: image, gender,
		// school, grade, interests, then phone. Seeding one value at a time walks down that order.
		click(p, R.id.overButton);
		assertEquals(string(R.string.no_img), ShadowToast.getTextOfLatestToast());
		prefs("schools").edit().putString("userImg", "http://127.0.0.1/x.png").commit();
		click(p, R.id.overButton);
		assertEquals(string(R.string.no_gender), ShadowToast.getTextOfLatestToast());
		click(p, R.id.boy);
		click(p, R.id.overButton);
		assertEquals(string(R.string.input_school), ShadowToast.getTextOfLatestToast());
		prefs("schools").edit().putString("schoolStr", "苏州中学").putString("schoolID", "7").commit();
		click(p, R.id.overButton);
		assertEquals(string(R.string.input_grade), ShadowToast.getTextOfLatestToast());
		prefs("schools").edit().putString("grade", "高一").putString("grageId", "4").commit();
		click(p, R.id.overButton);
		assertEquals(string(R.string.input_interes), ShadowToast.getTextOfLatestToast());
		prefs("schools").edit().putString("id", "[1, 2, 3]").putString("name", "[阅读, 音乐, 体育]").commit();
		((EditText) p.findViewById(R.id.phone_input)).setText("12345");
		click(p, R.id.overButton);
		// A five-digit phone fails the format check, but an empty phone passes, as the next step
		// shows.
		assertEquals(string(R.string.wrong_phone), ShadowToast.getTextOfLatestToast());

		// a stale login: the service refuses, its message is shown and the draft stays
		((EditText) p.findViewById(R.id.phone_input)).setText("");
		// With the account id copied into userID and a bad validateCode, the service refuses the
		// save; the form stays open and the schoolStr draft is kept.
		prefs("schools").edit().putString("userID", prefs("WKT").getString("id", "")).commit();
		prefs("WKT").edit().putString("validateCode", "stale").commit();
		click(p, R.id.overButton);
		waitForToast("登录已失效，请重新登录");
		assertFalse(p.isFinishing());
		assertEquals("苏州中学", prefs("schools").getString("schoolStr", ""));

		offline();
		// Offline, the save stops with noNetwork and the form stays open again.
		click(p, R.id.overButton);
		waitForToast(string(R.string.noNetwork));
		assertFalse(p.isFinishing());
	}

	@Test
	public void changePasswordChecksAndNewPasswordLogsIn() {
		String account = newUser().getCode();
		// The three fields are checked locally in order: all filled, new equal to confirm, then
		// length. "abcde" with five characters fails the length check, while six characters pass.
		ChangePasswordActivity c = open(mainOn(SETTINGS), R.id.pwd_modi, ChangePasswordActivity.class);
		EditText old = (EditText) c.findViewById(R.id.oldPassword);
		EditText pwd = (EditText) c.findViewById(R.id.newPassword);
		EditText sure = (EditText) c.findViewById(R.id.surePassword);

		click(c, R.id.sureBtn);
		assertEquals(string(R.string.not_null), ShadowToast.getTextOfLatestToast());
		old.setText("123456");
		pwd.setText("abcdef");
		sure.setText("abcdeg");
		click(c, R.id.sureBtn);
		assertEquals(string(R.string.wrong_pwd), ShadowToast.getTextOfLatestToast());
		pwd.setText("abcde");
		sure.setText("abcde");
		click(c, R.id.sureBtn);
		assertEquals(string(R.string.wrong_length), ShadowToast.getTextOfLatestToast());

		// A wrong old password reaches the service, whose own message is shown, and the screen
		// stays open.
		old.setText("654321");
		pwd.setText("abcdef");
		sure.setText("abcdef");
		click(c, R.id.sureBtn);
		waitForToast("原密码不正确");
		assertFalse(c.isFinishing());

		old.setText("123456");
		offline();
		click(c, R.id.sureBtn);
		waitForToast(string(R.string.noNetwork));
		assertFalse(c.isFinishing());

		network(ConnectivityManager.TYPE_WIFI);
		// A new password containing & and # must reach the service unchanged. After success the
		// old password no longer logs in and the new one does.
		pwd.setText("ab&c#1");
		sure.setText("ab&c#1");
		click(c, R.id.sureBtn);
		waitForToast(string(R.string.modi_succ));
		assertTrue(c.isFinishing());
		assertFalse(loggedIn(account, "123456"));
		assertTrue(loggedIn(account, "ab&c#1"));
	}

	@Test
	public void versionShowsInstalledAndOffersUpdateOnlyWhenNewer() {
		newUser();
		MainActivity main = mainOn(SETTINGS);
		final VersionUpdateActivity v = open(main, R.id.version_update, VersionUpdateActivity.class);
		// Waits for the installed version text 1.0. Because the server's version is not newer, the
		// update button only shows about_msg4.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1.0".equals(text(v, R.id.about_code));
			}
		});
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(v, R.id.updateBtn);
		assertEquals(string(R.string.about_msg4), ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the same instance as before the click, so none was created.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

		offline();
		click(v, R.id.updateBtn);
		assertEquals(string(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionDownloadsThroughUpdateManager() {
		newUser();
		// The server now offers version 2, which is newer than the installed 1.0. The finally
		// block sets it back to 1 so other tests see no update.
		WktServer.setVersionId("2");
		try {
			final VersionUpdateActivity v = open(mainOn(SETTINGS), R.id.version_update, VersionUpdateActivity.class);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "1.0".equals(text(v, R.id.about_code));
				}
			});
			click(v, R.id.updateBtn);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(string(R.string.new_version), shadowOf(ask).getMessage().toString());
			// Accepting opens a second dialog holding a progress view while the apk downloads.
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(download != ask);
			assertNotNull(download.findViewById(R.id.progress));
			// the stand-in's apk is not signed like this app: UpdateManager refuses to install it
			waitForToast(string(R.string.wrong_package));
			// Once the package check fails, the progress dialog closes, no installer activity
			// starts and no wkt.apk is left under FilePath.
			assertFalse(download.isShowing());
			assertNull(shadowOf(v).getNextStartedActivity());
			assertFalse(new File(GlobalConstants.FilePath + "/wkt.apk").exists());
		} finally {
			WktServer.setVersionId("1");
		}
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		newUser();
		MainActivity main = mainOn(SETTINGS);
		// An empty file under imagecache gives the clear-cache row something to delete.
		File dir = new File(GlobalConstants.FilePath + "/imagecache");
		dir.mkdirs();
		File cached = new File(dir, "12345");
		new FileOutputStream(cached).close();
		// clear_cache must remove the file and show set_msg1.
		click(main, R.id.clear_cache);
		assertFalse(cached.exists());
		assertEquals(string(R.string.set_msg1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitAsksFirstAndClosesTheApp() {
		newUser();
		MainActivity main = mainOn(SETTINGS);
		click(main, R.id.exitBtn);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.exit_sure), shadowOf(sure).getMessage().toString());
		// The negative button leaves the activity running.
		sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		click(main, R.id.exitBtn);
		sure = ShadowAlertDialog.getLatestAlertDialog();
		final AlertDialog confirm = sure;
		// The exit caused by the positive button is caught by exitRequested, and the activity must
		// also be finishing.
		assertTrue(exitRequested(new Runnable() {
			public void run() {
				confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}));
		assertTrue(main.isFinishing());
	}
}
