/*
 * Horizontal list view with no padding, a transparent cache colour hint and R.drawable.alpha_bg as
 * its item selector.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;

import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

public class BrisaniaHListView extends HListView {

	public BrisaniaHListView(Context context) {
		super(context);
		
		setCacheColorHint(Color.parseColor("#00000000"));
		setPadding(0, 0, 0, 0);
		setSelector(R.drawable.alpha_bg);
		
	}

}
