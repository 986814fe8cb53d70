/*
 * Alert click callback reporting an id, a yes/no answer, or an id with its dialog.
 */
package com.brisania.interfaces;

import com.brisania.widgets.BrisaniaCommDialog;

public interface OnAlertClickListener {
	void onClick(String id);
	void onClick(Boolean yes);
	void onClick(String id, BrisaniaCommDialog dialog);
}
