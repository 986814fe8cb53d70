package com.brisania.puzzle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One collage layout of a puzzle template: how many pictures it takes and where each of them
 * sits. Cells are {left, top, right, bottom} as fractions (0..1) of the collage size.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StyleEntity implements Serializable {

	private static final long serialVersionUID = 3391758427305542110L;

	/** number of pictures the layout holds */
	private int picNum;

	/** one cell per picture, {left, top, right, bottom} as fractions of the collage */
	private List<float[]> pics;

	/**
	 * Jackson creates instances through this constructor; the class annotation makes it skip
	 * unknown JSON properties.
	 */
	public StyleEntity() {
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public List<float[]> getPics() {
		return pics;
	}

	/**
	 * Kept as given; drawPuzzle returns a blank white collage when it is null.
	 */
	public void setPics(List<float[]> pics) {
		this.pics = pics;
	}
}
