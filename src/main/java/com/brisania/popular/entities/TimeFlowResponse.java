/*
 * Jackson-mapped wrapper around a single paged result of timeline views; unknown JSON properties
 * are ignored, so only the page object is read, and it stays null when missing.
 */
package com.brisania.popular.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.data.TimeFlowView;
import com.brisania.http.rest.PageResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeFlowResponse implements Serializable {

  private static final long serialVersionUID = 3735395756551470432L;

  private PageResponse<TimeFlowView> page;

  public PageResponse<TimeFlowView> getPage() {
    return page;
  }

  public void setPage(PageResponse<TimeFlowView> page) {
    this.page = page;
  }
}
