/*
 * Serializable holder that Jackson fills with one page of OrderEntity items from a JSON response,
 * skipping any properties it does not map.
 */
package com.brisania.setting.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.http.rest.PageResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderResponse implements Serializable{
	private static final long serialVersionUID = -5845376594102564181L;

	private PageResponse<OrderEntity> page;

	public PageResponse<OrderEntity> getPage() {
		return page;
	}

	public void setPage(PageResponse<OrderEntity> page) {
		this.page = page;
	}
	
	
}
