/*
 * Shows one test paper's questions in a paged, pull-to-refresh list, lets the user submit graded
 * answers, and then offers viewing the answers or redoing all or only the wrong questions. Worker
 * threads fetch pages, submit answers or save a favourite through GetXML, and they report back
 * only by sending Messages to myHandler. myHandler runs on the main thread, fills testItemList,
 * swaps or notifies the adapter and resets the shared flags loading, updateFlag and flag. The text
 * of mBtn doubles as page state, deciding whether a click submits or reveals answers.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.adapter.TestPagerQuestionAdapter;
import com.bridalio.entity.TestPagerEntity;
import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;
import com.bridalio.json.GetTestJson;
import com.bridalio.json.GetTestPagerJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.ToastShow;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 考试试卷题目的展示activity
 */
public class TestPagerQuestionActivtiy extends Activity implements View.OnClickListener {

	private LinearLayout weikeLin;//微课的线性布局
	private TextView centerTitle;//中间的标题
	private ImageButton backBtn = null;//返回按钮
	private XListView mXListView;//ListView的自定义
	private Button mBtn, reDoQuestionBtn;
	/**
	 * Submit messages carry this value in arg1, and handler cases 2 and 4 re-enable mBtn only when
	 * arg1 matches it; messages sent with sendEmptyMessage have arg1 0.
	 */
	private static int FLAG_INT = 1;
	/**
	 * Both come from the launching Intent and stay null if the extra is absent; testPagerId is
	 * concatenated into every fetch and submit URL.
	 */
	private String testPagerId = "";
	private String testPagerTitle = "";
	private ProgressDialog progressDialog;
	/**
	 * Read from the "WKT" preferences in onCreate and appended to every request URL; null when
	 * nothing is stored.
	 */
	private String userId;
	private String validateCode;
	private View headerView;

	private TestPagerQuestionAdapter adapter;//适配器
	private ToastShow toastShow;//吐丝的自定义
	private ImageButton rightSearchBtn;//右边的search按钮

	private boolean loadFlag = true;//上拉加载的标志
	/**
	 * True means the next successful page replaces the list (message 291). onLoadMore sets it
	 * false so the page is appended (802) instead, and updateData refuses to refresh meanwhile.
	 * Every handled message sets it back to true.
	 */
	private boolean updateFlag = true;//刷新的标志
	/**
	 * Keeps getServerVal from starting a second fetch thread; only the end of handleMessage clears
	 * it.
	 */
	private boolean loading = false;//loading标志符
	/**
	 * Parsed from the server's question count on every fetch; onLoadMore asks for another page
	 * only while the adapter holds fewer rows than this.
	 */
	private int count = 0;//题目总数
	private final int MIN_NUM = 9;//学习列表展示的最小个数
	private int pageIndex = 1;//ListView的pageIndex
	/**
	 * True while a load-more page is in flight; if handleMessage ends with it still set, that page
	 * failed and pageIndex is stepped back.
	 */
	private boolean flag = false;//自定义上拉加载flag标志符

	/**
	 * Shared with every adapter built over it. Cases 291 and 802 change its contents, and the
	 * grading and reset methods read and edit its items' selections and correctness.
	 */
	private List<VideoListItemEntity> testItemList = new ArrayList<VideoListItemEntity>();
	
	private TestPagerEntity testPagerEntity;
	
	protected void onCreate(Bundle arg0) {
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		super.onCreate(arg0);
		setContentView(R.layout.testquestion_list_fragment);//设置layout

		// Order matters: the title is read before the header is inflated, and the header exists
		// before getView adds it to the list. The user id and validate code are loaded before
		// getServerVal builds its URL.
		getIntentData();

		initHeaderView();

		getView();//得到View元素
		getUserIdFromShare();//从SharedPreference里获取用户的userId
		
		//初始化进度条
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Stays up until handleMessage dismisses it after the first reply, whatever its case.
		progressDialog.show();
		
		getServerVal();//获取服务器上的数据new Thread()

	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		testPagerId = intent.getStringExtra("testPagerId");
		testPagerTitle = intent.getStringExtra("title");
	}

	private void initHeaderView(){
		headerView  = getLayoutInflater().inflate(R.layout.testpager_headerview, null);
		TextView title = (TextView) headerView.findViewById(R.id.textView1);
		title.setText(testPagerTitle);
	}

