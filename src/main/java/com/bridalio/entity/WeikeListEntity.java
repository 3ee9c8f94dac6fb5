/*
 * Holds one page of micro-lesson rows with paging values: maxId, pageIndex, totalItems, totalPages
 * and a failure tip. pageIndex, totalPages and failureTip are set-only, so only the list, maxId
 * and totalItems can be read back.
 */
package com.bridalio.entity;

import java.util.List;

/**
 * One page of micro-lessons. weikeMsgList stays null when the request failed.
 */
public class WeikeListEntity {

	private List<WeikeItemEntity> weikeMsgList;
	/**
	 * Text, not a number; compare it as a String or parse it first.
	 */
	private String maxId;
	private int pageIndex;
	private int totalItems;
	private int totalPages;
	private String failureTip;

	/**
	 * Returns the stored list itself, so edits to it change this page's rows.
	 */
	public List<WeikeItemEntity> getWeikeMsgList() {
		return weikeMsgList;
	}
	public void setWeikeMsgList(List<WeikeItemEntity> weikeMsgList) {
		this.weikeMsgList = weikeMsgList;
	}
	public String getMaxId() {
		return maxId;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	public void setFailureTip(String failureTip) {
		this.failureTip = failureTip;
	}
}
