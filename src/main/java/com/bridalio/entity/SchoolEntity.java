/*
 * Holds a school's id, name, areaCode and url. SchoolAdapter shows name per row; url has a setter
 * only, so it cannot be read back through this class.
 */
package com.bridalio.entity;

/**
 * A school of the school picker.
 */
public class SchoolEntity {

	private String id;
	private String url;
	private String name;
	private String areaCode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
