/*
 * Delete button callback given the clicked view and its list position.
 */
package com.brisania.interfaces;

import android.view.View;

public interface OnDeleteBtnListener {
	void onDeleteClick(View v, int position);
}
