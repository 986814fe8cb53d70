/*
 * Wraps one page of MessageView results as a serializable JSON response; unknown JSON properties
 * are skipped when it is read.
 */
package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.MessageView;
import com.brisania.http.rest.PageResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListInstitutionResponse implements Serializable {

	private static final long serialVersionUID = 5744890679534999303L;
	/**
	 * Null until set, or until the JSON carries a page property.
	 */
	private PageResponse<MessageView> page;

	public PageResponse<MessageView> getPage() {
		return page;
	}

	public void setPage(PageResponse<MessageView> page) {
		this.page = page;
	}
}
