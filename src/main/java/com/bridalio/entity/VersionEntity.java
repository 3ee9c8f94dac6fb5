/*
 * Plain holder for a version record's id, code, summary and URL, all kept as strings.
 */
package com.bridalio.entity;

public class VersionEntity {
	
	private String id;
	private String VersionCode;
	private String VersionSummary;
	private String VersionUrl;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVersionCode() {
		return VersionCode;
	}
	/**
	 * The parameter differs from the capitalized field only in letter case, so this unqualified
	 * assignment still writes the field.
	 */
	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}
	public String getVersionSummary() {
		return VersionSummary;
	}
	public void setVersionSummary(String versionSummary) {
		VersionSummary = versionSummary;
	}
	public String getVersionUrl() {
		return VersionUrl;
	}
	public void setVersionUrl(String versionUrl) {
		VersionUrl = versionUrl;
	}

	
}
