/*
 * Confirm callback; AdapterLovedPlease sends its ignore request only when the Boolean is true.
 */
package com.brisania.interfaces;

public interface OnSureClick {
	void onClick(Boolean sure);
}
