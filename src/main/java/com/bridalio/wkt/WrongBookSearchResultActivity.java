/*
 * Shows the rows returned by a wrong-book search and lets the user answer them, grade them, redo
 * them and remove entries. onCreate reads the title and subject from the intent and the login from
 * preferences, then getServerVal posts the search on a worker thread. setLvData passes the rows to
 * myHandler, which replaces or appends them to testItemList on the main thread. The fields
 * loading, flag and updateFlag are shared between the threads and the listeners, and myHandler
 * resets all of them after every message. mBtn switches between a submit role and an answer role
 * according to its current text, and the redo dialog clears answers.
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

import com.bridalio.adapter.WrongBookListAdapter;
import com.bridalio.entity.VideoListEntity;
import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;
import com.bridalio.json.GetTestJson;
import com.bridalio.json.GetTestPagerJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.StringUtils;
import com.bridalio.wkt.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WrongBookSearchResultActivity extends Activity implements View.OnClickListener{

	private  boolean loadFlag=true;
	/**
	 * True means setLvData sends message 291, which replaces the list; false means it sends 802,
	 * which appends. onLoadMore clears it, and myHandler sets it back to true.
	 */
	private  boolean updateFlag=true;
	private  boolean loading=false;
	/**
	 * Total question count reported by the server, compared with the adapter's row count to decide
	 * whether more rows exist.
	 */
	private  int count=0;
	/**
	 * Pull-to-load is turned on only once at least this many rows are shown.
	 */
	private final int MIN_NUM=20;
	private  int pageIndex=1;
	private boolean flag = false;
	
	private XListView mXListView;
	private List<VideoListItemEntity> testItemList = new ArrayList<VideoListItemEntity>();
	private Button mBtn,reDoQuestionBtn;
	private WrongBookListAdapter adapter;
	private TextView centerTitle ;
	private ImageButton backBtn = null;
	private ImageButton rightSearchBtn;
	private LinearLayout weikeLin;
	private String testPagerId = "";
	private String subjectId="";
	private String searchTitle="";
	private ProgressDialog progressDialog;
	private VideoListEntity testPagerEntity;
	/**
	 * arg1 marker that tells cases 2 and 4 of myHandler to re-enable mBtn.
	 */
	private static int FLAG_INT=1;
	/**
	 * Empty for the first request; after each reply it holds the server's max id, which is sent in
	 * the next request URL.
	 */
	private String maxId="";
	private String userId,validateCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrongbook_list_fragment);
		// The views are bound first because replies use mXListView. The intent and preference
		// values must be read before getServerVal, because the worker reads them.
		getView();
		getIntentData();
		getUserIdFromShare();
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		getServerVal();
		
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		this.searchTitle=intent.getStringExtra("title");
		this.subjectId=intent.getStringExtra("subjectId");
	}

	private void getUserIdFromShare(){
		// userId and validateCode stay null if the preferences hold no login, and are then sent as
		// they are.
		SharedPreferences sharedPreferences = this.getSharedPreferences("WKT", MODE_PRIVATE);
		userId = sharedPreferences.getString("id", null);
		validateCode = sharedPreferences.getString("validateCode", null);
	}
	
	private void refreshAndLoad(){
		mXListView.setPullRefreshEnable(true);	
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
				public void onRefresh() {				
					updateData();
			}	
					
			@Override
				public void onLoadMore() {
					if(NetworkCheck.check(WrongBookSearchResultActivity.this)!= null){
						// flag lets only one load-more run at a time. myHandler clears it for
						// every reply, so a reply must arrive before the next page is requested.
						if(!flag){
							// Example: with count 45 and 20 rows shown, the next request is sent;
							// once 45 rows are shown, nothing is sent.
							if(adapter.getCount()<count){
									flag = true;
									updateFlag=false;
								    pageIndex++;
									getServerVal();
							}			
							// The footer is closed at once, even while a request is still running.
							mXListView.stopLoadMore();
						}
						
					}
					else{
						myHandler.sendEmptyMessage(800);
					}
			}
		});
	}
		/**
	 * 返回数据
	 */
	private void getServerVal(){
		// loading is set before the worker starts, and myHandler clears it after any message.
		// While it is true, further fetches are skipped.
		if(!loading){
					loading = true;
					new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								if(NetworkCheck.check(WrongBookSearchResultActivity.this)!= null){
									// The user, maxId, subject and validateCode go into the query
									// string, and the search title is posted as the form value
									// "summary".
									String postUrl=ServerUrl.GET_WRONGBOOK_LIST+StringUtils.getWrongBookSearchUrlByParams(userId,maxId,"","","",subjectId,"","",validateCode);
									List<NameValuePair> values = new ArrayList<NameValuePair>();
									values.add(new BasicNameValuePair("summary",searchTitle));
									String result = GetXML.doPost(postUrl,values);
									// An empty or null reply sends 801; a reply that yields no
									// entity or no question list sends 819. Every path ends in a
									// handler message, so loading is always cleared.
									if(result != null && !"".equals(result)){
										testPagerEntity = GetTestPagerJson.getWrongBookListJson(result);
										if(testPagerEntity != null&&testPagerEntity.getQuestionList()!=null){
											// Runs on the worker thread, so count and maxId are
											// written there before the rows are posted.
											setLvData(testPagerEntity);
										}else{
											myHandler.sendEmptyMessage(819);
										}			
									}else{
										myHandler.sendEmptyMessage(801);	
									}
								}else{
									myHandler.sendEmptyMessage(800);
								}	
							}
						}).start();
					
				}	
	}	
	/**
	 * @param we 加载lv数据
	 */
	private void setLvData(VideoListEntity we){
		count=we.getQuestionCount();
		// A max id of 0 becomes the empty string, the same as the initial value; for example 1234
		// becomes "1234".
		if(we.getMaxId()==0){
			maxId="";
		}else{
			maxId=we.getMaxId()+"";
		}
		Message msg = new Message();			
		msg.obj=we.getQuestionList();
		if(updateFlag){
			msg.what = 291;						
			myHandler.sendMessage(msg);
		}else{
			msg.what = 802;						
			myHandler.sendMessage(msg);
		}	
	}
	
	/**
	 * 判断 加载更的设置
	 */
	private void initSetPullLoad() {		
			// Example: count 45 with 20 rows shown enables pull-to-load, and 45 rows shown
			// disables it. 12 rows with count 12 also disable it, because that is fewer than
			// MIN_NUM.
			if(adapter.getCount()>=MIN_NUM&&adapter.getCount()!=count){
				mXListView.setPullLoadEnable(true);
			}else{
				mXListView.setPullLoadEnable(false);
			}
	}
	
	private void getView() {
		backBtn = (ImageButton)findViewById(R.id.left_imgBtn);
		backBtn.setBackgroundResource(R.drawable.back_click);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		weikeLin = (LinearLayout) findViewById(R.id.centerLin);
		ImageView centerHeaderImg = (ImageView)findViewById(R.id.center_headerImg);
		centerHeaderImg.setVisibility(View.GONE);
		rightSearchBtn = (ImageButton) findViewById(R.id.right_imgBtn);
		rightSearchBtn.setOnClickListener(this);
		rightSearchBtn.setVisibility(View.GONE);
		centerTitle = (TextView) findViewById(R.id.center_headerTitle);
		centerTitle.setText(R.string.weike_search_result);
		mXListView = (XListView) findViewById(R.id.weike_list);
		mXListView.setDividerHeight(0);
		// The adapter first wraps the still-empty testItemList. Case 291 replaces it with a new
		// adapter over the same list.
		adapter = new WrongBookListAdapter(this, testItemList);
		adapter.setVideoTestFlag(0);
		mXListView.setAdapter(adapter);
		weikeLin.setOnClickListener(this);
		rightSearchBtn.setOnClickListener(this);
		mBtn = (Button)findViewById(R.id.button1);
		mBtn.setOnClickListener(this);
		// Stays hidden and disabled until the first non-empty result arrives in case 291.
		mBtn.setEnabled(false);
		mBtn.setVisibility(View.GONE);
		reDoQuestionBtn = (Button)findViewById(R.id.button2);
		reDoQuestionBtn.setOnClickListener(this);
	}
	
	private void updateData() {
        // Runs only when no load-more is pending. It clears maxId so the request starts again from
        // the first rows.
        if(updateFlag==true){
        	updateFlag=true;
	        loadFlag=false;
	        pageIndex=1;
	        maxId="";
	        getServerVal();
        }
	}	
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 291:
				// Replaces all rows and installs a new adapter. The refresh and load-more listener
				// is registered only here, so pull gestures do nothing before the first successful
				// reply.
				if (testItemList.size() > 0) {
					testItemList.clear();
				}
				testItemList.addAll((List<VideoListItemEntity>) msg.obj);
				adapter = new WrongBookListAdapter(WrongBookSearchResultActivity.this, testItemList);
				adapter.setVideoTestFlag(0);
				mXListView.setAdapter(adapter);
				if (testItemList.size()>0) {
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
				Toast.makeText(WrongBookSearchResultActivity.this, getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;			
			case 801:
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				Toast.makeText(WrongBookSearchResultActivity.this, getString(R.string.loadingNo),Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(WrongBookSearchResultActivity.this, R.string.noData,1000).show();
				break;
			case 802:
				// Appends to the list the current adapter already holds, so notifying it is
				// enough.
				testItemList.addAll((List<VideoListItemEntity>)msg.obj);
				mXListView.requestLayout();	
				initSetPullLoad();
				adapter.notifyDataSetChanged();
				mXListView.stopLoadMore();
				mXListView.stopRefresh();		
				flag = false;
				break;				
			case 2:
				if(msg.arg1==FLAG_INT){
					mBtn.setEnabled(true);
				}
				Toast.makeText(WrongBookSearchResultActivity.this, R.string.no_network,1000).show();
				break;
			case 4:
				if(msg.arg1==FLAG_INT){
					mBtn.setEnabled(true);
				}
				mBtn.setText(getResources().getString(R.string.video_test_answer));
				mBtn.setBackgroundResource(R.drawable.answer_click);
				reDoQuestionBtn.setVisibility(View.VISIBLE);
				adapter.setVideoTestFlag(1);
				adapter.notifyDataSetChanged();
				break;
			case 5:
				int position = msg.arg1;
				String tip=(String)msg.obj;
				// A row is removed only when removeCollectQuestion stored a position, which it
				// does only for a non-empty tip. Failures and the no-network case keep arg1 at -1,
				// and the tip is shown as a toast in every case.
				if(position!=-1&&!getResources().getString(R.string.remove_failed).equals(tip)){
					testItemList.remove(position);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(WrongBookSearchResultActivity.this, tip, 1000).show();
				break;
				
			case 819:
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
				break;
			default:
				break;
				}
			// This runs after every message code, unblocking getServerVal and onLoadMore and
			// closing whichever progress text was shown.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			updateFlag=true;
			loadFlag=true;
			loading = false;
			flag = false;
		}
	};
	
	/**
	 * Scans every row and returns true if at least one has a selected answer.
	 */
	private boolean judgeIsAnyAnswered() {
		boolean isAny = false;
		for(int i=0;i<testItemList.size();i++)
		{
			VideoListItemEntity vle = testItemList.get(i);
			if(vle.getSelectedAnswer()!=null){
				isAny = true;
			}
		}
		return isAny;
	}
	/**
	 * 获取用户选择的答案，以便给服务器提供评测地依据
	 * @return
	 */
	private List<NameValuePair> getSelectedAnswerForPost() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		List<VideoListItemEntity> videoList = testItemList;
		if(videoList != null){
			for(int i=0;i<videoList.size();i++){
				VideoListItemEntity vle = videoList.get(i);
				list.addAll(judgeSeclectAnswerIsCorrect(vle));
			}
		}
		return list;
	}

	/**
	 * For type 0, one pair is produced per option, keyed by the question id. The option id gets
	 * CORRECT_END only if it is marked correct and its index equals the selected answer. The
	 * selected answer must parse as an integer. Example: with three options, option 1 correct and
	 * "1" selected, the result is opt0+WRONG_END, opt1+CORRECT_END, opt2+WRONG_END.
	 */
	private List<NameValuePair> judgeSeclectAnswerIsCorrect(VideoListItemEntity vle) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if(vle.getQuestiontype()==0){
			for(int i=0;i<vle.getVideoAnswersList().size();i++){
				VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
				if(vt.getIscorrect()==1 && Integer.parseInt(vle.getSelectedAnswer()) == i){
					list.add(new BasicNameValuePair(vle.getId(),vt.getId()+GlobalConstants.CORRECT_END));
				}
				else{
					list.add(new BasicNameValuePair(vle.getId(),vt.getId()+GlobalConstants.WRONG_END));
				}
			}
		}else if(vle.getQuestiontype()==1){
			String correct = "";
			String wrong = "";
			for(int i=0;i<vle.getVideoAnswersList().size();i++){
				VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
				String[] answers = vle.getSelectedAnswer().split(",");
				for(int j=0;j<answers.length;j++){
					if(!answers[j].equals("")){
						if(vt.getIscorrect()==1 && Integer.parseInt(answers[j]) == i){
							correct = vt.getId()+",";
						}else{
							wrong = vt.getId()+",";
						}
					}	
				}
			}
			if(correct.endsWith(",")){
				correct = correct.substring(0, correct.lastIndexOf(",")-1);
			}
			if(wrong.endsWith(",")){
				wrong.substring(0, wrong.lastIndexOf(",")-1);
			}
			list.add(new BasicNameValuePair(vle.getId(),correct+GlobalConstants.CORRECT_END));
			list.add(new BasicNameValuePair(vle.getId(),correct+GlobalConstants.WRONG_END));
		}
		return list;
	}
	/**
	 * 移除收藏
	 * @param wrongBookId
	 * @param position
	 */
	public void removeCollectQuestion(final String wrongBookId, final int position) {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.remove_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(getResources().getString(R.string.remove_loading));
		progressDialog.show();
		new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.arg1 = -1;
						if(NetworkCheck.check(WrongBookSearchResultActivity.this)!= null){
							// The credentials and the wrong-book id travel in the query string of
							// a GET request.
							String postUrl = ServerUrl.REMOVE_WRONGBOOK + "userId="+userId+"&validateCode="+validateCode+"&wrongBookId="+wrongBookId;
							String result = GetXML.doGet(postUrl,"utf-8");
							System.out.println("移除收藏----->"+result);
							if(result != null){
								String tip = GetTestJson.getCollectResultJson(result);
								// A reply that parses to a null or empty tip is reported as
								// remove_failed, and arg1 stays -1 so no row is removed.
								if(tip == null || tip.equals("")){
									msg.obj = getResources().getString(R.string.remove_failed);
								}else{
									msg.obj = tip;
									msg.arg1 = position;
								}
								msg.what = 5;
								myHandler.sendMessage(msg);
							}else{
								msg.what = 5;
								msg.obj = getResources().getString(R.string.remove_failed);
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
		switch (v.getId()) {
		case R.id.left_imgBtn:
			finish();
			break;
		case R.id.button1:
			// The button's role is chosen by comparing its text with the submit label and with the
			// answer label.
			if(mBtn.getText().toString().equals(getResources().getString(R.string.question_up_label))){
				if(NetworkCheck.check(this)!= null){
					mBtn.setEnabled(false);
					// Submitting sends no network request. It only switches the screen into answer
					// mode through message 4, whose FLAG_INT re-enables the button.
					if(judgeIsAnyAnswered()){
						Message msg = new Message();
						msg.arg1 = FLAG_INT;
						msg.what = 4;
						myHandler.sendMessage(msg);
						
					}else{
						mBtn.setEnabled(true);
						Toast.makeText(this, R.string.up_test_tip, 1000).show();
					}
				}else{
					myHandler.sendEmptyMessage(2);
				}
			}else if(mBtn.getText().toString().equals(getResources().getString(R.string.video_test_answer))){
				// The answer role gives the adapter mode 2 and disables the button until redo
				// resets it.
				adapter.setVideoTestFlag(2);
				adapter.notifyDataSetChanged();
				mBtn.setEnabled(false);
			}
			break;
		case R.id.button2:
			// The positive choice clears every answer and sets adapter mode 3. The negative choice
			// grades first and then clears only the rows not marked correct, with mode 4. Grading
			// must come before reSetVideoQuestionMsg(2), because that method reads isCorrect.
			new AlertDialog.Builder(this)
					.setTitle(R.string.tip_lable)
					.setMessage(R.string.wrongtest_flag_tip)
					.setPositiveButton(R.string.video_test_rebegin, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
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
							calloutQuestionIsCorrrect();
							reSetVideoQuestionMsg(2);
							reDoQuestionBtn.setVisibility(View.GONE);
							mBtn.setEnabled(true);
							mBtn.setText(getResources().getString(R.string.question_up_label));
							mBtn.setBackgroundResource(R.drawable.submit_click);
							adapter.setVideoTestFlag(4);
							adapter.notifyDataSetChanged();
						}
					}).create().show();
			break;
		default:
			break;
		}
		
	}

	/**
	 * This works on every row in testItemList, not only on the last page fetched. An unanswered
	 * item is always marked incorrect.
	 */
	private void calloutQuestionIsCorrrect() {
		List<VideoListItemEntity> videoList = testItemList;
		if(videoList != null){
			for(int i=0;i<videoList.size();i++){
				VideoListItemEntity vle = videoList.get(i);
				if(vle.getSelectedAnswer() != null){
					// A single-choice item is correct when the selected index points to an option
					// marked correct. Example: "2" selected with option 2 correct gives true.
					if(vle.getQuestiontype()==0){
						boolean isCorrect = false;
						for(int j=0;j<vle.getVideoAnswersList().size();j++){
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(j);
							if(vt.getIscorrect()==1 && Integer.parseInt(vle.getSelectedAnswer()) == j){
								isCorrect = true;
							}
						}
						vle.setCorrect(isCorrect);
					}else if(vle.getQuestiontype()==1){
						// A multiple-choice item stays correct only if every correct option's
						// index appears in the selected string and no incorrect option's index
						// does. Example: "0,2" with only options 0 and 2 correct gives true.
						boolean isCorrect =true;
						for(int j=0;j<vle.getVideoAnswersList().size();j++){
							VideoTestItemEntity vt = vle.getVideoAnswersList().get(j);
							if(vt.getIscorrect() == 1){
								if(!vle.getSelectedAnswer().contains(j+"")){
									isCorrect = false;
								}
							}else{
								if(vle.getSelectedAnswer().contains(j+"")){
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

	/**
	 * Mode 1 clears every row's answer and correctness; mode 2 clears only the rows not marked
	 * correct; any other value changes nothing.
	 */
	private void reSetVideoQuestionMsg(int flag) {
		if(testItemList != null){
			for(int i=0;i<testItemList.size();i++){
				if(flag ==1){
					testItemList.get(i).setSelectedAnswer(null);
					testItemList.get(i).setCorrect(false);
				}else if (flag ==2){
					if(!testItemList.get(i).isCorrect()){
						testItemList.get(i).setSelectedAnswer(null);
						testItemList.get(i).setCorrect(false);
					}
				}
			}
		}
	}
	
}
