package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.MessageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bare page {result, hasNext, nextPage} of /api/message/institution/list (messages from institutions).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstitutionPageResponse implements Serializable {

	private static final long serialVersionUID = 4459920761308457391L;

	/** items of this page; never null, an absent "result" gives an empty list */
	private List<MessageView> result = new ArrayList<MessageView>();
	/** whether a further page exists */
	private boolean hasNext;
	/** number of the page to ask for next */
	private int nextPage;
	/** number of items over all pages */
	private int totalCount;

	public List<MessageView> getResult() {
		return result;
	}

	public void setResult(List<MessageView> result) {
		this.result = result == null ? new ArrayList<MessageView>() : result;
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
