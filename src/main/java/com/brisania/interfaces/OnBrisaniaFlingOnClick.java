/*
 * Single-method callback passing a Boolean named login when clicked.
 */
package com.brisania.interfaces;

public interface OnBrisaniaFlingOnClick {
	void onClick(Boolean login);
}
