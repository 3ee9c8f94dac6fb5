/*
 * Tests the favourites tab and the circle-groups tab of MainActivity against the server the app
 * talks to. Each test sets up server-side state first, through newUser or login and direct GetXML
 * requests such as favour. It then opens MainActivity on tab 2 or 3 and waits for the tab's
 * XListView, which fills asynchronously. Searches and confirmations go through the most recent
 * AlertDialog. Results are checked through toasts, row counts and row fields. The server-side
 * favourites and memberships of the signed-in user are the state that runs through each test.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.entity.UserEntity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.view.XListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites tab (J34-J37) and circle-groups tab (J38-J40) of MainActivity. */
public class CollectionGroupTest extends AppTestBase {

	/** The request WeikeDetailsActivity's collectbtn sends. */
	private static void favour(UserEntity user, int... videoIds) {
		// Sends one GET per id, in the order given, so the last id is the newest favourite. The
		// reply is ignored, so a refused add only shows up later as a missing row.
		for (int id : videoIds) {
			GetXML.doGet(ServerUrl.ADD_COURSEWARE_COLLECT + "videoId=" + id + "&userId=" + user.getId(), "utf-8");
		}
	}

	/** The current tab's fragment view (the tabs share header ids). */
	private static View tab(MainActivity main) {
		// A flag of 2 picks the collection fragment, and any other value picks the circle-group
		// fragment. Both fragments use the same header ids, so findViewById on the right_imgBtn or
		// deleteAll_button must start from the fragment that is showing.
		return main.getSupportFragmentManager()
				.findFragmentById(main.flag == 2 ? R.id.collectionFragment : R.id.circleGroupFragment).getView();
	}

	private static XListView favourites(MainActivity main) {
		// Always reads the collection fragment, whichever tab is current.
		return (XListView) main.getSupportFragmentManager().findFragmentById(R.id.collectionFragment).getView()
				.findViewById(R.id.collection_listview);
	}

	private static XListView groups(MainActivity main) {
		return (XListView) main.getSupportFragmentManager().findFragmentById(R.id.circleGroupFragment).getView()
				.findViewById(R.id.groupResult_listview);
	}

