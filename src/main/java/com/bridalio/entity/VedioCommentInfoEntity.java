/*
 * Holds one reply to a comment: content, id, picture, time, author name, author id, user type and
 * video id. commentID, commentUserID, userType and vedioID have setters only.
 */
package com.bridalio.entity;

/**
 * A reply to a comment.
 */
public class VedioCommentInfoEntity {

	private String commentContent;
	private String commentID;
	private String commentPic;
	private String commentTime;
	private String commentUser;
	/**
	 * The author id is an int here but userID in VedioCommentEntity is text, so compare the two
	 * only after converting one side.
	 */
	private int commentUserID;
	private String userType;
	private int vedioID;

	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	public String getCommentPic() {
		return commentPic;
	}
	public void setCommentPic(String commentPic) {
		this.commentPic = commentPic;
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
	public void setCommentUserID(int commentUserID) {
		this.commentUserID = commentUserID;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public void setVedioID(int vedioID) {
		this.vedioID = vedioID;
	}
}
