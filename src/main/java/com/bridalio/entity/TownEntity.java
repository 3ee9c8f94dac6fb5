/*
 * Holds one town of the area picker: id, code, parentCode, fullName, townName and url. TownAdapter
 * shows townName per row; id, code and parentCode have setters only, so they cannot be read back
 * through this class.
 */
package com.bridalio.entity;

/**
 * A town of the area picker.
 */
public class TownEntity {

	private String id;
	private String code;
	private String fullName;
	private String parentCode;
	private String townName;
	private String url;

	public void setId(String id) {
		this.id = id;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
	public String getTownName() {
		return townName;
	}
	public void setTownName(String townName) {
		this.townName = townName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
