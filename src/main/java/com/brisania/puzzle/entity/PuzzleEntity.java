/*
 * Serializable holder for a list of StyleEntity, filled by Jackson, which skips any JSON
 * properties this class does not declare.
 */
package com.brisania.puzzle.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PuzzleEntity implements Serializable {
	
	private static final long serialVersionUID = -5529957224121231334L;
	private List<StyleEntity> style;

	public List<StyleEntity> getStyle() {
		return style;
	}

	public void setStyle(List<StyleEntity> style) {
		this.style = style;
	}

	
}
