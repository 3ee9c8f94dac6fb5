/*
 * Mutable bean describing one video: three stream URLs by quality, cover picture, title and intro,
 * grade, subject and knowledge point, courseware URL, teacher details, course time, a score flag
 * and a failure tip. Each field is reached only through its own getter and setter, none of which
 * validates or converts, and toString gives a one-line dump.
 */
package com.bridalio.entity;

/**
 *@description: 视频详情实体
 */
public class VideoDetailEntity {
	/**
	 * The three URL fields are independent; setting one fills none of the others, so code picking
	 * a quality must handle null for any that was never set.
	 */
	private String lowUrl;//流媒体低画质
	private String middleUrl;//流媒体中画质
	private String highUrl;//流媒体高画质
	private String videoPicUrl; //视频图片
	private String videoTitle; // 视频标题
	private String videoIntro; // 视频简介
	private String gradeName;//年级
	private String subjectName;//科目
	private String knowledgePointName;//知识点
	private String courseDownUrl;//课件下载地址
	private String teacherIntrol; // 老师简介
	private String teacherName; // 老师名字
	private String teacherHeadPic; // 老师头像
	/**
	 * Kept as a string, so its format is whatever the caller stores; nothing here parses it.
	 */
	private String courseTime;
	/**
	 * An int rather than a boolean; it reads 0 when never set, and the class gives no meaning to
	 * any value.
	 */
	private int isScore;
	/**
	 * Not part of the toString output, so two objects differing only in this tip print
	 * identically.
	 */
	private String failureTip;


	public String getLowUrl() {
		return lowUrl;
	}

	public void setLowUrl(String lowUrl) {
		this.lowUrl = lowUrl;
	}

	public String getMiddleUrl() {
		return middleUrl;
	}

	public void setMiddleUrl(String middleUrl) {
		this.middleUrl = middleUrl;
	}

	public String getHighUrl() {
		return highUrl;
	}

	public void setHighUrl(String highUrl) {
		this.highUrl = highUrl;
	}

	public String getVideoPicUrl() {
		return videoPicUrl;
	}

	public void setVideoPicUrl(String videoPicUrl) {
		this.videoPicUrl = videoPicUrl;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoIntro() {
		return videoIntro;
	}

	public void setVideoIntro(String videoIntro) {
		this.videoIntro = videoIntro;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getKnowledgePointName() {
		return knowledgePointName;
	}

	public void setKnowledgePointName(String knowledgePointName) {
		this.knowledgePointName = knowledgePointName;
	}

	public String getCourseDownUrl() {
		return courseDownUrl;
	}

	public void setCourseDownUrl(String courseDownUrl) {
		this.courseDownUrl = courseDownUrl;
	}

	public String getTeacherIntrol() {
		return teacherIntrol;
	}

	public void setTeacherIntrol(String teacherIntrol) {
		this.teacherIntrol = teacherIntrol;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherHeadPic() {
		return teacherHeadPic;
	}

	public void setTeacherHeadPic(String teacherHeadPic) {
		this.teacherHeadPic = teacherHeadPic;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public int getIsScore() {
		return isScore;
	}

	public void setIsScore(int isScore) {
		this.isScore = isScore;
	}

	public String getFailureTip() {
		return failureTip;
	}

	public void setFailureTip(String failureTip) {
		this.failureTip = failureTip;
	}

	/**
	 * Concatenation turns unset String fields into the text null, for example lowUrl=null, while
	 * isScore shows 0 when never set; fields appear in declaration order up to isScore.
	 */
	@Override
	public String toString() {
		return "VideoDetailEntity [lowUrl=" + lowUrl + ", middleUrl="
				+ middleUrl + ", highUrl=" + highUrl + ", videoPicUrl="
				+ videoPicUrl + ", videoTitle=" + videoTitle + ", videoIntro="
				+ videoIntro + ", gradeName=" + gradeName + ", subjectName="
				+ subjectName + ", knowledgePointName=" + knowledgePointName
				+ ", courseDownUrl=" + courseDownUrl + ", teacherIntrol="
				+ teacherIntrol + ", teacherName=" + teacherName
				+ ", teacherHeadPic=" + teacherHeadPic + ", courseTime="
				+ courseTime + ", isScore=" + isScore + "]";
	}

	

}
