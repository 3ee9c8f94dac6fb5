/*
 * Exercises the test-paper tab of MainActivity, the paper question screen and the wrong-question
 * book end to end against the test server. Most tests log in or make a new user, build an
 * activity, then poll with waitForRows or waitForToast, because replies arrive on background
 * threads. The helpers open a paper, collect a question, pick a subject in the search dialogs and
 * read paper or wrong-book data straight from the service through GetXML. That lets the asserts
 * compare what a screen shows with what the service has stored. Several tests make one load-more
 * fail, or go offline, to check how the lists recover.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.json.GetTestPagerJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.testhtml.DisplayHtmlUtils;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The test papers tab (J27-J30), collecting questions (J23) and the wrong-question book (J31-J33). */
public class TestPaperTest extends AppTestBase {

	// ---- helpers ----

	/** MainActivity with the test tab (the second) current; returns the tab's view. */
	private static View testTab(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab's content is the examinationFragment, whose view holds the list and the header
		// buttons.
		return main.getSupportFragmentManager().findFragmentById(R.id.examinationFragment).getView();
	}

	private static TestPagerQuestionActivtiy openPaper(String id, String title) {
		// The question screen reads its paper from the testPagerId and title extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPagerQuestionActivtiy.class);
		intent.putExtra("testPagerId", id);
		intent.putExtra("title", title);
		return Robolectric.buildActivity(TestPagerQuestionActivtiy.class, intent).setup().get();
	}

