/*
 * Declares four callbacks, one each for load, start, pause and stop.
 */
package com.brisania.temp;

public interface OnPlayListener {
	void onLoad();
	void onStart();
	void onPause();
	void onStop();
}
