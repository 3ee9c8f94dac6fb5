/*
 * Holds one city of the area picker: id, code, parentCode, fullName, cityName and url. CityAdapter
 * shows cityName per row; id, code and parentCode have setters only, so they cannot be read back
 * through this class.
 */
package com.bridalio.entity;

/**
 * A city of the area picker.
 */
public class CityEntity {

	private String id;
	private String code;
	private String fullName;
	private String parentCode;
	private String cityName;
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
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
