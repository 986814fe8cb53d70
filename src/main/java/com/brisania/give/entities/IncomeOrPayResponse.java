/*
 * Wraps one page of income or payment records parsed from JSON; IncomeFragment reads it with
 * Jackson and takes the records from getPage(). Unknown properties are ignored, and page stays
 * null when the JSON has none.
 */
package com.brisania.give.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.http.rest.PageResponse;

import java.io.Serializable;

/**
 * The Class IncomeOrPayResponse.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class IncomeOrPayResponse implements Serializable{

	private static final long serialVersionUID = 4105086590413910716L;
	
	/** 分页结果 */
	private PageResponse<IncomeOrPayView> page;

	public PageResponse<IncomeOrPayView> getPage() {
		return page;
	}

	public void setPage(PageResponse<IncomeOrPayView> page) {
		this.page = page;
	}

}
