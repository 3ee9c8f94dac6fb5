/*
 * Renders the quiz questions attached to a video as list rows. Each row shows a numbered question,
 * its lettered options and selection controls, plus extra marking chosen by the mode set through
 * setVideoTestFlag. getView inflates each row once per position, keeps it in viewCache, and hands
 * it to one of five display routines by mode. Those routines add child views only into empty
 * containers and clear the ones they must rebuild. Selection controls write option indexes into
 * the entity's selected answer, such as "2" or "0,2,", and the marking routines compare that
 * string with each option's correct flag.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.testhtml.DisplayHtmlUtils;
import com.bridalio.wkt.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class VideoTestListAdapter extends BaseAdapter {
	private Context mContext;
	private List<VideoListItemEntity> videoList;
	/**
	 * Passed to getQuestionParse and displaySelectAnswerIsCorrect to choose single-choice or
	 * multiple-choice marking; these values are separate from the display mode held in flag.
	 */
	private static int SINGLE_SELECTED_FLAG=1;
	private static int MUT_SELECTED_FLAG=2;
	/**
	 * Rows keyed by list position, so each position keeps its own inflated view and the child
	 * views already added to it across scrolls and mode changes.
	 */
	HashMap<Integer, View> viewCache=new HashMap<Integer, View>();
	/**
	 * Display mode read on every getView call; values 0 to 4 choose a routine, and any other value
	 * leaves the row with only the reset background and hidden divider.
	 */
	private int flag;
	/**
	 * The constructor casts the context to FragmentActivity, so the adapter must be built with an
	 * activity; the click handlers further cast the referenced activity to WeikeDetailsActivity.
	 */
	WeakReference<FragmentActivity> activityRef;
	public VideoTestListAdapter(Context c, List<VideoListItemEntity> list) {
		mContext = c;
		videoList = list;
		activityRef=new WeakReference<FragmentActivity>((FragmentActivity) mContext);
	}

	/**
	 * Only rows drawn after this call show the new mode, since getView reads the field each time.
	 */
	public void setVideoTestFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity; callers needing the data read the list
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// flag=0 题目解析未显示答案解析,flag=1 题目解析显示是否正确,flag=2 题目解析显示题目解析,flag=3 重新做题,flag=4 重做错题
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// This lookup takes the place of convertView recycling: the row first inflated for a
		// position is returned for that position every time after, holder included.
		if(viewCache.get(position)==null){
			holder=new ViewHolder();
			 convertView=LayoutInflater.from(mContext).inflate(
						R.layout.videotest_item, null);
			 holder.answerContent=(LinearLayout) convertView.findViewById(R.id.answerContent);
			 holder.answerLin=(LinearLayout) convertView.findViewById(R.id.answerJudgeLin);
			 holder.collectionImg=(ImageView) convertView.findViewById(R.id.collectImg);
			 holder.collectionText=(TextView) convertView.findViewById(R.id.collectText);
			 holder.qalin=(LinearLayout) convertView.findViewById(R.id.qaLin);
			 holder.question=(LinearLayout) convertView.findViewById(R.id.question);
			 holder.questionAnswer=(LinearLayout) convertView.findViewById(R.id.questionAnswer);
			 holder.questionAnswerLin=(LinearLayout) convertView.findViewById(R.id.questionAnswerLin);
			 holder.questionLinBg=(LinearLayout) convertView.findViewById(R.id.questionLinBg);
			 holder.seclectLin=(LinearLayout) convertView.findViewById(R.id.selectLin);
			 holder.line=(ImageView) convertView.findViewById(R.id.imageView3);
			 viewCache.put(position, convertView);
			 convertView.setTag(holder);
		}else{
			convertView=viewCache.get(position);
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The row number shown is the position plus one, so position 0 is titled "1.".
		final VideoListItemEntity vle = videoList.get(position);

		int questionNum = position + 1;
		// Background and divider are reset before dispatching so a row that was tinted in mode 4
		// or had the divider in modes 1 and 2 starts neutral; the branches below turn them back on
		// where needed.
		holder.questionLinBg.setBackgroundDrawable(null);
		holder.line.setVisibility(View.GONE);
	
		if (flag == 0) {
			displayQuestion(vle, questionNum, holder,position);

		} else if (flag == 1) {
			holder.line.setVisibility(View.VISIBLE);
			displayQuestionAndIsCorrect(vle, questionNum, holder,position);

		} else if (flag == 2) {
			holder.line.setVisibility(View.VISIBLE);
			displayQuestionAndParse(vle, questionNum, holder,position);

		} else if (flag == 3) {
			displayRestartQuestion(vle, questionNum, holder,position);

		} else if (flag == 4) {
			displayRestartWrongQuestion(vle, questionNum, holder,position);

		}

		return convertView;
	}

	/**
	 * Fills the base of a row: numbered title, the option text block and controls by question
	 * type, 0 for single choice and 1 for multiple choice. The child-count guards mean title and
	 * options are built once per cached row, so later changes to the entity's text are not shown.
	 * Other question types get no controls.
	 */
	private void displayQuestion(final VideoListItemEntity vle, int num,
			ViewHolder holder,final int position) {
		String question = vle.getQuestion();
		if (holder.question.getChildCount()==0) {
			DisplayHtmlUtils titleHtml = new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(num + ".",
							question));
			View subjectTextView = titleHtml.getTextView();
			holder.question.addView(subjectTextView);
		}
		if (vle.getVideoAnswersList() != null) {
			if(holder.questionAnswer.getChildCount()==0){
			DisplayHtmlUtils answerhtml = new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(
							"",
							getAnswerSelect(vle.getVideoAnswersList())));
			View subjectanwserView = answerhtml.getTextView();
			holder.questionAnswer.addView(subjectanwserView);
			}
		}
		if (vle.getQuestiontype() == 0) {
			if(holder.seclectLin.getChildCount()==0){
			holder.seclectLin
					.addView(setAnswerSingleSelectButton(position,
							vle.getVideoAnswersList()));
			}
		} else if (vle.getQuestiontype() == 1) {
			if(holder.seclectLin.getChildCount()==0){
			holder.seclectLin.addView(setAnswerMulSelectButton(position,
					vle.getVideoAnswersList()));}
		}
		// The listener is set again on each call so it holds the current entity; on click it takes
		// the activity from the weak reference and asks it to collect this question under the
		// video's title.
		holder.collectionText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				WeikeDetailsActivity activity=(WeikeDetailsActivity)activityRef.get();
				activity.collectVideoTest(vle.getId(), activity.getResources().getString(R.string.video_test_label), activity.getVideoDetailEntity().getVideoTitle());
				
			}
			
		});
		

	}

	/**
	 * Redraws a question for a fresh attempt: title and options are kept if present, a transparent
	 * background is set, and the selection, parse and verdict containers are emptied so nothing
	 * from an earlier pass remains.
	 */
	private void displayRestartQuestion(final VideoListItemEntity vle,
			int num,final ViewHolder holder,final int position) {
		String question = vle.getQuestion();
		if (holder.question.getChildCount()==0) {
			DisplayHtmlUtils titleHtml = new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(num + ".",
							question));
			View subjectTextView = titleHtml.getTextView();
			holder.question.addView(subjectTextView);
		}
		holder.questionLinBg.setBackgroundColor(Color.TRANSPARENT);
		if (vle.getVideoAnswersList() != null) {
			if(holder.questionAnswer.getChildCount()==0){
			DisplayHtmlUtils answerhtml = new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(
							"",
							getAnswerSelect(vle.getVideoAnswersList())));
			View subjectanwserView = answerhtml.getTextView();
			holder.questionAnswer.addView(subjectanwserView);}
		}
		// Restart mode tears down the old selection controls and rebuilds them from the entity's
		// stored selected answer, which the fragment clears on a restart.
		if (holder.seclectLin.getChildCount() > 0) {
			holder.seclectLin.removeAllViews();
		}
		if (holder.qalin.getChildCount() > 0) {
			holder.qalin.removeAllViews();
		}

		if (holder.answerLin.getChildCount() > 0) {
			holder.answerLin.removeAllViews();
		}
		if (vle.getQuestiontype() == 0) {
			// After the clearing above the container is empty, so new controls are built whose
			// checked state comes from the entity's current selected answer.
			if(holder.seclectLin.getChildCount()==0){
			holder.seclectLin
					.addView(setAnswerSingleSelectButton(position,
							vle.getVideoAnswersList()));}
		} else if (vle.getQuestiontype() == 1) {
			if(holder.seclectLin.getChildCount()==0){
			holder.seclectLin.addView(setAnswerMulSelectButton(position,
					vle.getVideoAnswersList()));}
		}
		// Hides the parse panel of mode 2 and the verdict panel of mode 1.
		holder.questionAnswerLin.setVisibility(View.GONE);
		holder.answerLin.setVisibility(View.GONE);
		holder.collectionText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				WeikeDetailsActivity activity=(WeikeDetailsActivity)activityRef.get();
				activity.collectVideoTest(vle.getId(), activity.getResources().getString(R.string.video_test_label), activity.getVideoDetailEntity().getVideoTitle());
			}
			
		});

	}

	/**
	 * Redraws for retrying only wrong questions. A correct question keeps its existing controls,
	 * gets the divider and the #F5F8F8 tint; a wrong one gets the #FFECE0 tint, loses its parse
	 * and verdict content, and has its controls rebuilt.
	 */
	private void displayRestartWrongQuestion(final VideoListItemEntity vle,
			int num, ViewHolder holder,final int position) {

		String question = vle.getQuestion();
		if (holder.question.getChildCount()==0) {
			DisplayHtmlUtils titleHtml = new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(num + ".",
							question));
			View subjectTextView = titleHtml.getTextView();
			holder.question.addView(subjectTextView);

		}
		if (vle.getVideoAnswersList() != null&&holder.questionAnswer.getChildCount()==0) {
			DisplayHtmlUtils answerhtml = new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(
							"",
							getAnswerSelect(vle.getVideoAnswersList())));
			View subjectanwserView = answerhtml.getTextView();
			holder.questionAnswer.addView(subjectanwserView);
		}
		// Only wrong answers lose their old controls here, so the type check further down rebuilds
		// them from the stored selection, while correct questions keep the controls already cached
		// in the row.
		if (vle.isCorrect() == false) {
			
			if (holder.seclectLin.getChildCount() > 0) {
				holder.seclectLin.removeAllViews();
			}
		}
		
		if (vle.isCorrect()) {
			holder.line.setVisibility(View.VISIBLE);
			holder.questionLinBg.setBackgroundColor(Color
					.parseColor("#F5F8F8"));

		} else {
			holder.questionLinBg.setBackgroundColor(Color
					.parseColor("#FFECE0"));
			if (holder.qalin.getChildCount() > 0) {
				holder.qalin.removeAllViews();
			}
			if (holder.answerLin.getChildCount() > 0) {
				holder.answerLin.removeAllViews();
			}
			holder.questionAnswerLin.setVisibility(View.GONE);
			holder.answerLin.setVisibility(View.GONE);

		}

		if (vle.getQuestiontype() == 0) {
			if(holder.seclectLin.getChildCount()==0){
			holder.seclectLin
					.addView(setAnswerSingleSelectButton(position,
							vle.getVideoAnswersList()));}
		} else if (vle.getQuestiontype() == 1) {
			if(holder.seclectLin.getChildCount()==0){
			holder.seclectLin.addView(setAnswerMulSelectButton(position,
					vle.getVideoAnswersList()));}
		}
		
		holder.collectionText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				WeikeDetailsActivity activity=(WeikeDetailsActivity)activityRef.get();
				activity.collectVideoTest(vle.getId(), activity.getResources().getString(R.string.video_test_label), activity.getVideoDetailEntity().getVideoTitle());
			}
			
		});

			
		
	}

	/**
	 * Draws the base row, then puts a single verdict line into answerLin. answerLin is emptied
	 * first because the cached row would otherwise gain one more verdict on every getView; qalin
	 * is emptied so the option marks left by mode 2 go away.
	 */
	private void displayQuestionAndIsCorrect(VideoListItemEntity vle, int num,
			ViewHolder holder,final int position) {
		displayQuestion(vle, num,holder,position);
		holder.answerLin.setVisibility(View.VISIBLE);
		if (holder.qalin.getChildCount() > 0) {
			holder.qalin.removeAllViews();
		}
		if (holder.answerLin.getChildCount() > 0) {
			holder.answerLin.removeAllViews();
		}

		if (vle.getQuestiontype() == 0) {
			holder.answerLin.addView(displaySelectAnswerIsCorrect(
					position,vle.getSelectedAnswer(),SINGLE_SELECTED_FLAG,vle));
		} else if (vle.getQuestiontype() == 1) {
			holder.answerLin.addView(displaySelectAnswerIsCorrect(
					position,vle.getSelectedAnswer(),MUT_SELECTED_FLAG,vle));
		}

	}

	/**
	 * Shows the worked answer: answerLin is hidden and questionAnswerLin shown, qalin is refilled
	 * on each call with the marked option letters, and the explanation HTML from the question
	 * remarks is added to answerContent once per cached row.
	 */
	private void displayQuestionAndParse(VideoListItemEntity vle, int num,
			ViewHolder holder,final int position) {
		displayQuestion(vle, num,holder,position);	
		holder.answerLin.setVisibility(View.GONE);
		holder.questionAnswerLin.setVisibility(View.VISIBLE);
		if (holder.qalin.getChildCount() > 0) {
			holder.qalin.removeAllViews();
		}
		if (holder.answerLin.getChildCount() > 0) {
			holder.answerLin.removeAllViews();
		}
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		if (vle.getQuestiontype() == 0) {
			holder.qalin.addView(getQuestionParse(vle,position,vle.getSelectedAnswer(),SINGLE_SELECTED_FLAG));
		} else if (vle.getQuestiontype() == 1) {
			holder.qalin.addView(getQuestionParse(vle,position,vle.getSelectedAnswer(),MUT_SELECTED_FLAG));
		}
		if(holder.answerContent.getChildCount()==0){
		DisplayHtmlUtils parseHtml = new DisplayHtmlUtils(
				mContext,
				StringUtils.setStringToHtmlStr(
						"",
						vle.getQuestionremarks()));
		View subjectparseView = parseHtml.getTextView();
		
		holder.answerContent.addView(subjectparseView);}

	}

	/**
	 * Builds a horizontal row with one marked letter per option, using getTextViewAndImgByDic
	 * codes 0 red with the wrong icon, 1 orange with the redundant icon and 2 green with the right
	 * icon. A flag that is neither constant returns the empty row.
	 */
	private LinearLayout getQuestionParse(final VideoListItemEntity vle, int position,String answer,int flag) {
		LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(layoutParams1);
		if(flag==SINGLE_SELECTED_FLAG){
			// For single choice the answer must be a plain index string such as "1", as
			// setAnswerSingleSelectButton stores it. Both correct branches give code 2, so every
			// correct option is green whatever was picked and every other option is red; with C
			// correct and "1" picked, A, B and D are red and C green.
			int num=-1;
			if(answer!=null){
				num=Integer.parseInt(answer);
			}
			for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
				VideoTestItemEntity vi = vle.getVideoAnswersList()
						.get(i);				
				if (vi.getIscorrect() == 1&&i==num) {
					layout.addView(getTextViewAndImgByDic(vi.getAnswer(),
							2, i));
				}else if (vi.getIscorrect() == 1&&i!=num){
					layout.addView(getTextViewAndImgByDic(vi.getAnswer(),
							2, i));
				}else{
					layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, i));
				}
			}
			return layout;			
		}else if(flag==MUT_SELECTED_FLAG){
			
			for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
				VideoTestItemEntity vi = vle.getVideoAnswersList()
						.get(i);
				// For multiple choice with nothing selected, correct options are marked orange and
				// the rest red.
				if (answer == null) {
					if (vi.getIscorrect() == 1) {
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 1, i));
					} else {
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, i));
					}

				} else {
					// Selection is tested by String.contains on the index digits of the stored
					// string; with correct options A and B and answer "0,2,", A is green, B
					// orange, C red and D red.
					if (vi.getIscorrect() == 1 && !answer.contains(i + "")) {
							layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 1, i));
					
					} else if (vi.getIscorrect() == 1 && answer.contains(i + "")) {
							layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2, i));	
					} else if (vi.getIscorrect() == 0 && answer.contains(i + "")) {
			
							layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, i));
					} else {
	
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, i));
					}
				}
				
			}
			
		}
		
		return layout;
		
	}

	private LinearLayout getTextViewAndImgByDic(String text, int colorNum,
			int num) {
		// Converts the option index to a capital letter: 0 becomes 'A' (65), 2 becomes 'C'.
		Character ch = (char) (num + 65);// 取出字母ascill排列表对应的字母
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams l = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 5, 0);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setWeightSum((float) 1.0);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(l);

		DisplayHtmlUtils dhu = new DisplayHtmlUtils(mContext,
				StringUtils.setStringToHtmlStr(ch + "", ""));
		TextView tv = dhu.getTextView();
		tv.setLayoutParams(layoutParams);
		ImageView img = new ImageView(mContext);

		// Any code other than 0, 1 or 2 leaves the letter in its default color with no icon.
		if (colorNum == 0) {
			tv.setTextColor(Color.RED);
			img.setBackgroundResource(R.drawable.wrong_icon);

		} else if (colorNum == 1) {
			tv.setTextColor(Color.parseColor("#FF9900"));
			img.setBackgroundResource(R.drawable.redundant_icon);

		} else if (colorNum == 2) {

			tv.setTextColor(Color.GREEN);
			img.setBackgroundResource(R.drawable.right_icon);
		}

		layout.addView(img);
		layout.addView(tv,layoutParams);
		return layout;

	}

	
	/**
	 * Builds the "my answer" verdict line. It starts red with the wrong icon and turns green with
	 * the right icon only when the selection is shown to be correct; the label text is the same in
	 * both states. A flag that is neither constant returns the empty row.
	 */
	private LinearLayout displaySelectAnswerIsCorrect(int position,String answer,int flag,VideoListItemEntity vle){
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 5, 0);	
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(layoutParams);
		TextView text = new TextView(mContext);
		text.setLayoutParams(layoutParams1);
		ImageView img = new ImageView(mContext);
		text.setText(mContext.getResources().getString(R.string.myanswer_label));
		text.setTextColor(Color.RED);
		img.setBackgroundResource(R.drawable.wrong_icon);
		if(flag==SINGLE_SELECTED_FLAG) {
			// A null single-choice answer stays marked wrong; otherwise the answer is right when
			// the option at the stored index has iscorrect 1, e.g. "2" with option C correct.
			if(answer!=null) {
			int num=Integer.parseInt(answer);
			for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
				VideoTestItemEntity vi = vle.getVideoAnswersList()
						.get(i);				
				if (vi.getIscorrect() == 1&&i==num) {
					text.setText(mContext.getResources().getString(R.string.myanswer_label));
					text.setTextColor(Color.GREEN);
					img.setBackgroundResource(R.drawable.right_icon);
				}				
				}
			
			}
			layout.addView(img);
			layout.addView(text);
		}else if(flag==MUT_SELECTED_FLAG) {
			if(answer!=null) {
				// Right only if every correct index is contained in the entity's selected answer
				// and no incorrect one is; with correct {0,1}, "0,1," is right, while "0," and
				// "0,1,3," are wrong.
				boolean isCorrect=true;
				for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
					VideoTestItemEntity vt = vle.getVideoAnswersList().get(i);
					if (vt.getIscorrect() == 1) {
						if (!vle.getSelectedAnswer().contains(
								i + "")){
							isCorrect=false;
						}

					} else {
						if (vle.getSelectedAnswer().contains(i
								+ ""))
							isCorrect=false;
					}
				}
				if(isCorrect){
					text.setText(mContext.getResources().getString(R.string.myanswer_label));
					text.setTextColor(Color.GREEN);
					img.setBackgroundResource(R.drawable.right_icon);
				}
			}
			layout.addView(img);
			layout.addView(text);
		}
		return layout;
	}
	/**
	 * Lays out one RadioButton per option, each in its own wrapper, inside a plain LinearLayout.
	 * Because there is no RadioGroup, changeSingleStatus enforces that only one button is checked.
	 * Each button's id is its option index, so the listener can map it back to an option.
	 */
	private LinearLayout setAnswerSingleSelectButton(final int position,
			List<VideoTestItemEntity> list) {

		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams rd = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 5, 0);
		final LinearLayout radioGroup = new LinearLayout(mContext);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < list.size(); i++) {
			Character ch = (char) (i + 65);
			LinearLayout lin=new LinearLayout(mContext);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					mContext).inflate(R.layout.testradiobutton, null);
			radioButton.setId(i);
			// The checked state is restored before the listener is attached, so restoring a saved
			// choice does not write back into the entity.
			radioButton.setChecked((i + "").equals(videoList.get(position).getSelectedAnswer()));
			radioButton.setText(ch + "");
			radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecked events are ignored; this includes the ones raised when
					// changeSingleStatus clears the other buttons, so only the newly chosen option
					// is stored.
					if (isChecked) {
						int num = changeSingleStatus( 
								buttonView.getId(), radioGroup);
						if (num != -1) {
							videoList.get(position).setSelectedAnswer(
									num + "");
						}  else {
							videoList.get(position).setSelectedAnswer(null);
						}
					}

				}
			});
			lin.addView(radioButton);
			radioGroup.addView(lin);
		}
		return radioGroup;
	}

	/**
	 * Lays out one CheckBox per option; any change rescans every box through changeCheckBoxStatus
	 * and rewrites the whole selected answer, so the stored string always follows what is on
	 * screen.
	 */
	private LinearLayout setAnswerMulSelectButton(final int position,
			List<VideoTestItemEntity> list) {
		final LinearLayout layout = new LinearLayout(mContext);
		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.HORIZONTAL);// 内部控件水平排列
		LayoutParams rd = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rd.setMargins(5, 0, 5, 0);
	
		for (int i = 0; i < list.size(); i++) {
			LinearLayout lin=new LinearLayout(mContext);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext)
					.inflate(R.layout.testcheckbox, null);
			Character ch = (char) (i + 65);// 取出字母ascill排列表对应的字母
			checkBox.setId(i);
			// A box starts checked when the stored answer contains its index digit, e.g. "0,2,"
			// checks A and C.
			checkBox.setChecked(videoList.get(position).getSelectedAnswer() != null && videoList.get(position).getSelectedAnswer().contains(i + ""));
			checkBox.setText(ch + "");

			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					changeCheckBoxStatus(position, layout);
				}
			});
			lin.addView(checkBox);
			layout.addView(lin);
		}
		return layout;
	}

	/**
	 * Walks the option wrappers, unchecks every RadioButton whose id differs from the given one
	 * and returns the wrapper index of the match. That index equals the id because ids were set in
	 * order; -1 is returned when nothing matches.
	 */
	private int changeSingleStatus( int chcekID,
			LinearLayout group) {
		int selectedNum = -1;
		LinearLayout linDd;
		RadioButton ra = null;
		int count = group.getChildCount();
		for (int j = 0; j < count; j++) {// 遍历所有选项所在的Linear
			linDd = (LinearLayout) group.getChildAt(j);// 当前选项所在的Linear
			for (int jj = 0; jj < linDd.getChildCount(); jj++) {
				if (linDd.getChildAt(jj) instanceof RadioButton) {
					ra = (RadioButton) linDd.getChildAt(jj);
					if (chcekID == ra.getId()) {
						selectedNum = j;
					} else {
						ra.setChecked(false);
					}
				}
			}
		}
		return selectedNum;
	}

	/**
	 * Collects the indexes of checked boxes as a comma-terminated string, e.g. boxes 0 and 2 give
	 * "0,2,". When none is checked it stores null rather than an empty string, which the marking
	 * code reads as no selection.
	 */
	private void changeCheckBoxStatus(int position, LinearLayout layout) {
		CheckBox checkBox;
		String answer = "";
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout layout1 = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < layout1.getChildCount(); j++) {
				if (layout1.getChildAt(j) instanceof CheckBox) {
					checkBox = (CheckBox) layout1.getChildAt(j);
					if (checkBox.isChecked()) {
						answer += i + ",";
					}
				}
			}
		}

		if (!answer.equals("")) {
			videoList.get(position).setSelectedAnswer(answer);
		} else{ 
			videoList.get(position).setSelectedAnswer(null);
		}
	}

	/**
	 * Builds the option block as HTML lines, each a letter, a dot and the answer with leading
	 * spaces, tabs and line breaks stripped, e.g. "A.Yes<br>B.No<br>". An empty list gives an
	 * empty string.
	 */
	private String getAnswerSelect(List<VideoTestItemEntity> list) {
		StringBuilder textStr = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			VideoTestItemEntity ve = list.get(i);

			String selecttext = ve.getAnswer()
					.replaceAll("^[ \t\n\r]+", "");
			Character ch = (char) (i + 65);
			textStr.append(ch + ".");
			textStr.append(selecttext);
			textStr.append("<br>");
		}

		return textStr.toString();
	}
	/**
	 * Views found once when a row is inflated and kept as that row's tag, so a cached row returns
	 * the same holder and the same containers on later calls.
	 */
	class ViewHolder{
		private LinearLayout answerContent;
		private LinearLayout answerLin;
		private ImageView collectionImg;
		private TextView collectionText;	
		private LinearLayout qalin;
		private LinearLayout question;
		private LinearLayout questionAnswer;
		private LinearLayout questionAnswerLin;
		private LinearLayout questionLinBg;
		private LinearLayout seclectLin;
		private ImageView line;

		
	}
}
