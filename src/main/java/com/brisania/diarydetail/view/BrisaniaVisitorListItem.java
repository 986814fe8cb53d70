/*
 * Wraps a single full-width HListView in a RelativeLayout. The setter only replaces the field that
 * the getter returns; the child view added in the constructor stays in place.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.widget.HListView;

public class BrisaniaVisitorListItem extends RelativeLayout {
	

	private HListView mBrisaniaVisitorList;
	
	

	public HListView getmBrisaniaVisitorList() {
		return mBrisaniaVisitorList;
	}

	public void setmBrisaniaVisitorList(HListView mBrisaniaVisitorList) {
		this.mBrisaniaVisitorList = mBrisaniaVisitorList;
	}

	public BrisaniaVisitorListItem(Context context) {
		super(context);
		
		
		mBrisaniaVisitorList=new HListView(context);
		LayoutParams mBrisaniaVisitorListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		addView(mBrisaniaVisitorList,mBrisaniaVisitorListRLP);
		
		
		
	}
}
