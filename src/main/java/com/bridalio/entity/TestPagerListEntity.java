/*
 * Holds one page of test paper rows with its paging values. pageIndex, pageSize and failureTip are
 * set-only; only totalItems and itemList can be read back.
 */
package com.bridalio.entity;

import java.util.List;

/**
 * One page of test papers. itemList stays null when the request failed.
 */
public class TestPagerListEntity {

	private int pageIndex;
	private int pageSize;
	private int totalItems;
	private List<TestPagerListItemEntity> itemList;
	private String failureTip;

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Reads 0 until setTotalItems is called.
	 */
	public int getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	public List<TestPagerListItemEntity> getItemList() {
		return itemList;
	}
	public void setItemList(List<TestPagerListItemEntity> itemList) {
		this.itemList = itemList;
	}
	public void setFailureTip(String failureTip) {
		this.failureTip = failureTip;
	}
}
