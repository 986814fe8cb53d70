/*
 * One page of a baby book from JSON: a pageSize number and the list of remote cells on that page.
 * Nothing here checks that pageSize matches the list's length.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 宝贝书的一页。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookPage implements Serializable {

	private static final long serialVersionUID = 2938678288382565528L;

	private int pageSize;
	private List<BabyBookCellRemote> itemList;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<BabyBookCellRemote> getItemList() {
		return itemList;
	}

	public void setItemList(List<BabyBookCellRemote> itemList) {
		this.itemList = itemList;
	}
}
