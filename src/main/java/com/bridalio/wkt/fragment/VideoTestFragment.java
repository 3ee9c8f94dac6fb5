/*
 * Shows the video's quiz questions in a paged pull-to-refresh list, submits the user's answers for
 * grading, and lets the user collect a question or redo the quiz. Worker threads fetch, post and
 * parse, then send numbered messages to myHandler, which alone updates the list, buttons and
 * dialogs. Reply code 291 replaces the list with page one and 802 appends a further page. Each
 * handled message then clears the in-flight load-more state. The submit button's text doubles as
 * the quiz state: the submit label means answers can be sent, and the answer label means grading
 * is done.
 */
package com.bridalio.wkt.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bridalio.adapter.VideoTestListAdapter;
import com.bridalio.entity.VideoListEntity;
import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;
import com.bridalio.json.GetTestJson;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.view.XListView;
import com.bridalio.wkt.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoTestFragment extends Fragment implements OnClickListener {
	private XListView mXListView;
	private boolean loadFlag = true;
	/**
	 * True means the next page reply replaces the list (291); onLoadMore sets it false so that
	 * reply is appended (802). The handler sets it back to true after every message, and while it
	 * is false updateData does nothing.
	 */
	private boolean updateFlag = true;
	private boolean loading = false;
	private VideoListEntity mVideoListEntity;
	private ProgressDialog progressDialog;
	/**
	 * Put in arg1 only by the submit thread, so case 4 can tell a submit result from a collect
	 * result, which leaves arg1 at 0.
	 */
	private static int FLAG_INT = 1;
	/**
	 * Total question count reported by the server, set by setLvData; the list has more pages while
	 * the adapter holds fewer items than this.
	 */
	private int count = 0;
	/**
	 * Below this many rows, load-more stays off, since a first page this short is taken as the
	 * whole quiz.
	 */
	private final int MIN_NUM = 9;
	private int pageIndex = 1;
	/**
	 * True while a load-more request is pending; onLoadMore ignores further pulls until the
	 * handler clears it.
	 */
	private boolean flag = false;
	/**
	 * Backing list shown by the adapter; 291 refills it in place and 802 appends to it, so the
	 * adapter bound in 291 keeps seeing new pages.
	 */
	private List<VideoListItemEntity> testItemList = new ArrayList<VideoListItemEntity>();
	private VideoTestListAdapter adapter;

	private Button mBtn,reDoQuestionBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View testView = inflater.inflate(R.layout.videotest_fragment, null);
		getViewId(testView);
		return testView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First fetch runs with pageIndex 1 and updateFlag true, so its reply takes the 291 path
		// and fills the list.
		getServerVal();

	}

	private void getViewId(View v) {
		mBtn = (Button) v.findViewById(R.id.button1);
		mBtn.setOnClickListener(this);
		// Stays hidden and disabled until a 291 reply brings at least one question.
		mBtn.setEnabled(false);
		mBtn.setVisibility(View.GONE);
		
		reDoQuestionBtn = (Button) v.findViewById(R.id.button2);
		reDoQuestionBtn.setOnClickListener(this);
		
		
		mXListView = (XListView) v.findViewById(R.id.weike_list);
		mXListView.setDividerHeight(0);
		adapter = new VideoTestListAdapter(getActivity(), testItemList);
		mXListView.setAdapter(adapter);
	}
	
	/**
	 * 收藏本题
	 * @param questionId 题目ID
	 * @param questionType 题目类型
	 * @param summary 摘要
	 */
	public void collectVideoTest(final String questionId,final String questionType,final String summary){
		// Runs the network call off the main thread; every outcome, including no network, reaches
		// the handler as what 4 with arg1 0, so the user only sees a toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				String valueString = NetworkCheck.check(getActivity());
				if (valueString != null) {
					WeikeDetailsActivity activity = (WeikeDetailsActivity) getActivity();
					// The ids go in the query string, while questionType and summary go as form
					// fields in the POST body.
					String Url = ServerUrl.ADDWRONGBOOK + "userId="
							+ activity.getLoginUserId() + "&validateCode="
							+ activity.getValidateCode() + "&questionId=" + questionId;
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("questionType", questionType));
					list.add(new BasicNameValuePair("summary", summary));
					String result = GetXML.doPost(Url, list);
					if (result != null) {
						String resultStr = GetTestJson.getCollectResultJson(result);
						msg.what = 4;
						msg.obj = resultStr;
						myHandler.sendMessage(msg);
					} else {
						msg.what = 4;
						msg.obj = getResources().getString(R.string.collect_fail);
						myHandler.sendMessage(msg);
					}
				} else {
					msg.what = 4;
					msg.obj = getResources().getString(R.string.no_network);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Called after every 291 reply; it turns on pull-to-refresh and installs a new listener each
	 * time.
	 */
	private void refreshAndLoad() {
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				updateData();
			}

			@Override
			public void onLoadMore() {
				if (isAdded()) {
					String valueStr = NetworkCheck.check(getActivity());
					if (valueStr != null) {
						// While flag is true a page is already on its way, so the pull is dropped.
						// Example: count 25 with 18 rows shown sets flag, moves pageIndex from 2
						// to 3 and fetches; with 25 rows shown nothing is fetched.
						if (flag == false) {
							if (adapter.getCount() < count) {
								flag = true;
								updateFlag = false;
								pageIndex++;
								getServerVal();
							}
							// Ends the footer animation at once, whether or not a fetch started;
							// the handler stops it again when the reply arrives.
							mXListView.stopLoadMore();
						}
					} else {
						myHandler.sendEmptyMessage(800);
					}
				}
			}
		});
	}

	/**
	 * The URL carries the current pageIndex, so callers set pageIndex and updateFlag before
	 * calling.
	 */
	private void getServerVal() {
		if (!loading) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					String valueStr = NetworkCheck.check(getActivity());
					if (valueStr != null) {
						// getActivity returns null once the fragment is detached, so the URL is
						// built only while it is added.
						if (isAdded()) {
							WeikeDetailsActivity activity = (WeikeDetailsActivity) getActivity();
							String Url = ServerUrl.GET_QUESTIONS_VIDEO + "videoId="
									+ activity.getVideoId() + "&userId="
									+ activity.getLoginUserId() + "&validateCode="
									+ activity.getValidateCode() + "&pageIndex=" + pageIndex;
							String valueString = GetXML.doGet(Url, "utf-8");
							if (valueString != null) {
								mVideoListEntity = GetTestJson
										.getVideoTestJson(valueString);
								// A reply that parses but has no question list is sent as 819,
								// which only stops the list animations.
								if (mVideoListEntity != null && mVideoListEntity.getQuestionList() != null) {
									setLvData(mVideoListEntity);
								}else {
									myHandler.sendEmptyMessage(819);
								}
							} else {
								myHandler.sendEmptyMessage(801);
							}
						} else {
							myHandler.sendEmptyMessage(800);
						}
					} else {
						myHandler.sendEmptyMessage(800);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the worker thread; count is set here before the message is sent, so the handler
	 * already sees the new total.
	 */
	private void setLvData(VideoListEntity we) {
		count = we.getQuestionCount();
		Message msg = new Message();
		msg.obj = we.getQuestionList();
		if (updateFlag) {
			msg.what = 291;// 291刷新
			myHandler.sendMessage(msg);
		} else {
			msg.what = 802;// 802继续加载
			myHandler.sendMessage(msg);
		}
	}

	// 设置PullLoad加载是否开启
	private void initSetPullLoad() {
		// Example with count 25: 9 or 18 rows enable load-more, 25 rows disable it, and 5 rows
		// disable it even when the total is larger.
		if (adapter.getCount() >= MIN_NUM && adapter.getCount() != count) {
			mXListView.setPullLoadEnable(true);

		} else {
			mXListView.setPullLoadEnable(false);
		}
	}

	/**
	 * The Handler has no Looper argument, so it uses the looper of the thread that builds the
	 * fragment; the list, buttons and dialogs are only touched here.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter = new VideoTestListAdapter(getActivity(), mVideoListEntity.getQuestionList());
				adapter.setVideoTestFlag(0);
				if (mVideoListEntity.getQuestionList().size() > 0) {
					mBtn.setEnabled(true);
				}
				break;
			case 291:
				// Clears and refills the same list object, then binds a new adapter to it, so a
				// refresh never keeps rows from earlier pages.
				if (testItemList.size() > 0) {
					testItemList.clear();
				}
				testItemList.addAll((List<VideoListItemEntity>) msg.obj);
				adapter = new VideoTestListAdapter(getActivity(), testItemList);
				mXListView.setAdapter(adapter);
				
				if (testItemList.size() > 0) {
					mBtn.setText(R.string.question_up_label);
					mBtn.setBackgroundResource(R.drawable.submit_click);
					reDoQuestionBtn.setVisibility(View.GONE);
					mBtn.setVisibility(View.VISIBLE);
					mBtn.setEnabled(true);
				}
				
				refreshAndLoad();
				initSetPullLoad();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();

				break;
			case 800:
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.noNetwork),
							Toast.LENGTH_SHORT).show();
				}
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 801:
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.loadingNo),
							Toast.LENGTH_SHORT).show();
				}
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 819:
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 802:
				// The adapter bound in 291 already wraps testItemList, so appending and notifying
				// is enough to show the new page.
				testItemList.addAll((List<VideoListItemEntity>) msg.obj);
				// Submit and redo read the entity, so it covers every page shown, not just this one.
				mVideoListEntity.setQuestionList(testItemList);
				mXListView.requestLayout();
				initSetPullLoad();
				adapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				flag = false;
				break;
			case 3:
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.noData,
							1000).show();
				}
				break;
			case 2:
				if (isAdded()) {
					// Sent by onClick when there is no network; arg1 is 0 there, so the button is
					// not re-enabled by this case.
					if (msg.arg1 == FLAG_INT) {
						mBtn.setEnabled(true);
					}
					Toast.makeText(getActivity(), R.string.no_network,
							1000).show();
				}

				break;
			case 4:
				if (isAdded()) {
					if (msg.arg1 == FLAG_INT) {
						mBtn.setEnabled(true);
					}
					String temp_submit = (String) msg.obj;
					// Only a submit (arg1 FLAG_INT) that did not fail shows the answers; a collect
					// result is only toasted.
					if (msg.arg1 == FLAG_INT && !temp_submit.equals(getResources().getString(R.string.submit_fail))) {
						mBtn.setText(getResources().getString(R.string.video_test_answer));
						mBtn.setBackgroundResource(R.drawable.answer_click);
						reDoQuestionBtn.setVisibility(View.VISIBLE);
						adapter.setVideoTestFlag(1);
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(getActivity(), temp_submit, 1000)
							.show();

				}
				break;
			default:
				break;
			}
			// Every message ends a submit's progress dialog, including messages that come from
			// other requests.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Any reply lets the next refresh and load-more start; a load-more whose page did not
			// arrive asks for the same page next time.
			if (flag) {
				pageIndex--;
			}
			flag = false;
			updateFlag = true;
		};
	};

	/**
	 * 更新数据，刷新 加载更多
	 */
	private void updateData() {
		// Because updateFlag is false while a load-more is pending, a refresh waits for it.
		// Otherwise the refresh goes back to page 1, and the reply replaces the list.
		if (updateFlag) {
			updateFlag = true;
			loadFlag = false;
			pageIndex = 1;
			getServerVal();
		}

	}
	
	/**
	 * 判断用户是否至少答了一道题
	 */
	private boolean judgeIsAnyAnswered(){
		// Returns true as soon as any loaded question has a non-null selectedAnswer; with no
		// entity or no list it returns false.
		boolean isAny = false;
		if (mVideoListEntity != null && mVideoListEntity.getQuestionList() != null) {
			for (int i = 0; i < mVideoListEntity.getQuestionList().size(); i++) {
				VideoListItemEntity vle = mVideoListEntity.getQuestionList().get(i);
				if (vle.getSelectedAnswer() != null) {
					isAny = true;
				}
			}
		}else {
			return isAny;
		}
		return isAny;
	}
	
	/**
	 * 返回用户选择的答案（根据答案是否正确生成id字符串）
	 */
	private List<NameValuePair> getSelectedAnswerForPost(){
		// Builds the POST body for submit: at most one pair per question, keyed by question id, in
		// question order.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		List<VideoListItemEntity> videoList = mVideoListEntity.getQuestionList();
		if (videoList != null) {
			for (int i = 0; i < videoList.size(); i++) {
				VideoListItemEntity vle = videoList.get(i);
				list.addAll(judgeSeclectAnswerIsCorrect(vle));
			}
		}
		return list;
	}
	
	/**
	 * 调用题目是否正确
	 */
	private void calloutQuestionIsCorrrect(){
		// Sets each question's correct flag. Type 0 holds one option index: "2" is correct only if
		// option 2 has iscorrect 1. Type 1 is correct only if every correct option is picked and
		// no wrong one is. An unanswered question is false, and other types keep their flag.
		List<VideoListItemEntity> videoList = mVideoListEntity.getQuestionList();
		if (videoList != null) {
			for (int i = 0; i < videoList.size(); i++) {
				VideoListItemEntity vle = videoList.get(i);
				if (vle.getSelectedAnswer() != null) {
					if (vle.getQuestiontype() == 0) {//单选
						boolean isCorrect = false;
						for (int a = 0; a < vle.getVideoAnswersList().size(); a++) {
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(a);
							if (vt.getIscorrect() == 1 && Integer.parseInt(vle.getSelectedAnswer()) == a) {
								isCorrect = true;
							}
						}
						vle.setCorrect(isCorrect);
					}else if (vle.getQuestiontype() == 1) {//多选
						boolean isCorrect = true;
						for (int b = 0; b < vle.getVideoAnswersList().size(); b++) {
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(b);
							if (vt.getIscorrect() == 1) {
								// Here the picked indices are a string, and each option's index is
								// searched for as text within it.
								if (!vle.getSelectedAnswer().contains(b+"")) {
									isCorrect = false;
								}
							}else {
								if (vle.getSelectedAnswer().contains(b+"")) {
									isCorrect = false;
								}
							}
						}
						vle.setCorrect(isCorrect);
					}
				}else {
					vle.setCorrect(false);
				}
			}
		}else{
			return;
		}
		return;
	}
	
	/**
	 * 判断该题目用户选择的答案是否正确,返回选择的答案id
	 */
	private List<NameValuePair> judgeSeclectAnswerIsCorrect(VideoListItemEntity vle){
		// Encodes one question's answer as option ids plus CORRECT_END or WRONG_END; questions of
		// any other type add no pair.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (vle.getQuestiontype() == 0) {
			if (vle.getSelectedAnswer() != null) {
				for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
					VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
					if (vt.getIscorrect() == 1 && Integer.parseInt(vle.getSelectedAnswer()) == i) {
						list.add(new BasicNameValuePair(vle.getId(), vt.getId()+GlobalConstants.CORRECT_END));
					}else if (vt.getIscorrect() == 0 && Integer.parseInt(vle.getSelectedAnswer()) == i){
						list.add(new BasicNameValuePair(vle.getId(), vt.getId()+GlobalConstants.WRONG_END));
					}
				}
			}else {
				// An unanswered single-choice question still sends a pair, marked wrong with no
				// option id.
				list.add(new BasicNameValuePair(vle.getId(), GlobalConstants.WRONG_END));
			}
		}else if (vle.getQuestiontype() == 1) {
			String correct = "";
			String wrong = "";
			String questionCorrect = "";
			// Options are scanned in list order, so correct and questionCorrect list ids in the
			// same order whatever order the user picked them in.
			for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
				VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
				if (vt.getIscorrect() == 1) {
					questionCorrect += vt.getId()+",";
				}
				if (vle.getSelectedAnswer() != null) {
					String[] answers = vle.getSelectedAnswer().split(",");
					for (int j = 0; j < answers.length; j++) {
						if (!(answers[j].equals(""))) {
							if (vt.getIscorrect() == 1 && Integer.parseInt(answers[j]) == i) {
								correct += vt.getId()+",";
							}else if (vt.getIscorrect() == 0 && Integer.parseInt(answers[j]) == i) {
								wrong += vt.getId()+",";
							}
						}
						
					}
				}else {
					// A null selection sets wrong to null, and the question is then sent as
					// WRONG_END with no option ids.
					wrong = null;
				}
			}
			if (wrong != null) {
				if (correct.endsWith(",")) {
					correct = correct.substring(0, correct.lastIndexOf(","));
				}
				if (wrong.endsWith(",")) {
					wrong = wrong.substring(0, wrong.lastIndexOf(","));
				}
				// Any wrong pick marks the whole question wrong. Example: picks at indices 0
				// (correct) and 1 (wrong) give "id1,id0" followed by WRONG_END.
				if (!wrong.equals("")) {
					String ansewer = "";
					if (!(wrong.equals(""))) {
						ansewer = wrong+","+correct;
					}else {
						ansewer = correct;
					}
					if (ansewer.endsWith(",")) {
						ansewer = ansewer.substring(0, ansewer.lastIndexOf(","));
					}
					list.add(new BasicNameValuePair(vle.getId(), ansewer+GlobalConstants.WRONG_END));
				}else{
					String ansewer = correct;
					if (ansewer.endsWith(",")) {
						ansewer = ansewer.substring(0, ansewer.lastIndexOf(","));
					}
					if (questionCorrect.endsWith(",")) {
						questionCorrect = questionCorrect.substring(0, questionCorrect.lastIndexOf(","));
					}
					// Example: correct options at indices 0 and 2. Picks "2,0" give "id0,id2",
					// which matches questionCorrect and is marked correct; picking only "0" gives
					// "id0", which is marked wrong.
					if (ansewer.equals(questionCorrect)) {
						list.add(new BasicNameValuePair(vle.getId(), ansewer+GlobalConstants.CORRECT_END));
					}else {
						list.add(new BasicNameValuePair(vle.getId(), ansewer+GlobalConstants.WRONG_END));
					}
				}
			}else {
				list.add(new BasicNameValuePair(vle.getId(), GlobalConstants.WRONG_END));
			}
		}
		return list;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The button's text decides the action: the submit label posts the answers, and the
			// answer label switches the adapter's display.
			if (mBtn.getText().toString().equals(getResources().getString(R.string.question_up_label))) {
				if (isAdded()) {
					String valueString = NetworkCheck.check(getActivity());
					if (valueString == null) {
						myHandler.sendEmptyMessage(2);
					} else {
						// Disabled to block repeat submits; case 4 re-enables it because this
						// thread sets arg1 to FLAG_INT.
						mBtn.setEnabled(false);
						if (judgeIsAnyAnswered()) {
							// The dialog is created once and reused; the handler dismisses it when
							// any reply comes in.
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(getActivity());
								progressDialog.setMessage(getResources().getString(R.string.submiting));
								progressDialog.setCanceledOnTouchOutside(false);
							}
							progressDialog.setMessage(getResources().getString(R.string.submiting));
							progressDialog.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.arg1 = FLAG_INT;
									WeikeDetailsActivity activity = (WeikeDetailsActivity) getActivity();
									String Url = ServerUrl.SUBMIT_PAGER_URL + "videoId="
											+ activity.getVideoId() + "&userId="
											+ activity.getLoginUserId() + "&validateCode="
											+ activity.getValidateCode();
									// The answer list is built here on the worker thread from
									// mVideoListEntity, which holds every page loaded so far.
									String resultStr = GetXML.doPost(Url,getSelectedAnswerForPost());
									if (resultStr != null) {
										String resultJson = GetTestJson.getSubmitPagerResultJson(resultStr);
										msg.what = 4;
										msg.obj = resultJson;
										myHandler.sendMessage(msg);
									}else {
										msg.what = 4;
										msg.obj = getResources().getString(R.string.submit_fail);
										myHandler.sendMessage(msg);
									}
									
								}
							}).start();

						}else {
							mBtn.setEnabled(true);
							Toast.makeText(getActivity(), R.string.up_test_tip, 1000).show();
						}
					}

				}
			}else if (mBtn.getText().toString().equals(getResources().getString(R.string.video_test_answer))) {
				adapter.setVideoTestFlag(2);
				adapter.notifyDataSetChanged();
			}
			
			break;
		// Asks whether to restart from scratch, which clears every answer, or to redo only the
		// wrong ones; either way the button goes back to the submit label.
		case R.id.button2://重新开始
			if (isAdded()) {
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tip_lable)
				.setMessage(R.string.wrongtest_flag_tip)
				.setPositiveButton(R.string.video_test_rebegin, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reSetVideoQuestionMsg();
						reDoQuestionBtn.setVisibility(View.GONE);
						mBtn.setEnabled(true);
						mBtn.setText(getResources().getString(R.string.question_up_label));
						mBtn.setBackgroundResource(R.drawable.submit_click);
						adapter.setVideoTestFlag(3);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.wrongtest_flag, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Grades every question first, so questions answered correctly keep their
						// selections and only the wrong or unanswered ones are cleared.
						calloutQuestionIsCorrrect();
						for (VideoListItemEntity vle : mVideoListEntity.getQuestionList()) {
							if (!vle.isCorrect()) {
								vle.setSelectedAnswer(null);
							}
						}
						reDoQuestionBtn.setVisibility(View.GONE);
						mBtn.setEnabled(true);
						mBtn.setText(getResources().getString(R.string.question_up_label));
						mBtn.setBackgroundResource(R.drawable.submit_click);
						adapter.setVideoTestFlag(4);
						adapter.notifyDataSetChanged();
					}
				})
				.create().show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 重置用户选择的答案
	 */
	private void reSetVideoQuestionMsg(){
		// Clears both the selection and the correct flag for every loaded question; with no list
		// it does nothing.
		if (mVideoListEntity.getQuestionList() != null) {
			for (int i = 0; i < mVideoListEntity.getQuestionList().size(); i++) {
				mVideoListEntity.getQuestionList().get(i).setSelectedAnswer(null);
				mVideoListEntity.getQuestionList().get(i).setCorrect(false);
			}
		}else {
			return;
		}
	}
}
