/*
 * Holds one answer option of a question: its id, question id, answer text and correctness flag,
 * plus question, creation and chosen-times fields with setters only.
 */
package com.bridalio.entity;

/**
 * One answer option of a question.
 */
public class VideoTestItemEntity {

	private String id;
	private String questionId;
	private String answer;
	private int iscorrect;	// 1 = correct option
	private String createManId;
	private String createTime;
	private int delFlag;
	private int choseTimes;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	/**
	 * Returns 0 when never set, which does not equal 1, so such an option counts as not correct.
	 */
	public int getIscorrect() {
		return iscorrect;
	}
	public void setIscorrect(int iscorrect) {
		this.iscorrect = iscorrect;
	}
	public void setCreateManId(String createManId) {
		this.createManId = createManId;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public void setChoseTimes(int choseTimes) {
		this.choseTimes = choseTimes;
	}
}
