/*
 * Fills the course-introduction page from the VideoDetailEntity held by the hosting
 * WeikeDetailsActivity, so this fragment can only be attached to that activity. onCreateView binds
 * the views in getViewId, then passes the entity to setViewData when one exists. Each text view
 * gets its label resource, a colon, then the value. A value that is null or the literal text
 * "null" leaves its view unchanged. Pictures load through FinalBitmap only when getViewId finds an
 * SD card.
 */
package com.bridalio.wkt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalio.entity.VideoDetailEntity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.common.FinalLoad;

import net.tsz.afinal.FinalBitmap;

/**
 * 课程简介fragment
 *
 */
public class ClassIntroFragment extends Fragment {

	/** 视频详情 */
	private VideoDetailEntity mVideoDetailEntity;
	
	/**课程图片  */
	private ImageView classPicImg;
	
	/** 图片缓存、加载类*/
	private FinalLoad load;
	/**
	 * Stays null when no SD card is found; setViewData then loads no pictures.
	 */
	private FinalBitmap fb;
	
	/** 课程标题  */
	private TextView classTitleTv;
	
	/** 课程简介*/
	private TextView classIntroTv;
	/** 年级 */
	private TextView gradeTv;
	
	/** 学科 */
	private TextView subjectTv;
	
	/** 知识点 */
	private TextView knowledgePointTv;
	
	/** 讲师头像  */
	private ImageView teacherPicImg;
	
	/** 讲师名字  */
	private TextView teacherNameTv;
	
	/** 讲师简介  */
	private TextView teacherIntroTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View classIntroView = inflater.inflate(R.layout.classintro_fragment, null);
		getViewId(classIntroView);
		
		// Read after the views are bound; with no entity, the layout keeps its default content.
		mVideoDetailEntity = ((WeikeDetailsActivity)getActivity()).getVideoDetailEntity();
		if(mVideoDetailEntity != null){
			setViewData(mVideoDetailEntity);
		}
		return classIntroView;
	}

	/**
	 * 得到控件对象
	 * @param v
	 */
	private void getViewId(View v) {
		classPicImg = (ImageView) v.findViewById(R.id.class_pic);
		classTitleTv = (TextView) v.findViewById(R.id.class_title);
		classIntroTv = (TextView) v.findViewById(R.id.class_intro);
		gradeTv = (TextView) v.findViewById(R.id.class_grade);
		subjectTv = (TextView) v.findViewById(R.id.class_subject);
		knowledgePointTv = (TextView) v.findViewById(R.id.class_knowledgepoint);
		
		teacherPicImg = (ImageView) v.findViewById(R.id.teacher_pic);
		teacherNameTv = (TextView) v.findViewById(R.id.teacher_name);
		teacherIntroTv = (TextView) v.findViewById(R.id.teacher_intro);
		
		load = new FinalLoad();
		if(load.existSDCard()){
			fb = load.initFinalBitmap(getActivity());
		}
	}

	/**
	 *  设置视图数据
	 * @param vde
	 */
	private void setViewData(VideoDetailEntity vde) {
		String classPicUrl = vde.getVideoPicUrl();
    	// Skipped when there is no loader or the URL is the empty string.
    	if((fb != null) && (!"".equals(classPicUrl))){
    		fb.display(classPicImg, classPicUrl);
    	}
    	String teacherPicUrl = vde.getTeacherHeadPic();
    	if((fb != null) && (!"".equals(teacherPicUrl))){
    		fb.display(teacherPicImg, teacherPicUrl);
    	}
    	// Each field is shown only if it is neither null nor the text "null"; a skipped field
    	// keeps whatever the layout holds.
    	if(!(vde.getVideoTitle() == null) && !vde.getVideoTitle().equals("null")){
    		classTitleTv.setText(vde.getVideoTitle());
    	}
    	if(!(vde.getGradeName() == null) && !vde.getGradeName().equals("null")){
    		// Example: grade name "Grade 3" is shown as the gradeText label, ":" and "Grade 3" on
    		// one line.
    		gradeTv.setText(getResources().getString(R.string.gradeText) + ":" + vde.getGradeName());
    	}
    	if(!(vde.getSubjectName() == null) && !vde.getSubjectName().equals("null")){
    		subjectTv.setText(getResources().getString(R.string.weike_seach_subject) + ":" + vde.getSubjectName());
    	}
    	if(!(vde.getVideoIntro() == null) && !vde.getVideoIntro().equals("null")){
    		// The intro texts put a line break after the colon so the longer text starts on its
    		// own line.
    		classIntroTv.setText(getResources().getString(R.string.class_intro) + ":\n" + vde.getVideoIntro());
    	}
    	if(!(vde.getKnowledgePointName() == null) && !vde.getKnowledgePointName().equals("null")){
    		knowledgePointTv.setText(getResources().getString(R.string.weike_seach_knowledgepoint) + ":" + vde.getKnowledgePointName());
    	}
    	
    	if(!(vde.getTeacherName() == null) && !vde.getTeacherName().equals("null")){
    		teacherNameTv.setText(getResources().getString(R.string.teacher_label) + ":" + vde.getTeacherName());
    	}
    	if(!(vde.getTeacherIntrol() == null) && !vde.getTeacherIntrol().equals("null")){
    		teacherIntroTv.setText(getResources().getString(R.string.teacher_intro) + ":\n" +vde.getTeacherIntrol());
    	}
	}
}
