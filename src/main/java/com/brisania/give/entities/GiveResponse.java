package com.brisania.give.entities;

import com.brisania.http.rest.PageResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Answer of the reward lists (/api/diary/list/reward, /api/user/reward/income|expend): the
 * summed amount, the wallet balance (diary list only) and one page of tips.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiveResponse implements Serializable {

	private static final long serialVersionUID = 3016672391248870365L;

	/** wallet balance of the requesting user, in yuan */
	private float balance;
	/** sum of the tips in the list, in yuan */
	private float total;
	/** 分页结果 */
	private PageResponse<GiveView> page;

	/**
	 * Reads 0 when the response leaves balance out, as the income and expense lists do.
	 */
	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	/**
	 * Held as a float, so amounts such as 0.1 yuan are only approximate.
	 */
	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	/**
	 * Null when the response carries no page.
	 */
	public PageResponse<GiveView> getPage() {
		return page;
	}

	public void setPage(PageResponse<GiveView> page) {
		this.page = page;
	}
}
