/*
 * Carries the same question-group data as TestPagerQuestionEntity, plus paging data for a list of
 * VideoListItemEntity questions: current page index, page count, total question count and a
 * maximum id. Every field is plain storage and nothing is computed, so keeping pageIndex,
 * pagesCount and questionCount consistent with each other and with questionList falls to whoever
 * fills the object.
 */
package com.bridalio.entity;

import java.util.List;

/**
 *@description: 测试中的问题
 */
public class VideoListEntity {
	private String maxWrongList;
	private int wrongTimes;
	private int wrongPersonCnt;
	private String knowledge; // 知识点大类
	private String knowledgePoint;
	private String failureTip;

	/**
	 * Stored and returned by reference with no copy; null until setQuestionList is called.
	 */
	private List<VideoListItemEntity> questionList;
    /**
     * Starts at 0 and changes only via setAnswerNum.
     */
    private int answerNum=0;//统计点击答案的数量
    /**
     * All four paging ints default to 0, so an unfilled object reads as page 0 of 0 pages with 0
     * questions and maxId 0.
     */
    private int pageIndex;//页数
    private int pagesCount;//总页数
    private int questionCount;//总条数
    private int maxId;//最大id
    
	public int getMaxId() {
		return maxId;
	}
	public void setMaxId(int maxId) {
		this.maxId = maxId;
	}
	public int getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	public int getPagesCount() {
		return pagesCount;
	}
	public void setPagesCount(int pagesCount) {
		this.pagesCount = pagesCount;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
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
	/**
	 * Prints only the question-group fields; answerNum and the four paging values do not appear,
	 * and questionList is rendered through each item's own toString.
	 */
	@Override
	public String toString() {
		return "VideoListEntity [maxWrongList=" + maxWrongList
				+ ", wrongTimes=" + wrongTimes + ", wrongPersonCnt="
				+ wrongPersonCnt + ", knowledge=" + knowledge
				+ ", knowledgePoint=" + knowledgePoint + ", questionList="
				+ questionList + ", failureTip=" + failureTip + "]";
	}
	



}
