/*
 * Generic page of results holding one list plus paging flags. A subclass that fixes T, as
 * SearchLoveResponse does, gives Jackson the concrete type of the list items.
 */
package com.brisania.http.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果 {result, hasNext, nextPage, totalCount}
 * 
 * @param <T> 列表项的类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResponse<T> implements Serializable {

	private static final long serialVersionUID = 2386457612219860431L;

	/** 本页的数据；不为 null，响应中没有 result 时为空列表 */
	private List<T> result = new ArrayList<T>();
	/** 是否还有下一页 */
	private boolean hasNext;
	/** 下一次请求的页码 */
	private int nextPage;
	/** 所有页的总条数 */
	private int totalCount;

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		// Null, whether from JSON or from a caller, becomes a new empty list. A non-null list is
		// stored as it is, so later changes the caller makes to it show up here.
		this.result = result == null ? new ArrayList<T>() : result;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
