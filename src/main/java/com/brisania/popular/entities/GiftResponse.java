package com.brisania.popular.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bare page {result, hasNext, nextPage} of /api/goods/list, read by the gift list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftResponse implements Serializable {

	private static final long serialVersionUID = 8833472019563108237L;

	/** items of this page; never null, an absent "result" gives an empty list */
	private List<GoodsEntity> result = new ArrayList<GoodsEntity>();
	/** whether a further page exists */
	private boolean hasNext;
	/** number of the page to ask for next */
	private int nextPage;
	/** number of items over all pages */
	private int totalCount;

	public List<GoodsEntity> getResult() {
		return result;
	}

	public void setResult(List<GoodsEntity> result) {
		this.result = result == null ? new ArrayList<GoodsEntity>() : result;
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
