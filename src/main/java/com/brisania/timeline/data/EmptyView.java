package com.brisania.timeline.data;

import java.io.Serializable;

/**
 * Content of one placeholder row shown by AdapterEmpty when a list is empty or could not be
 * loaded: a picture, a message and an optional button text.
 */
public class EmptyView implements Serializable {

	/**
	 * Fixed so serialized rows stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 2776604310658197311L;

	/** drawable resource id of the picture */
	private int emptyRes;

	/** message under the picture */
	private String text;

	/** text of the action button; null for no button */
	private String btnText;

	public EmptyView() {
	}

	/**
	 * emptyRes is 0 until set, and 0 is never a valid resource id, so set it before the row is
	 * shown.
	 */
	public int getEmptyRes() {
		return emptyRes;
	}

	public void setEmptyRes(int emptyRes) {
		this.emptyRes = emptyRes;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}
}
