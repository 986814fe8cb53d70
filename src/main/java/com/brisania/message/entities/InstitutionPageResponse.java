package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.MessageView;
import com.brisania.http.rest.PageResponse;

/**
 * Bare page {result, hasNext, nextPage} of /api/message/institution/list (messages from institutions).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstitutionPageResponse extends PageResponse<MessageView> {

	/**
	 * Only pins the generic type for Jackson. Paging fields all come from PageResponse.
	 */
	private static final long serialVersionUID = 1L;
}
