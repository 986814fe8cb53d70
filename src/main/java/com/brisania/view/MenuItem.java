package com.brisania.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

/**
 * Single-child row whose text colour comes from a two-colour list built by BrisaniaHelper; the
 * inner TextView is reachable through getmTextView for setting text.
 */
public class MenuItem extends LinearLayout{
	Context mContext=null;	
	public TextView getmTextView() {
		return mTextView;
	}

	private TextView mTextView=null;
	public MenuItem(Context context) {
		super(context);
		mContext=context;		
		mTextView=new TextView(context);
		mTextView.setTextColor(BrisaniaHelper.BrisaniaColorList("#0099FF", "#FFFFFF"));
		// Sizes are given in pixels and converted by BrisaniaHelper, so 48 and 44 are pixel values,
		// not sp or dp.
		mTextView.setTextSize(BrisaniaHelper.px2sp(48));
		mTextView.setPadding(BrisaniaHelper.px2dip(44), BrisaniaHelper.px2dip(8), BrisaniaHelper.px2dip(44), BrisaniaHelper.px2dip(2));
		addView(mTextView);		
		
	}
	
	
}
