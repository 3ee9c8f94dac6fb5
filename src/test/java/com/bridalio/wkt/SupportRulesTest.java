/*
 * Checks the lower-level rules the screens rely on: the pull-refresh and load-more behaviour of
 * XListView, the phone check, GetXML returning null on failed requests, the filter parsers on
 * unreadable replies, and the DownloadBean queue. The download tests share static state in
 * DownloadBean.downloadMaps and in the singleton's isStopDownload flag, so the queue is reset
 * before and after every test. They hold the server's store lock, reached by reflection, so a
 * download stays busy while a second tap or the stop flag is applied.
 */
package com.bridalio.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridalio.json.GetSubAndKnowledgeJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.Utility;
import com.bridalio.wkt.download.DownloadBean;
import com.bridalio.wkt.view.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.WktServer;

/** The rules the jobs rest on: XListView callbacks, the validators, GetXML failures, the download queue. */
public class SupportRulesTest extends AppTestBase {

	@Before
	public void emptyQueue() {
		// Reuses the after-test reset so that each test starts from an empty queue, even when
		// something earlier left entries behind.
		resetQueue();
	}

	@After
	public void resetQueue() {
		// The map is static and the bean is a singleton, so without this a queued url or a raised
		// stop flag would carry into the next test.
		DownloadBean.downloadMaps.clear();
		DownloadBean.getInstance().isStopDownload = false;
	}

	@Test
	public void pullDownRefreshesThePaperQuestions() {
		login("student1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPagerQuestionActivtiy.class)
				.putExtra("testPagerId", "2").putExtra("title", "paper");
		final Activity screen = Robolectric.buildActivity(TestPagerQuestionActivtiy.class, intent).setup().get();
		final XListView list = (XListView) screen.findViewById(R.id.weike_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// two headers, the two questions of paper 2, the footer
				return list.getAdapter().getCount() == 2 + 2 + 1;
			}
		});
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		// The refresh time label stays empty until a refresh has completed.
		assertEquals("", time.getText().toString());

		// a short pull springs back without refreshing
		pullDown(list, 40);
		// On release, a pull this short brings the header height back to zero and leaves the hint
		// at its normal text.
		assertEquals(0, headerHeight(list));
		assertEquals(string(R.string.xlistview_header_hint_normal), hint(list));

