package com.brisania.loved.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.AllBabyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The "page" object of a baby search answer: one page of found babies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLoveResponse implements Serializable {

	private static final long serialVersionUID = -2750618092347709664L;

	/** items of this page; never null, an absent "result" gives an empty list */
	private List<AllBabyView> result = new ArrayList<AllBabyView>();
	/** whether a further page exists */
	private boolean hasNext;
	/** number of the page to ask for next */
	private int nextPage;
	/** number of items over all pages */
	private int totalCount;

	public List<AllBabyView> getResult() {
		return result;
	}

	public void setResult(List<AllBabyView> result) {
		this.result = result == null ? new ArrayList<AllBabyView>() : result;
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
