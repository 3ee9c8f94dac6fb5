/*
 * Binds a list of quiz questions to list rows in five display modes chosen by flag: answering,
 * showing whether the stored answer is right, showing per-option marks with remarks, restarting
 * every question, and redoing wrong ones. getView keeps one inflated row per position in lmap and
 * hands it to a display method for the current mode. Each display method fills holder containers
 * with question text, option text and selection buttons, adding children only to empty containers
 * so a reused row is not filled twice. Button listeners write the user's choice back into the
 * entity's selectedAnswer as an index string, which the result and parse modes later compare with
 * each option's iscorrect value. setVideoTestFlag has to run before the rows bind again for a new
 * mode to appear.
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
import com.bridalio.wkt.TestPagerQuestionActivtiy;
import com.bridalio.wkt.testhtml.DisplayHtmlUtils;
import com.bridalio.wkt.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class TestPagerQuestionAdapter extends BaseAdapter {

    private Context mContext;
    private List<VideoListItemEntity> videoList;
    /**
     * Passed to displaySelectAnswerIsCorrect and getQuestionParse to choose single-choice (1) or
     * multiple-choice (2) handling; this is separate from the display-mode field flag.
     */
    private static int SINGLE_SELECTED_FLAG = 1;
    private static int MUT_SELECTED_FLAG = 2;
    /**
     * Display mode read by getView on each bind; it starts at 0, so rows are in answering mode
     * until setVideoTestFlag changes it.
     */
    private int flag;
    /**
     * Row cache keyed by position. Nothing in this class removes entries, so each position keeps
     * the view first inflated for it, along with its child views and checked states, across binds
     * and mode changes.
     */
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Holds the same context as an Activity; the collect listeners read it with get() before
     * casting.
     */
    WeakReference<Activity> weak;

    public TestPagerQuestionAdapter(Context context, List<VideoListItemEntity> list) {
        this.mContext = context;
        this.videoList = list;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        weak = new WeakReference<Activity>((Activity) this.mContext);
    }

    /**
     * 设置显示模式，默认是没答题
     *
     * @param flag 0：答题，1：显示答案是否正确，2：显示答案解析，3：重新答题，4：重做错题
     */
    public void setVideoTestFlag(int flag) {
        // Only stores the mode; rows show it the next time getView binds them.
        this.flag = flag;
    }

    public int getCount() {
        // A null list is shown as zero rows.
        return videoList == null ? 0 : videoList.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the entity at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        // convertView is ignored and the row comes from lmap, so a position gets back the view it
        // was given before. This is why the display methods can use container child counts to tell
        // what was already built.
        if (lmap.get(position) == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.videotest_item, null);
            holder.answerContent = (LinearLayout) itemView
                    .findViewById(R.id.answerContent);
            holder.answerLin = (LinearLayout) itemView
                    .findViewById(R.id.answerJudgeLin);
            holder.collectionImg = (ImageView) itemView.findViewById(R.id.collectImg);
            holder.collectionText = (TextView) itemView.findViewById(R.id.collectText);
            holder.qalin = (LinearLayout) itemView.findViewById(R.id.qaLin);
            holder.question = (LinearLayout) itemView.findViewById(R.id.question);
            holder.questionAnswer = (LinearLayout) itemView
                    .findViewById(R.id.questionAnswer);
            holder.questionLinBg = (LinearLayout) itemView
                    .findViewById(R.id.questionLinBg);

            holder.questionAnswerLin = (LinearLayout) itemView
                    .findViewById(R.id.questionAnswerLin);
            holder.seclectLin = (LinearLayout) itemView
                    .findViewById(R.id.selectLin);
            holder.line = (ImageView) itemView.findViewById(R.id.imageView3);
            // Cached before binding, so later calls for this position take the else branch.
            lmap.put(position, itemView);
            itemView.setTag(holder);
        } else {
            itemView = lmap.get(position);
            holder = (ViewHolder) itemView.getTag();
        }
        final VideoListItemEntity vle = videoList.get(position);
        // Question numbers shown to the user start at 1: position 0 is displayed as "1.".
        final int questionNum = position + 1;
        // Hidden by default; modes 1 and 2 show it, and mode 4 shows it for correct items.
        holder.line.setVisibility(View.GONE);
        // A value outside 0 to 4 matches no branch, and the row is returned with its existing
        // children.
        if (flag == 0) {
            displayQuestion(vle, questionNum, holder, position);
        } else if (flag == 1) {
            holder.line.setVisibility(View.VISIBLE);
            displayQuestionAndIsCorrect(vle, questionNum, holder, position);
        } else if (flag == 2) {
            holder.line.setVisibility(View.VISIBLE);
            displayQuestionAndParse(vle, questionNum, holder, position);
        } else if (flag == 3) {
            displayRestartQuestion(vle, questionNum, holder, position);
        } else if (flag == 4) {
            displayRestartWrongQuestion(vle, questionNum, holder, position);
        }
        return itemView;
    }

    /**
     * Builds the answering view: the numbered question, the option texts and the selection
     * buttons, each added only when its container is still empty, so a reused row keeps its
     * buttons and checked state. Question type 0 gets radio buttons, type 1 gets checkboxes, and
     * any other type gets no buttons. Modes 1 and 2 also call this as their first step.
     */
    private void displayQuestion(final VideoListItemEntity vle,
                                 final int num, ViewHolder holder, final int position) {
        String question = vle.getQuestion();
        if (holder.question.getChildCount() == 0)
            holder.question.addView(new DisplayHtmlUtils(mContext,
                    StringUtils.setStringToHtmlStr(num + ".", question))
                    .getTextView());
        // Option texts are skipped when the entity has no answer list.
        if (vle.getVideoAnswersList() != null) {
            if (holder.questionAnswer.getChildCount() == 0) {
                holder.questionAnswer.addView(new DisplayHtmlUtils(mContext,
                        StringUtils
                                .setStringToHtmlStr("",
                                        getAnswerSelect(vle.getVideoAnswersList())))
                        .getTextView());
            }
        }
        if (vle.getQuestiontype() == 0) {
            if (holder.seclectLin.getChildCount() == 0)
                holder.seclectLin.addView(setAnswerSingleSelectButton(
                        position, vle.getVideoAnswersList()));
        } else if (vle.getQuestiontype() == 1) {
            if (holder.seclectLin.getChildCount() == 0)
                holder.seclectLin.addView(setAnswerMulSelectButton(position,
                        vle.getVideoAnswersList()));
        }
        // The listener is set again on every bind so it captures the entity now shown at this
        // position. It does nothing unless the referenced activity is a TestPagerQuestionActivtiy.
        holder.collectionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weak.get() instanceof TestPagerQuestionActivtiy) {
                    TestPagerQuestionActivtiy activity = (TestPagerQuestionActivtiy) weak.get();
                    activity.collectVideoTest(vle.getId(), activity.getResources().getString(R.string.test_pager_label), activity.getTestPagerEntity().getTitle());
                }
            }
        });
    }

    /**
     * Redo-wrong mode. Correct items keep their earlier buttons and panels on a light grey
     * background. Wrong items get a peach background, have their result and parse panels emptied
     * and hidden, and get new buttons built from the stored answer.
     */
    private void displayRestartWrongQuestion(final VideoListItemEntity vle, final int num, ViewHolder holder, final int position) {
        String question = vle.getQuestion();
        if (holder.question.getChildCount() == 0) {
            holder.question.addView(new DisplayHtmlUtils(mContext, StringUtils.setStringToHtmlStr(num + ".", question)).getTextView());
        }
        if (vle.getVideoAnswersList() != null) {
            if (holder.questionAnswer.getChildCount() == 0) {
                holder.questionAnswer.addView(new DisplayHtmlUtils(mContext, StringUtils.setStringToHtmlStr("", getAnswerSelect(vle.getVideoAnswersList()))).getTextView());
            }
        }
        //对于错的问题自己去掉选择答案的view
        if (!vle.isCorrect()) {
            // Wrong items lose their buttons here so that the getChildCount() == 0 check further
            // down builds fresh ones showing the stored answer. Correct items keep their existing
            // buttons and checked state, so this removal must stay before the rebuild.
            if (holder.seclectLin.getChildCount() > 0) {
                holder.seclectLin.removeAllViews();
            }
        }
        if (vle.isCorrect()) {
            holder.line.setVisibility(View.VISIBLE);
            holder.questionLinBg.setBackgroundColor(Color.parseColor("#F5F8F8"));
        } else {
            holder.questionLinBg.setBackgroundColor(Color.parseColor("#FFECE0"));
            if (holder.qalin.getChildCount() > 0) {
                holder.qalin.removeAllViews();
            }
            if (holder.answerLin.getChildCount() > 0) {
                holder.answerLin.removeAllViews();
            }
            holder.questionAnswerLin.setVisibility(View.GONE);
            holder.answerLin.setVisibility(View.GONE);
        }
        // For wrong items this runs after the removal above and builds new buttons; a correct item
        // that already has buttons gets nothing added.
        if (vle.getQuestiontype() == 0) {
            if (holder.seclectLin.getChildCount() == 0) {
                holder.seclectLin.addView(setAnswerSingleSelectButton(position, vle.getVideoAnswersList()));
            }
        } else if (vle.getQuestiontype() == 1) {
            if (holder.seclectLin.getChildCount() == 0) {
                holder.seclectLin.addView(setAnswerMulSelectButton(position, vle.getVideoAnswersList()));
            }
        }
        holder.collectionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weak.get() instanceof TestPagerQuestionActivtiy) {
                    TestPagerQuestionActivtiy activity = (TestPagerQuestionActivtiy) weak.get();
                    activity.collectVideoTest(vle.getId(), activity.getResources().getString(R.string.test_pager_label), activity.getTestPagerEntity().getTitle());
                }
            }
        });
    }

    /**
     * Restart mode: clears the background colour and every container that depends on the answer,
     * rebuilds the buttons and hides both result panels, leaving only the question, the options
     * and the new buttons.
     */
    private void displayRestartQuestion(final VideoListItemEntity vle,
                                        final int num, ViewHolder holder, final int position) {
        String question = vle.getQuestion();
        if (holder.question.getChildCount() == 0)
            holder.question.addView(new DisplayHtmlUtils(mContext,
                    StringUtils.setStringToHtmlStr(num + ".", question))
                    .getTextView());
        holder.questionLinBg.setBackgroundColor(Color.TRANSPARENT);
        if (vle.getVideoAnswersList() != null) {
            if (holder.questionAnswer.getChildCount() == 0) {
                holder.questionAnswer.addView(new DisplayHtmlUtils(mContext,
                        StringUtils
                                .setStringToHtmlStr("",
                                        getAnswerSelect(vle.getVideoAnswersList())))
                        .getTextView());
            }
        }
        // Every selection row is cleared and then rebuilt below from the stored selectedAnswer,
        // which the activity clears on a restart, so each question starts unchecked and keeps
        // its new answer on later binds.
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
            if (holder.seclectLin.getChildCount() == 0)
                holder.seclectLin.addView(setAnswerSingleSelectButton(
                        position, vle.getVideoAnswersList()));
        } else if (vle.getQuestiontype() == 1) {
            if (holder.seclectLin.getChildCount() == 0)
                holder.seclectLin.addView(setAnswerMulSelectButton(position,
                        vle.getVideoAnswersList()));
        }
        // Hidden after the rebuild so results from modes 1 and 2 do not stay visible on reused
        // rows.
        holder.questionAnswerLin.setVisibility(View.GONE);
        holder.answerLin.setVisibility(View.GONE);
        holder.collectionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TestPagerQuestionActivtiy activity = (TestPagerQuestionActivtiy) weak.get();
                activity.collectVideoTest(vle.getId(), activity.getResources().getString(R.string.test_pager_label), activity.getTestPagerEntity().getTitle());
            }
        });
    }


    /**
     * 展示您的答案是否正确
     */
    private void displayQuestionAndIsCorrect(final VideoListItemEntity vle,
                                             final int num, ViewHolder holder, final int position) {
        // Reuses the answering layout so the buttons stay visible, then places the result row
        // beneath it.
        displayQuestion(vle, num, holder, position);
        holder.answerLin.setVisibility(View.VISIBLE);
        // The result row is rebuilt on every bind because the stored answer may have changed since
        // the last bind; qalin is also emptied so marks from mode 2 do not remain.
        if (holder.qalin.getChildCount() > 0) {
            holder.qalin.removeAllViews();
        }
        if (holder.answerLin.getChildCount() > 0) {
            holder.answerLin.removeAllViews();
        }
        if (vle.getQuestiontype() == 0) {
            holder.answerLin.addView(displaySelectAnswerIsCorrect(position,
                    vle.getSelectedAnswer(), SINGLE_SELECTED_FLAG, vle));
        } else if (vle.getQuestiontype() == 1) {
            holder.answerLin.addView(displaySelectAnswerIsCorrect(position,
                    vle.getSelectedAnswer(), MUT_SELECTED_FLAG, vle));
        }
    }

    /**
     * 展示问题和答案解析
     */
    private void displayQuestionAndParse(final VideoListItemEntity vle,
                                         final int num, ViewHolder holder, final int position) {
        displayQuestion(vle, num, holder, position);
        // Parse mode swaps panels: the right-or-wrong row is hidden and the panel for per-option
        // marks and remarks is shown.
        holder.answerLin.setVisibility(View.GONE);
        holder.questionAnswerLin.setVisibility(View.VISIBLE);
        // The marks are rebuilt on each bind from the current stored answer.
        if (holder.qalin.getChildCount() > 0) {
            holder.qalin.removeAllViews();
        }
        if (holder.answerLin.getChildCount() > 0) {
            holder.answerLin.removeAllViews();
        }
        if (vle.getQuestiontype() == 0) {
            holder.qalin.addView(getQuestionParse(vle, position,
                    vle.getSelectedAnswer(), SINGLE_SELECTED_FLAG));
        } else if (vle.getQuestiontype() == 1) {
            holder.qalin.addView(getQuestionParse(vle, position,
                    vle.getSelectedAnswer(), MUT_SELECTED_FLAG));
        }
        // Remarks come from the entity rather than the answer and are added only once per reused
        // row, unlike the marks above.
        if (holder.answerContent.getChildCount() == 0) {
            holder.answerContent.addView(new DisplayHtmlUtils(mContext,
                    StringUtils.setStringToHtmlStr("",
                            vle.getQuestionremarks())).getTextView());
        }
    }

    /**
     * 获得每道题目的解析
     *
     * @param vle      当前问题
     * @param position 索引
     * @param answer   选中的多个答案号，如果是单选，则是选中的答案号
     * @param flag     1，单选问题。2，多选问题
     */
    private LinearLayout getQuestionParse(
            VideoListItemEntity vle, int position, String answer, int flag) {
        // Each option becomes a letter with an icon from getTextViewAndImgByDic, and all of them
        // sit in one horizontal row.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(lp);
        VideoTestItemEntity vi;
        // Single choice: a correct option is green (2) whether or not it was picked, and every
        // other option is red (0). Example: options A to C with only C correct and stored answer
        // "1" give A red, B red, C green.
        if (flag == SINGLE_SELECTED_FLAG) {
            int num = -1;
            if (answer != null) {
                // The stored single answer is an option index string such as "2", written by the
                // radio button listener; num stays -1 when nothing was chosen, and a non-numeric
                // string would throw NumberFormatException.
                num = Integer.parseInt(answer);
            }
            for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
                vi = vle.getVideoAnswersList().get(i);
                if (vi.getIscorrect() == 1 && i == num) {
                    layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2, i));
                } else if (vi.getIscorrect() == 1 && i != num) {
                    layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2, i));
                } else {
                    layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, i));
                }
            }
            return layout;
        } else if (flag == MUT_SELECTED_FLAG) {
            // Multiple choice: with no stored answer, correct options are orange (1) and the rest
            // red. Otherwise a correct option is green if its index appears in the comma-separated
            // answer and orange if it was missed, and any incorrect option is red. Example:
            // correct A and C with answer "0,1," gives A green, B red, C orange.
            for (int j = 0; j < vle.getVideoAnswersList().size(); j++) {
                vi = vle.getVideoAnswersList().get(j);
                if (answer == null) {
                    if (vi.getIscorrect() == 1) {
                        layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 1, j));
                    } else {
                        layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, j));
                    }
                } else {
                    if (vi.getIscorrect() == 1 && !answer.contains(j + "")) {
                        layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 1, j));
                    } else if (vi.getIscorrect() == 1 && answer.contains(j + "")) {
                        layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 2, j));
                    } else if (vi.getIscorrect() == 0 && answer.contains(j + "")) {
                        layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, j));
                    } else {
                        layout.addView(getTextViewAndImgByDic(vi.getAnswer(), 0, j));
                    }
                }
            }
        }
        // Returned for multiple choice; for any other flag value the row comes back empty.
        return layout;
    }

    /**
     * Builds one option mark, an icon followed by the option letter. colorNum 0 gives red text
     * with wrong_icon, 1 gives orange text with redundant_icon and 2 gives green text with
     * right_icon; other values keep the default colour and set no icon background.
     */
    private LinearLayout getTextViewAndImgByDic(String text, int colorNum, int num) {
        // Maps an option index to a letter: 0 becomes 'A' (code 65), 1 becomes 'B', and so on.
        char questionNum = (char) (num + 65);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 5, 0);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(1f);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(lp1);
        TextView tv = new DisplayHtmlUtils(mContext, StringUtils.setStringToHtmlStr(questionNum + "", "")).getTextView();
        tv.setLayoutParams(lp);
        ImageView img = new ImageView(mContext);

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
        // lp gives the letter a 5 px margin on each side; the outer layout wraps its content.
        layout.addView(tv, lp);
        return layout;
    }

    /**
     * 显示你的答案是否正确
     *
     * @param position 索引
     * @param answer   多个答案号，如果是单选，则是选中的答案号
     * @param flag     1，单选问题。2，多选问题
     * @param vle      当前问题
     * @return 返回此答案正确结果的View
     */
    private LinearLayout displaySelectAnswerIsCorrect(
            int position, String answer, int flag, VideoListItemEntity vle) {
        // Starts in the wrong state, with a red label and wrong_icon, and turns green with
        // right_icon only when the stored answer proves correct, so a missing answer shows as
        // wrong. The label text is myanswer_label in both states.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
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
        VideoTestItemEntity vt;
        if (flag == SINGLE_SELECTED_FLAG) {
            // A single choice is right when the chosen index is an option whose iscorrect is 1;
            // for example, answer "2" with C correct turns the row green.
            if (answer != null) {
                int num = Integer.parseInt(answer);
                for (int i = 0; i < vle.getVideoAnswersList().size(); i++) {
                    vt = vle.getVideoAnswersList().get(i);
                    if (vt.getIscorrect() == 1 && i == num) {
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
                // Multiple choice needs an exact match: every correct option selected and no
                // incorrect one. With correct {0, 2}, "0,2," passes, "0," fails because 2 is
                // missing, and "0,1,2," fails because 1 is wrong.
                boolean isCorrect = true;
                for (int b = 0; b < vle.getVideoAnswersList().size(); b++) {
                    vt = vle.getVideoAnswersList().get(b);
                    if (vt.getIscorrect() == 1) {
                        if (!vle.getSelectedAnswer().contains(b + "")) {
                            isCorrect = false;
                        }
                    } else {
                        if (vle.getSelectedAnswer().contains(b + "")) {
                            isCorrect = false;
                        }
                    }
                }
                if (isCorrect == true) {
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
     * @param position 单选问题的索引
     * @param list     当前问题的选项列表
     * @return 返回生成单选的所有选项按钮View
     */
    private LinearLayout setAnswerSingleSelectButton(final int position, List<VideoTestItemEntity> list) {
        // A plain LinearLayout is used here instead of a RadioGroup, and each RadioButton sits in
        // its own wrapper layout, so changeSingleStatus has to make the selection exclusive by
        // hand.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 5, 0);
        final LinearLayout radioGroup = new LinearLayout(
                mContext);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < list.size(); i++) {
            char num = (char) (i + 65);
            final LinearLayout lin = new LinearLayout(
                    mContext);
            lin.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.testradiobutton, null);
            // The id equals the option index, which changeSingleStatus compares with the clicked
            // button's id.
            radioButton.setId(i);
            // Restores the checked state from the stored answer, so "1" checks B. This runs before
            // the listener is attached, so restoring the state does not write back to the entity.
            radioButton.setChecked((i + "").equals(videoList.get(position).getSelectedAnswer()));
            radioButton.setText(num + "");
            radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // When changeSingleStatus unchecks the other buttons, their listeners fire
                    // with isChecked false; those calls are ignored, so only the newly checked
                    // button writes the answer.
                    if (isChecked) {
                        int num = changeSingleStatus(buttonView.getId(),
                                radioGroup);
                        // -1 means no button matched the clicked id, and the answer is then
                        // cleared to null.
                        if (num != -1) {
                            videoList.get(position)
                                    .setSelectedAnswer(num + "");
                        } else {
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
     * 多选时创建多项CheckBox
     */
    private LinearLayout setAnswerMulSelectButton(final int position,
                                                  List<VideoTestItemEntity> list) {
        // Each CheckBox is wrapped in its own LinearLayout inside layout, the same two-level shape
        // that changeCheckBoxStatus walks.
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 5, 0);
        for (int i = 0; i < list.size(); i++) {
            final LinearLayout lin = new LinearLayout(
                    mContext);
            lin.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.testcheckbox, null);
            char num = (char) (i + 65);
            checkBox.setId(i);
            // Checked when the index appears in the stored comma-separated answer; a null answer
            // leaves every box unchecked. As with the radio buttons, this runs before the listener
            // is set.
            checkBox.setChecked(videoList.get(position).getSelectedAnswer() != null && videoList.get(position).getSelectedAnswer().contains(i + ""));
            checkBox.setText(num + "");
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Any toggle rescans every checkbox and rewrites the whole answer instead of
                    // adding or removing one index.
                    changeCheckBoxStatus(position, layout);
                }
            });
            lin.addView(checkBox);
            layout.addView(lin);
        }
        return layout;
    }

    /**
     * 返回单选选中问题的索引
     */
    private int changeSingleStatus(int chcekID, LinearLayout group) {
        // Walks each wrapper layout in group, unchecks every radio button except the one whose id
        // equals chcekID, and returns that button's wrapper index. The wrapper index is also the
        // option index, because ids were set to i. Returns -1 when no button has that id.
        RadioButton ra;// 单选按钮
        int selectedNum = -1;// 返回选中的问题号
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) group.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                if (layout.getChildAt(j) instanceof RadioButton) {
                    ra = (RadioButton) layout.getChildAt(j);
                    if (chcekID == ra.getId()) {
                        selectedNum = i;
                    } else {
                        ra.setChecked(false);
                    }
                }
            }
        }
        return selectedNum;
    }

    /**
     * 保存多选选中的问题号
     */
    private void changeCheckBoxStatus(int position, LinearLayout layout) {
        // Collects the wrapper index of each checked box in order, each followed by a comma: B and
        // D checked give "1,3,". With none checked the answer becomes null rather than an empty
        // string, which matches the null checks used when the answer is read.
        String answer = "";
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout layout1 = (LinearLayout) layout.getChildAt(i);
            for (int j = 0; j < layout1.getChildCount(); j++) {
                if ((layout1.getChildAt(j) instanceof CheckBox)) {
                    if (((CheckBox) layout1.getChildAt(j)).isChecked()) {
                        answer += i + ",";
                    }
                }
            }
        }
        if (!answer.equals("")) {
            videoList.get(position).setSelectedAnswer(answer);
        }else {
            videoList.get(position).setSelectedAnswer(null);
        }
    }

    /**
     * @param list 选项列表
     * @return 返回此问题的所有选项
     */
    private String getAnswerSelect(List<VideoTestItemEntity> list) {
        // Builds the HTML option list shown under the question. Each option's text has leading
        // spaces, tabs and line breaks removed, gets its letter as a prefix and is followed by
        // <br>. Options " red" and "blue" give "A.red<br>B.blue<br>", and an empty list gives an
        // empty string.
        StringBuilder textStr = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            VideoTestItemEntity ve = list.get(i);
            String selecttext = ve.getAnswer().replaceAll("^[ \t\n\r]+", "");
            char num = (char) (i + 65);
            textStr.append(num + ".");
            textStr.append(selecttext);
            textStr.append("<br>");
        }
        return textStr.toString();
    }


    /**
     * Holds the containers of one inflated row; it is stored as the row's tag and lasts as long as
     * the row stays in lmap.
     */
    class ViewHolder {
        /**
         * Receives the numbered question text.
         */
        private LinearLayout question;
        /**
         * Receives the lettered option texts.
         */
        private LinearLayout questionAnswer;
        /**
         * Background colour is set here in modes 3 and 4.
         */
        private LinearLayout questionLinBg;
        /**
         * Holds the radio buttons or checkboxes.
         */
        private LinearLayout seclectLin;
        /**
         * Holds the per-option marks built by getQuestionParse.
         */
        private LinearLayout qalin;
        /**
         * Holds the right-or-wrong row built by displaySelectAnswerIsCorrect.
         */
        private LinearLayout answerLin;
        /**
         * Parse panel, made visible only in mode 2.
         */
        private LinearLayout questionAnswerLin;
        /**
         * Receives the question remarks once per row.
         */
        private LinearLayout answerContent;
        private ImageView collectionImg;
        private TextView collectionText;
        /**
         * Divider line shown in the result modes.
         */
        private ImageView line;
    }
}