	private void getUserIdFromShare(){
		SharedPreferences share = this.getSharedPreferences("WKT", MODE_PRIVATE);
		userId = share.getString("id", null);
		validateCode = share.getString("validateCode", null);
	}

	//handler
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created with the activity on the main thread, so every case below may
			// touch views; worker threads only supply what, obj and arg1.
			switch(msg.what){
			case 291://下拉刷新成功加载
				//防止重复
				if(testItemList.size() > 0){
					// A refresh result replaces everything shown, so pages appended earlier are
					// dropped before page 1 is added.
					testItemList.clear();
				}
				testItemList.addAll((List<VideoListItemEntity>)msg.obj);
				// A fresh adapter is made on each refresh, replacing the one from getView; later
				// setVideoTestFlag and notifyDataSetChanged calls reach this one.
				adapter = new TestPagerQuestionAdapter(TestPagerQuestionActivtiy.this, testItemList);
				mXListView.setAdapter(adapter);

				// On the first load an empty paper leaves the submit button hidden and disabled,
				// as getView set it.
				if(testItemList.size() > 0){
					mBtn.setText(R.string.question_up_label);
					mBtn.setBackgroundResource(R.drawable.submit_click);
					reDoQuestionBtn.setVisibility(View.GONE);
					mBtn.setVisibility(View.VISIBLE);
					mBtn.setEnabled(true);
				}
				
				// The refresh and load-more listener is installed, and pull-to-refresh enabled,
				// only after a page has arrived.
				refreshAndLoad();//设置refresh和加载
				initSetPullLoad();//对于PullLoadEnable的设置
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 2:
				if(msg.arg1 == FLAG_INT){
					mBtn.setEnabled(true);
				}
				Toast.makeText(TestPagerQuestionActivtiy.this, R.string.no_network, 1000).show();
				break;
			case 3:
				Toast.makeText(TestPagerQuestionActivtiy.this, R.string.noData, 1000).show();
				break;
			case 4://提交试卷答案后提示
				if(msg.arg1 == FLAG_INT){
					mBtn.setEnabled(true);
				}
				String tip = (String) msg.obj;
				// Success is judged by the text alone: any tip other than the submit_fail string
				// switches to answer mode. The new button text is what onClick later checks to
				// reveal answers.
				if(!tip.equals(getResources().getString(R.string.submit_fail))){
					mBtn.setText(getResources().getString(R.string.video_test_answer));
					mBtn.setBackgroundResource(R.drawable.answer_click);
					reDoQuestionBtn.setVisibility(View.VISIBLE);
					adapter.setVideoTestFlag(1);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(TestPagerQuestionActivtiy.this, tip, 1000).show();
				break;
			case 5://提交收藏后提示
				tip = (String) msg.obj;
				toastShow.toastShow(tip);
				break;
			// 800 means no network, 801 a null or empty response, and 819 a response that did not
			// parse into a question list.
			case 800:
				Toast.makeText(TestPagerQuestionActivtiy.this, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				//停止刷新和加载
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 801:
				Toast.makeText(TestPagerQuestionActivtiy.this, getString(R.string.loadingNo), Toast.LENGTH_SHORT).show();
				//停止刷新和加载
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			case 802://加载更多时，加载成功加载
				// Appended rows keep the current adapter, so a change notification is enough;
				// clearing flag below keeps the tail from rolling back pageIndex.
				testItemList.addAll((List<VideoListItemEntity>)msg.obj);
				mXListView.requestLayout();
				initSetPullLoad();
				adapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				flag = false;
				break;
			case 819:
				//停止刷新和加载
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			}
			//关闭进度条并重置标志，加载更多没有成功时(802已清flag)退回pageIndex
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Example: a load-more for page 2 that ends in 801 leaves flag true, so pageIndex goes
			// from 2 back to 1 and the next pull asks for page 2 again.
			if(flag){
				pageIndex--;
			}
			// This tail runs for every message, including favourite results in case 5, so any of
			// them dismisses the dialog and releases loading.
			updateFlag = true;
			loadFlag = true;
			loading = false;
			flag = false;
		};
	};
	

