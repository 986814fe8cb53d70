/*
 * Maps the search API's JSON reply, keeping only its page object in a Serializable holder; Jackson
 * skips unknown properties.
 */
package com.brisania.loved.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.loved.view.SearchLoveResponse;

import java.io.Serializable;

/**
 * 搜索api返回的json串实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLovedPage implements Serializable {

    private static final long serialVersionUID = -3878242062522781858L;

    /**
     * Jackson fills this from the JSON "page" key through setPage.
     */
    private SearchLoveResponse page;

    public SearchLoveResponse getPage() {
        return page;
    }

    public void setPage(SearchLoveResponse page) {
        this.page = page;
    }

}
