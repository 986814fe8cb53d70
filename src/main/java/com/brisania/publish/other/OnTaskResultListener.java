/*
 * Callback giving a task's outcome: success flag, message and an untyped result object.
 */
package com.brisania.publish.other;

public interface OnTaskResultListener {
	void onResult(boolean success, String msg, Object obj);
}
