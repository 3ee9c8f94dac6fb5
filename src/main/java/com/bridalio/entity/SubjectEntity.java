/*
 * Holds a subject's id and name with a selected flag that starts false. WeikeSelectedAdapter uses
 * the name as check box text and the flag as the box's checked state.
 */
package com.bridalio.entity;

/**
 * A subject that can be picked; not selected by default.
 */
public class SubjectEntity {

	private String subjectId;
	private String subjectName;
	private boolean selected;

	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
