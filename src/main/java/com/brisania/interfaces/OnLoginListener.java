/*
 * Callback with two no-argument hooks, goin and reLogin.
 */
package com.brisania.interfaces;

public interface OnLoginListener {
	void goin();
	void reLogin();
}
