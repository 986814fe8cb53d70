/*
 * A horizontal row of two counters, favors and comments, each a TextView with an icon drawn on its
 * left. Both sit inside one inner RelativeLayout that layoutViews adds as the row's only child.
 * The location TextView is built with the share text but joins the row only through addLocation.
 * Callers set counts and click handlers through the getters.
 */
package com.brisania.temp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class InterView extends LinearLayout{
	TextView location,favors,comments;
	Drawable drawableFavors,drawableComments;
	RelativeLayout relativeLayout;
	/**
	 * Fixed id given to the comments view, whereas favors gets a generated id.
	 */
	int addComments=88;
	private Context context;
	

	public InterView(Context context) {
		super(context);
		this.context=context;
		this.setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		this.setPadding(0, 0, 2, 0);
		location=new TextView(context); 
		location.setText(getContext().getString(R.string.comment_share));
		drawableFavors=getResources().getDrawable(R.drawable.btn_praise);
		// setCompoundDrawables draws a drawable at its own bounds, so without these setBounds
		// calls the icon would have zero size. The bounds here use the drawable's minimum width
		// and height.
		drawableFavors.setBounds(0, 0, drawableFavors.getMinimumWidth(), drawableFavors.getMinimumHeight()); 
		favors=new TextView(context);
		favors.setCompoundDrawables(drawableFavors,null,null,null);
		favors.setCompoundDrawablePadding(BrisaniaHelper.dip2px(10));
		favors.setPadding(BrisaniaHelper.dip2px(10), BrisaniaHelper.dip2px(8), BrisaniaHelper.dip2px(10), BrisaniaHelper.dip2px(8));
		drawableComments=getResources().getDrawable(R.drawable.btn_comment);
		drawableComments.setBounds(0, 0, drawableComments.getMinimumWidth(), drawableComments.getMinimumHeight()); 
		comments=new TextView(context);
		comments.setCompoundDrawables(drawableComments,null,null,null);
		comments.setCompoundDrawablePadding(BrisaniaHelper.dip2px(10));
		comments.setPadding(BrisaniaHelper.dip2px(10), BrisaniaHelper.dip2px(8), BrisaniaHelper.dip2px(10), BrisaniaHelper.dip2px(8));
		// Runs last because addFavor and addComments configure and attach the already-built favors
		// and comments views.
		layoutViews();
		
	}

	public TextView getLocation() {
		return location;
	}

	public TextView getFavors() {
		return favors;
	}

	public TextView getComments() {
		return comments;
	}
	
	
	protected void layoutViews() {
		relativeLayout=new RelativeLayout(getContext());
		addFavor();
		addComments();
		addView(relativeLayout);
		
	}

	protected void addLocation() {
		LinearLayout.LayoutParams lp_favors = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		lp_favors.rightMargin = BrisaniaHelper.dip2px(15);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is taken as the raw pixel value
		// returned by dip2px(24).
		location.setTextSize(0, BrisaniaHelper.dip2px(24));
		location.setLines(1);
		addView(location, lp_favors);
	}
	
	protected void addFavor() {
		RelativeLayout.LayoutParams lp_favors = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		lp_favors.addRule(RelativeLayout.ALIGN_LEFT);
		favors.setTextSize(0, BrisaniaHelper.dip2px(24));
		favors.setLines(1);
		favors.setId(ViewIdGenerator.getId());
		relativeLayout.addView(favors,lp_favors);
	}

	protected void addComments() {
		RelativeLayout.LayoutParams lp_comments = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_comments.addRule(RelativeLayout.ALIGN_RIGHT); 
		// Favors and comments have no rule linking them, so this 100-unit left margin alone keeps
		// comments clear of favors.
		lp_comments.leftMargin=BrisaniaHelper.dip2px(100);
		comments.setLayoutParams(lp_comments);
		comments.setTextSize(0, BrisaniaHelper.dip2px(24));
		comments.setLines(1);
		comments.setId(addComments);
		relativeLayout.addView(comments);
	}

	
}
