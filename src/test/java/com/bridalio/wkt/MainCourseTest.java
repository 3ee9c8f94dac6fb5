/*
 * Robolectric tests that drive the main screen and the course screens it opens, building each
 * activity with Robolectric.buildActivity(...).setup() and checking its views, toasts, dialogs and
 * started intents. Screens are chained by taking the intent a click started
 * (getNextStartedActivity) and building the next activity from it, so extras such as videoId carry
 * a course from list to details to player. Asynchronous loads are polled with waitFor-style
 * helpers before anything is asserted. One test puts an entry in the static
 * DownloadBean.downloadMaps and clears it in a finally block, so later tests do not see a running
 * download.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bridalio.wkt.download.DownloadBean;
import com.bridalio.wkt.view.XListView;

import io.vov.vitamio.widget.VideoView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main tabs, leaving the app, the lecture list (filter, search), lecture details and playback. */
public class MainCourseTest extends AppTestBase {

	/**
	 * Runs before every test in this class and calls the base class login with one fixed account,
	 * so each test starts from the same login.
	 */
	@Before
	public void signInOnWifi() {
		login("student1", "123456");
	}

	@Test
	public void tabsSwitchAndHighlightTheChosenOne() {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// tab host and its fragments exist before any view is looked up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getChildCount());
		// The three arrays are parallel by tab index: titles[i], pressed[i] and normal[i] all
		// describe tab i, in the order the tabs appear.
		int[] titles = { R.string.weike_menu_text, R.string.examination_menu_text, R.string.collection_menu_text,
				R.string.circlegroup_menu_text, R.string.setting_menu_text };
		int[] pressed = { R.drawable.small_class_press, R.drawable.test_press, R.drawable.collect_press,
				R.drawable.group_press, R.drawable.set_press };
		int[] normal = { R.drawable.small_class, R.drawable.test, R.drawable.collect, R.drawable.group,
				R.drawable.set };
		for (int i = 0; i < 5; i++) {
			assertEquals(string(titles[i]), ((TextView) tabs.getChildAt(i).findViewById(R.id.mytitle)).getText());
		}
		// Before any click the first tab is the selected one, so it alone shows its pressed icon.
		assertEquals(R.drawable.small_class_press, icon(tabs, 0));
		// Going from the last tab down means the first click already leaves tab 0, so every step
		// changes the selection. After each click main.flag must equal the clicked index and only
		// tab i shows its pressed drawable; clicking tab 2, for example, expects collect_press
		// there and the normal icons on the other four.
		for (int i = 4; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			assertEquals(i, main.flag);
			for (int j = 0; j < 5; j++) {
				assertEquals(j == i ? pressed[j] : normal[j], icon(tabs, j));
			}
			assertEquals(View.VISIBLE, main.getmTabHost().getCurrentView().getVisibility());
		}
		// The last tab's divider is INVISIBLE rather than GONE, so it still takes up its space.
		assertEquals(View.INVISIBLE, tabs.getChildAt(4).findViewById(R.id.between).getVisibility());
	}

	@Test
	public void doubleBackLeavesAndAsksWhileDownloading() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One entry in the static downloadMaps makes the app treat a download as running, which
		// turns the second Back into a confirmation dialog instead of an exit.
		DownloadBean.downloadMaps.put("http://x/1.flv", "a.flv");
		try {
			// The first Back only shows the press-again toast; back() returns false because no
			// exit was requested.
			assertFalse(back(main));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(back(main));
			// A second Back inside the window opens the current_downloading dialog instead of
			// leaving.
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(string(R.string.current_downloading), shadowOf(ask).getMessage());
			// The negative button keeps the app running. The toast shadow is then reset, so the
			// next assertion reads only the new toast.
			press(ask, AlertDialog.BUTTON_NEGATIVE);
			ShadowToast.reset();
			assertFalse(back(main));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(back(main));
			final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			// Each second Back builds a new dialog and does not reuse the dismissed one.
			assertTrue(again != ask);
			// The positive button is pressed inside exitRequested so the exit it triggers is
			// caught and reported as true. It must also stop downloads and finish the activity.
			assertTrue(exitRequested(new Runnable() {
				public void run() {
					press(again, AlertDialog.BUTTON_POSITIVE);
				}
			}));
			assertTrue(DownloadBean.getInstance().isStopDownload);
			assertTrue(main.isFinishing());
		} finally {
			// DownloadBean is a singleton that later tests share, so its map and stop flag are
			// reset whether or not the assertions passed.
			DownloadBean.downloadMaps.clear();
			DownloadBean.getInstance().isStopDownload = false;
		}

