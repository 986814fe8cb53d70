/*
 * Callback passing a welcome string to onWelcomeClick when clicked.
 */
package com.brisania.interfaces;

public interface OnWelcomeClickListener {
	void onWelcomeClick(String welcome);
}
