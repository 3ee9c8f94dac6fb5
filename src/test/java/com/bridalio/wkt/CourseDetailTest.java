package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridalio.entity.UserEntity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.download.DownloadBean;
import com.bridalio.wkt.url.ServerUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The course details screen: favourite, download, quiz, question collect, comments and replies. */
public class CourseDetailTest extends AppTestBase {
	/** Opens the details as a course row click does and waits for the pages. */
	private WeikeDetailsActivity open(String videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeikeDetailsActivity.class);
		intent.putExtra("videoId", videoId);
		final WeikeDetailsActivity a = Robolectric.buildActivity(WeikeDetailsActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		});
		return a;
	}

	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** The quiz page with its questions shown. */
	private View quiz(WeikeDetailsActivity a) {
		a.findViewById(R.id.testLin).performClick();
		final View page = ((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.button1).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	/** Row i of a list, as its adapter builds it. */
	private View row(View page, int listId, int i) {
		ListView list = (ListView) page.findViewById(listId);
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(i, null, list);
	}

	/** The answer buttons A, B, ... of a quiz row. */
	private List<CompoundButton> options(View row) {
		List<CompoundButton> out = new ArrayList<CompoundButton>();
		collect((ViewGroup) row.findViewById(R.id.selectLin), out);
		return out;
	}

	private void collect(ViewGroup g, List<CompoundButton> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof CompoundButton) {
				out.add((CompoundButton) v);
			} else if (v instanceof ViewGroup) {
				collect((ViewGroup) v, out);
			}
		}
	}

	/** Text colour of the "my answer" line of a graded row. */
	private int verdictColour(View row) {
		LinearLayout line = (LinearLayout) ((ViewGroup) row.findViewById(R.id.answerJudgeLin)).getChildAt(0);
		TextView text = (TextView) line.getChildAt(1);
		assertEquals(string(R.string.myanswer_label), text.getText().toString());
		return text.getCurrentTextColor();
	}

	@Test
	public void addToFavourites() {
		UserEntity user = newUser();
		WeikeDetailsActivity a = open("3");
		int before = broadcasts("com.bridalio.collect");
		a.findViewById(R.id.collectbtn).performClick();
		waitForToast("收藏成功");
		assertEquals(before + 1, broadcasts("com.bridalio.collect"));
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
		network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void downloadCourseFile() {
		login("student1", "123456");
		DownloadBean.downloadMaps.clear();
		final File file = new File(GlobalConstants.DOWNLOADPATH + "因式分解入门_王老师.flv");
		file.delete();
		WeikeDetailsActivity a = open("2");
		a.findViewById(R.id.downloadbtn).performClick();
		assertEquals(string(R.string.start_downing), ShadowToast.getTextOfLatestToast());
		waitForToast(string(R.string.download_success));
		assertTrue(file.exists());
		assertEquals(4096, file.length());
		assertTrue(DownloadBean.downloadMaps.isEmpty());

		final DownLoadPathActivity files = Robolectric.buildActivity(DownLoadPathActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) files.findViewById(R.id.download_listView);
				if (list.getAdapter() == null) {
					return false;
				}
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View v = list.getAdapter().getView(i, null, list);
					if (text(v).contains("因式分解入门")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i))).append('|');
			}
		}
		return sb.toString();
	}

	@Test
	public void downloadChecks() {
		login("student1", "123456");
		DownloadBean.downloadMaps.clear();
		WeikeDetailsActivity none = open("999");
		none.findViewById(R.id.downloadbtn).performClick();
		assertEquals(string(R.string.no_video_data), ShadowToast.getTextOfLatestToast());

		WeikeDetailsActivity a = open("4");
		offline();
		a.findViewById(R.id.downloadbtn).performClick();
		assertEquals(string(R.string.no_network), ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(DownloadBean.downloadMaps.isEmpty());
	}

	@Test
	public void takeQuizSeeResultsAndStartAgain() {
		UserEntity user = newUser();
		WeikeDetailsActivity a = open("1");
		View page = quiz(a);
		TextView submit = (TextView) page.findViewById(R.id.button1);
		assertEquals(string(R.string.question_up_label), submit.getText().toString());

		submit.performClick();
		assertEquals(string(R.string.up_test_tip), ShadowToast.getTextOfLatestToast());
		offline();
		submit.performClick();
		waitForToast(string(R.string.no_network));
		network(ConnectivityManager.TYPE_WIFI);

		// question 1 (single) answered wrong with A, question 2 (multiple) right with A and C
		options(row(page, R.id.weike_list, 0)).get(0).performClick();
		List<CompoundButton> multi = options(row(page, R.id.weike_list, 1));
		assertTrue(multi.get(0) instanceof CheckBox);
		multi.get(0).performClick();
		multi.get(2).performClick();
		assertTrue(options(row(page, R.id.weike_list, 0)).get(0) instanceof RadioButton);
		int chosenA = choseTimes(user, 0, 0);
		submit.performClick();
		waitForToast("交卷成功！");
		assertEquals(chosenA + 1, choseTimes(user, 0, 0));
		assertEquals(string(R.string.video_test_answer), submit.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.button2).getVisibility());
		assertEquals(Color.RED, verdictColour(row(page, R.id.weike_list, 0)));
		assertEquals(Color.GREEN, verdictColour(row(page, R.id.weike_list, 1)));
		submit.performClick();
		assertEquals(View.VISIBLE, row(page, R.id.weike_list, 0).findViewById(R.id.questionAnswerLin).getVisibility());

		// redo the wrong ones: the wrong answer is cleared, the right one kept
		page.findViewById(R.id.button2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.wrongtest_flag), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(string(R.string.question_up_label), submit.getText().toString());
		for (CompoundButton b : options(row(page, R.id.weike_list, 0))) {
			assertFalse(b.isChecked());
		}
		multi = options(row(page, R.id.weike_list, 1));
		assertTrue(multi.get(0).isChecked() && !multi.get(1).isChecked() && multi.get(2).isChecked());
		submit.performClick();
		waitForToast("交卷成功！");
		assertEquals("the cleared wrong answer is not sent again", chosenA + 1, choseTimes(user, 0, 0));

		// start all again: nothing stays answered
		page.findViewById(R.id.button2).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.video_test_rebegin), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			for (CompoundButton b : options(row(page, R.id.weike_list, i))) {
				assertFalse(b.isChecked());
			}
		}
		submit.performClick();
		assertEquals(string(R.string.up_test_tip), ShadowToast.getTextOfLatestToast());
	}

	/** How often option o of question q of course 1 was chosen, as the server counts it. */
	private int choseTimes(UserEntity user, int q, int o) {
		try {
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
			WeikeDetailsActivity a = open(id);
			a.findViewById(R.id.testLin).performClick();
			View page = ((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(1);
			for (int i = 0; i < 30; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(30);
			}
			assertEquals(View.GONE, page.findViewById(R.id.button1).getVisibility());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void collectQuizQuestion() {
		UserEntity user = newUser();
		WeikeDetailsActivity a = open("2");
		View page = quiz(a);
		row(page, R.id.weike_list, 0).findViewById(R.id.collectText).performClick();
		waitForToast("收藏成功");
		String book = GetXML.doGet(ServerUrl.GET_WRONGBOOK_LIST + "userId=" + user.getId() + "&id=0&validateCode="
				+ user.getValidateCode(), "utf-8");
		assertTrue(book, book.contains("x²-9") && book.contains("\"totalItems\":1"));

		row(page, R.id.weike_list, 0).findViewById(R.id.collectText).performClick();
		waitForToast("该题已在错题本中");
		offline();
		row(page, R.id.weike_list, 0).findViewById(R.id.collectText).performClick();
		waitForToast(string(R.string.no_network));
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The comment page, once its list has loaded. */
	private View comments(WeikeDetailsActivity a) {
		a.findViewById(R.id.commentLin).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
	public void commentListShowsCountAndReplies() {
		login("student1", "123456");
		WeikeDetailsActivity a = open("1");
		View page = comments(a);
		assertEquals(string(R.string.comment_msg7) + "1" + string(R.string.comment_msg8),
				((TextView) page.findViewById(R.id.totalComments)).getText().toString());
		View first = row(page, R.id.comment_list, 0);
		assertEquals("张小明", ((TextView) first.findViewById(R.id.userName)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.commentBtn)).getText().toString().startsWith(string(R.string.comment_msg5)));
	}

	@Test
	public void commentListPages() {
		UserEntity user = newUser();
		for (int i = 0; i < 12; i++) {
			List<NameValuePair> body = new ArrayList<NameValuePair>();
			body.add(new org.apache.http.message.BasicNameValuePair("content", "c" + i));
			GetXML.doPost(ServerUrl.VIDEO_COMMENT_SERVICE + "AddVideoComment?videoId=5&userId=" + user.getId()
					+ "&validateCode=" + user.getValidateCode(), body);
		}
		final WeikeDetailsActivity a = open("5");
		final View page = comments(a);
		final ListView list = (ListView) page.findViewById(R.id.comment_list);
		final Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(10, adapter.getCount());
		final int total = Integer.parseInt(((TextView) page.findViewById(R.id.totalComments)).getText().toString()
				.replace(string(R.string.comment_msg7), "").replace(string(R.string.comment_msg8), ""));
		assertTrue(total >= 12);
		// the footer loads the next page
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		View footer = all.getView(all.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == Math.min(total, 20);
			}
		});
	}

	@Test
	public void writeComment() {
		login("student1", "123456");
		WeikeDetailsActivity a = open("4");
		final View page = comments(a);
		final Adapter adapter = ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.comment_list)).getAdapter())
				.getWrappedAdapter();
		final int before = adapter.getCount();

		page.findViewById(R.id.commentWrite).performClick();
		Intent icon = shadowOf(a).getNextStartedActivity();
		assertEquals(LevelFirstCommentActivity.class.getName(), icon.getComponent().getClassName());
		page.findViewById(R.id.commentWrite11).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		assertEquals(LevelFirstCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("4", write.getStringExtra("videoId"));

		LevelFirstCommentActivity w = Robolectric.buildActivity(LevelFirstCommentActivity.class, write).setup().get();
		w.findViewById(R.id.publish).performClick();
		assertEquals(string(R.string.comment_msg6), ShadowToast.getTextOfLatestToast());

		EditText text = (EditText) w.findViewById(R.id.comments);
		text.setText("讲得好");
		text.setSelection(text.length());
		w.findViewById(R.id.smiles).performClick();
		GridView smiles = (GridView) w.findViewById(R.id.smileText);
		assertEquals(View.VISIBLE, smiles.getVisibility());
		smiles.performItemClick(smiles.getAdapter().getView(0, null, smiles), 0, 0);
		assertEquals("讲得好[em_1]", text.getText().toString());
		w.findViewById(R.id.publish).performClick();
		waitForToast(string(R.string.comment_suc));
		assertTrue(w.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == before + 1;
			}
		});
		assertEquals(string(R.string.comment_msg7) + (before + 1) + string(R.string.comment_msg8),
				((TextView) page.findViewById(R.id.totalComments)).getText().toString());
	}

	@Test
	public void readAndWriteReplies() {
		login("student1", "123456");
		WeikeDetailsActivity a = open("1");
		View page = comments(a);
		row(page, R.id.comment_list, 0).findViewById(R.id.commentBtn).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondaryCommentsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("1", open.getStringExtra("videoId"));

		final SecondaryCommentsActivity replies = Robolectric.buildActivity(SecondaryCommentsActivity.class, open).setup().get();
		final TextView num = (TextView) replies.findViewById(R.id.commentNum);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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

		// a refused request (stale login) shows serverError, for the list and for a reply
		RuntimeEnvironment.getApplication().getSharedPreferences("WKT", Context.MODE_PRIVATE).edit()
				.putString("validateCode", "stale").commit();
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
