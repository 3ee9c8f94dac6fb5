/*
 * Mutable record for one question: its text and explanation, a type code, ids tying it to a video,
 * a test paper, a knowledge point and a knowledge category, creation data, a delete flag,
 * wrong-answer statistics, the answer options as VideoTestItemEntity items, the chosen answer and
 * a correctness flag. TestPagerQuestionEntity and VideoListEntity hold lists of these; the class
 * itself only stores and returns values.
 */
package com.bridalio.entity;

import java.util.List;

public class VideoListItemEntity {
	private String maxWrongList;
	private int wrongTimes;
	private int wrongPersonCnt;
	private String knowledge; // 知识点大类
	private String knowledgePoint;
	private String testPagerLevel;
	private String id;
	private String question; // 问题
	private String questionremarks; // 问题解析
	/**
	 * An int that defaults to 0; the class attaches no meaning to its values.
	 */
	private int delFlag;
	private String createMan; // 创建人
	/**
	 * A string, so any date format comes from whoever sets it.
	 */
	private String createTime; //  创建时间
	private String videoId; // 视频id
	/**
	 * Plain int with no range check, so a code outside those listed is stored as given; when unset
	 * it reads 0.
	 */
	private int questiontype; // 问题类型 0-普通选择题,1-填空题,2-多选
	private String knowledgePointId;
	private String knowledgeId;
	/**
	 * Kept by reference, so changes made to the list elsewhere show up here; null until set.
	 */
	private List<VideoTestItemEntity> videoAnswersList;
	/**
	 * A single String even for multi-choice questions, so how several answers are packed into it
	 * is left to the caller.
	 */
	private String selectedAnswer; // 答案集合
	private String testPagerId; // 试卷id
	/**
	 * Because of the is prefix, the accessor pair is isCorrect and setCorrect, and JavaBeans
	 * introspection reports the property as correct, not isCorrect.
	 */
	private boolean isCorrect=false;//标记该问题是否回答正确
	
	public String getTestPagerId() {
		return testPagerId;
	}
	public void setTestPagerId(String testPagerId) {
		this.testPagerId = testPagerId;
	}
	public String getMaxWrongList() {
		return maxWrongList;
	}
	public void setMaxWrongList(String maxWrongList) {
		this.maxWrongList = maxWrongList;
	}
	public int getWrongTimes() {
		return wrongTimes;
	}
	public void setWrongTimes(int wrongTimes) {
		this.wrongTimes = wrongTimes;
	}
	public int getWrongPersonCnt() {
		return wrongPersonCnt;
	}
	public void setWrongPersonCnt(int wrongPersonCnt) {
		this.wrongPersonCnt = wrongPersonCnt;
	}
	public String getKnowledge() {
		return knowledge;
	}
	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}
	public String getKnowledgePoint() {
		return knowledgePoint;
	}
	public void setKnowledgePoint(String knowledgePoint) {
		this.knowledgePoint = knowledgePoint;
	}
	public String getTestPagerLevel() {
		return testPagerLevel;
	}
	public void setTestPagerLevel(String testPagerLevel) {
		this.testPagerLevel = testPagerLevel;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getQuestionremarks() {
		return questionremarks;
	}
	public void setQuestionremarks(String questionremarks) {
		this.questionremarks = questionremarks;
	}
	public int getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public String getCreateMan() {
		return createMan;
	}
	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public int getQuestiontype() {
		return questiontype;
	}
	public void setQuestiontype(int questiontype) {
		this.questiontype = questiontype;
	}
	public String getKnowledgePointId() {
		return knowledgePointId;
	}
	public void setKnowledgePointId(String knowledgePointId) {
		this.knowledgePointId = knowledgePointId;
	}
	public String getKnowledgeId() {
		return knowledgeId;
	}
	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}
	
	public List<VideoTestItemEntity> getVideoAnswersList() {
		return videoAnswersList;
	}
	public void setVideoAnswersList(List<VideoTestItemEntity> videoAnswersList) {
		this.videoAnswersList = videoAnswersList;
	}
	public String getSelectedAnswer() {
		return selectedAnswer;
	}

	public void setSelectedAnswer(String selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
	
	public boolean isCorrect() {
		return isCorrect;
	}
	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}
	/**
	 * Lists every field except testPagerId and isCorrect; the answer list is printed through each
	 * option's own toString, and unset strings show as null.
	 */
	@Override
	public String toString() {
		return "VideoListItemEntity [id=" + id + ", question=" + question
				+ ", questionremarks=" + questionremarks + ", delFlag="
				+ delFlag + ", createMan=" + createMan + ", createTime="
				+ createTime + ", videoId=" + videoId + ", questiontype="
				+ questiontype + ", knowledgePointId=" + knowledgePointId
				+ ", knowledgeId=" + knowledgeId + ", videoAnswersList="
				+ videoAnswersList + ", selectedAnswer=" + selectedAnswer
				+ ", maxWrongList=" + maxWrongList + ", wrongTimes="
				+ wrongTimes + ", wrongPersonCnt=" + wrongPersonCnt
				+ ", knowledge=" + knowledge + ", knowledgePoint="
				+ knowledgePoint + ", testPagerLevel=" + testPagerLevel + "]";
	}
	
    
	
	
}
