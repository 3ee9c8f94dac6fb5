/*
 * Covers login, the update check, registration, the first-run profile screen with its school,
 * grade and interest pickers, password recovery and the downloaded-files list. Each test builds
 * activities with Robolectric, fills fields and clicks as a user would. Requests go to the
 * WktServer that AppTestBase starts, and replies are handled off the main thread. Results are
 * therefore awaited with waitFor, waitForToast and waitForStarted, which idle the main looper
 * until they appear. Outcomes are read from toasts, the next started intent and the app's
 * preference files that carry state between screens; new account codes carry System.nanoTime so
 * each run registers a fresh code.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.url.ServerUrl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.WktServer;

/** Login with the update check, register, first-run profile with its pickers, find password, downloads. */
public class AccountTest extends AppTestBase {

	/**
	 * Expects id 3 and code student1 for this server account in the WKT preferences, plus a
	 * non-empty validateCode.
	 */
	@Test
	public void loginStoresAccountAndOpensMain() {
		LoginActivity login = loginWith("student1", "123456");
		// waitForStarted idles the main looper until the login reply has been handled and
		// MainActivity is started.
		Intent main = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		SharedPreferences wkt = prefs("WKT");
		assertEquals("3", wkt.getString("id", null));
		assertEquals("student1", wkt.getString("code", null));
		assertFalse(wkt.getString("validateCode", "").isEmpty());
	}

