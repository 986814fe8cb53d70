/*
 * A ScrollView that never hands focus to its children itself, because the focus request returns
 * true without searching them.
 */
package com.brisania.widgets.view;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

public class BrisaniaScrollView extends ScrollView {
	public BrisaniaScrollView(Context context) {
		super(context);
	}
	
	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
	     return true;
	}
}
