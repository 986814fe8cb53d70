package com.brisania.give.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * One wallet transaction in the income or expense record (/api/user/transaction/income|expend).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IncomeOrPayView implements Serializable {

	private static final long serialVersionUID = -5468204407386553102L;

	/** amount in yuan; expenses may come negative */
	private float amount;
	/** "goods", "reward" or "charge" */
	private String category;
	/** 0 = failed, 1 = succeeded, 2 = waiting for payment */
	private int status;
	/** read by Jackson from epoch milliseconds */
	private Date createdDate;
	/** text shown as the row title */
	private String memo;

	/**
	 * Expenses may arrive negative, so check the sign before summing or showing amounts.
	 */
	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Stored as sent; values other than 0, 1 and 2 are not rejected.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Null when the JSON has no createdDate.
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
