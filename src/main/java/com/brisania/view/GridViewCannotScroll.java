/*
 * Adds no behaviour to BrisaniaGridView: each of the three constructors just passes its arguments
 * to the matching superclass constructor, so measuring and drawing are all inherited.
 */
package com.brisania.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brisania.widgets.BrisaniaGridView;

/**
 * 不可滚动的GridView：在可滚动的父布局中展开全部行（见 BrisaniaGridView 的 onMeasure）。
 */
public class GridViewCannotScroll extends BrisaniaGridView {

	public GridViewCannotScroll(Context context) {
		super(context);
	}

	public GridViewCannotScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewCannotScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
