/*
 * Holds one province of the area picker: id, code, parentCode, fullName, provinceName and url.
 * ProvinceAdapter shows provinceName in each row; id, code and parentCode have setters only, so
 * they are stored here but not read back through this class.
 */
package com.bridalio.entity;

/**
 * A province of the area picker.
 */
public class ProvinceEntity {

	private String id;
	private String code;
	private String fullName;
	private String parentCode;
	private String provinceName;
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
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