		// a long pull refreshes: loading hint until the reply, then the header closes
		pullDown(list, 400);
		assertEquals(string(R.string.xlistview_header_hint_loading), hint(list));
		// While loading, the header keeps a positive height; it closes only once the reply
		// arrives, which the wait below polls for.
		assertTrue(headerHeight(list) > 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return headerHeight(list) == 0;
			}
		});
		assertEquals(string(R.string.xlistview_header_hint_normal), hint(list));
		// The time label is filled in once the refresh has completed.
		assertFalse("".equals(time.getText().toString()));
		// Still five rows: the refresh replaced the two questions rather than appending them.
		assertEquals(5, list.getAdapter().getCount());

		// two questions are fewer than a page: no load-more footer
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void loadMoreOnlyAfterEnabledAndOncePerStop() {
		// A bare Activity hosts the list, so XListView is tested on its own, without any screen's
		// loading code.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		activity.setContentView(list);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// calls[0] counts onRefresh and calls[1] counts onLoadMore; an array lets the anonymous
		// listener change them.
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, footer.getVisibility());
		// Until load-more is enabled the footer is hidden and has no click handler, so
		// performClick returns false.
		assertFalse(footer.performClick());

		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Two taps give one onLoadMore: a load in progress ignores further taps until stopLoadMore
		// is called.
		footer.performClick();
		footer.performClick();
		assertEquals(1, calls[1]);
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// stopLoadMore swaps the progress bar back to the hint text and lets the footer start
		// another load.
		list.stopLoadMore();
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		footer.performClick();
		assertEquals(2, calls[1]);
		// enabling again, as a list does after an appended page, also ends the load
		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals(3, calls[1]);
		list.stopLoadMore();

		// with pull-refresh turned off a long pull does nothing
		list.setPullRefreshEnable(false);
		// The same 400-pixel pull refreshes in the first test, so a zero count here shows that the
		// disabled setting alone stops it.
		pullDown(list, 400);
		assertEquals(0, calls[0]);
		assertEquals(0, headerHeight(list));

		// Disabling load-more hides the footer, and a tap no longer reaches the listener, so the
		// count stays at 3.
		list.setPullLoadEnable(false);
		assertEquals(View.GONE, footer.getVisibility());
		footer.performClick();
		assertEquals(3, calls[1]);
	}

	@Test
	public void phoneCheckWantsElevenDigitsStartingWithOne() {
		// Accepted: eleven digits with a leading 1. The three rejected numbers fail on length
		// (twelve digits), on the leading digit and on a letter.
		assertTrue(Utility.checkPhone("13800138000"));
		assertFalse(Utility.checkPhone("138001380001"));
		assertFalse(Utility.checkPhone("23800138000"));
		assertFalse(Utility.checkPhone("1380013800a"));
	}

	@Test
	public void getXmlReturnsNullOnUnreachableHostOrNon200() {
		// Port 1 on the loopback address gives a connection failure. The second url reaches the
		// server but names a file it lacks, which covers a non-200 status.
		String down = "http://127.0.0.1:1/Service/UserInfoService/Login?userCode=a";
		String missing = "http://127.0.0.1:" + server.port() + "/files/none.png";
		assertNull(GetXML.doGet(down, "utf-8"));
		assertNull(GetXML.doPost(down, new ArrayList<NameValuePair>()));
		assertNull(GetXML.doGet(missing, "utf-8"));
		assertNull(GetXML.doPost(missing, new ArrayList<NameValuePair>()));
	}

	@Test
	public void unreadableFilterReplyGivesEmptyLists() {
		// Each parser returns a map whose "success" entry is a list. HTML, or an object without
		// the expected fields, yields an empty list rather than an exception.
		assertEquals(0, ((List<?>) GetSubAndKnowledgeJson.getSubjectJson("<html>").get("success")).size());
		assertEquals(0, ((List<?>) GetSubAndKnowledgeJson.getKnowledgeJson("{}").get("success")).size());
		assertEquals(0, ((List<?>) GetSubAndKnowledgeJson.getKnowledgePointJson("<html>").get("success")).size());
	}

	@Test
	public void secondTapWhileBusyIsQueuedAndTheQueueDrains() throws Exception {
		login("student1", "123456");
		// Two detail screens for different courses, so each tap brings its own url into the queue.
		WeikeDetailsActivity first = openCourse("1");
		WeikeDetailsActivity second = openCourse("2");
		final File firstFile = courseFile(first);
		final File secondFile = courseFile(second);
		synchronized (serverStore()) {
			// the stand-in cannot serve the file while its store is held: the first download stays busy
			first.findViewById(R.id.downloadbtn).performClick();
			// The first tap starts a download; the second, made while the first is still busy, is
			// only queued, so both urls are in the map.
			assertEquals(string(R.string.start_downing), ShadowToast.getTextOfLatestToast());
			second.findViewById(R.id.downloadbtn).performClick();
			assertEquals(string(R.string.put_url_download), ShadowToast.getTextOfLatestToast());
			assertEquals(2, DownloadBean.downloadMaps.size());
		}
		// Once the lock is released, both files are served in turn and the queue drains to empty.
		waitForToast(string(R.string.download_success));
		assertTrue(DownloadBean.downloadMaps.isEmpty());
		// One DOWNLOAD_ACTION broadcast is counted for the two downloads together.
		assertEquals(1, broadcasts(GlobalConstants.DOWNLOAD_ACTION));
		assertEquals(4096, firstFile.length());
		assertEquals(4096, secondFile.length());
		// State 1 after a drained queue, against state 2 for the stopped download in the next
		// test.
		assertEquals(1, DownloadBean.getInstance().state);
		firstFile.delete();
		secondFile.delete();
	}

	@Test
	public void stopFlagEndsTheDownloadAndKeepsTheQueue() throws Exception {
		login("student1", "123456");
		WeikeDetailsActivity screen = openCourse("3");
		File file = courseFile(screen);
		final DownloadBean bean = DownloadBean.getInstance();
		synchronized (serverStore()) {
			screen.findViewById(R.id.downloadbtn).performClick();
			// as MainActivity does when the user exits while downloading
			bean.isStopDownload = true;
		}
		// The download ends with enable false and state 2 once it meets the raised flag.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !bean.enable && bean.state == 2;
			}
		});
		// Nothing was written and loadedSize stays zero, yet the url still maps to its file name,
		// so the entry remains queued.
		assertEquals(0, file.length());
		assertEquals(0, bean.loadedSize);
		assertEquals(file.getName(), DownloadBean.downloadMaps.get(bean.url));
		// Running the main looper flushes pending work, so a late broadcast would still be
		// counted; none is sent for a stopped download.
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
		assertEquals(0, broadcasts(GlobalConstants.DOWNLOAD_ACTION));
		file.delete();
	}

	/** Where the screen saves its course file; removed so the test sees only its own download. */
	private static File courseFile(WeikeDetailsActivity screen) {
		// Joins DOWNLOADPATH, the video title, an underscore and the teacher name, with the .flv
		// suffix; the delete clears a file left by an earlier run.
		File file = new File(GlobalConstants.DOWNLOADPATH + screen.getVideoDetailEntity().getVideoTitle() + "_"
				+ screen.getVideoDetailEntity().getTeacherName() + ".flv");
		file.delete();
		return file;
	}

	/** The stand-in serves files only under its store's lock; holding it keeps a download waiting. */
	private static Object serverStore() throws Exception {
		// The field is private to WktServer, so reflection reads it; the returned object is used
		// only as a lock.
		Field f = WktServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(server);
	}

	private static int headerHeight(XListView list) {
		// Pulling changes the layout height of the header content's parent, so that parent's
		// height is read, not the content's.
		return ((View) list.findViewById(R.id.xlistview_header_content).getParent()).getLayoutParams().height;
	}

	private static String hint(XListView list) {
		return ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
	}
}
