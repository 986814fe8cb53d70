package com.brisania.setting.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One step in the history of an order (state change with time and remark).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHistory implements Serializable {

	/**
	 * Fixed so serialized history steps stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -590437183320617263L;

	/** state as text for the user */
	private String actionName;

	/** time of the step, "yyyy-MM-dd HH:mm:ss" */
	private String createdDate;

	/** remark, e.g. the shipping number */
	private String memo;

	/**
	 * Jackson needs this no-argument constructor.
	 */
	public OrderHistory() {
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * Every value has the fixed-width "yyyy-MM-dd HH:mm:ss" form, so plain string comparison
	 * orders the steps by time.
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
