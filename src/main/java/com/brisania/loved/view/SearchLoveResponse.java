package com.brisania.loved.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.AllBabyView;
import com.brisania.http.rest.PageResponse;

/**
 * The "page" object of a baby search answer: one page of found babies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLoveResponse extends PageResponse<AllBabyView> {

	/**
	 * ignoreUnknown lets the user search read its paging flags through this class as well.
	 */
	private static final long serialVersionUID = 1L;
}
