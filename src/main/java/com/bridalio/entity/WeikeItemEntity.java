/*
 * Holds one micro-lesson row: id, title, picture, summary, lecturer, group name, creation time and
 * test and collected markers, all as text, plus two int fields. userName, categoryId, displayFlag
 * and score have setters only.
 */
package com.bridalio.entity;

/**
 * One micro-lesson row of a list. All values stay null until set.
 */
public class WeikeItemEntity {

	private String id;
	private String title;
	private String videoPic;
	private String userName;
	private String summary;
	private String createTime;	// /Date(ms)/
	private String isHasTest;	// "1" when the lesson has a test
	private String isCollected;
	private String lecturer;
	private String groupName;
	/**
	 * categoryId and displayFlag are ints and so start at 0, not null.
	 */
	private int categoryId;
	private int displayFlag;
	private String score;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getVideoPic() {
		return videoPic;
	}
	public void setVideoPic(String videoPic) {
		this.videoPic = videoPic;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	/**
	 * Returned raw; for "/Date(1500)/" a reader takes the digits between the parentheses, 1500, as
	 * milliseconds.
	 */
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * Can be null, so compare as "1".equals(getIsHasTest()) to avoid a NullPointerException.
	 */
	public String getIsHasTest() {
		return isHasTest;
	}
	public void setIsHasTest(String isHasTest) {
		this.isHasTest = isHasTest;
	}
	public String getIsCollected() {
		return isCollected;
	}
	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}
	public String getLecturer() {
		return lecturer;
	}
	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public void setDisplayFlag(int displayFlag) {
		this.displayFlag = displayFlag;
	}
	public void setScore(String score) {
		this.score = score;
	}
}