	/**
	 * ShadowToast.showedToast matches any toast shown since the last reset, not only the latest,
	 * so an earlier toast with the same text already satisfies it.
	 */
	private static void waitForShown(final String toast) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(toast);
			}
		});
	}

	private static AlertDialog latestDialog() {
		// Called right after the click that opens a dialog, so the dialog it returns is the one
		// that click opened.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	// ---- favourites ----

	@Test
	public void favouritesPageByPageAndPullRefresh() {
		UserEntity user = newUser();
		// Eleven favourites fill one page of ten and leave exactly one for the load-more footer.
		favour(user, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		final XListView list = favourites(mainOn(2));
		waitForRows(list, 10);
		// last added first; the lecturer after the label
		View first = row(list, 0);
		// Row 0 holds video 11, the last one favoured, because the newest favourite comes first.
		assertEquals("加速度", text(first, R.id.vkTitle));
		assertEquals(string(R.string.weike_public_user) + "李老师", text(first, R.id.vkPublisher));
		assertEquals(View.VISIBLE, loadMoreFooter(list).getVisibility());
		loadMoreFooter(list).performClick();
		// The second page brings only the eleventh row, which is fewer than a page, so the footer
		// is hidden.
		waitForRows(list, 11);
		assertEquals("一元二次方程的解法", text(row(list, 10), R.id.vkTitle));
		assertEquals(View.GONE, loadMoreFooter(list).getVisibility());

		// A twelfth favourite plus a pull-down reloads from page one. The list drops back to 10
		// rows with video 12 on top, and the footer shows again because 12 > 10.
		favour(user, 12);
		pullDown(list, 400);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 10 && "定语从句".equals(text(row(list, 0), R.id.vkTitle));
			}
		});
		assertEquals(View.VISIBLE, loadMoreFooter(list).getVisibility());
	}

	@Test
	public void favouriteTapOpensDetailsAndCollectBroadcastReloads() {
		UserEntity user = newUser();
		favour(user, 1);
		MainActivity main = mainOn(2);
		XListView list = favourites(main);
		waitForRows(list, 1);

		// Favouring from the details screen broadcasts, and the favourites list reloads with video
		// 2 on top without being touched.
		openCourse("2").findViewById(R.id.collectbtn).performClick();
		waitForShown("收藏成功");
		waitForRows(list, 2);
		assertEquals("因式分解入门", text(row(list, 0), R.id.vkTitle));

		// List positions run one ahead of row indexes (position 3 selects row 2 in
		// groupsPageByPage), so position 1 is the first row.
		list.performItemClick(row(list, 0), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WeikeDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("videoId"));
	}

	@Test
	public void emptyOrRefusedFavouritesAreToasted() {
		newUser();
		XListView list = favourites(mainOn(2));
		pullDown(list, 400);
		waitForShown(string(R.string.noData));

		// Replacing the stored validateCode makes the server refuse the list request. The fresh
		// MainActivity below is needed so that the new code is read.
		prefs("WKT").edit().putString("validateCode", "stale").commit();
		list = favourites(mainOn(2));
		pullDown(list, 400);
		waitForShown("登录已失效，请重新登录");
	}

	@Test
	public void searchFavouritesByTitle() {
		UserEntity user = newUser();
		favour(user, 1, 2, 6);
		MainActivity main = mainOn(2);
		final XListView list = favourites(main);
		waitForRows(list, 3);

		// right_imgBtn of the visible tab opens the search dialog. The dialog closes only after
		// the search has been sent.
		tab(main).findViewById(R.id.right_imgBtn).performClick();
		final AlertDialog search = latestDialog();
		((EditText) search.findViewById(R.id.title_editText)).setText("配方");
		search.findViewById(R.id.find_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !search.isShowing();
			}
		});
		// Of videos 1, 2 and 6, only video 6 matches this title fragment.
		assertEquals(1, rows(list).getCount());
		assertEquals("配方法专题", text(row(list, 0), R.id.vkTitle));

		// offline: the emptied list is told so
		offline();
		tab(main).findViewById(R.id.right_imgBtn).performClick();
		latestDialog().findViewById(R.id.find_button).performClick();
		waitForShown(string(R.string.noNetwork));
		// The list's cached count equals its adapter's count only if the adapter was notified
		// after being emptied. Without that notice, ListView's layout check would fail.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		network(ConnectivityManager.TYPE_WIFI);

		// no match (the ampersand is part of the title): the list is empty and the toast says so
		tab(main).findViewById(R.id.right_imgBtn).performClick();
		AlertDialog again = latestDialog();
		((EditText) again.findViewById(R.id.title_editText)).setText("配方&物理");
		again.findViewById(R.id.find_button).performClick();
		waitForShown(string(R.string.noData));
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void removeOneFavourite() {
		UserEntity user = newUser();
		favour(user, 1, 2);
		MainActivity main = mainOn(2);
		XListView list = favourites(main);
		waitForRows(list, 2);

		// Calls the long-click listener directly with position 1, which is row 0 (the newest
		// favourite, video 2).
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		AlertDialog confirm = latestDialog();
		assertEquals(string(R.string.remove_ok), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForShown("移除成功");
		waitForRows(list, 1);
		assertEquals("一元二次方程的解法", text(row(list, 0), R.id.vkTitle));

		// already removed elsewhere: the server refuses and the row stays
		GetXML.doPost(ServerUrl.REMOVE_COURSEWARE_COLLECT + "videoId=1&userId=" + user.getId() + "&validateCode="
				+ user.getValidateCode(), new java.util.ArrayList<org.apache.http.NameValuePair>());
		// The direct POST removed video 1 on the server, but its row is still shown. The server
		// refuses the removal and the count stays at 1.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForShown("该课件不在收藏中");
		assertEquals(1, rows(list).getCount());
	}

	@Test
	public void removeAllFavourites() {
		UserEntity user = newUser();
		favour(user, 1, 2, 3);
		MainActivity main = mainOn(2);
		XListView list = favourites(main);
		waitForRows(list, 3);

		// deleteAll_button asks for confirmation, and nothing is removed until the positive button
		// is pressed.
		tab(main).findViewById(R.id.deleteAll_button).performClick();
		AlertDialog confirm = latestDialog();
		assertEquals(string(R.string.remove_all), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForShown("已移除全部收藏");
		assertEquals(0, rows(list).getCount());

		// With nothing left, the second confirmation gets a different toast from the first.
		tab(main).findViewById(R.id.deleteAll_button).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForShown("没有可移除的收藏");

		// Offline, the same action shows noNetwork instead of either server toast.
		offline();
		tab(main).findViewById(R.id.deleteAll_button).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForShown(string(R.string.noNetwork));
	}

	// ---- circle groups ----

	@Test
	public void groupsPageByPage() {
		newUser();
		// Tab 3 lists every group, 11 in all, so the first page shows 10.
		XListView list = groups(mainOn(3));
		waitForRows(list, 10);
		View first = row(list, 0);
		assertEquals("数学兴趣小组", text(first, R.id.groupName_textView));
		assertEquals("1", text(first, R.id.groupNO_textView));
		assertEquals("王老师", text(first, R.id.createUser_textView));
		assertEquals("2", text(first, R.id.groupCount_textView));
		Button join = (Button) first.findViewById(R.id.joinGroup_button);
		assertEquals(string(R.string.join_group), join.getText().toString());
		assertTrue(join.isEnabled());
		// Row 2 has no summary, so its intro line is the label followed by no_summary.
		assertEquals(string(R.string.group_intro) + string(R.string.no_summary), text(row(list, 2), R.id.groupIntro_textView));
		// reused for a group without a picture (英语角), the row shows the default one
		final ImageView pic = (ImageView) first.findViewById(R.id.headpic_imageView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for row 0's picture to finish loading before its view is reused. If the
				// load were still pending, the check after rebinding could not tell a reset
				// picture from one that had not loaded yet.
				return pic.getDrawable().getIntrinsicWidth() == 16;
			}
		});
		// Rebinds row 0's view as the convertView for row 2, which has no picture.
		rows(list).getView(2, first, list);
		assertEquals(R.drawable.weike_icon, shadowOf(pic.getDrawable()).getCreatedFromResId());
		// a tap highlights the row's name
		list.performItemClick(first, 3, 0);
		assertTrue(row(list, 2).findViewById(R.id.groupName_textView).isSelected());
		assertFalse(row(list, 0).findViewById(R.id.groupName_textView).isSelected());
		loadMoreFooter(list).performClick();
		waitForRows(list, 11);
		assertEquals("辩论社", text(row(list, 10), R.id.groupName_textView));
		assertEquals(View.GONE, loadMoreFooter(list).getVisibility());
	}

	@Test
	public void joinButtonFollowsMembership() {
		// student1 is already a member of group 1, so row 0's button is disabled and reads
		// already_join.
		login("student1", "123456");
		XListView list = groups(mainOn(3));
		waitForRows(list, 10);
		Button member = (Button) row(list, 0).findViewById(R.id.joinGroup_button);
		assertEquals(string(R.string.already_join), member.getText().toString());
		assertFalse(member.isEnabled());

		// For teacher01 the same row is that user's own group, so the button reads my_group and is
		// also disabled.
		login("teacher01", "123456");
		list = groups(mainOn(3));
		waitForRows(list, 10);
		Button own = (Button) row(list, 0).findViewById(R.id.joinGroup_button);
		assertEquals(string(R.string.my_group), own.getText().toString());
		assertFalse(own.isEnabled());
	}

	@Test
	public void searchGroups() {
		newUser();
		MainActivity main = mainOn(3);
		XListView list = groups(main);
		waitForRows(list, 10);

		tab(main).findViewById(R.id.right_imgBtn).performClick();
		final AlertDialog search = latestDialog();
		EditText name = (EditText) search.findViewById(R.id.groupName_editText);
		EditText creator = (EditText) search.findViewById(R.id.createUser_editText);
		// An 11-character name is rejected before any request is sent. The toast is read at once,
		// the list keeps its 10 rows and the dialog stays open.
		name.setText("12345678901");
		search.findViewById(R.id.findGroup_button).performClick();
		assertEquals(string(R.string.groupName_count), ShadowToast.getTextOfLatestToast());
		name.setText("");
		creator.setText("12345678901");
		search.findViewById(R.id.findGroup_button).performClick();
		assertEquals(string(R.string.createUser_count), ShadowToast.getTextOfLatestToast());
		assertEquals(10, rows(list).getCount());
		assertTrue(search.isShowing());

		// A search by creator alone returns 8 groups, with the calligraphy group first.
		creator.setText("赵老师");
		search.findViewById(R.id.findGroup_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !search.isShowing();
			}
		});
		assertEquals(8, rows(list).getCount());
		assertEquals("书法社", text(row(list, 0), R.id.groupName_textView));

		offline();
		tab(main).findViewById(R.id.right_imgBtn).performClick();
		latestDialog().findViewById(R.id.findGroup_button).performClick();
		waitForShown(string(R.string.noNetwork));

		// the ampersand is part of the name searched for
		network(ConnectivityManager.TYPE_WIFI);
		tab(main).findViewById(R.id.right_imgBtn).performClick();
		AlertDialog amp = latestDialog();
		((EditText) amp.findViewById(R.id.groupName_editText)).setText("书法&合唱");
		amp.findViewById(R.id.findGroup_button).performClick();
		// The group search has its own no-result toast, unlike the favourites search, which uses
		// noData.
		waitForShown("暂无查找的群组");
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void joinGroupMarksRowAndFillsCourseFilter() {
		UserEntity user = newUser();
		MainActivity main = mainOn(3);
		final XListView list = groups(main);
		waitForRows(list, 10);

		final Button join = (Button) row(list, 3).findViewById(R.id.joinGroup_button);
		// Joining sends a request, shows a toast and then turns the button into a disabled joining
		// button.
		join.performClick();
		waitForShown("申请已提交，请等待审核");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.joining).equals(join.getText().toString());
			}
		});
		assertFalse(join.isEnabled());
		// the broadcast marked the entity, so a redrawn row agrees
		Button redrawn = (Button) row(list, 3).findViewById(R.id.joinGroup_button);
		assertEquals(string(R.string.joining), redrawn.getText().toString());
		assertFalse(redrawn.isEnabled());

		// a stale row: the request was sent elsewhere, the server refuses and the button stays
		GetXML.doPost(ServerUrl.CIRCLE_GROUP_SERVICE + "AddInCircleGroup?groupId=5&userID=" + user.getId()
				+ "&validateCode=" + user.getValidateCode(), new java.util.ArrayList<org.apache.http.NameValuePair>());
		// Row 4 was drawn before the direct POST applied for that group, so it still offers to
		// join. The server refuses the click with its own text, and the button stays unchanged.
		Button stale = (Button) row(list, 4).findViewById(R.id.joinGroup_button);
		stale.performClick();
		waitForShown("已申请加入，请等待审核");
		assertEquals(string(R.string.join_group), stale.getText().toString());

		// the course tab's group filter now lists the groups
		MainActivity again = mainOn(0);
		ListView groups = groupPopup(again.getSupportFragmentManager().findFragmentById(R.id.WeikeFragment).getView());
		assertEquals(3, groups.getAdapter().getCount());
		assertEquals(string(R.string.circle_all),
				((TextView) groups.getAdapter().getView(0, null, groups)).getText().toString());
		assertEquals("书法社", ((TextView) groups.getAdapter().getView(1, null, groups)).getText().toString());
		assertEquals("合唱团", ((TextView) groups.getAdapter().getView(2, null, groups)).getText().toString());
		// a popup left showing is laid out again in the next test, before its application is set
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
	}
}
