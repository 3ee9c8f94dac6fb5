/*
 * Tests WeikeDetailsActivity and the two comment activities against the server. Each test signs in
 * or creates a user, opens a course by video id and switches ViewPager pages by clicking testLin,
 * commentLin or classintroLin. quiz and comments wait until a page has loaded asynchronously
 * before they return its view. Side effects are then checked through toasts and views, and through
 * direct GetXML calls (choseTimes, say, the favourites and wrong-book lists) that use the user's
 * id and validateCode. The offline and network calls and an overwritten validateCode drive the
 * no-network and refused branches.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridalio.entity.UserEntity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.download.DownloadBean;
import com.bridalio.wkt.url.ServerUrl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The course details screen: favourite, download, quiz, question collect, comments and replies. */
public class CourseDetailTest extends AppTestBase {
	/** The quiz page with its questions shown. */
	private View quiz(WeikeDetailsActivity a) {
		// Child 1 of the pager is taken as the quiz page. button1 becomes visible only after the
		// questions have arrived, so waiting on it means the rows can be read.
		a.findViewById(R.id.testLin).performClick();
		final View page = ((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.button1).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	@Test
	public void addToFavourites() {
		UserEntity user = newUser();
		WeikeDetailsActivity a = openCourse("3");
		// Counts the collect broadcasts already sent, so the check below measures only this click.
		int before = broadcasts("com.bridalio.collect");
		a.findViewById(R.id.collectbtn).performClick();
		waitForToast("收藏成功");
		assertEquals(before + 1, broadcasts("com.bridalio.collect"));
		// Lists the user's favourites straight from the server to show that the add was stored,
		// not only toasted.
		String list = GetXML.doGet(ServerUrl.VIDEO_COLLECTION_SERVICE + "CoursewareCollection?pageIndex=1&pageSize=10&title="
				+ "&userID=" + user.getId() + "&validateCode=" + user.getValidateCode(), "utf-8");
		assertTrue(list, list.contains("三角形全等的判定"));

		// a second time the server refuses; its text is shown and nothing is broadcast
		a.findViewById(R.id.collectbtn).performClick();
		waitForToast("该课件已收藏");
		assertEquals(before + 1, broadcasts("com.bridalio.collect"));

		offline();
		a.findViewById(R.id.collectbtn).performClick();
		waitForToast(string(R.string.no_network));
	}

	@Test
	public void downloadCourseFile() {
		login("student1", "123456");
		DownloadBean.downloadMaps.clear();
		// The file name is the course title and lecturer joined by "_". Deleting it first makes
		// exists() prove that this run wrote it.
		final File file = new File(GlobalConstants.DOWNLOADPATH + "因式分解入门_王老师.flv");
		file.delete();
		WeikeDetailsActivity a = openCourse("2");
		a.findViewById(R.id.downloadbtn).performClick();
		// The start toast comes at once on the click, and the success toast comes later.
		assertEquals(string(R.string.start_downing), ShadowToast.getTextOfLatestToast());
		waitForToast(string(R.string.download_success));
		assertTrue(file.exists());
		assertEquals(4096, file.length());
		// The download's entry is gone from downloadMaps once it has finished.
		assertTrue(DownloadBean.downloadMaps.isEmpty());

		// the service unreachable: the download ends short and says so
		String base = ServerUrl.BASE;
		// Port 1 on localhost is unreachable. BASE is a static shared by every test, so the
		// finally block puts it back.
		ServerUrl.BASE = "http://127.0.0.1:1";
		try {
			a.findViewById(R.id.downloadbtn).performClick();
			waitForToast(string(R.string.downLoad_fail));
		} finally {
			ServerUrl.BASE = base;
		}
	}

	@Test
	public void downloadChecks() {
		login("student1", "123456");
		DownloadBean.downloadMaps.clear();
		// Course 999 has no video, so the download is refused at once.
		WeikeDetailsActivity none = openCourse("999");
		none.findViewById(R.id.downloadbtn).performClick();
		assertEquals(string(R.string.no_video_data), ShadowToast.getTextOfLatestToast());

		WeikeDetailsActivity a = openCourse("4");
		// Offline, the download is refused before any entry is added to downloadMaps.
		offline();
		a.findViewById(R.id.downloadbtn).performClick();
		assertEquals(string(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadBean.downloadMaps.isEmpty());
	}

	@Test
	public void takeQuizSeeResultsAndStartAgain() {
		UserEntity user = newUser();
		WeikeDetailsActivity a = openCourse("1");
		View page = quiz(a);
		ListView questions = (ListView) page.findViewById(R.id.weike_list);
		TextView submit = (TextView) page.findViewById(R.id.button1);
		assertEquals(string(R.string.question_up_label), submit.getText().toString());

		// Submitting with nothing answered only shows a tip. Offline, the submit and the pull-down
		// refresh use the two different no-network strings.
		submit.performClick();
		assertEquals(string(R.string.up_test_tip), ShadowToast.getTextOfLatestToast());
		offline();
		submit.performClick();
		waitForToast(string(R.string.no_network));
		pullDown(questions, 600);
		waitForToast(string(R.string.noNetwork));
		network(ConnectivityManager.TYPE_WIFI);

		// question 1 (single) answered wrong with A, question 2 (multiple) right with A and C
		options(row(questions, 0)).get(0).performClick();
		List<CompoundButton> multi = options(row(questions, 1));
		// A multiple-choice question shows CheckBoxes and a single-choice question shows
		// RadioButtons.
		assertTrue(multi.get(0) instanceof CheckBox);
		multi.get(0).performClick();
		multi.get(2).performClick();
		assertTrue(options(row(questions, 0)).get(0) instanceof RadioButton);
		// The server's count for option A of question 1 before the submit, so the answer can be
		// seen arriving.
		int chosenA = choseTimes(user, 0, 0);
		submit.performClick();
		waitForToast("交卷成功！");
		assertEquals(chosenA + 1, choseTimes(user, 0, 0));
		// After a submit, button1 becomes the show-answers button and button2 appears. Each
		// question's verdict is red when wrong and green when right.
		assertEquals(string(R.string.video_test_answer), submit.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.button2).getVisibility());
		assertEquals(Color.RED, verdict(row(questions, 0)).getCurrentTextColor());
		assertEquals(Color.GREEN, verdict(row(questions, 1)).getCurrentTextColor());
		submit.performClick();
		assertEquals(View.VISIBLE, row(questions, 0).findViewById(R.id.questionAnswerLin).getVisibility());

		// redo the wrong ones: the wrong answer is cleared, the right one kept
		page.findViewById(R.id.button2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.wrongtest_flag), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(string(R.string.question_up_label), submit.getText().toString());
		for (CompoundButton b : options(row(questions, 0))) {
			assertFalse(b.isChecked());
		}
		multi = options(row(questions, 1));
		assertTrue(multi.get(0).isChecked() && !multi.get(1).isChecked() && multi.get(2).isChecked());
		submit.performClick();
		waitForToast("交卷成功！");
		assertEquals("the cleared wrong answer is not sent again", chosenA + 1, choseTimes(user, 0, 0));

		// start all again: nothing stays answered
		page.findViewById(R.id.button2).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.video_test_rebegin), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		for (int i = 0; i < 2; i++) {
			for (CompoundButton b : options(row(questions, i))) {
				assertFalse(b.isChecked());
			}
		}
		submit.performClick();
		assertEquals(string(R.string.up_test_tip), ShadowToast.getTextOfLatestToast());
		// an answer picked again is still shown when its row is bound again
		options(row(questions, 0)).get(1).performClick();
		assertTrue(options(row(questions, 0)).get(1).isChecked());
	}

	@Test
	public void redoWrongOnesClearsAKeptAnswerThatWasChangedToWrong() {
		newUser();
		View page = quiz(openCourse("1"));
		ListView questions = (ListView) page.findViewById(R.id.weike_list);
		TextView submit = (TextView) page.findViewById(R.id.button1);
		// question 1 right with C, question 2 wrong with A alone
		options(row(questions, 0)).get(2).performClick();
		options(row(questions, 1)).get(0).performClick();
		submit.performClick();
		waitForToast("交卷成功！");
		redoWrongOnes(page);
		assertTrue(options(row(questions, 0)).get(2).isChecked());
		// the kept answer is changed to a wrong one and submitted
		ShadowToast.reset();
		options(row(questions, 0)).get(0).performClick();
		options(row(questions, 1)).get(0).performClick();
		submit.performClick();
		waitForToast("交卷成功！");
		assertEquals(Color.RED, verdict(row(questions, 0)).getCurrentTextColor());
		redoWrongOnes(page);
		for (CompoundButton b : options(row(questions, 0))) {
			assertFalse(b.isChecked());
		}
	}

	@Test
	public void longQuizEndsLoadMoreAndStillRefreshes() {
		login("student1", "123456");
		final ListView questions = (ListView) quiz(openCourse("7")).findViewById(R.id.weike_list);
		// Course 7 has 9 questions, fewer than a page. The footer click only shows its hint, while
		// a pull-down still starts a refresh that ends.
		assertEquals(9, rows(questions).getCount());
		// the whole quiz came in one reply: the footer asks for nothing and stops
		loadMoreFooter(questions).performClick();
		assertEquals(View.VISIBLE, loadMoreFooter(questions).findViewById(R.id.xlistview_footer_hint_textview)
				.getVisibility());
		pullDown(questions, 600);
		assertEquals(string(R.string.xlistview_header_hint_loading), headerHint(questions));
		waitForRefreshEnd(questions);
	}

	private static void redoWrongOnes(View page) {
		page.findViewById(R.id.button2).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
	}

	/** How often option o of question q of course 1 was chosen, as the server counts it. */
	private int choseTimes(UserEntity user, int q, int o) {
		try {
			// Reads result[q].VideoAnswersList[o].ChoseTimes, with q and o counted from zero.
			// JSONException is wrapped so that the tests calling this need not declare it.
			JSONObject reply = new JSONObject(GetXML.doGet(ServerUrl.GET_QUESTIONS_VIDEO + "videoId=1&userId="
					+ user.getId() + "&validateCode=" + user.getValidateCode(), "utf-8"));
			return reply.getJSONArray("result").getJSONObject(q).getJSONArray("VideoAnswersList").getJSONObject(o)
					.getInt("ChoseTimes");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void courseWithoutQuizDoesNotCrash() throws InterruptedException {
		login("student1", "123456");
		// course 3 has no questions; for an unknown course the server refuses the quiz (S6)
		for (String id : new String[] { "3", "999" }) {
			WeikeDetailsActivity a = openCourse(id);
			a.findViewById(R.id.testLin).performClick();
			View page = ((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(1);
			// No view appears to wait on, so the looper is idled 30 times with 30 ms sleeps to let
			// the load finish. Then the submit button must still be hidden and the activity must
			// still be open.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(30);
			}
			assertEquals(View.GONE, page.findViewById(R.id.button1).getVisibility());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void collectQuizQuestion() {
		UserEntity user = newUser();
		WeikeDetailsActivity a = openCourse("2");
		ListView questions = (ListView) quiz(a).findViewById(R.id.weike_list);
		// Adds question 1 to the wrong book, which must then hold just that question. A second add
		// is refused, and offline gives no_network.
		row(questions, 0).findViewById(R.id.collectText).performClick();
		waitForToast("收藏成功");
		String book = GetXML.doGet(ServerUrl.GET_WRONGBOOK_LIST + "userId=" + user.getId() + "&id=0&validateCode="
				+ user.getValidateCode(), "utf-8");
		assertTrue(book, book.contains("x²-9") && book.contains("\"totalItems\":1"));

		row(questions, 0).findViewById(R.id.collectText).performClick();
		waitForToast("该题已在错题本中");
		offline();
		row(questions, 0).findViewById(R.id.collectText).performClick();
		waitForToast(string(R.string.no_network));
	}

	/** The comment page, once its list has loaded. */
	private View comments(WeikeDetailsActivity a) {
		a.findViewById(R.id.commentLin).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pager's children are searched because which child holds the comment page is
				// not fixed. The page counts as loaded once totalComments starts with the
				// comment_msg7 prefix.
				for (int i = 0; i < pager.getChildCount(); i++) {
					TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.totalComments);
					if (t != null && t.getText().toString().startsWith(string(R.string.comment_msg7))) {
						return true;
					}
				}
				return false;
			}
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.totalComments) != null) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void commentListPages() {
		UserEntity user = newUser();
		// Twelve comments make more than one page of 10. Because other tests may add comments to
		// video 5, the total is at least 12.
		for (int i = 0; i < 12; i++) {
			List<NameValuePair> body = new ArrayList<NameValuePair>();
			body.add(new BasicNameValuePair("content", "c" + i));
			GetXML.doPost(ServerUrl.VIDEO_COMMENT_SERVICE + "AddVideoComment?videoId=5&userId=" + user.getId()
					+ "&validateCode=" + user.getValidateCode(), body);
		}
		final WeikeDetailsActivity a = openCourse("5");
		final View page = comments(a);
		final ListView list = (ListView) page.findViewById(R.id.comment_list);
		assertEquals(10, rows(list).getCount());
		// The total is the number between the comment_msg7 prefix and the comment_msg8 suffix.
		final int total = Integer.parseInt(((TextView) page.findViewById(R.id.totalComments)).getText().toString()
				.replace(string(R.string.comment_msg7), "").replace(string(R.string.comment_msg8), ""));
		assertTrue(total >= 12);
		// the footer loads the next page
		View footer = loadMoreFooter(list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second page brings the total up to at most 20.
		waitForRows(list, Math.min(total, 20));

		// back from the intro page the list starts again at its first page
		View again = commentsAgain(a, page);
		waitForRows((ListView) again.findViewById(R.id.comment_list), 10);
		// a page the server refuses (signed in elsewhere) does not stop later pages
		login(user.getCode(), "123456");
		loadMoreFooter((ListView) again.findViewById(R.id.comment_list)).performClick();
		waitForToast(string(R.string.serverError));
		ListView fresh = (ListView) commentsAgain(a, again).findViewById(R.id.comment_list);
		waitForRows(fresh, 10);
		loadMoreFooter(fresh).performClick();
		waitForRows(fresh, Math.min(total, 20));
	}

	/** Goes to the intro page until the comment page's view is dropped, then back to the comments. */
	private View commentsAgain(WeikeDetailsActivity a, final View old) {
		a.findViewById(R.id.classintroLin).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the pager's scroll advances as frames are drawn
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				pager.computeScroll();
				return old.getParent() == null;
			}
		});
		return comments(a);
	}

	@Test
	public void writeComment() {
		login("student1", "123456");
		WeikeDetailsActivity a = openCourse("4");
		final View page = comments(a);
		ListView list = (ListView) page.findViewById(R.id.comment_list);
		final int before = rows(list).getCount();

		// Both commentWrite and commentWrite11 start LevelFirstCommentActivity, and the videoId is
		// checked on the second.
		page.findViewById(R.id.commentWrite).performClick();
		Intent icon = shadowOf(a).getNextStartedActivity();
		assertEquals(LevelFirstCommentActivity.class.getName(), icon.getComponent().getClassName());
		page.findViewById(R.id.commentWrite11).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		assertEquals(LevelFirstCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("4", write.getStringExtra("videoId"));

		// Robolectric does not start the activity from the recorded intent, so it is built from
		// that intent here.
		LevelFirstCommentActivity w = Robolectric.buildActivity(LevelFirstCommentActivity.class, write).setup().get();
		w.findViewById(R.id.publish).performClick();
		assertEquals(string(R.string.comment_msg6), ShadowToast.getTextOfLatestToast());

		EditText text = (EditText) w.findViewById(R.id.comments);
		text.setText("讲得好");
		// The cursor is put at the end, so the first smiley's code [em_1] is added after the text.
		text.setSelection(text.length());
		w.findViewById(R.id.smiles).performClick();
		GridView smiles = (GridView) w.findViewById(R.id.smileText);
		assertEquals(View.VISIBLE, smiles.getVisibility());
		smiles.performItemClick(smiles.getAdapter().getView(0, null, smiles), 0, 0);
		assertEquals("讲得好[em_1]", text.getText().toString());
		w.findViewById(R.id.publish).performClick();
		waitForToast(string(R.string.comment_suc));
		assertTrue(w.isFinishing());
		// The new comment adds one row, and the header total goes up by one.
		waitForRows(list, before + 1);
		assertEquals(string(R.string.comment_msg7) + (before + 1) + string(R.string.comment_msg8),
				((TextView) page.findViewById(R.id.totalComments)).getText().toString());

		// the reload after a comment fails: the emptied list is told so
		offline();
		// broadcast.comment makes the page reload, and the reload fails while offline.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("broadcast.comment"));
		waitForToast(string(R.string.noNetwork));
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** A "]" before a code's "[" (a smiley) and a writer without a head picture, in comments and replies. */
	@Test
	public void bracketsAndMissingAvatarsInCommentsAndReplies() throws JSONException {
		UserEntity pictured = login("student1", "123456");
		UserEntity plain = newUser();
		// say returns the new comment's id, which the replies then target.
		String first = say(pictured, "AddVideoComment?videoId=3", "看懂了");
		say(plain, "AddVideoComment?videoId=3", "好 :] 再看 [em_2]");
		say(pictured, "AddVideoCommentReply?commentId=" + first, "好");
		say(plain, "AddVideoCommentReply?commentId=" + first, "顶 :] 再看 [em_2]");
		ListView list = (ListView) comments(openCourse("3")).findViewById(R.id.comment_list);
		// In the comment list, row 1 is the pictured user's comment and row 0 is the plain one
		// (newest first). In the reply list the order is the reverse.
		assertReused(list, 1, 0, R.id.userPic, R.id.commentContent);
		Intent open = new Intent().putExtra("id", first).putExtra("videoId", "3");
		SecondaryCommentsActivity replies = Robolectric.buildActivity(SecondaryCommentsActivity.class, open).setup().get();
		final ListView replyList = (ListView) replies.findViewById(R.id.replyList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the replies have arrived and both are listed.
				return replyList.getAdapter() != null && replyList.getAdapter().getCount() == 2;
			}
		});
		assertReused(replyList, 0, 1, R.id.userImg, R.id.contents);
	}

	/** Binds row from (with a head picture) until it shows, then reuses its view for row to (none, a smiley and [em_2]). */
	private static void assertReused(ListView list, int from, int to, int picId, int textId) {
		// An XListView wraps its adapter in a HeaderViewListAdapter, so rows is used there. The
		// reply list's own adapter is used as it stands.
		Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter ? rows(list) : list.getAdapter();
		View row = rows.getView(from, null, list);
		final ImageView pic = (ImageView) row.findViewById(picId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable().getIntrinsicWidth() == 16;
			}
		});
		Spanned text = (Spanned) ((TextView) rows.getView(to, row, list).findViewById(textId)).getText();
		assertTrue(text.toString().endsWith(" :] 再看 [em_2]^*"));
		// Exactly one ImageSpan covers the character four from the end, inside [em_2], while the
		// earlier ":]" is left as text.
		assertEquals(1, text.getSpans(text.length() - 4, text.length() - 3, ImageSpan.class).length);
		// Rebinding to a writer without a picture clears the picture left over from the earlier
		// row.
		assertNull(pic.getDrawable());
	}

	private static String say(UserEntity user, String path, String content) throws JSONException {
		List<NameValuePair> body = new ArrayList<NameValuePair>();
		body.add(new BasicNameValuePair("content", content));
		// The reply's result field is returned. For AddVideoComment this is the new comment's id.
		return new JSONObject(GetXML.doPost(ServerUrl.VIDEO_COMMENT_SERVICE + path + "&userId=" + user.getId()
				+ "&validateCode=" + user.getValidateCode(), body)).getString("result");
	}

	@Test
	public void commentsShowAndRepliesReadAndWritten() {
		login("student1", "123456");
		WeikeDetailsActivity a = openCourse("1");
		View page = comments(a);
		// Course 1 is expected to have exactly one comment.
		assertEquals(string(R.string.comment_msg7) + "1" + string(R.string.comment_msg8),
				text(page, R.id.totalComments));
		View first = row((ListView) page.findViewById(R.id.comment_list), 0);
		assertEquals("张小明", text(first, R.id.userName));
		assertTrue(text(first, R.id.commentBtn).startsWith(string(R.string.comment_msg5)));
		first.findViewById(R.id.commentBtn).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondaryCommentsActivity.class.getName(), open.getComponent().getClassName());
		// The replies screen gets the comment id as "id" along with the videoId.
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("1", open.getStringExtra("videoId"));

		final SecondaryCommentsActivity replies = Robolectric.buildActivity(SecondaryCommentsActivity.class, open).setup().get();
		final TextView num = (TextView) replies.findViewById(R.id.commentNum);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reply count counts as loaded once commentNum holds only digits.
				return num.getText().toString().matches("\\d+");
			}
		});
		final int before = Integer.parseInt(num.getText().toString());
		assertTrue(before >= 1);
		assertEquals(before, ((ListView) replies.findViewById(R.id.replyList)).getAdapter().getCount());

		replies.findViewById(R.id.comment_btn).performClick();
		Intent reply = shadowOf(replies).getNextStartedActivity();
		assertEquals(LevelFirstCommentActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("1", reply.getStringExtra("id"));
		LevelFirstCommentActivity w = Robolectric.buildActivity(LevelFirstCommentActivity.class, reply).setup().get();
		((EditText) w.findViewById(R.id.comments)).setText("同意");
		w.findViewById(R.id.publish).performClick();
		waitForToast(string(R.string.comment_suc));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return num.getText().toString().equals(String.valueOf(before + 1));
			}
		});
		// a reload that fails leaves the count and the list shown agreeing
		offline();
		// Offline, the reload fails, but the count and the list shown still agree.
		replies.sendBroadcast(new Intent("broadcast.comment"));
		waitForToast(string(R.string.noNetwork));
		assertEquals(num.getText().toString(),
				String.valueOf(((ListView) replies.findViewById(R.id.replyList)).getAdapter().getCount()));
		network(ConnectivityManager.TYPE_WIFI);

		// a refused request (stale login) shows serverError, for the list and for a reply
		prefs("WKT").edit().putString("validateCode", "stale").commit();
		Robolectric.buildActivity(SecondaryCommentsActivity.class, open).setup();
		waitForToast(string(R.string.serverError));
		ShadowToast.reset();
		LevelFirstCommentActivity refused = Robolectric.buildActivity(LevelFirstCommentActivity.class, reply).setup().get();
		((EditText) refused.findViewById(R.id.comments)).setText("同意");
		refused.findViewById(R.id.publish).performClick();
		waitForToast(string(R.string.serverError));
		assertFalse(refused.isFinishing());
	}
}
