package com.brisania.popular.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.http.rest.PageResponse;

/**
 * Bare page {result, hasNext, nextPage} of /api/goods/list, read by the gift list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftResponse extends PageResponse<GoodsEntity> {

	/**
	 * Adds no fields; the subclass fixes the element type so Jackson binds result entries as
	 * GoodsEntity.
	 */
	private static final long serialVersionUID = 1L;
}
