/*
 * Mutable holder for a group of test questions: wrong-answer statistics (maxWrongList, wrongTimes,
 * wrongPersonCnt), knowledge labels, a failure tip and a list of VideoListItemEntity questions,
 * each reached through a plain getter and setter that neither checks nor converts values.
 */
package com.bridalio.entity;

import java.util.List;

/**
 *@description: 测试中的问题
 */
public class TestPagerQuestionEntity {
	private String maxWrongList;
	private int wrongTimes;
	private int wrongPersonCnt;
	private String knowledge; // 知识点大类
	private String knowledgePoint;
	private String failureTip;

	/**
	 * Held by reference: the setter keeps the caller's own list and the getter hands that same
	 * list back, so changes made through either side are shared; it stays null until set.
	 */
	private List<VideoListItemEntity> questionList;
    /**
     * Starts at 0 and changes only through setAnswerNum; nothing in this class increments it.
     */
    private int answerNum=0;//统计点击答案的数量
	
	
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
	public List<VideoListItemEntity> getQuestionList() {
		return questionList;
	}
	public void setQuestionList(List<VideoListItemEntity> questionList) {
		this.questionList = questionList;
	}
	public String getFailureTip() {
		return failureTip;
	}
	public void setFailureTip(String failureTip) {
		this.failureTip = failureTip;
	}
	public int getAnswerNum() {
		return answerNum;
	}
	public void setAnswerNum(int answerNum) {
		this.answerNum = answerNum;
	}
	

}