	/** Collects question row i of a paper through the paper screen; returns the toast. */
	private static String collect(String paperId, String title, int i) {
		TestPagerQuestionActivtiy paper = openPaper(paperId, title);
		final XListView list = (XListView) paper.findViewById(R.id.weike_list);
		// Rows arrive asynchronously, and the collect tap needs a bound row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() > 0;
			}
		});
		// The toast history is cleared so the wait below sees only the toast from this collect.
		ShadowToast.reset();
		row(list, i).findViewById(R.id.collectText).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a subject in the search dialog's grid once the subjects have arrived. */
	private static void pickSubject(AlertDialog dialog, String name) {
		final GridView grid = (GridView) dialog.findViewById(R.id.fixgridLayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid gets its adapter only after the subjects reply, so the adapter may be
				// null at first.
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built through getView so its label can be read; the position also
			// serves as the id for performItemClick.
			if (name.equals(text(grid.getAdapter().getView(i, null, grid), R.id.textView1))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no subject " + name);
	}

	private static String paperQuestions(String paperId) {
		// Reads a paper's questions straight from the service with the logged-in user's id and
		// validateCode, so wrong counts can be compared before and after a submit.
		return GetXML.doGet(ServerUrl.GET_QUESTIONLIST + "testPaperId=" + paperId + "&userId=" + userId()
				+ "&validateCode=" + prefs("WKT").getString("validateCode", null), "utf-8");
	}

	private static String userId() {
		return prefs("WKT").getString("id", null);
	}

	/** The remarks a question row shows in parse mode. */
	private static String remarks(View row) {
		// The remarks are the first child of answerContent.
		return ((TextView) ((ViewGroup) row.findViewById(R.id.answerContent)).getChildAt(0)).getText().toString();
	}

	private static List<VideoListItemEntity> wrongBookOnServer() {
		String code = prefs("WKT").getString("validateCode", null);
		// The query the book screen makes, with empty id, summary and subjectId filters, parsed
		// into its entry list.
		return GetTestPagerJson.getWrongBookListJson(GetXML.doGet(ServerUrl.GET_WRONGBOOK_LIST + "userId=" + userId()
				+ "&id=&summary=&subjectId=&validateCode=" + code, "utf-8")).getQuestionList();
	}

	// ---- J27 ----

	@Test
	public void paperListPagesRefreshesAndOpensAPaper() {
		login("student1", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = testTab(main);
		XListView list = (XListView) tab.findViewById(R.id.weike_list);
		// A page holds ten papers, and the first reply fills one page.
		waitForRows(list, 10);
		assertEquals("英语单元测试", text(row(list, 0), R.id.textView1));
		// A full page leaves the load-more footer visible.
		assertEquals(View.VISIBLE, loadMoreFooter(list).getVisibility());

		// a failed load-more leaves the next one asking for the same page
		loadMoreFails(list, "GET_USER_TESTPAGERS");
		loadMoreFooter(list).performClick();
		// Twelve rows: the retried load-more brought the two remaining papers, not the page after
		// them.
		waitForRows(list, 12);
		assertEquals("数学单元测试（一）", text(row(list, 11), R.id.textView1));
		assertEquals("3", text(row(list, 11), R.id.textView2));
		// Fewer than ten new rows mark the last page, so the footer hides.
		assertEquals(View.GONE, loadMoreFooter(list).getVisibility());

		// A refresh goes back to the first page of ten and brings the footer back.
		pullDown(list, 600);
		waitForRows(list, 10);
		assertEquals(View.VISIBLE, loadMoreFooter(list).getVisibility());

		// header row 0 is the pull-refresh header, so the tenth paper is position 10
		list.performItemClick(null, 10, 10);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TestPagerQuestionActivtiy.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("testPagerId"));
		assertEquals("英语语法练习", open.getStringExtra("title"));
	}

	@Test
	public void paperListToastsOnlyWhileItsTabIsCurrent() {
		login("student1", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list is taken from the fragment without making its tab current, so the first refresh
		// below fails while another tab is current.
		final XListView list = (XListView) main.getSupportFragmentManager().findFragmentById(R.id.examinationFragment)
				.getView().findViewById(R.id.weike_list);
		waitForRows(list, 10);
		// From here on every request fails.
		offline();
		// another tab current: the failed refresh ends silently
		ShadowToast.reset();
		pullDown(list, 600);
		waitForRefreshEnd(list);
		assertEquals(0, ShadowToast.shownToastCount());
		// With the test tab current, the same failure shows the no-network toast, and the ten rows
		// already loaded stay in place.
		testTab(main);
		pullDown(list, 600);
		waitForToast(string(R.string.noNetwork));
		assertEquals(10, rows(list).getCount());
	}

	// ---- J28 ----

	@Test
	public void filterPapersByCircleGroup() throws Exception {
		login("student1", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View tab = testTab(main);
		XListView list = (XListView) tab.findViewById(R.id.weike_list);
		waitForRows(list, 10);

		// Row 0 of the group list is the all-circles entry, so the search for the maths group
		// starts at 1.
		final ListView groups = groupPopup(tab);
		assertEquals(string(R.string.circle_all), ((TextView) groups.getAdapter().getView(0, null, groups)).getText());
		int maths = -1;
		for (int i = 1; i < groups.getAdapter().getCount(); i++) {
			if ("数学兴趣小组".equals(((TextView) groups.getAdapter().getView(i, null, groups)).getText().toString())) {
				maths = i;
			}
		}
		assertTrue(maths > 0);
		// picked while a load-more is on its way: the group is loaded once that reply is in
		final int picked = maths;
		whileLoadMoreHangs(list, "GET_USER_TESTPAGERS", new Runnable() {
			public void run() {
				groups.performItemClick(null, picked, picked);
			}
		});
		// The group's three papers, in the order the service returns them.
		waitForRows(list, 3);
		assertEquals("数学几何专项", text(row(list, 0), R.id.textView1));
		assertEquals("数学单元测试（二）", text(row(list, 1), R.id.textView1));
		assertEquals("数学单元测试（一）", text(row(list, 2), R.id.textView1));

		// Picking row 0 again goes back to all groups and a full page of ten.
		groupPopup(tab).performItemClick(null, 0, 0);
		waitForRows(list, 10);
	}

	// ---- J29 ----

	@Test
	public void searchPapersByTitleAndSubject() {
		login("student1", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = testTab(main);
		// The right header button opens the search dialog, taken as the latest AlertDialog.
		tab.findViewById(R.id.right_imgBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("单元");
		pickSubject(dialog, "数学");
		dialog.findViewById(R.id.button1).performClick();

		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(TestPagerSearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("单元", search.getStringExtra("title"));
		// The picked subject travels as its id and the typed text as the title.
		assertEquals("1", search.getStringExtra("subjectId"));

		TestPagerSearchResultActivity result = Robolectric.buildActivity(TestPagerSearchResultActivity.class, search)
				.setup().get();
		XListView list = (XListView) result.findViewById(R.id.weike_list);
		waitForRows(list, 2);
		assertEquals("数学单元测试（二）", text(row(list, 0), R.id.textView1));
		assertEquals("数学单元测试（一）", text(row(list, 1), R.id.textView1));
		// Position 1 is the first result, past the pull-refresh header, and it opens paper 4.
		list.performItemClick(null, 1, 1);
		assertEquals("4", shadowOf(result).getNextStartedActivity().getStringExtra("testPagerId"));
	}

	@Test
	public void searchResultsPageOnAfterAFailedLoad() {
		login("student1", "123456");
		Intent search = new Intent(RuntimeEnvironment.getApplication(), TestPagerSearchResultActivity.class)
				.putExtra("title", "").putExtra("subjectId", "");
		XListView list = (XListView) Robolectric.buildActivity(TestPagerSearchResultActivity.class, search).setup()
				.get().findViewById(R.id.weike_list);
		waitForRows(list, 10);
		loadMoreFails(list, "GET_USER_TESTPAGERS");
		loadMoreFooter(list).performClick();
		waitForRows(list, 12);
		assertEquals("数学单元测试（一）", text(row(list, 11), R.id.textView1));
	}

	// ---- J30 ----

	@Test
	public void doAPaperSubmitSeeAnswersAndRedo() {
		newUser();
		// The questions as the service holds them before any submit, kept for the wrong-count
		// comparison below.
		String before = paperQuestions("1");
		TestPagerQuestionActivtiy paper = openPaper("1", "数学单元测试（一）");
		final XListView list = (XListView) paper.findViewById(R.id.weike_list);
		waitForRows(list, 3);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		assertEquals("数学单元测试（一）", text(all.getView(1, null, list), R.id.textView1));

		// the figure in question 2 is downloaded and shown
		final TextView figure = (TextView) ((ViewGroup) row(list, 1).findViewById(R.id.question)).getChildAt(0);
		// The figure is fetched in the background; the wait ends only once the span holds a
		// drawable 16 pixels wide.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageSpan[] spans = ((Spanned) figure.getText()).getSpans(0, figure.getText().length(), ImageSpan.class);
				return spans.length == 1 && spans[0].getDrawable().getIntrinsicWidth() == 16;
			}
		});
		// Downloaded figures are kept as files under DisplayHtmlUtils.getPath.
		assertTrue(new File(DisplayHtmlUtils.getPath()).list().length > 0);

		Button submit = (Button) paper.findViewById(R.id.button1);
		assertEquals(string(R.string.question_up_label), submit.getText().toString());
		// A submit with questions unanswered only shows a tip and sends nothing.
		submit.performClick();
		assertEquals(string(R.string.up_test_tip), ShadowToast.getTextOfLatestToast());

		options(row(list, 0)).get(1).performClick(); // right
		options(row(list, 1)).get(0).performClick(); // A and C: wrong
		options(row(list, 1)).get(2).performClick();
		options(row(list, 2)).get(0).performClick(); // wrong
		// The third question is single choice, so its options are RadioButtons.
		assertTrue(((android.widget.RadioButton) options(row(list, 2)).get(0)).isChecked());
		submit.performClick();
		waitForToast("交卷成功！");
		// Green marks a right answer and red a wrong one.
		assertEquals(Color.GREEN, verdict(row(list, 0)).getCurrentTextColor());
		assertEquals(Color.RED, verdict(row(list, 1)).getCurrentTextColor());
		assertEquals(Color.RED, verdict(row(list, 2)).getCurrentTextColor());
		// the service graded the answers from its stored right answers
		List<VideoListItemEntity> was = GetTestPagerJson.getTestPagerQuestionsById(before).getTestPagerList();
		List<VideoListItemEntity> now = GetTestPagerJson.getTestPagerQuestionsById(paperQuestions("1")).getTestPagerList();
		// wrongTimes rises by one only for the two questions answered wrong; the right one keeps
		// its count.
		assertEquals(was.get(0).getWrongTimes(), now.get(0).getWrongTimes());
		assertEquals(was.get(1).getWrongTimes() + 1, now.get(1).getWrongTimes());
		assertEquals(was.get(2).getWrongTimes() + 1, now.get(2).getWrongTimes());

		// After a submit, the same button shows the answers; tapping it opens each row's
		// explanation.
		assertEquals(string(R.string.video_test_answer), submit.getText().toString());
		submit.performClick();
		View explained = row(list, 0);
		assertEquals(View.VISIBLE, explained.findViewById(R.id.questionAnswerLin).getVisibility());
		assertEquals("移项后提公因式 x(x-2)=0。",
				((TextView) ((ViewGroup) explained.findViewById(R.id.answerContent)).getChildAt(0)).getText().toString());

		// redo only the wrong ones: their answers are cleared, the right one stays
		Button redo = (Button) paper.findViewById(R.id.button2);
		assertEquals(View.VISIBLE, redo.getVisibility());
		redo.performClick();
		// The negative button redoes only the wrong questions; the positive one starts over, as
		// used further down.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		List<VideoListItemEntity> questions = paper.getTestPagerEntity().getTestPagerList();
		// Only the right question keeps its answer, both in the model and in its checked button.
		assertEquals("1", questions.get(0).getSelectedAnswer());
		assertNull(questions.get(1).getSelectedAnswer());
		assertNull(questions.get(2).getSelectedAnswer());
		assertTrue(options(row(list, 0)).get(1).isChecked());
		assertTrue(!options(row(list, 2)).get(0).isChecked());
		assertEquals(string(R.string.question_up_label), submit.getText().toString());
		// Redo stays hidden until the next submit.
		assertEquals(View.GONE, redo.getVisibility());

		// the rows as the list shows them now (a wrong row gets fresh buttons on each bind)
		View second = row(list, 1);
		View third = row(list, 2);
		options(second).get(0).performClick();
		options(second).get(1).performClick();
		options(third).get(1).performClick();
		assertTrue(options(row(list, 1)).get(1).isChecked() && options(row(list, 2)).get(1).isChecked());
		ShadowToast.reset();
		submit.performClick();
		waitForToast("交卷成功！");
		// All three are now right.
		for (int i = 0; i < 3; i++) {
			assertEquals(Color.GREEN, verdict(row(list, i)).getCurrentTextColor());
		}

		// start all over: every answer goes
		redo.performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 3; i++) {
			assertNull(questions.get(i).getSelectedAnswer());
			assertTrue(!options(row(list, i)).get(0).isChecked() && !options(row(list, i)).get(1).isChecked());
		}
		// an answer picked again is still shown when its row is bound again
		options(row(list, 0)).get(1).performClick();
		assertTrue(options(row(list, 0)).get(1).isChecked());
	}

	@Test
	public void longPaperPagesOnAndSubmitsAndRedoesEveryPage() {
		newUser();
		// Paper 12 holds more questions than one page; its first question's wrong count is read
		// before anything is submitted.
		int wrongBefore = GetTestPagerJson.getTestPagerQuestionsById(paperQuestions("12")).getTestPagerList().get(0)
				.getWrongTimes();
		TestPagerQuestionActivtiy paper = openPaper("12", "英语单元测试");
		XListView list = (XListView) paper.findViewById(R.id.weike_list);
		waitForRows(list, 10);
		options(row(list, 0)).get(0).performClick(); // "go": wrong
		// The next question-list load-more fails once, so the tap after it retries the same page.
		loadMoreFails(list, "GET_QUESTIONLIST");
		loadMoreFooter(list).performClick();
		waitForRows(list, 12);
		TextView last = (TextView) ((ViewGroup) row(list, 11).findViewById(R.id.question)).getChildAt(0);
		assertTrue(last.getText().toString().contains("Tom is taller"));
		options(row(list, 11)).get(0).performClick(); // right

		paper.findViewById(R.id.button1).performClick();
		// The submit sends the answers from both pages.
		waitForToast("交卷成功！");
		// the answer on the first page was sent too
		assertEquals(wrongBefore + 1, GetTestPagerJson.getTestPagerQuestionsById(paperQuestions("12"))
				.getTestPagerList().get(0).getWrongTimes());
		paper.findViewById(R.id.button2).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Starting over clears answers on both pages.
		assertTrue(!options(row(list, 0)).get(0).isChecked() && !options(row(list, 11)).get(0).isChecked());
	}

	@Test
	public void paperSubmitWithoutNetwork() {
		newUser();
		TestPagerQuestionActivtiy paper = openPaper("2", "物理力学小测");
		XListView list = (XListView) paper.findViewById(R.id.weike_list);
		waitForRows(list, 2);
		options(row(list, 0)).get(0).performClick();
		offline();
		paper.findViewById(R.id.button1).performClick();
		// Running the looper posts the failed submit's toast; the button keeps its submit label,
		// so nothing was graded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.question_up_label), ((Button) paper.findViewById(R.id.button1)).getText().toString());
	}

	// ---- J23, J31, J32 ----

	@Test
	public void wrongBookFilledByCollectingPractisedAndEmptied() {
		newUser();
		// an empty book says so
		Robolectric.buildActivity(WrongBookActivity.class).setup();
		waitForToast(string(R.string.wrongnbook_no_data));

		assertEquals("收藏成功", collect("1", "数学单元测试（一）", 1));
		// The service refuses the same question a second time with its own message.
		assertEquals("该题已在错题本中", collect("1", "数学单元测试（一）", 1));
		assertEquals("收藏成功", collect("2", "物理力学小测", 0));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test tab's left header button opens the wrong book.
		testTab(main).findViewById(R.id.left_imgBtn).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WrongBookActivity.class.getName(), open.getComponent().getClassName());
		WrongBookActivity book = Robolectric.buildActivity(WrongBookActivity.class, open).setup().get();
		XListView list = (XListView) book.findViewById(R.id.weike_list);
		waitForRows(list, 2);
		// Inside the book, the collect label of each row reads as remove.
		assertEquals(string(R.string.wrongbook_remove_label), text(row(list, 0), R.id.collectText));

		// practise: graded here, nothing is sent
		String paper1 = paperQuestions("1");
		String paper2 = paperQuestions("2");
		Button submit = (Button) book.findViewById(R.id.button1);
		submit.performClick();
		assertEquals(string(R.string.up_test_tip), ShadowToast.getTextOfLatestToast());
		options(row(list, 0)).get(0).performClick(); // newest first: 力的国际单位, right
		options(row(list, 1)).get(0).performClick(); // SSS only: wrong
		submit.performClick();
		// Practice is graded on the screen; running the looper lets the verdicts show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.video_test_answer), submit.getText().toString());
		assertEquals(Color.GREEN, verdict(row(list, 0)).getCurrentTextColor());
		assertEquals(Color.RED, verdict(row(list, 1)).getCurrentTextColor());
		assertEquals(paper1, paperQuestions("1"));
		assertEquals(paper2, paperQuestions("2"));
		submit.performClick();
		assertEquals("牛顿，符号 N。", remarks(row(list, 0)));

		// remove the first entry: the row goes, the next question shows its own remarks, and the service keeps it
		ShadowToast.reset();
		row(list, 0).findViewById(R.id.collectText).performClick();
		waitForToast("移除成功");
		assertEquals(1, rows(list).getCount());
		assertEquals("SSS、SAS 都可以判定全等，SSA 不行。", remarks(row(list, 0)));
		// The removal shows on the service too: one entry is left, the congruence question.
		List<VideoListItemEntity> left = wrongBookOnServer();
		assertEquals(1, left.size());
		assertTrue(left.get(0).getQuestion().contains("三角形全等"));
	}

	@Test
	public void wrongBookWithoutNetwork() {
		newUser();
		assertEquals("收藏成功", collect("2", "物理力学小测", 0));
		WrongBookActivity book = Robolectric.buildActivity(WrongBookActivity.class).setup().get();
		XListView list = (XListView) book.findViewById(R.id.weike_list);
		waitForRows(list, 1);
		options(row(list, 0)).get(0).performClick();
		// Going offline after answering: submit and remove both fail with the no-network toast,
		// and the row stays.
		offline();
		Button submit = (Button) book.findViewById(R.id.button1);
		submit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.question_up_label), submit.getText().toString());
		ShadowToast.reset();
		row(list, 0).findViewById(R.id.collectText).performClick();
		waitForToast(string(R.string.no_network));
		assertEquals(1, rows(list).getCount());
	}

	@Test
	public void longWrongBookPagesOnAndRedoesEveryPage() {
		newUser();
		// Collects questions 1 to 22 through the service directly, more than one page of twenty.
		collectQuestions(1, 22);
		pageAnswerAndRedoTheWrongOnes(Robolectric.buildActivity(WrongBookActivity.class).setup().get());
		Intent search = new Intent(RuntimeEnvironment.getApplication(), WrongBookSearchResultActivity.class)
				.putExtra("title", "").putExtra("subjectId", "");
		pageAnswerAndRedoTheWrongOnes(Robolectric.buildActivity(WrongBookSearchResultActivity.class, search).setup().get());

		// Two more make 24 for the book. Its own call then removes two on the service, so the
		// search screen built after it starts from 22.
		collectQuestions(23, 24);
		loadMoreAfterRemovalsElsewhere(Robolectric.buildActivity(WrongBookActivity.class).setup().get(), 24);
		loadMoreAfterRemovalsElsewhere(Robolectric.buildActivity(WrongBookSearchResultActivity.class, search).setup().get(),
				22);
	}

	private static void collectQuestions(int from, int to) {
		for (int id = from; id <= to; id++) {
			// A POST with an empty form, because every parameter is in the url.
			GetXML.doPost(ServerUrl.COLLECTION_QUESTION + "userId=" + userId() + "&validateCode="
					+ prefs("WKT").getString("validateCode", null) + "&id=" + id, new ArrayList<NameValuePair>());
		}
	}

	/**
	 * On a wrong book of collected entries, two of the first page removed elsewhere before its load-more: the
	 * screen then shows more rows than the service counts; a load-more there brings nothing and leaves the
	 * refresh working.
	 */
	private static void loadMoreAfterRemovalsElsewhere(Activity screen, int collected) {
		XListView list = (XListView) screen.findViewById(R.id.weike_list);
		// Twenty rows make the first page.
		waitForRows(list, 20);
		List<VideoListItemEntity> entries = wrongBookOnServer();
		// Two entries of the first page are removed on the service, outside the screen.
		for (int i = 0; i < 2; i++) {
			GetXML.doGet(ServerUrl.REMOVE_WRONGBOOK + "userId=" + userId() + "&validateCode="
					+ prefs("WKT").getString("validateCode", null) + "&wrongBookId=" + entries.get(i).getId(), "utf-8");
		}
		loadMoreFooter(list).performClick();
		waitForRows(list, collected);
		// A second load-more brings nothing, and the refresh after it must still reload a first
		// page of twenty.
		loadMoreFooter(list).performClick();
		pullDown(list, 600);
		waitForRows(list, 20);
	}

	/**
	 * On a wrong-book list of 22 (newest first): a failed load-more and the next page, an answer on each
	 * page, practice, a refresh whose reply does not parse, then redoing the wrong ones on both pages.
	 */
	private static void pageAnswerAndRedoTheWrongOnes(Activity screen) {
		final XListView list = (XListView) screen.findViewById(R.id.weike_list);
		waitForRows(list, 20);
		options(row(list, 0)).get(1).performClick(); // Tom is taller "then": wrong
		// The next wrong-book load-more fails once, so the following tap retries the same page and
		// brings rows 21 and 22.
		loadMoreFails(list, "GET_WRONGBOOK_LIST");
		loadMoreFooter(list).performClick();
		waitForRows(list, 22);
		options(row(list, 21)).get(2).performClick(); // x=±2: right
		// Submit grades practice on the screen, and the looper run lets the verdicts show.
		screen.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The wrong-book url points at an image for this refresh, so the reply does not parse; the
		// finally restores it for later requests and tests.
		String url = ServerUrl.GET_WRONGBOOK_LIST;
		ServerUrl.GET_WRONGBOOK_LIST = ServerUrl.BASE + "/files/pic/course1.png?";
		try {
			pullDown(list, 600);
			waitForRefreshEnd(list);
		} finally {
			ServerUrl.GET_WRONGBOOK_LIST = url;
		}
		// Redoing the wrong ones reaches both pages: the wrong answer on page one is cleared, and
		// the right one on page two stays checked.
		screen.findViewById(R.id.button2).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!options(row(list, 0)).get(1).isChecked());
		assertTrue(options(row(list, 21)).get(2).isChecked());
	}

	// ---- J33 ----

	@Test
	public void searchTheWrongBook() {
		newUser();
		assertEquals("收藏成功", collect("1", "数学单元测试（一）", 0));
		assertEquals("收藏成功", collect("2", "物理力学小测", 1));
		WrongBookActivity book = Robolectric.buildActivity(WrongBookActivity.class).setup().get();
		waitForRows((XListView) book.findViewById(R.id.weike_list), 2);

		book.findViewById(R.id.right_imgBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the wrong-book source label, read from its decor view.
		assertEquals(string(R.string.wrongbook_from_label), text(dialog.getWindow().getDecorView(), R.id.textView2));
		((EditText) dialog.findViewById(R.id.editText1)).setText("力学");
		pickSubject(dialog, "物理");
		dialog.findViewById(R.id.button1).performClick();
		Intent search = shadowOf(book).getNextStartedActivity();
		assertEquals(WrongBookSearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("力学", search.getStringExtra("title"));
		// Physics travels as subject id 2, and the typed text as the title.
		assertEquals("2", search.getStringExtra("subjectId"));

		WrongBookSearchResultActivity result = Robolectric.buildActivity(WrongBookSearchResultActivity.class, search)
				.setup().get();
		XListView list = (XListView) result.findViewById(R.id.weike_list);
		waitForRows(list, 1);
		// The result screen uses the shared search-result title.
		assertEquals(string(R.string.weike_search_result), text(result.getWindow().getDecorView(), R.id.center_headerTitle));
		TextView question = (TextView) ((ViewGroup) row(list, 0).findViewById(R.id.question)).getChildAt(0);
		// The one match is the physics question collected above.
		assertTrue(question.getText().toString().contains("F=ma"));
	}
}
