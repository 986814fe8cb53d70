/*
 * Shows a search panel as a dialog: a ProgressDialog in a transparent style whose window spans the
 * screen width at the top, with a HeaderSearch bar above a ListView. The constructor creates the
 * bar and the list, so getmSearch and getmBabyList return usable views even before the dialog is
 * shown. onCreate builds the drawables, lays out both views in a RelativeLayout and installs it as
 * the dialog's content.
 */
package com.brisania.loved.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brisania.loved.other.HeaderSearch;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class SearchBabyView extends ProgressDialog {
	
	private RelativeLayout mainLayout;
	private HeaderSearch mSearch;
	private Context mContext;
	private RelativeLayout.LayoutParams mSearchRLP;
	private RelativeLayout.LayoutParams mBabyListRLP;
	private ListView mBabyList;
	
	public ListView getmBabyList() {
		return mBabyList;
	}

	public SearchBabyView(Context context) {
		super(context, R.style.TransparentProgressDialog);
		mContext = context;
		// Both views are created at construction rather than in onCreate, so adapters and
		// listeners can be set on them before show().
		mBabyList = new ListView(context);
		mSearch = new HeaderSearch(mContext);
	}
	
	public HeaderSearch getmSearch(){
		return mSearch;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置ProgressDialog 的样式和大小
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The value 48 is Gravity.TOP, which pins the window to the top of the screen.
        getWindow().setGravity(48);
        GradientDrawable shape = new GradientDrawable();
        
        shape.setColor(Color.parseColor("#0AFFCC"));
        
        GradientDrawable shapeChange = new GradientDrawable();
        shapeChange.setCornerRadius(10);
        shapeChange.setColor(Color.parseColor("#3791F0"));
        
        GradientDrawable shapeNor = new GradientDrawable();
        shapeNor.setCornerRadius(10);
        shapeNor.setColor(Color.parseColor("#5184B9"));
        
        GradientDrawable shapeBg = new GradientDrawable();
        shapeBg.setCornerRadius(10);
        shapeBg.setColor(Color.parseColor("#5184B9"));
        // The second setColor replaces the first, so the list background ends up white with
        // corners of radius 10.
        shapeBg.setColor(Color.parseColor("#FFFFFF"));

        mainLayout = new RelativeLayout(mContext);
        
        // 搜索
        mSearch.setId(ViewIdGenerator.getId());
        mSearchRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSearchRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(mSearch, mSearchRLP);
        
        // 设置列表
        mBabyListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBabyListRLP.addRule(RelativeLayout.BELOW, mSearch.getId());
        mBabyList.setBackgroundDrawable(shapeBg);
        mBabyList.setDividerHeight(10);
        mBabyList.setDivider(shape);
        // A fully transparent drawing-cache background and cache color hint keep the list from
        // painting a solid color behind rows while it scrolls.
        mBabyList.setDrawingCacheBackgroundColor(Color.parseColor("#00000000"));
        mBabyList.setFadingEdgeLength(0);
        mBabyList.setCacheColorHint(Color.parseColor("#00000000"));
        // The selector drawable shapeChange highlights the touched row in #3791F0 with corners of
        // radius 10.
        mBabyList.setSelector(shapeChange);
        
        mainLayout.addView(mBabyList, mBabyListRLP);
        setContentView(mainLayout);        
    }
}
