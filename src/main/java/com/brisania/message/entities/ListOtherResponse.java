/*
 * Holds a plain list of MessagePreview entries beside a paged set of the same type; the two are
 * set independently, so a response may carry either, both or neither.
 */
package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.http.rest.PageResponse;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListOtherResponse implements Serializable {

	private static final long serialVersionUID = 8561852387310792685L;

	/**
	 * Unpaged, unlike page below; left null when absent from the JSON.
	 */
	private List<MessagePreview> systems;

	private PageResponse<MessagePreview> page;

	public List<MessagePreview> getSystems() {
		return systems;
	}

	public void setSystems(List<MessagePreview> systems) {
		this.systems = systems;
	}

	public PageResponse<MessagePreview> getPage() {
		return page;
	}

	public void setPage(PageResponse<MessagePreview> page) {
		this.page = page;
	}
}
