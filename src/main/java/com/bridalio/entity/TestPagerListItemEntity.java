/*
 * Holds one test paper row: id, title and questionCount. TestPagerListAdapter shows the title and
 * the count text exactly as stored here.
 */
package com.bridalio.entity;

/**
 * One test paper row of a list.
 */
public class TestPagerListItemEntity {

	private String id;
	private String questionCount;	// kept as text
	private String title;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(String questionCount) {
		this.questionCount = questionCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
