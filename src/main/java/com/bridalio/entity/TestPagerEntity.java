/*
 * Holds one test paper: title, question count as text, its list of VideoListItemEntity entries and
 * a failure tip. id and failedTip have setters only, so they cannot be read back through this
 * class.
 */
package com.bridalio.entity;

import java.util.List;

/**
 * One test paper with its questions. testPagerList stays null when the request failed.
 */
public class TestPagerEntity {

	private String id;
	private String title;
	/**
	 * Text, not a number; parse it before any arithmetic.
	 */
	private String questionCnt;
	private List<VideoListItemEntity> testPagerList;
	private String failedTip;

	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getQuestionCnt() {
		return questionCnt;
	}
	public void setQuestionCnt(String questionCnt) {
		this.questionCnt = questionCnt;
	}
	/**
	 * Returns the stored list itself, so changes made through it change this paper's list.
	 */
	public List<VideoListItemEntity> getTestPagerList() {
		return testPagerList;
	}
	public void setTestPagerList(List<VideoListItemEntity> testPagerList) {
		this.testPagerList = testPagerList;
	}
	public void setFailedTip(String failedTip) {
		this.failedTip = failedTip;
	}
}
