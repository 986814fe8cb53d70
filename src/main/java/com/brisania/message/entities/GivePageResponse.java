package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.MessageView;
import com.brisania.http.rest.PageResponse;

/**
 * Bare page {result, hasNext, nextPage} of /api/message/reward/list (tip messages).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GivePageResponse extends PageResponse<MessageView> {

	/**
	 * Adds no fields. It exists so Jackson sees the concrete MessageView element type.
	 */
	private static final long serialVersionUID = 1L;
}
