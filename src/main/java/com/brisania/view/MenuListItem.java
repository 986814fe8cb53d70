/*
 * Builds a row holding one TextView whose text colour comes from a two-colour list built by
 * BrisaniaHelper, with a 20-pixel converted text size and equal padding; callers set the text
 * through getmTextView.
 */
package com.brisania.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

public class MenuListItem extends LinearLayout{
	Context mContext=null;	
	public TextView getmTextView() {
		return mTextView;
	}

	private TextView mTextView=null;
	public MenuListItem(Context context) {
		super(context);
		mContext=context;		
		mTextView=new TextView(context);
		mTextView.setTextColor(BrisaniaHelper.BrisaniaColorList("#0099FF", "#FFFFFF"));
		// Pixel values pass through BrisaniaHelper conversions before reaching setTextSize and
		// setPadding.
		mTextView.setTextSize(BrisaniaHelper.px2sp(20));
		// The same converted 5-pixel value goes on all four sides, unlike the wider horizontal
		// padding in MenuItem.
		mTextView.setPadding(BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5),BrisaniaHelper.px2dip(5));
		addView(mTextView);		
	}
	
	
}
