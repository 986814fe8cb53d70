/*
 * Single-method callback interface whose implementers receive one string argument per call.
 */
package com.brisania.interFace;

public interface OnWelcomeClickListener {
	public void onWelcomeClick(String isOrNotInstall);
}
