/*
 * Holds one knowledge point's id and name with a selected flag. WeikeSelectedAdapter shows the
 * name as the check box text and isSelected as its checked state; the flag stays false until
 * setSelected(true) is called.
 */
package com.bridalio.entity;

/**
 * A knowledge point that can be picked; not selected by default.
 */
public class KnowledgePointEntity {

	private String knowledgePointId;
	private String knowledgePointName;
	private boolean selected;

	public String getKnowledgePointId() {
		return knowledgePointId;
	}
	public void setKnowledgePointId(String knowledgePointId) {
		this.knowledgePointId = knowledgePointId;
	}
	public String getKnowledgePointName() {
		return knowledgePointName;
	}
	public void setKnowledgePointName(String knowledgePointName) {
		this.knowledgePointName = knowledgePointName;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
