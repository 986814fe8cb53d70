package com.brisania.puzzle.entity;

import java.io.Serializable;

/**
 * A collage template offered in the template list: its preview picture and whether it is the
 * chosen one.
 */
public class TemplateEntity implements Serializable {

	private static final long serialVersionUID = -4702196387143930466L;

	/** drawable resource id of the preview */
	private int path;
	/** whether this template is the chosen one */
	private boolean selected;

	public TemplateEntity() {
	}

	/**
	 * path is the drawable resource id of the preview, not a file path.
	 */
	public TemplateEntity(int path, boolean selected) {
		this.path = path;
		this.selected = selected;
	}

	public int getPath() {
		return path;
	}

	public void setPath(int path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * PuzzlePickerActivity clears the old template's flag before setting the new one's.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
