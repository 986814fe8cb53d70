/*
 * Single-method callback passing a Boolean named open, for keyboard changes.
 */
package com.brisania.interfaces;

public interface OnBrisaniaKeyboardChange {
	void onClick(Boolean open);
}