	@Test
	public void newerVersionOffersUpdateAndRefusesForeignApk() {
		// WktServer is static and shared by every test, so the version goes back to 1 in finally;
		// otherwise later logins would meet the update dialog too.
		WktServer.setVersionId("2");
		try {
			LoginActivity login = loginWith("student1", "123456");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					// Polls for a showing dialog titled new_version, since until the version reply
					// arrives the latest dialog may be missing or a different one.
					return d != null && d.isShowing() && string(R.string.new_version).equals(shadowOf(d).getTitle().toString());
				}
			});
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast(string(R.string.downLoad_fail));
			// the served apk is no package of ours: deleted, not installed, and login stays open
			assertFalse(new File(GlobalConstants.FilePath + "/wkt.apk").exists());
			// No activity may start at all, which rules out an install intent as well as
			// MainActivity.
			assertNull(shadowOf(login).getNextStartedActivity());
			assertFalse(login.isFinishing());
		} finally {
			WktServer.setVersionId("1");
		}
	}

	@Test
	public void loginRefusalsShowServiceMessageOrNoNetwork() {
		LoginActivity login = loginWith("student1", "wrong1");
		// The refusal text comes from the server reply, so it is compared as a literal rather than
		// a string resource.
		waitForToast("账号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// The button must be enabled again after a refusal, or the retry below could not be
		// clicked.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());

		// offline() clears the active network, so the same click must stop at the connectivity
		// check and start nothing.
		offline();
		login.findViewById(R.id.login_button).performClick();
		waitForToast(string(R.string.noNetwork));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerChecksThenCreatesAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_button).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), open.getComponent().getClassName());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();

		// These three fail local checks before any request, so the toast submitRegister reads
		// right after the click is already theirs. An empty name, a five-character account and a
		// five-character password are refused, while abcdefg and 123456 pass.
		assertEquals(string(R.string.not_null), submitRegister(reg, "abcdefg", "123456", ""));
		assertEquals(string(R.string.wrong_length_account), submitRegister(reg, "abcde", "123456", "Tom"));
		assertEquals(string(R.string.wrong_length_pwd), submitRegister(reg, "abcdefg", "12345", "Tom"));

		// student1 already exists, so the refusal arrives later as a server reply and must be
		// awaited; the screen has to stay open.
		submitRegister(reg, "student1", "123456", "Tom");
		waitForToast("该账号已被注册");
		assertFalse(reg.isFinishing());

		// reserved query characters in the account and password go through as typed
		String account = "ac&t#" + System.nanoTime();
		// The later login uses the same password, and it only succeeds if & and # in both fields
		// reached the server unchanged at registration.
		submitRegister(reg, account, "12&34#56", "Tom");
		Intent next = waitForStarted(reg);
		assertEquals(FirstIninActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(string(R.string.register_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		// The new user's id goes to usersInfo, the key the first-run test below fills in before
		// opening FirstIninActivity.
		String userId = prefs("usersInfo").getString("userID", "");
		assertFalse(userId.isEmpty());
		assertEquals(MainActivity.class.getName(),
				waitForStarted(loginWith(account, "12&34#56")).getComponent().getClassName());
		assertEquals(account, prefs("WKT").getString("code", null));
	}

	@Test
	public void firstRunProfileChecksUploadsAndPrefillsLogin() throws Exception {
		String account = "acct" + System.nanoTime();
		// Registers through GetXML directly and takes the reply's result field as the user id,
		// then stores it as a registration through the screen would.
		String userId = new JSONObject(GetXML.doGet(ServerUrl.USER_INFO_SERVICE + "Register?userCode=" + account
				+ "&password=123456&userName=Ann", "utf-8")).getString("result");
		prefs("usersInfo").edit().putString("userID", userId).commit();
		try {
			FirstIninActivity first = Robolectric.buildActivity(FirstIninActivity.class).setup().get();
			// over() returns the toast for the first missing item. The order checked here is
			// photo, gender, school, grade, interests.
			assertEquals(string(R.string.no_img), over(first));

			// an album pick is cropped; the crop result is saved as the photo
			first.findViewById(R.id.takePhoto).performClick();
			// Item 1 of the photo dialog is the album; item 0, the camera, is covered by the next
			// test.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent album = shadowOf(first).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, album.getAction());
			// receiveResult delivers the answer to onActivityResult as the system would. The
			// album's content URI is passed on to a crop request.
			shadowOf(first).receiveResult(album, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			Intent crop = shadowOf(first).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			// The crop is asked for an 80-pixel output width, matching the 80x80 bitmap returned
			// next.
			assertEquals(80, crop.getIntExtra("outputX", 0));
			shadowOf(first).receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
			// The crop's data bitmap must have been written to a real file; only its path is kept
			// in preferences.
			File photo = new File(prefs("school").getString("userImg", ""));
			assertTrue(photo.isFile());

			assertEquals(string(R.string.no_gender), over(first));
			first.findViewById(R.id.boy).performClick();
			assertEquals(string(R.string.input_school), over(first));

			// the pickers store the draft and relaunch the screen with page=init
			prefs("school").edit().putString("schoolStr", "山东省青岛市青岛第二中学").putString("schoolID", "4")
					.putString("areaID", "3702").putString("fullName", "山东省青岛市").commit();
			// Writes what the school, grade and interest pickers store instead of walking them,
			// then rebuilds the screen with page=init as their return intent does. Each rebuild
			// must read the draft back, which moves over() on to the next missing item.
			assertEquals(string(R.string.input_grade), over(initScreen()));
			// grageId is the key the grade picker itself writes, as gradeAndInterestPickers
			// checks.
			prefs("school").edit().putString("grade", "高一").putString("grageId", "4").commit();
			assertEquals(string(R.string.input_interes), over(initScreen()));
			// Interest ids and names are stored as list text with brackets; the screen shows the
			// names without them.
			prefs("school").edit().putString("id", "[3, 5, 6]").putString("name", "[体育, 编程, 旅行]").commit();

			final FirstIninActivity done = initScreen();
			assertEquals("体育, 编程, 旅行", ((EditText) done.findViewById(R.id.interest)).getText().toString());
			// The submit uploads the profile and finishes asynchronously, so isFinishing is
			// polled.
			done.findViewById(R.id.overButton).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return done.isFinishing();
				}
			});
			assertTrue(FirstIninActivity.finishFlag);
			// Success clears the draft from the school preferences and writes the profile to
			// vkUser: Gender 1 for the boy button, school and grade ids parsed to the number 4,
			// and no password.
			assertNull(prefs("school").getString("schoolStr", null));
			SharedPreferences user = prefs("vkUser");
			assertEquals(account, user.getString("Code", null));
			assertNull(user.getString("Password", null));
			assertEquals(1, user.getInt("Gender", -1));
			assertEquals(4, user.getInt("SchoolId", 0));
			assertEquals(4, user.getInt("GradeId", 0));
			assertEquals("山东省青岛市青岛第二中学", user.getString("SchoolName", null));
			// back on the login screen the new account is filled in
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals(account, ((EditText) login.findViewById(R.id.userName_editText)).getText().toString());
			// the stand-in keeps the interests and serves the uploaded photo
			String info = GetXML.doGet(ServerUrl.FUNCTION_SERVICE + "GetBaseInfoByUserId?userId=" + userId
					+ "&validateCode=" + login(account, "123456").getValidateCode(), "utf-8");
			// Reads the profile back with a validateCode from a fresh login. Interests arrive as
			// 3,5,6, comma-joined without the brackets and spaces of the stored text.
			assertEquals("3,5,6", new JSONObject(info).getJSONObject("result").getString("InterestIds"));
			// HeadPic must answer 200 with a body the size of the saved photo, which shows the
			// whole file was uploaded.
			HttpURLConnection pic = (HttpURLConnection) new URL(user.getString("HeadPic", "")).openConnection();
			assertEquals(200, pic.getResponseCode());
			assertEquals(photo.length(), pic.getContentLength());
		} finally {
			// finishFlag is static and would carry into later tests in the same JVM, so it is
			// reset whatever the outcome.
			FirstIninActivity.finishFlag = false;
		}
	}

	@Test
	public void cameraPhotoGoesThroughMediaStoreToCropAndIsSaved() {
		FirstIninActivity first = Robolectric.buildActivity(FirstIninActivity.class).setup().get();
		first.findViewById(R.id.takePhoto).performClick();
		// Item 0 is the camera. The crop that follows must point at a MediaStore item, so the
		// captured bitmap has to be stored there before cropping.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(first).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		Intent crop = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		shadowOf(first).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(prefs("school").getString("userImg", "")).isFile());
	}

	@Test
	public void schoolPickerWalksAreasAndReturnsChoice() {
		FirstIninActivity first = Robolectric.buildActivity(FirstIninActivity.class).setup().get();
		first.findViewById(R.id.school).performClick();
		Intent open = shadowOf(first).getNextStartedActivity();
		// The page extra names the screen to return to. init travels through every picker and
		// comes back on the final intent.
		assertEquals("init", open.getStringExtra("page"));

		// a city with towns goes through TownActivity; the town name's city prefix is stripped (S8)
		Intent next = pick(ProvinceActivity.class, open, R.id.provinceList, "山东省");
		next = pick(CityActivity.class, next, R.id.cityList, "济南市");
		assertEquals(TownActivity.class.getName(), next.getComponent().getClassName());
		next = pick(TownActivity.class, next, R.id.townList, "历下区");
		Intent back = pick(SchoolActivity.class, next, R.id.schoolList, "济南外国语学校");
		assertEquals(FirstIninActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("init", back.getStringExtra("page"));
		// CLEAR_TOP makes the return reuse a FirstIninActivity already in the task rather than
		// stack a second one on it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		SharedPreferences school = prefs("school");
		assertEquals("山东省济南市历下区外国语学校", school.getString("schoolStr", null));
		assertEquals("8", school.getString("schoolID", null));
		assertEquals("370102", school.getString("areaID", null));
		assertEquals("山东省济南市历下区", school.getString("fullName", null));
		// A screen built from the returned intent must show the stored school, as the real return
		// would.
		FirstIninActivity again = Robolectric.buildActivity(FirstIninActivity.class, back).setup().get();
		assertEquals("山东省济南市历下区外国语学校", ((EditText) again.findViewById(R.id.school)).getText().toString());

		// from the profile page a city without towns lists its schools directly
		next = pick(ProvinceActivity.class, new Intent().putExtra("page", "person"), R.id.provinceList, "山东省");
		next = pick(CityActivity.class, next, R.id.cityList, "青岛市");
		assertEquals(SchoolActivity.class.getName(), next.getComponent().getClassName());
		back = pick(SchoolActivity.class, next, R.id.schoolList, "青岛第二中学");
		assertEquals(PersonalInformationActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("person", back.getStringExtra("page"));
		assertEquals("山东省青岛市青岛第二中学", prefs("schools").getString("schoolStr", null));
		assertEquals("4", prefs("schools").getString("schoolID", null));

		// a server refusal of the town list is reported, not a crash (S5)
		TownActivity town = Robolectric.buildActivity(TownActivity.class,
				new Intent().putExtra("url", "/Service/BaseInfoService/NoSuchMethod").putExtra("page", "init"))
				.setup().get();
		waitForToast(string(R.string.serverError));
		assertFalse(town.isFinishing());
	}

	@Test
	public void gradeAndInterestPickers() {
		// The grade row 高一 is stored with id 4, the values the first-run test writes by hand.
		Intent back = pick(GradeActivity.class, new Intent().putExtra("page", "init"), R.id.gradeList, "高一");
		assertEquals(FirstIninActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("高一", prefs("school").getString("grade", null));
		assertEquals("4", prefs("school").getString("grageId", null));

		InterestActivity interest = loaded(InterestActivity.class, new Intent().putExtra("page", "init"), R.id.interestList);
		GridView grid = (GridView) interest.findViewById(R.id.interestList);
		// With two interests, sure shows wrong_length1 and starts nothing. A third lets it pass,
		// and ids and names are kept in tap order.
		clickRow(grid, "阅读");
		clickRow(grid, "音乐");
		interest.findViewById(R.id.sureBtn).performClick();
		assertEquals(string(R.string.wrong_length1), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(interest).getNextStartedActivity());
		clickRow(grid, "体育");
		interest.findViewById(R.id.sureBtn).performClick();
		assertEquals(FirstIninActivity.class.getName(), shadowOf(interest).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[1, 2, 3]", prefs("school").getString("id", null));
		assertEquals("[阅读, 音乐, 体育]", prefs("school").getString("name", null));

		// re-opened from the profile page: the stored choice is shown selected and kept (S9)
		InterestActivity again = loaded(InterestActivity.class, new Intent().putExtra("page", "person")
				.putExtra("inter", "3, 5, 6").putExtra("interN", "体育, 编程, 旅行"), R.id.interestList);
		GridView grid2 = (GridView) again.findViewById(R.id.interestList);
		for (int i = 0; i < grid2.getAdapter().getCount(); i++) {
			// The first child carries the background that marks selection; getCreatedFromResId
			// tells which drawable it was built from.
			View cell = ((ViewGroup) grid2.getAdapter().getView(i, null, grid2)).getChildAt(0);
			boolean chosen = i == 2 || i == 4 || i == 5;
			assertEquals(chosen ? R.drawable.interest_blue_bg : R.drawable.interest_gry_bg,
					shadowOf(cell.getBackground()).getCreatedFromResId());
		}
		// Confirming unchanged keeps all three ids and returns to the profile page through the
		// schools preferences.
		again.findViewById(R.id.sureBtn).performClick();
		assertEquals(PersonalInformationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[3, 5, 6]", prefs("schools").getString("id", null));
		// tapping a kept one deselects it rather than adding it twice
		clickRow(grid2, "编程");
		again.findViewById(R.id.sureBtn).performClick();
		// Two are left after the deselect, so the count check refuses again.
		assertEquals(string(R.string.wrong_length1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordChecksAndServiceAnswers() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.findPwd_textView).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPwdActivity.class.getName(), open.getComponent().getClassName());
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, open).setup().get();

		// Local checks answer at once: an empty email gives not_null, and one without @ gives
		// email_format.
		assertEquals(string(R.string.not_null), submitFind(find, "student1", ""));
		assertEquals(string(R.string.email_format), submitFind(find, "student1", "student1.example.com"));
		// These answers come from the server and are awaited: an unknown account, then a known one
		// with another email.
		submitFind(find, "nobody99", "a@example.com");
		waitForToast(string(R.string.account_not_exist));
		submitFind(find, "student1", "other@example.com");
		waitForToast(string(R.string.email_not_exist));
		String odd = "a&b#" + System.nanoTime();
		// Registers an account containing & and # through a form POST, which encodes the fields,
		// so the account does exist on the server.
		GetXML.doPost(ServerUrl.USER_INFO_SERVICE + "Register", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("userCode", odd), new BasicNameValuePair("password", "123456"),
				new BasicNameValuePair("userName", "Ann")));
		// The expected toast equals the previous one, so it is cleared first; otherwise
		// waitForToast would pass before the reply arrives.
		ShadowToast.reset();
		// Getting email_not_exist rather than account_not_exist shows the account code reached the
		// server intact.
		submitFind(find, odd, "other@example.com");
		waitForToast(string(R.string.email_not_exist));
		assertNull(shadowOf(find).getNextStartedActivity());
		// The matching email succeeds and leads back to LoginActivity.
		submitFind(find, "student1", "student1@example.com");
		waitForToast(string(R.string.success));
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadedLecturesPlayAndDelete() throws Exception {
		// Empties the download folder so that only the three files made here are listed.
		File dir = new File(GlobalConstants.DOWNLOADPATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// Empty files are enough, because rows are built from names. For title_teacher.flv the row
		// shows weike_public_user plus the teacher, and also the full path; 绪论.flv, with no
		// underscore, is found below by its path text.
		File lesson = new File(dir, "牛顿第二定律_李老师.flv");
		lesson.createNewFile();
		new File(dir, "现在完成时_王老师.flv").createNewFile();
		File notes = new File(dir, "绪论.flv");
		notes.createNewFile();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.alreadySave_textView).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(DownLoadPathActivity.class.getName(), open.getComponent().getClassName());
		final DownLoadPathActivity list = Robolectric.buildActivity(DownLoadPathActivity.class, open).setup().get();
		final ListView files = (ListView) list.findViewById(R.id.download_listView);
		// The folder is scanned asynchronously, so the test waits for all three rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return files.getAdapter() != null && files.getAdapter().getCount() == 3;
			}
		});
		View row = files.getAdapter().getView(position(files, "牛顿第二定律"), null, files);
		assertTrue(hasText(row, string(R.string.weike_public_user) + "李老师"));
		assertTrue(hasText(row, lesson.getAbsolutePath()));

		clickRow(files, "牛顿第二定律");
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(Uri.fromFile(lesson), play.getData());
		clickRow(files, notes.getAbsolutePath());
		assertEquals(Uri.fromFile(notes), shadowOf(list).getNextStartedActivity().getData());

		// Edit mode shows the choose bar and disables the list; delete with nothing marked only
		// toasts select_file.
		list.findViewById(R.id.editor_button).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.choose_Layout).getVisibility());
		assertFalse(files.isEnabled());
		list.findViewById(R.id.delete_button).performClick();
		assertEquals(string(R.string.select_file), ShadowToast.getTextOfLatestToast());

		// mark one row by its check box, confirm, and the folder is rescanned
		((CheckBox) files.getAdapter().getView(position(files, "牛顿第二定律"), null, files)
				.findViewById(R.id.select_checkBox)).setChecked(true);
		// Only the checked file is expected to go, leaving two rows after the rescan.
		confirmDelete(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return files.getAdapter().getCount() == 2;
			}
		});
		assertFalse(lesson.exists());

		// Select-all then confirm removes the rest, and with no rows left the edit button is
		// disabled.
		list.findViewById(R.id.selectall_button).performClick();
		confirmDelete(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return files.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, dir.listFiles().length);
		assertFalse(list.findViewById(R.id.editor_button).isEnabled());

		// A new screen on the empty folder toasts no_file. With storage unmounted it toasts
		// sd_exist at once and also keeps edit disabled.
		DownLoadPathActivity empty = Robolectric.buildActivity(DownLoadPathActivity.class, open).setup().get();
		waitForToast(string(R.string.no_file));
		assertFalse(empty.findViewById(R.id.editor_button).isEnabled());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		DownLoadPathActivity noCard = Robolectric.buildActivity(DownLoadPathActivity.class, open).setup().get();
		assertEquals(string(R.string.sd_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(noCard.findViewById(R.id.editor_button).isEnabled());
	}

	// ---- helpers ----

	private static LoginActivity loginWith(String account, String password) {
		// Does not wait; callers wait for the started activity or a toast.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userName_editText)).setText(account);
		((EditText) login.findViewById(R.id.passWord_editText)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/**
	 * Returns the latest toast right after the click. That is the validation toast when a local
	 * check fails; for server replies it may be stale, so callers use waitForToast instead.
	 */
	private static String submitRegister(RegisterActivity reg, String account, String pwd, String name) {
		((EditText) reg.findViewById(R.id.accountText)).setText(account);
		((EditText) reg.findViewById(R.id.pwdText)).setText(pwd);
		((EditText) reg.findViewById(R.id.userNameText)).setText(name);
		reg.findViewById(R.id.registerButton).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String submitFind(FindPwdActivity find, String account, String email) {
		((EditText) find.findViewById(R.id.accountText)).setText(account);
		((EditText) find.findViewById(R.id.secureEmail)).setText(email);
		find.findViewById(R.id.findSure).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Builds the screen the way a picker's return intent does, with an explicit component and
	 * page=init.
	 */
	private static FirstIninActivity initScreen() {
		return Robolectric.buildActivity(FirstIninActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FirstIninActivity.class).putExtra("page", "init"))
				.setup().get();
	}

	/** Clicks overButton and returns the toast it shows. */
	private static String over(FirstIninActivity first) {
		// Reset so that a click showing no toast yields null rather than the previous text.
		ShadowToast.reset();
		first.findViewById(R.id.overButton).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Checks the dialog title before accepting, so a different dialog fails the test instead of
	 * being confirmed.
	 */
	private static void confirmDelete(DownLoadPathActivity list) {
		list.findViewById(R.id.delete_button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.delete_path), shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Starts the picker, waits for its list from the stand-in, taps the row and returns the next intent. */
	private static <T extends Activity> Intent pick(Class<T> screen, Intent intent, int listId, String row) {
		T activity = loaded(screen, intent, listId);
		clickRow((AbsListView) activity.findViewById(listId), row);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Fails at once if the row click started nothing.
		assertNotNull(next);
		return next;
	}

	/**
	 * Waits until the list's adapter exists and has rows, since the pickers fill it from a server
	 * reply.
	 */
	private static <T extends Activity> T loaded(Class<T> screen, Intent intent, int listId) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		final AbsListView list = (AbsListView) activity.findViewById(listId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return activity;
	}

	/**
	 * Returns the index of the first row whose view tree holds a TextView with exactly this text,
	 * and fails the test if there is none.
	 */
	private static int position(AbsListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (hasText(a.getView(i, null, list), text)) {
				return i;
			}
		}
		fail("no row " + text);
		// fail throws, so this return is never reached.
		return -1;
	}

	private static void clickRow(AbsListView list, String text) {
		int i = position(list, text);
		// Clicks through performItemClick with a freshly built row view, so the screen's item
		// click listener runs as it would for a tap.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/**
	 * Depth-first search for an exact text match; views that are neither a TextView nor a
	 * ViewGroup count as no match.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
