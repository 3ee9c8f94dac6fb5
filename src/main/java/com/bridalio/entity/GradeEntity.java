/*
 * Holds one grade's id and gradeName; GradeAdapter shows gradeName in each picker row.
 */
package com.bridalio.entity;

/**
 * A grade of the grade picker.
 */
public class GradeEntity {

	private String id;
	private String gradeName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
