/*
 * Describes one downloaded video file by title, file name, path and releaseName, plus a delete
 * flag, with no checks on any value. delete starts as false, so a file is marked only after
 * setDelete(true) is called.
 */
package com.bridalio.entity;

/**
 * One downloaded video file; delete marks it for removal.
 */
public class DownLoadPathEntity {

	private String fileTitle;
	private String fileName;
	private String filePath;
	private String releaseName;
	private boolean delete;

	public String getFileTitle() {
		return fileTitle;
	}
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getReleaseName() {
		return releaseName;
	}
	public void setReleaseName(String releaseName) {
		this.releaseName = releaseName;
	}
	public boolean isDelete() {
		return delete;
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
