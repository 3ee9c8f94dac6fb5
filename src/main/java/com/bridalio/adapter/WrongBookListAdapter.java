/*
 * Renders a list of multiple-choice questions as list rows, and setVideoTestFlag picks what each
 * row shows. getView fetches or inflates the row for a position and hands it to one of five
 * display methods. Each of them starts with displayQuestion, which draws the numbered stem, the
 * lettered option text, the radio or check selectors and the remove link, then adds a verdict, a
 * parse or a restart state. Selector listeners write the user's choice back into the entity as an
 * index string, and the verdict and parse builders read that string to colour each option. The
 * context passed in must be an Activity, since the constructor casts it.
 */
package com.bridalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridalio.entity.VideoListItemEntity;
import com.bridalio.entity.VideoTestItemEntity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WrongBookActivity;
import com.bridalio.wkt.WrongBookSearchResultActivity;
import com.bridalio.wkt.testhtml.DisplayHtmlUtils;
import com.bridalio.wkt.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class WrongBookListAdapter extends BaseAdapter{
	private Context mContext;
	private List<VideoListItemEntity> videoList;
	/**
	 * Passed to the verdict and parse builders to choose single or multiple grading. These values
	 * differ from the entity's question type codes, where 0 means single select and 1 means
	 * multiple select.
	 */
	private static int SINGLE_SELECTED_FLAG = 1;
	private static int MUT_SELECTED_FLAG = 2;
	/**
	 * Row views keyed by list position. An entry is made on first request and never removed, so
	 * convertView is ignored and each position keeps its own view for the adapter's lifetime.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Held weakly so a remove click does nothing once the activity is gone: a null referent
	 * matches neither instanceof test in the click listener.
	 */
	WeakReference<Activity> weak;
	/**
	 * Display mode read by getView: 0 answering, 1 my-answer verdict, 2 answer parse, 3 restart, 4
	 * restart with rows tinted by correctness. It starts at 0.
	 */
	private int flag;

	public WrongBookListAdapter(Context c,  List<VideoListItemEntity> list){
		this.mContext = c;
		this.videoList = list;
		// The cast throws ClassCastException unless the context is an Activity.
		this.weak = new WeakReference<Activity>((Activity)this.mContext);

	}
	/**
	 * The position cache is left in place, so rows for the new list reuse the old views and
	 * getView refills them on the next draw.
	 */
	public void setWrongBookList( List<VideoListItemEntity> list){
		this.videoList = list;
	}
	public void setVideoTestFlag(int flag){
		this.flag = flag;
	}
	@Override
	public int getCount() {
		return this.videoList==null ? 0 : this.videoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity, so code that needs the question must
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holeder;
		View view;
		// A cached view still holds what it showed last time, so the shared resets below and every
		// display method clear or overwrite the parts they use.
		if(lmap.get(position) == null){
			holeder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.videotest_item, null);
			holeder.answerContent = (LinearLayout) view.findViewById(R.id.answerContent);
			holeder.answerLin =(LinearLayout) view.findViewById(R.id.answerJudgeLin);
			holeder.collectionImg = (ImageView) view.findViewById(R.id.collectImg);
			holeder.collectionText = (TextView) view.findViewById(R.id.collectText);
			holeder.qalin = (LinearLayout) view.findViewById(R.id.qaLin);
			holeder.question = (LinearLayout) view.findViewById(R.id.question);
			holeder.questionAnswer =(LinearLayout) view.findViewById(R.id.questionAnswer);
			holeder.questionAnswerLin = (LinearLayout) view.findViewById(R.id.questionAnswerLin);
			holeder.questionLinBg = (LinearLayout) view.findViewById(R.id.questionLinBg);
			holeder.seclectLin = (LinearLayout) view.findViewById(R.id.selectLin);
			holeder.line = (ImageView) view.findViewById(R.id.imageView3);
			lmap.put(position, view);
			view.setTag(holeder);
		}else{
			view = lmap.get(position);
			holeder = (ViewHolder)view.getTag();
		}
		VideoListItemEntity vle = videoList.get(position);
		// Question numbers are one-based: position 0 is shown as 1.
		int questionNum = (position+1);
		// Reset before the mode switch. The divider is hidden here and turned back on only in
		// modes 1 and 2, or for a correct row in mode 4. A flag outside 0 to 4 leaves the row with
		// only these resets.
		holeder.collectionText.setText(R.string.wrongbook_remove_label);
		holeder.line.setVisibility(View.GONE);
		if(flag ==0){//answer;
			this.displayQuestion(vle,questionNum,holeder,position);
		}else if(flag ==1){//is correct
			holeder.line.setVisibility(View.VISIBLE);
			this.displayQuestionAndIsCorrect(vle,questionNum,holeder,position);
		}else if(flag ==2){//answer parse
			holeder.line.setVisibility(View.VISIBLE);
			this.displayQuestionAndParse(vle, questionNum, holeder, position);
		}else if(flag ==3){//restart
			this.displayRestartQuestion(vle, questionNum, holeder, position);
		}else if(flag == 4){
			this.displayRestartWrongQuestion(vle, questionNum, holeder, position);
		}
		return view;
		

	}
	
	/**
	 * display question and answers
	 */
	private void displayQuestion(final VideoListItemEntity vle,int num,ViewHolder holder,final int position){
		// Each container it fills is emptied first, so repeated calls on a cached row do not stack
		// copies. Type 0 gets the single-select label and any other type gets the multiple-select
		// label, prefixed by the number, e.g. "3." then the label, then the stem.
		String question = vle.getQuestion();
		holder.question.removeAllViews();
		if (vle.getQuestiontype() == 0) {
			holder.question.addView(new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr((num + "."
							+ mContext.getResources().getString(
									R.string.single_select)), question))
					.getTextView());
		} else {
			holder.question.addView(new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr((num + "."
							+ mContext.getResources().getString(
									R.string.mul_select)), question))
					.getTextView());
		}
		holder.questionAnswer.removeAllViews();
		// Option text appears only when the entity has an answer list; getAnswerSelect turns that
		// list into one lettered line per option.
		if (vle.getVideoAnswersList() != null) {
			holder.questionAnswer.addView(new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(
							"",
							getAnswerSelect(vle.getVideoAnswersList())))
					.getTextView());
		}
		holder.seclectLin.removeAllViews();
		// Only types 0 and 1 get selectors; any other type leaves the selector area empty.
		if (vle.getQuestiontype() == 0) {//单选
			if(holder.seclectLin.getChildCount() == 0)
			holder.seclectLin.addView(setAnswerSingleSelectButton(position,
					vle.getVideoAnswersList(), vle));
		} else if (vle.getQuestiontype() == 1) {//多选
			if(holder.seclectLin.getChildCount() == 0)
			holder.seclectLin.addView(setAnswerMulSelectButton(position,
					vle.getVideoAnswersList(), vle));
		} 
		// Removal is passed to whichever of the two known activities hosts the list, with the
		// question id and this row position; any other host ignores the click.
		holder.collectionText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(weak.get() instanceof WrongBookActivity){
					((WrongBookActivity)weak.get()).removeCollectQuestion(vle.getId(),position);
				}else if(weak.get() instanceof WrongBookSearchResultActivity){
					((WrongBookSearchResultActivity)weak.get()).removeCollectQuestion(vle.getId(), position);
				}
			}
			
		});
	
	}
	/**
	 * Makes the row look unanswered again. After the shared rendering it clears any verdict and
	 * parse left from an earlier mode and hides both areas; the selectors still show the entity's
	 * stored choice.
	 */
	private void displayRestartQuestion(VideoListItemEntity vle,int num,ViewHolder holder,int position){
		this.displayQuestion(vle, num, holder, position);
		holder.questionLinBg.setBackgroundColor(Color.TRANSPARENT);
		// displayQuestion has already filled this container when the answer list exists, so the
		// child count check keeps a second copy from being added.
		if (vle.getVideoAnswersList() != null) {
			if(holder.questionAnswer.getChildCount() == 0)
				holder.questionAnswer.addView(new DisplayHtmlUtils(
					mContext,
					StringUtils.setStringToHtmlStr(
										"",
										getAnswerSelect(vle.getVideoAnswersList())))
									.getTextView());
		}
		if(holder.qalin.getChildCount() > 0)
			holder.qalin.removeAllViews();
		if(holder.answerLin.getChildCount() > 0)
			holder.answerLin.removeAllViews();
		holder.questionAnswerLin.setVisibility(View.GONE);
		holder.answerLin.setVisibility(View.GONE);
	}
	
	/**
	 * Like restart, but tinted by the entity's isCorrect result. A correct row gets the light
	 * background and the divider; a wrong row gets the warm background, with its verdict and parse
	 * removed and hidden.
	 */
	private void displayRestartWrongQuestion(VideoListItemEntity vle,int num,ViewHolder holder,int position){
		this.displayQuestion(vle, num, holder, position);
		// The selectors drawn by displayQuestion are dropped and rebuilt from the entity's stored
		// selection.
		holder.seclectLin.removeAllViews();
		if (vle.getQuestiontype() == 0) {//单选
			if(holder.seclectLin.getChildCount() == 0)
			holder.seclectLin.addView(setAnswerSingleSelectButton(position,
					vle.getVideoAnswersList(), vle));
		} else if (vle.getQuestiontype() == 1) {//多选
			if(holder.seclectLin.getChildCount() == 0)
			holder.seclectLin.addView(setAnswerMulSelectButton(position,
					vle.getVideoAnswersList(), vle));
		} 
		if(vle.isCorrect()){
			holder.line.setVisibility(View.VISIBLE);
			holder.questionLinBg.setBackgroundColor(Color.parseColor("#F5F8F8"));
		}else{
			holder.questionLinBg.setBackgroundColor(Color.parseColor("#FFECE0"));
			if(holder.qalin.getChildCount() > 0)
				holder.qalin.removeAllViews();
			if(holder.answerLin.getChildCount() > 0)
				holder.answerLin.removeAllViews();
			holder.questionAnswerLin.setVisibility(View.GONE);
			holder.answerLin.setVisibility(View.GONE);
		}
		
	
	}
	/**
	 * display question and whether my answer is correct;
	 * @param vle
	 */
	private void displayQuestionAndIsCorrect(VideoListItemEntity vle,int num,ViewHolder holder,int position){
		// The verdict area is shown and emptied before one verdict row is added; a question type
		// other than 0 or 1 leaves it empty.
		this.displayQuestion(vle, num, holder, position);
		holder.answerLin.setVisibility(View.VISIBLE);
		if(holder.qalin.getChildCount() > 0)
			holder.qalin.removeAllViews();
		if(holder.answerLin.getChildCount() > 0)
			holder.answerLin.removeAllViews();
		if (vle.getQuestiontype() == 0) {//单选
			holder.answerLin.addView(displaySelectAnswerIsCorrect(position,vle.getSelectedAnswer(),SINGLE_SELECTED_FLAG,vle));
		}else if(vle.getQuestiontype() == 1){
			holder.answerLin.addView(displaySelectAnswerIsCorrect(position,vle.getSelectedAnswer(),MUT_SELECTED_FLAG,vle));
		}
	}
	/**
	 * display question and parse
	 * 
	 * @param vle
	 */
	private void displayQuestionAndParse(VideoListItemEntity vle,int num,ViewHolder holder,int position){
		// Shows the parse area instead of the verdict: qalin gets one icon-and-letter mark per
		// option, and answerContent gets the remarks.
		this.displayQuestion(vle, num, holder, position);
		holder.answerLin.setVisibility(View.GONE);
		holder.questionAnswerLin.setVisibility(View.VISIBLE);
		if(holder.qalin.getChildCount() > 0)
			holder.qalin.removeAllViews();
		if(holder.answerLin.getChildCount() > 0)
			holder.answerLin.removeAllViews();
		LinearLayout.LayoutParams lin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		if (vle.getQuestiontype() == 0) {//单选
			holder.qalin.addView(getQuestionParse(vle,position,
					vle.getSelectedAnswer(), SINGLE_SELECTED_FLAG));
		} else if (vle.getQuestiontype() == 1) {//多选
			holder.qalin.addView(getQuestionParse(vle,position,
					vle.getSelectedAnswer(), MUT_SELECTED_FLAG));
		}
		// Emptied first, since a cached row may now show another question after a removal. A
		// remarks value equal to the literal text "null" shows the no_questionmark string instead.
		if(holder.answerContent.getChildCount() > 0)
			holder.answerContent.removeAllViews();
		if(vle.getQuestionremarks().equals("null"))
			holder.answerContent.addView(new DisplayHtmlUtils(mContext, StringUtils.setStringToHtmlStr("",mContext.getResources().getString(R.string.no_questionmark))).getTextView());
		else
			holder.answerContent.addView(new DisplayHtmlUtils(mContext, StringUtils.setStringToHtmlStr("",vle.getQuestionremarks())).getTextView());
	
	}
	/**
	 * Returns a horizontal strip with one mark per option from getTextViewAndImgByDic. For single
	 * select, each correct option is marked 2 (green) and every other option 0 (red), so the
	 * chosen index does not change the marks. A stored answer that is not a decimal integer makes
	 * parseInt throw NumberFormatException.
	 */
	private LinearLayout getQuestionParse(VideoListItemEntity vle,int position,String answer,int flag){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(lp);
		if(flag == SINGLE_SELECTED_FLAG){
			int num = -1;
			if(answer != null)
				num= Integer.parseInt(answer);
			for(int i = 0;i<vle.getVideoAnswersList().size();i++){
				VideoTestItemEntity vi = vle.getVideoAnswersList().get(i);
				if(vi.getIscorrect() == 1 && i == num)
					layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2,i));
				else if(vi.getIscorrect() == 1 && i != num)
					layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2,i));
				else
					layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0,i));
			}
			return layout;
		}else if(flag == MUT_SELECTED_FLAG){
			// With no stored answer, correct options are marked 1 (orange) and the rest 0. With an
			// answer, membership is a substring test on the index text: a correct option found
			// gives 2, a correct option missing gives 1, and an incorrect option gives 0 whether
			// chosen or not. Example: correct options 0 and 2 with answer "0," mark A green, B red
			// and C orange.
			for(int j = 0;j<vle.getVideoAnswersList().size();j++){
				VideoTestItemEntity vi = vle.getVideoAnswersList().get(j);
				if(answer == null){
					if(vi.getIscorrect() == 1)
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 1,j));
					else
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0,j));
				}else{
					if(vi.getIscorrect() == 1 && !answer.contains(j+""))
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 1,j));
					else if(vi.getIscorrect() == 1 && answer.contains(j+""))
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2,j));
					else if(vi.getIscorrect() == 0 && answer.contains(j+""))
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0,j));
					else
						layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0,j));
				}
			}
			
		}
		return layout;
	}
	/**
	 * Builds one mark: an icon, then the option letter, where index 0 becomes A, 1 becomes B and
	 * so on. colorNum 0 gives red text and the wrong icon, 1 orange text and the redundant icon, 2
	 * green text and the right icon. Any other value keeps the default text colour and sets no
	 * icon.
	 */
	private LinearLayout getTextViewAndImgByDic(String text,int colorNum,int num){
		char questionNum = (char) (65 + num);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//文本
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//布局
		lp.setMargins(5, 0, 5, 0);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setWeightSum(1);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(lp1);
		TextView tv = new DisplayHtmlUtils(mContext,
				StringUtils.setStringToHtmlStr(questionNum + "", ""))
				.getTextView();
		tv.setLayoutParams(lp);
		ImageView img = new ImageView(mContext);
		if (colorNum == 0) {//错误
			tv.setTextColor(Color.RED);
			img.setBackgroundResource(R.drawable.wrong_icon);
		} else if (colorNum == 1) {//标准答案没有选
			tv.setTextColor(Color.parseColor("#FF9900"));
			img.setBackgroundResource(R.drawable.redundant_icon);
		} else if (colorNum == 2) {//正确
			tv.setTextColor(Color.GREEN);
			img.setBackgroundResource(R.drawable.right_icon);
		}
		layout.addView(img);
		layout.addView(tv, lp);
		return layout;
	}
	/**
	 * display selected answer is correct or is not correct;
	 */
	private LinearLayout displaySelectAnswerIsCorrect(int position,
			String answer, int flag,VideoListItemEntity vle) {//MY answer
		// The row starts red with the wrong icon and turns green with the right icon only when the
		// stored answer grades as correct; the label text is the same either way. A null answer
		// always stays red.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 5, 0);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(lp);
		TextView text = new TextView(mContext);
		text.setLayoutParams(lp1);
		ImageView img = new ImageView(mContext);
		text.setText(mContext.getResources().getString(R.string.myanswer_label));
		text.setTextColor(Color.RED);
		img.setBackgroundResource(R.drawable.wrong_icon);
		if (flag == SINGLE_SELECTED_FLAG) {
			if (answer != null) {
				// Single select is correct when the chosen index points at an option marked
				// correct: answer "1" with option B correct turns the row green.
				int num = Integer.parseInt(answer);
				for(int i = 0;i<vle.getVideoAnswersList().size();i++){
					VideoTestItemEntity vi = vle.getVideoAnswersList().get(i);
					if(vi.getIscorrect() ==1 && i == num){
						text.setText(mContext.getResources().getString(R.string.myanswer_label));
						text.setTextColor(Color.GREEN);
						img.setBackgroundResource(R.drawable.right_icon);
					}
				}
				
			}
			layout.addView(img);
			layout.addView(text);
		} else if (flag == MUT_SELECTED_FLAG) {
			if (answer != null) {
				// Multiple select is correct only if every correct option's index appears in the
				// stored selection and no incorrect option's index does. With A and C correct,
				// "0,2," is right, while "0," and "0,1,2," are wrong. The test reads the entity's
				// selection, which is the same string the callers pass in.
				boolean isCorrect = true;
				for(int b = 0;b<vle.getVideoAnswersList().size();b++){
					VideoTestItemEntity vt = vle.getVideoAnswersList().get(b);
					if(vt.getIscorrect() == 1){
						if(!vle.getSelectedAnswer().contains(b+""))
							isCorrect = false;
					}else{
						if(vle.getSelectedAnswer().contains(b+""))
							isCorrect = false;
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
	 * single select answer display;
	 * 
	 * @param position
	 * @param list
	 */
	private LinearLayout setAnswerSingleSelectButton(final int position,
			List<VideoTestItemEntity> list,final VideoListItemEntity vle) {
		// Each radio button sits in its own LinearLayout rather than in a RadioGroup, so
		// changeSingleStatus keeps only one checked. Each button's id is its option index and its
		// label is the matching letter.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 5, 0);
		final LinearLayout radioGroup = new LinearLayout(mContext);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < list.size(); i++) {
			char num = (char) (65 + i);
			LinearLayout lin = new LinearLayout(mContext);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext)
					.inflate(R.layout.testradiobutton, null);
			radioButton.setId(i);
			// The checked state is set before the listener is attached, so restoring a stored
			// choice does not fire the listener and rewrite the entity.
			if(vle.getSelectedAnswer() != null && vle.getSelectedAnswer().contains(i+"")){
				radioButton.setChecked(true);
			}else{
				radioButton.setChecked(false);
			}
			radioButton.setText(num + "");
			radioButton
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// Unchecks the other buttons and stores the checked one's index as
								// a decimal string on the entity at this position; a result of -1
								// clears the selection. Each uncheck fires the listener with
								// isChecked false, which the if skips.
								int num = changeSingleStatus(
										buttonView.getId(), radioGroup);
								if(num != -1){
									videoList.get(position).setSelectedAnswer(
										num + "");
								}else{
									videoList.get(position).setSelectedAnswer(
											null);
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
	 * multiple select answer display;
	 * 
	 * @param position
	 * @param list
	 */
	private LinearLayout setAnswerMulSelectButton(final int position,
			List<VideoTestItemEntity> list, final VideoListItemEntity vle) {
		// Check boxes are built like the radio buttons, one wrapper layout per option with its id
		// equal to its index. Any change to any box rebuilds the whole stored selection from the
		// current box states.
		final LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 5, 0);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout lin = new LinearLayout(mContext);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext)
					.inflate(R.layout.testcheckbox, null);
			char num = (char) (65 + i);
			checkBox.setId(i);
			if(vle.getSelectedAnswer() != null && vle.getSelectedAnswer().contains(i+"")){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			checkBox.setText(num + "");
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
	 * single select's status change;
	 * 
	 * @param chcekID
	 * @param group
	 */
	private int changeSingleStatus(int chcekID, LinearLayout group) {
		// Scans each wrapper for radio buttons: the one whose id matches keeps its state and its
		// wrapper index is returned, and all others are unchecked. Because ids equal wrapper
		// indexes, the result equals chcekID whenever that id is in range.
		int selectedNum = -1;
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout layout = (LinearLayout) group.getChildAt(i);
			for (int j = 0; j < layout.getChildCount(); j++) {
				if (layout.getChildAt(j) instanceof RadioButton) {
					RadioButton ra = (RadioButton) layout.getChildAt(j);
					if (chcekID == ra.getId()){
						selectedNum = i;
					}else{
						ra.setChecked(false);
					}
				}
			}
		}
		return selectedNum;
	}

	/**
	 * multi select's status change;
	 */
	private void changeCheckBoxStatus(int position, LinearLayout layout) {
		// Appends the index of each checked box plus a comma, in option order: with A and C
		// checked the result is "0,2,". When no box is checked it stores null rather than an empty
		// string.
		String answer = "";
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout layout1 = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < layout1.getChildCount(); j++) {
				if (layout1.getChildAt(j) instanceof CheckBox) {
					CheckBox box = (CheckBox) layout1.getChildAt(j);
					if(box.isChecked())
						answer += i + ",";
				}
			}
		}
		if(!answer.equals("")){
			videoList.get(position).setSelectedAnswer(answer);
		}else{
			videoList.get(position).setSelectedAnswer(null);
		}
	}

	/**
	 * build the lettered list of answer options;
	 * 
	 * @param list
	 */
	private String getAnswerSelect(List<VideoTestItemEntity> list) {
		// Returns one line per option: the letter and a dot, then the option text with leading
		// spaces, tabs and line breaks removed, then an HTML line break. Two options give
		// "A.first<br>B.second<br>".
		StringBuilder textStr = new StringBuilder();
		String letter;
		String selecttext;
		for (int i = 0; i < list.size(); i++) {
			VideoTestItemEntity ve = list.get(i);
			selecttext = ve.getAnswer();
			selecttext = selecttext.replaceAll("^[ \t\n\r]+", "");
			char num = (char) (65 + i);
			letter = String.valueOf(num);
			textStr.append(letter + ".");
			textStr.append(selecttext);
			textStr.append("<br>");
		}
		return textStr.toString();
	}
	
	/**
	 * Holds the views found in one inflated row, so later getView calls on the cached view skip
	 * the findViewById lookups. It is stored as that view's tag.
	 */
	class ViewHolder {
		private LinearLayout question;
		private LinearLayout questionAnswer;
		private LinearLayout questionAnswerLin;
		private LinearLayout questionLinBg;
		private LinearLayout answerLin;
		private LinearLayout qalin;
		private LinearLayout answerContent;
		private LinearLayout seclectLin;
		private ImageView collectionImg;
		private TextView collectionText;
		private ImageView line;
	}
}
