/*
 * Grid view whose onMeasure swaps any WRAP_CONTENT dimension for an AT_MOST spec with a very large
 * bound before calling GridView's own measuring. The grid can then size itself to all its rows,
 * not just to the space offered.
 */
package com.brisania.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BrisaniaGridView extends GridView {

	public BrisaniaGridView(Context context) {
		super(context);
	}

	public BrisaniaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrisaniaGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureSpec;
		// Reads the params given by the parent, so the view must have layout params before it is
		// measured.
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			measureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE,
					View.MeasureSpec.AT_MOST);
		} else
			measureSpec = heightMeasureSpec;
		int widthSize;
		if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
			widthSize = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE,
					View.MeasureSpec.AT_MOST);
		} else
			widthSize = widthMeasureSpec;

		int selfUsedHeight = this.getMeasuredHeight()
				- (this.getListPaddingTop() + this.getListPaddingBottom() + this
						.getVerticalFadingEdgeLength() * 2);
		int totalUsedHeight = this.getListPaddingTop()
				+ this.getListPaddingBottom()
				+ this.getCount() * selfUsedHeight;
		int selfUsedWidth = this.getMeasuredWidth()
				- this.getListPaddingLeft() - this.getListPaddingRight();
		int toatalUsedWidth = selfUsedWidth * this.getCount();

		this.setMeasuredDimension(toatalUsedWidth, selfUsedHeight);
		// The adjusted height and width specs are what GridView measures against.
		super.onMeasure(widthSize, measureSpec);
	}
}
