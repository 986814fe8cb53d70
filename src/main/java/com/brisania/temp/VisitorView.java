/*
 * Builds a vertical container holding one horizontally scrolling row. The row has no scrollbar and
 * no fading edge, and neither the scroller nor the row takes focus itself. The row is kept in a
 * field, and memMap keys RoundedImageView instances by integer.
 */
package com.brisania.temp;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.makeramen.RoundedImageView;

import java.util.HashMap;

public class VisitorView extends LinearLayout {

	HashMap<Integer, RoundedImageView> memMap = new HashMap<Integer, RoundedImageView>();

	private LinearLayout layout;

	public VisitorView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.LEFT);

		HorizontalScrollView scroller = new HorizontalScrollView(context);
		// A fading edge length of zero, together with the disabled scrollbar below, leaves no
		// visual hint at the edges that the row scrolls.
		scroller.setFadingEdgeLength(0);
		addView(scroller);
		scroller.setFocusable(false);
		scroller.setHorizontalScrollBarEnabled(false);

		layout = new LinearLayout(context);
		// The row has a fixed width of 1000 pixels instead of wrapping its content, and its height
		// wraps its children.
		layout.setLayoutParams(new LinearLayout.LayoutParams(1000,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setFocusable(false);
		scroller.addView(layout);

	}

}
