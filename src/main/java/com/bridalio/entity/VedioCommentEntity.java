/*
 * Holds one top-level video comment: text, time, author name and picture, ids, user type and its
 * replies as VedioCommentInfoEntity objects. userID and videoId have setters only. The reply list
 * is kept and returned by reference, so edits through getSecondaryComments change this comment's
 * replies.
 */
package com.bridalio.entity;

import java.util.List;

/**
 * A first-level comment on a video with its replies.
 */
public class VedioCommentEntity {

	private String commentContent;
	private String commentTime;
	private String commentUser;
	private String userPic;
	/**
	 * comID is text while videoId is an int, so the two ids need different handling when compared
	 * or sent.
	 */
	private String comID;
	private String userID;
	private int videoId;
	private String userType;
	/**
	 * Null until setSecondaryComments is called, so a comment whose replies were never set returns
	 * null, not an empty list; check before iterating.
	 */
	private List<VedioCommentInfoEntity> secondaryComments;

	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public String getCommentUser() {
		return commentUser;
	}
	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}
	public String getUserPic() {
		return userPic;
	}
	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
	public String getComID() {
		return comID;
	}
	public void setComID(String comID) {
		this.comID = comID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public List<VedioCommentInfoEntity> getSecondaryComments() {
		return secondaryComments;
	}
	public void setSecondaryComments(List<VedioCommentInfoEntity> secondaryComments) {
		this.secondaryComments = secondaryComments;
	}
}
