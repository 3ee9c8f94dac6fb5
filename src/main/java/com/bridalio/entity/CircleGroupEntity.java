/*
 * Holds one circle group as plain fields: the group's id, name, summary, head picture, member
 * count text and checkGroup state, plus user and creation fields. Several fields, such as userId,
 * speakNum, delFlag and announcement, have a setter but no getter here. Unset String fields read
 * as null and int fields as 0.
 */
package com.bridalio.entity;

/**
 * One circle group. checkGroup: 0 not joined, 1 pending, 2 joined, 3 own group.
 */
public class CircleGroupEntity {

	/**
	 * Starts at 0, so a group whose value was never set reads as not joined.
	 */
	private int checkGroup;
	private String userName;
	private String userId;
	private String userType;
	private int speakNum;
	private String id;
	/**
	 * This is the text each WeikeDownAdapter row shows.
	 */
	private String name;
	private String summary;
	private String groupusernum;	// text, shown as is
	private String headpic;
	private String createMan;
	private String createTime;
	private int delFlag;
	private String announcement;

	public int getCheckGroup() {
		return checkGroup;
	}
	public void setCheckGroup(int checkGroup) {
		this.checkGroup = checkGroup;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public void setSpeakNum(int speakNum) {
		this.speakNum = speakNum;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getGroupusernum() {
		return groupusernum;
	}
	public void setGroupusernum(String groupusernum) {
		this.groupusernum = groupusernum;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
}
