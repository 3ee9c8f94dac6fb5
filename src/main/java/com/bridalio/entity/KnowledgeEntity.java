/*
 * Holds a knowledge area's id and name with a selected flag. The flag starts false and changes
 * only through setSelected; WeikeSelectedAdapter reads it to set each row's check mark.
 */
package com.bridalio.entity;

/**
 * A knowledge area that can be picked; not selected by default.
 */
public class KnowledgeEntity {

	private String knowledgeId;
	private String knowledgeName;
	private boolean selected;

	public String getKnowledgeId() {
		return knowledgeId;
	}
	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}
	public String getKnowledgeName() {
		return knowledgeName;
	}
	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