		// after the two-second window a Back only warns again; a second one leaves at once
		Thread.sleep(2100);
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowToast.reset();
		assertFalse(back(other));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// With downloadMaps emptied, the second Back exits directly and shows no dialog.
		assertTrue(back(other));
		assertTrue(other.isFinishing());
	}

	@Test
	public void courseListPagesRefreshesAndWarnsWithoutNetwork() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final XListView list = courseList(main);
		// The first page of the course list holds 10 rows.
		waitForRows(list, 10);
		View first = row(list, 0);
		assertEquals("定语从句", text(first, R.id.vkTitle));
		assertEquals("王老师", text(first, R.id.vkPublisher));
		assertEquals("that、which 与 who 的用法。", text(first, R.id.vkIntro));
		// its loaded picture goes when the row is reused for a course without one (加速度)
		final ImageView pic = (ImageView) first.findViewById(R.id.vkImg);
		// Waits until the loader has set the 16-pixel-wide picture, so the reuse check below
		// starts from a loaded drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable().getIntrinsicWidth() == 16;
			}
		});
		// getView receives the first row as convertView for position 1, so the same ImageView is
		// bound again. That course has no picture, so the old drawable must be cleared to null.
		assertEquals("加速度", text(rows(list).getView(1, first, list), R.id.vkTitle));
		assertNull(pic.getDrawable());
		View footer = list.findViewById(R.id.xlistview_footer_content);
		// The footer shows while more pages may still come.
		assertEquals(View.VISIBLE, footer.getVisibility());

		// a failed load-more leaves the next one asking for the same page
		loadMoreFails(list, "GET_WEIKELIST");
		// Twelve rows after the retry means the repeated page added two rows after the first ten,
		// the last at index 11. The footer then hides because no further page is offered.
		footer.performClick();
		waitForRows(list, 12);
		assertEquals("一元二次方程的解法", title(list, 11));
		assertEquals(View.GONE, footer.getVisibility());

		// The pull-down refresh replaces the twelve rows with the first page again, so the count
		// drops back to 10 instead of growing.
		pullDown(list, 600);
		waitForRows(list, 10);
		assertEquals("定语从句", title(list, 0));

		offline();
		// A fresh MainActivity built while offline must raise the noNetwork toast when it tries to
		// load its list; the activity itself is not kept.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitForToast(string(R.string.noNetwork));
	}

	@Test
	public void groupFilterReloadsTheList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final XListView list = courseList(main);
		waitForRows(list, 10);
		// The group filter popup lists an all-groups entry at position 0 and one group at position
		// 1.
		final ListView groups = groupPopup(main.getSupportFragmentManager().findFragmentById(R.id.WeikeFragment).getView());
		assertEquals(2, groups.getCount());
		assertEquals(string(R.string.circle_all), ((TextView) groups.getAdapter().getView(0, null, groups)).getText());
		assertEquals("数学兴趣小组", ((TextView) groups.getAdapter().getView(1, null, groups)).getText());

		// picked while a load-more is on its way: the group is loaded once that reply is in
		whileLoadMoreHangs(list, "GET_WEIKELIST", new Runnable() {
			public void run() {
				groups.performItemClick(null, 1, 1);
			}
		});
		// Picking a group must also close the popup window.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The group's four rows replace the ten, and the footer is gone because the group has no
		// further page.
		waitForRows(list, 4);
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		assertEquals("配方法专题", title(list, 0));
		// In a group's list the publisher is followed by the group name between the two bracket
		// strings.
		assertEquals("王老师" + string(R.string.brackets_left) + "数学兴趣小组" + string(R.string.brackets_right),
				text(row(list, 0), R.id.vkPublisher));

		// Entry 0 returns to the unfiltered list of 10.
		groups.performItemClick(null, 0, 0);
		waitForRows(list, 10);
	}

	@Test
	public void searchPicksSubjectKnowledgeAndPoint() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForRows(courseList(main), 10);
		// right_imgBtn opens the search dialog with three cascading lists: subjects, then
		// knowledge, then points.
		main.findViewById(R.id.right_imgBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView subjects = (ListView) dialog.findViewById(R.id.listView1);
		ListView knowledge = (ListView) dialog.findViewById(R.id.listView2);
		ListView points = (ListView) dialog.findViewById(R.id.listView3);
		waitForCount(subjects, 3);
		// Picking subject 0 loads its two knowledge entries into the second list.
		subjects.performItemClick(null, 0, 0);
		waitForCount(knowledge, 2);
		// Clicking linearLayout3 must show the knowledge list and hide the subject list.
		dialog.findViewById(R.id.linearLayout3).performClick();
		assertEquals(View.VISIBLE, knowledge.getVisibility());
		assertEquals(View.GONE, subjects.getVisibility());
		knowledge.performItemClick(null, 0, 0);
		waitForCount(points, 2);
		points.performItemClick(null, 0, 0);
		((EditText) dialog.findViewById(R.id.editText1)).setText("配方");
		// button1 starts the search. The intent carries the typed title and the picked ids as
		// strings (each "1" here), and the dialog closes.
		dialog.findViewById(R.id.button1).performClick();

		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(WeikeSearchResultActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("配方", sent.getStringExtra("searchTitle"));
		assertEquals("1", sent.getStringExtra("subjectId"));
		assertEquals("1", sent.getStringExtra("knowledgeId"));
		assertEquals("1", sent.getStringExtra("knowledgePointId"));
		assertFalse(dialog.isShowing());

		// The result screen is built from the same intent, so it searches with the title and ids
		// checked above and finds one course.
		WeikeSearchResultActivity result = Robolectric.buildActivity(WeikeSearchResultActivity.class, sent).setup()
				.get();
		XListView found = (XListView) result.findViewById(R.id.weike_list);
		waitForRows(found, 1);
		assertEquals("配方法专题", title(found, 0));
		found.performItemClick(null, 1, 1);
		assertEquals("6", shadowOf(result).getNextStartedActivity().getStringExtra("videoId"));

		// another subject drops the knowledge and point picked under the first
		main.findViewById(R.id.right_imgBtn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		subjects = (ListView) dialog.findViewById(R.id.listView1);
		knowledge = (ListView) dialog.findViewById(R.id.listView2);
		subjects.performItemClick(null, 0, 0);
		waitForCount(knowledge, 2);
		knowledge.performItemClick(null, 0, 0);
		waitForCount((ListView) dialog.findViewById(R.id.listView3), 2);
		// Changing to subject 1 reloads the knowledge list with its one entry and drops the
		// knowledge and point picked before, so both ids go out as empty strings.
		subjects.performItemClick(null, 1, 1);
		waitForCount(knowledge, 1);
		dialog.findViewById(R.id.button1).performClick();
		sent = shadowOf(main).getNextStartedActivity();
		assertEquals("2", sent.getStringExtra("subjectId"));
		assertEquals("", sent.getStringExtra("knowledgeId"));
		assertEquals("", sent.getStringExtra("knowledgePointId"));
	}

	@Test
	public void searchResultsPageOnAfterAFailedLoad() {
		// With all four extras empty, the search is unfiltered and returns a full first page of
		// ten.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), WeikeSearchResultActivity.class)
				.putExtra("searchTitle", "").putExtra("subjectId", "").putExtra("knowledgeId", "")
				.putExtra("knowledgePointId", "");
		XListView found = (XListView) Robolectric.buildActivity(WeikeSearchResultActivity.class, search).setup().get()
				.findViewById(R.id.weike_list);
		waitForRows(found, 10);
		// Even after a failed load-more, the footer click must fetch the next page, which brings
		// the list to 12 rows.
		loadMoreFails(found, "GET_WEIKELIST");
		loadMoreFooter(found).performClick();
		waitForRows(found, 12);
		assertEquals("一元二次方程的解法", title(found, 11));
	}

	@Test
	public void rowOpensDetailsWithThreePages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = courseList(main);
		waitForRows(list, 10);
		// Position 7 maps to the course with videoId 6, which the intent hands to
		// WeikeDetailsActivity.
		list.performItemClick(null, 7, 7);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(WeikeDetailsActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("6", sent.getStringExtra("videoId"));

		final WeikeDetailsActivity details = Robolectric.buildActivity(WeikeDetailsActivity.class, sent).setup()
				.get();
		final ViewPager pager = (ViewPager) details.findViewById(R.id.viewPager);
		// The pager fills asynchronously. Waiting for an adapter and more than one child page
		// makes sure the text views and tabs are populated.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getChildCount() > 1;
			}
		});
		assertEquals("配方法专题", ((TextView) details.findViewById(R.id.textView1)).getText());
		assertEquals("一步一步配方，常见错误逐一分析。",
				((TextView) details.findViewById(R.id.courseIntroTxt)).getText());
		assertEquals(3, pager.getAdapter().getCount());
		// testLin, commentLin and classintroLin select pages 1, 2 and 0 of the three-page pager.
		details.findViewById(R.id.testLin).performClick();
		assertEquals(1, pager.getCurrentItem());
		details.findViewById(R.id.commentLin).performClick();
		assertEquals(2, pager.getCurrentItem());
		details.findViewById(R.id.classintroLin).performClick();
		assertEquals(0, pager.getCurrentItem());

		// The play image passes the same videoId on to VideoPlayActivity.
		details.findViewById(R.id.videoPlayImg).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("6", play.getStringExtra("videoId"));

		offline();
		// Rebuilding the details offline from the same intent must show the no_network toast.
		Robolectric.buildActivity(WeikeDetailsActivity.class, sent).setup();
		waitForToast(string(R.string.no_network));
	}

	@Test
	public void playsOnWifiAndFallsBackOnceOnError() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = courseList(main);
		waitForRows(list, 10);
		// The play icon in row 0 opens the player directly with that row's videoId 12, bypassing
		// the details screen.
		row(list, 0).findViewById(R.id.vkImg_play).performClick();
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("12", sent.getStringExtra("videoId"));

		// Alert shadows are reset so that any dialog seen afterwards comes from this player; on
		// wifi none should appear.
		ShadowAlertDialog.reset();
		final VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, sent).setup().get();
		final VideoView video = (VideoView) player.findViewById(R.id.buffer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.isPlaying();
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// On the first error no dialog appears. Instead the player's path field switches to the
		// rtmp address and playback starts again.
		player.onError(null, 1, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("rtmp://video-server.example:1935/vod/course12", ReflectionHelpers.getField(player, "path"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.isPlaying();
			}
		});
		// A second error shows the unknown-error dialog, and its positive button finishes the
		// player.
		player.onError(null, 1, 0);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.VideoView_error_text_unknown), shadowOf(error).getMessage());
		press(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playOffWifiAsksAndMissingAddressCloses() {
		// On a mobile connection the player asks before playing. Agreeing starts playback and
		// keeps the activity open.
		network(ConnectivityManager.TYPE_MOBILE);
		VideoPlayActivity player = play("1");
		final AlertDialog ask = waitForAlert();
		assertEquals(string(R.string.video_play_net_tip), shadowOf(ask).getMessage());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		final VideoView video = (VideoView) player.findViewById(R.id.buffer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.isPlaying();
			}
		});
		assertFalse(player.isFinishing());

		ShadowAlertDialog.reset();
		// Declining the same prompt finishes the player without starting the video.
		VideoPlayActivity declined = play("1");
		press(waitForAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
		assertFalse(((VideoView) declined.findViewById(R.id.buffer)).isPlaying());

		network(ConnectivityManager.TYPE_WIFI);
		// Back on wifi, course 5 has no play address and course 999 does not exist. Each shows its
		// own toast and finishes the player.
		VideoPlayActivity noAddress = play("5");
		waitForToast(string(R.string.video_no_play));
		assertTrue(noAddress.isFinishing());

		VideoPlayActivity unknown = play("999");
		waitForToast("课件不存在");
		assertTrue(unknown.isFinishing());

		offline();
		// Offline, even an existing id finishes the player after the no_network toast.
		VideoPlayActivity offline = play("1");
		waitForToast(string(R.string.no_network));
		assertTrue(offline.isFinishing());
	}

	/**
	 * Starts VideoPlayActivity straight from a videoId without going through the list.
	 */
	private VideoPlayActivity play(String videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("videoId",
				videoId);
		return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
	}

	/**
	 * Polls until any alert has been shown and returns the latest one. Callers reset
	 * ShadowAlertDialog first wherever an older dialog could match.
	 */
	private static AlertDialog waitForAlert() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The course list is the weike_list view inside the main activity's WeikeFragment.
	 */
	private static XListView courseList(MainActivity main) {
		return (XListView) main.getSupportFragmentManager().findFragmentById(R.id.WeikeFragment).getView()
				.findViewById(R.id.weike_list);
	}

	private static String title(XListView list, int index) {
		return text(row(list, index), R.id.vkTitle);
	}

	/**
	 * The condition is equality, so a list that loads past count never satisfies it.
	 */
	private static void waitForCount(final ListView list, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	/**
	 * Reads, through the Robolectric shadow, which drawable resource the tab icon's background was
	 * created from, so icons compare as resource ids.
	 */
	private static int icon(TabWidget tabs, int i) {
		return shadowOf(tabs.getChildAt(i).findViewById(R.id.myicon).getBackground()).getCreatedFromResId();
	}

	/** Presses Back; true when the app asked to exit. */
	private static boolean back(final MainActivity main) {
		// The KeyEvent goes straight to onKeyDown, so only the activity's own Back handling runs
		// and no view key listener sees it.
		return exitRequested(new Runnable() {
			public void run() {
				main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}
}