	private void refreshAndLoad(){
		//设置是否可以下拉刷新
		mXListView.setPullRefreshEnable(true);
		//设置刷新事件
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//下拉刷新数据
				updateData();
			}
			@Override
			public void onLoadMore() {
				//判断网络是否可用
		        if(NetworkCheck.check(TestPagerQuestionActivtiy.this) != null){
			        //为了多次下拉，防止多次加载
		        	if (flag == false) {
			        	//判断若当前数据源的行数小于数据总条数的时候，才加载
		        		if(adapter.getCount() < count){
		        			// Example: count is 25 and 10 rows are shown, so flag is raised,
		        			// pageIndex moves from 1 to 2, and page 2 is fetched for appending.
		        			flag = true;
		        			// Routes the coming result to message 802 in setLvData and blocks
		        			// updateData until the handler resets it.
		        			updateFlag = false;
		        			pageIndex ++;
		        			getServerVal();
		        		}
		        		mXListView.stopLoadMore();
		        	}
		        }else{
		        	myHandler.sendEmptyMessage(800);
		        }
			}
		});
		
		
	}

	/**
	 * @方法描述 获取服务器上的数据
	 * @返回值void
	 */
	private void getServerVal(){
		//如果是加载数据当前线程没有加载完，则不允许再次加载
		if(!loading){
			// Set here before the thread starts; the worker never clears it.
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					if(NetworkCheck.check(TestPagerQuestionActivtiy.this) != null){
						// pageIndex is read when the thread runs, so the URL uses the value
						// onLoadMore or updateData set just before.
						String data = GetXML.doGet(ServerUrl.GET_QUESTIONLIST + 
																					"testPaperId=" + testPagerId 
																					+ "&pageIndex=" + pageIndex
																					+ "&userId=" + userId 
																					+ "&validateCode=" + validateCode
																					, "utf-8");
						if(data!=null && !"".equals(data)){
							//解析data
							testPagerEntity = GetTestPagerJson.getTestPagerQuestionsById(data);
							//判断返回值的有效性
							if(testPagerEntity != null && testPagerEntity.getTestPagerList() != null){
								// setLvData runs on this worker thread, so count is written here
								// and the rows travel to the main thread inside a message.
								setLvData(testPagerEntity);
							}else{
								//返回值错误
								myHandler.sendEmptyMessage(819);
							}
						}else{
							myHandler.sendEmptyMessage(801);//接收异常数据
						}
					}else{
						myHandler.sendEmptyMessage(800);
					}
				}
			}).start();
		}
	}

	/**
	 * @方法描述 设置题目总数，并通知Handler更新界面
	 * @param vle
	 * @返回值void
	 */
	private void setLvData(TestPagerEntity vle){
		//设置总的条目信息
		count = Integer.parseInt(vle.getQuestionCnt());
		//更新界面上的信息，利用handler
		Message msg = new Message();
		msg.obj = vle.getTestPagerList();
		// updateFlag is false only while onLoadMore's request is pending, so any other fetch
		// counts as a full refresh.
		if(updateFlag){
			msg.what = 291;
			myHandler.sendMessage(msg);//加载成功，通知Handler更新UI
		}else{
			msg.what = 802;
			myHandler.sendMessage(msg);
		}

	}

	private void initSetPullLoad(){
		// Load-more is offered only with at least 9 rows shown and not all count rows loaded. With
		// count 25, 9 rows enable it and 25 disable it; with count 5, 5 rows disable it because 5
		// < 9.
		if(adapter.getCount() >= MIN_NUM && adapter.getCount() != count){
			mXListView.setPullLoadEnable(true);
		}else{
			mXListView.setPullLoadEnable(false);
		}
	}

	/**
	 * @方法描述 初始化界面控件
	 * @返回值void
	 */
	private void getView(){
		toastShow = new ToastShow(this);

		backBtn = (ImageButton)findViewById(R.id.left_imgBtn);
		backBtn.setBackgroundResource(R.drawable.back_click);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		weikeLin = (LinearLayout)findViewById(R.id.centerLin);
		ImageView centerHeaderImg = (ImageView)findViewById(R.id.center_headerImg);
		centerHeaderImg.setVisibility(View.GONE);

		rightSearchBtn = (ImageButton)findViewById(R.id.right_imgBtn);
		rightSearchBtn.setVisibility(View.GONE);

		centerTitle = (TextView)findViewById(R.id.center_headerTitle);
		centerTitle.setText(R.string.test_title);
		
		//实例化listView
		mXListView = (XListView) findViewById(R.id.weike_list);
		// The header goes in before the adapter, so the paper title is the list's first row.
		mXListView.addHeaderView(headerView);
		mXListView.setDividerHeight(0);
		// Built over the still-empty list so the header shows while the first page loads; case 291
		// replaces it later.
		adapter = new TestPagerQuestionAdapter(TestPagerQuestionActivtiy.this, testItemList);
		mXListView.setAdapter(adapter);
		weikeLin.setOnClickListener(this);
		rightSearchBtn.setOnClickListener(this);
		mBtn = (Button)findViewById(R.id.button1);
		mBtn.setOnClickListener(this);
		// Kept hidden and disabled until case 291 has questions to submit.
		mBtn.setEnabled(false);
		mBtn.setVisibility(View.GONE);
		
		reDoQuestionBtn = (Button)findViewById(R.id.button2);
		reDoQuestionBtn.setOnClickListener(this);
	}

	/**
	 * @方法描述 刷新数据
	 * @返回值void
	 */
	private void updateData() {
		/**
		 * 防止重复刷新或加载
		 * 刷新时不允许加载
		 */
		if(updateFlag){
			// Runs only when no load-more is pending; pageIndex returns to 1 so the result
			// replaces the list through message 291.
			updateFlag = true;
			loadFlag = false;
			pageIndex = 1;//ListView的pageIndex重置
			getServerVal();
		}
	}

	private boolean judgeIsAnyAnswered(){
		// True when any item has a non-null selection; an empty list gives false, and onClick then
		// shows a tip instead of submitting.
		boolean isAny = false;
		if(testItemList != null){
			for(int i=0; i<testItemList.size(); i++){
				VideoListItemEntity vle = testItemList.get(i);
				if(vle.getSelectedAnswer() != null){
					isAny = true;
				}
			}
			return isAny;
		}else{
			return isAny;
		}
	}

	private List<NameValuePair> getSelectedAnswerForPost(){
		// Runs on the submit thread; each item adds the pairs judgeSeclectAnswerIsCorrect builds
		// for it, keyed by question id.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		List<VideoListItemEntity> videoList = testItemList;
		if(videoList != null){
			for(int i=0; i<videoList.size(); i++){
				VideoListItemEntity vle = videoList.get(i);
				list.addAll(judgeSeclectAnswerIsCorrect(vle));
			}

			return list;
		}else{
			return list;
		}
	}

	private List<NameValuePair> judgeSeclectAnswerIsCorrect(VideoListItemEntity vle){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Type 0 is single choice, and the selection is a decimal index into the option list.
		// Example: selection "2" with option 2 correct gives (question id, option 2 id +
		// CORRECT_END). An unanswered question gets WRONG_END alone.
		if(vle.getQuestiontype() == 0){
			if(vle.getSelectedAnswer() != null){
			
				for(int i=0; i<vle.getVideoAnswersList().size(); i++){
					VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
					if(vt.getIscorrect() == 1 && Integer.parseInt(vle.getSelectedAnswer()) == i){
						list.add(new BasicNameValuePair(vle.getId(), vt.getId() + GlobalConstants.CORRECT_END));
					}else if(vt.getIscorrect() == 0 && Integer.parseInt(vle.getSelectedAnswer()) == i){
						list.add(new BasicNameValuePair(vle.getId(), vt.getId() + GlobalConstants.WRONG_END));
					}
				}
			}else{
				list.add(new BasicNameValuePair(vle.getId(), GlobalConstants.WRONG_END));
			}
			return list;
		}if(vle.getQuestiontype() == 1){
			String correct = "";
			String wrong = "";
			String questionCorrect = "";

			for(int i=0; i<vle.getVideoAnswersList().size(); i++){
				VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
				if(vt.getIscorrect() == 1){
					questionCorrect += vt.getId() + ",";
				}
				if(vle.getSelectedAnswer() != null){
					String[] answers = vle.getSelectedAnswer().split(",");
					for(int j=0; j<answers.length; j++){
						if(!answers[j].equals("")){
							if(vt.getIscorrect() == 1 && Integer.parseInt(answers[j]) == i){
								correct += vt.getId() + ",";
							}else if(vt.getIscorrect() == 0 && Integer.parseInt(answers[j]) == i){
								wrong += vt.getId() + ",";
							}
						}
					}
				}else{
					// With no selection, wrong becomes null, which sends the question to the
					// unanswered branch at the end.
					wrong = null;
				}
			}
			if(wrong != null){
				if(correct.endsWith(",")){
					correct = correct.substring(0, correct.lastIndexOf(","));
				}
				if(wrong.endsWith(",")){
					wrong = wrong.substring(0, wrong.lastIndexOf(","));
				}
				//如果有多选题的选项中选错
				if(!wrong.equals("")){
					String ansewer = "";
					//没有错选时只提交选对的
					if(wrong.equals("")){
						ansewer = correct;
					}else{
						ansewer = wrong + "," + correct;
					}
					if(ansewer.endsWith(",")){
						ansewer = ansewer.substring(0, ansewer.lastIndexOf(","));
					}

					list.add(new BasicNameValuePair(vle.getId(), ansewer + GlobalConstants.WRONG_END));
					return list;	
				}//如果说都选对了。说明用户选中的已都是正取的id
				else{
					String ansewer = correct;
					if(ansewer.endsWith(",")){
						ansewer = ansewer.substring(0, ansewer.lastIndexOf(","));
					}
					if(questionCorrect.endsWith(",")){
						questionCorrect = questionCorrect.substring(0, questionCorrect.lastIndexOf(","));
					}
					//比较用户选中的和正确的选项
					if(ansewer.equals(questionCorrect)){
						list.add(new BasicNameValuePair(vle.getId(), ansewer + GlobalConstants.CORRECT_END));
						return list;	
					}else{
						list.add(new BasicNameValuePair(vle.getId(), ansewer + GlobalConstants.WRONG_END));
						return list;	
					}
				}
			}//用户一个都没有选
			else{
				list.add(new BasicNameValuePair(vle.getId(), GlobalConstants.WRONG_END));
				return list;	
			}

		}
		// Questions of any other type add nothing to the submission.
		return list;
	}

	/**
	 * Saves a question as a favourite. The question id goes in the URL and the type and summary in
	 * the POST body. The outcome always returns as message 5 carrying a text for toastShow.
	 */
	public void collectVideoTest(final String questionId, final String questionType, final String summary){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				//判断网络是否有效
				if(NetworkCheck.check(TestPagerQuestionActivtiy.this) != null){
					String url = ServerUrl.COLLECTION_QUESTION + "userId=" + userId + "&validateCode=" + validateCode + "&id=" + questionId;
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("type", questionType));
					list.add(new BasicNameValuePair("summary", summary));

					String storeJson = GetXML.doPost(url, list);
					// A null response and an empty parsed result both produce the collect_fail
					// text.
					if(storeJson != null){
						String result = GetTestJson.getCollectResultJson(storeJson);			

						//判断返回结果
						if(result != null && !result.equals("")){
							msg.obj = result;
						}else{
							msg.obj = getResources().getString(R.string.collect_fail);
						}
						msg.what = 5;
						myHandler.sendMessage(msg);

					}else{
						msg.what = 5;
						msg.obj = getResources().getString(R.string.collect_fail);
						myHandler.sendMessage(msg);
					}
				}else{
					msg.what = 5;
					msg.obj = getResources().getString(R.string.no_network);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// For button1 the text picks the role: question_up_label submits, and video_test_answer
		// reveals answers with adapter flag 2.
		switch(v.getId()){
		case R.id.left_imgBtn:
			this.finish();
			break;
		case R.id.button1:
			//提交回答
			if(mBtn.getText().toString().equals(getResources().getString(R.string.question_up_label))){
				if (NetworkCheck.check(TestPagerQuestionActivtiy.this) != null) {
					//判断是否可以提交
					mBtn.setEnabled(false);
					if(judgeIsAnyAnswered()){
						//初始化进度条
						if(progressDialog == null){
							progressDialog = new ProgressDialog(this);
							progressDialog.setMessage(getResources().getString(R.string.submiting));
							progressDialog.setCanceledOnTouchOutside(false);
						}
						// The dialog usually exists from onCreate with the loading text, so its
						// message is reset on every submit.
						progressDialog.setMessage(getResources().getString(R.string.submiting));
						progressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.arg1 = FLAG_INT;
								String url = ServerUrl.SUBMIT_TESTPAGER_ANSWER + "testPaperId=" + testPagerId + 
										"&userId=" + userId + 
										"&validateCode=" + validateCode;
								String data = GetXML.doPost(url, getSelectedAnswerForPost());//doPost
								if(null != data){
									String jsonTip = GetTestJson.getSubmitPagerResultJson(data);
									msg.what = 4;
									msg.obj = jsonTip;
									myHandler.sendMessage(msg);
								}else{
									//返回异常
									msg.what = 4;
									msg.obj = getResources().getString(R.string.submit_fail);
									myHandler.sendMessage(msg);
								}
							}
						}).start();
					}else{
						mBtn.setEnabled(true);
						Toast.makeText(this, R.string.up_test_tip, 1000).show();
					}
				}else{
					// This empty message has arg1 0, so case 2 only shows the toast; mBtn was not
					// disabled on this path.
					myHandler.sendEmptyMessage(2);
				}
			}//查看答案
			else{
				if(mBtn.getText().toString().equals(getResources().getString(R.string.video_test_answer))){
					adapter.setVideoTestFlag(2);
					adapter.notifyDataSetChanged();
				}
			}
			
			break;
		case R.id.button2:
			// Both choices return to submit mode. Positive clears every answer and sets adapter
			// flag 3; negative keeps correct answers and sets flag 4.
			new AlertDialog.Builder(this).setTitle(R.string.tip_lable)
			.setMessage(R.string.wrongtest_flag_tip)
			.setPositiveButton(R.string.video_test_rebegin, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//重做
					reSetVideoQuestionMsg(1);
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
					//错题
					calloutQuestionIsCorrrect();
					reSetVideoQuestionMsg(2);
					reDoQuestionBtn.setVisibility(View.GONE);
					mBtn.setEnabled(true);
					mBtn.setText(getResources().getString(R.string.question_up_label));
					mBtn.setBackgroundResource(R.drawable.submit_click);
					adapter.setVideoTestFlag(4);
					adapter.notifyDataSetChanged();
				}
			})
			.create().show();
			break;
		}
	}

	/**
	 * Marks items for the redo-wrong path. A single choice is right when its selected index points
	 * to a correct option. A multiple choice is right only when every correct option's index
	 * occurs in the selection string and no wrong one's does, checked by substring search.
	 * Unanswered items become wrong, and answered items of other types keep their value.
	 */
	private void calloutQuestionIsCorrrect(){
		List<VideoListItemEntity> videoList = testItemList;
		if(videoList != null){
			for(int i=0; i<videoList.size(); i++){
				VideoListItemEntity vle = videoList.get(i);
				if(vle.getSelectedAnswer() != null){
					if(vle.getQuestiontype() == 0){

						boolean isCorrect = false;
						for(int itemIndex = 0; itemIndex<vle.getVideoAnswersList().size(); itemIndex++){
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(itemIndex);
							if(vt.getIscorrect() == 1 && Integer.parseInt(vle.getSelectedAnswer()) == itemIndex){
								isCorrect = true;
							}
						}
						vle.setCorrect(isCorrect);
					}else if(vle.getQuestiontype() == 1){
						boolean isCorrect = true;

						for(int itemIndex = 0; itemIndex<vle.getVideoAnswersList().size(); itemIndex++){
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(itemIndex);

							if(vt.getIscorrect() == 1){
								if(!vle.getSelectedAnswer().contains(itemIndex+"")){
									isCorrect = false;
								}
							}else{
								if(vle.getSelectedAnswer().contains(itemIndex+"")){
									isCorrect = false;
								}
							}
						}
						vle.setCorrect(isCorrect);
					}
				}else{
					vle.setCorrect(false);
				}
			}
		}
	}

	//重做时重新设置视频的答案为null
	private void reSetVideoQuestionMsg(int flag){
		//重新设置成未回答
		if(testItemList != null){
			// The parameter flag hides the field of the same name. Value 1 clears every item, 2
			// clears only items marked incorrect, and any other value changes nothing.
			for(int i=0; i<testItemList.size(); i++){
				
				
					if(flag == 1){
						testItemList.get(i).setSelectedAnswer(null);
						testItemList.get(i).setCorrect(false);
					}else if(flag == 2){
						if(testItemList.get(i).isCorrect() == false){
							testItemList.get(i).setSelectedAnswer(null);
							testItemList.get(i).setCorrect(false);
						}
					}
			}
		}
	}
	
	/**
	 * Holds the fetch thread's last parse result, which is null if that parse failed.
	 */
	public TestPagerEntity getTestPagerEntity() {
		return testPagerEntity;
	}

	public void setTestPagerEntity(TestPagerEntity testPagerEntity) {
		this.testPagerEntity = testPagerEntity;
	}
}
