/*
 * Builds a vertical alert body from four stacked sections: a title row, a content column, a button
 * column and a wheel area. The constructor creates each section hidden, and the first thing added
 * to a section makes it visible. The order on screen is fixed by the constructor, not by the order
 * of calls. Buttons can get click handlers when they are created, or later by their index through
 * setButtonClickLisenter. setView discards the sections and shows a single caller view instead.
 */
package com.brisania.temp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

public final class BaseAlertView extends LinearLayout{
	
	/**
	 * These are children of this view in the order title, content, button, wheel. Each starts
	 * GONE, so an alert that only has content takes no space for an empty title or button area.
	 */
	LinearLayout titleLayout;
	LinearLayout contentLayout;
	LinearLayout buttonLayout;
	LinearLayout wheelLayout;
	/**
	 * Kept so the add and set methods can create child views after construction.
	 */
	private Context context;
	public BaseAlertView(Context context) {
		super(context);
		this.context=context;
		setOrientation(VERTICAL);
		titleLayout=new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(titleLayout);
		titleLayout.setVisibility(View.GONE);
		contentLayout=new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(contentLayout);
		contentLayout.setVisibility(View.GONE);
		buttonLayout=new LinearLayout(context);
		// These padding values are raw pixels, not dp, so the 75 side inset looks narrower on
		// denser screens.
		buttonLayout.setPadding(75, 20, 75, 20);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(buttonLayout);
		buttonLayout.setVisibility(View.GONE);
		wheelLayout=new LinearLayout(context);
		wheelLayout.setOrientation(VERTICAL);
		wheelLayout.setGravity(Gravity.CENTER);
		wheelLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(wheelLayout);
		wheelLayout.setVisibility(View.GONE);
	}
	/**
	 * Each call appends a full-width button below the earlier ones. A button's index in
	 * buttonLayout equals the number of buttons added before it; for example, the third call gives
	 * index 2, which setButtonClickLisenter later expects.
	 */
	public void addButton(String string){
		Button button=new Button(context);
		button.setText(string);
		button.setGravity(Gravity.CENTER);
		// The cast on the next line holds because getLayoutParams returns the
		// LinearLayout.LayoutParams set here. The 10px top and bottom margins are written into
		// that same object before the button is added.
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams)button.getLayoutParams()).setMargins(0, 10, 0, 10);
		buttonLayout.addView(button);
		if(buttonLayout.getVisibility()==View.GONE){
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The drawable goes on the left of the text, since the first slot is left, then top, right and
	 * bottom. A 0 leaves a slot empty.
	 */
	public void addButton(String string,int DrawableId){
		Button button=new Button(context);
		button.setText(string);
		button.setCompoundDrawablesWithIntrinsicBounds(DrawableId , 0 , 0 , 0);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams)button.getLayoutParams()).setMargins(0, 10, 0, 10);
		buttonLayout.addView(button);
		if(buttonLayout.getVisibility()==View.GONE){
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * With a null listener the button has no handler, and one can be attached afterwards through
	 * setButtonClickLisenter.
	 */
	public void addButton(String string,int DrawableId,OnClickListener listener){
		Button button=new Button(context);
		button.setText(string);
		button.setCompoundDrawablesWithIntrinsicBounds(DrawableId , 0 , 0 , 0);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams)button.getLayoutParams()).setMargins(0, 10, 0, 10);
		buttonLayout.addView(button);
		if(buttonLayout.getVisibility()==View.GONE){
			buttonLayout.setVisibility(View.VISIBLE);
		}
		if(listener!=null){
			button.setOnClickListener(listener);
		}

	}
	/**
	 * Inserting at index 0 keeps the icon ahead of any titles whatever the call order. A second
	 * icon goes in front of the first one.
	 */
	public void addIcon(int id){
		ImageView button=new ImageView(context);
		button.setImageResource(id);
		button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		titleLayout.addView(button,0);
		if(titleLayout.getVisibility()==View.GONE){
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Titles are appended left to right inside the centred horizontal title row.
	 */
	public void addTitle(String string){
		TextView button=new TextView(context);
		button.setText(string);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleLayout.addView(button);
		if(titleLayout.getVisibility()==View.GONE){
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Each content line is a full-width, centred text stacked under the previous one.
	 */
	public void addContent(String string){
		TextView button=new TextView(context);
		button.setText(string);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(button);
		if(contentLayout.getVisibility()==View.GONE){
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * id is a child index counted from 0 in addButton call order. When no buttons exist the call
	 * does nothing.
	 */
	public void setButtonClickLisenter(int id,OnClickListener listener){
		if(buttonLayout.getChildCount()==0){
			return;
		}
		buttonLayout.getChildAt(id).setOnClickListener(listener);
	}
	/**
	 * All children are removed, including the four sections, so the given view becomes the only
	 * child.
	 */
	public void setView(View view){
		removeAllViews();
		addView(view);
	}
	/**
	 * Each call appends a header and then a wrapper holding view to wheelLayout; it does not
	 * replace earlier content. In the header the button is right-aligned and the title is centred.
	 * The button is added first, so it is the header's child 0, which setWheelFinishListener
	 * relies on.
	 */
	public void setWheelView(String title,String button,View view){
	    RelativeLayout titleLayout=new RelativeLayout(context);
		wheelLayout.addView(titleLayout);
		Button button2=new Button(context);
		button2.setText(button);
		titleLayout.addView(button2);
		RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button2.setLayoutParams(lpButton);
		TextView titleView=new TextView(context);
		titleView.setText(title);
		titleLayout.addView(titleView);
		RelativeLayout.LayoutParams lptitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lptitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(lptitle);
		LinearLayout viewLayout=new LinearLayout(context);
		wheelLayout.addView(viewLayout);
		viewLayout.addView(view);
		wheelLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Styled form of the method above: a light grey padded header, a TextView acting as the button
	 * with a rounded green background and white text, and a green title. A non-null listener is
	 * attached to that button directly.
	 */
	public void setWheelView(String title,String button,View view,OnClickListener listener){
		RelativeLayout titleLayout=new RelativeLayout(context);
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		titleLayout.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),BrisaniaHelper.px2dim(15),BrisaniaHelper.px2dim(15));
		wheelLayout.addView(titleLayout);
		TextView button2=new TextView(context);
		button2.setGravity(Gravity.CENTER);
		button2.setText(button);
		button2.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));
		button2.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#5FA863", BrisaniaHelper.px2dim(5)));
		button2.setTextSize(BrisaniaHelper.px2sp(25));
		button2.setTextColor(Color.parseColor("#FFFFFF"));
		titleLayout.addView(button2);
		RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button2.setLayoutParams(lpButton);
		if(listener!=null){
			button2.setOnClickListener(listener);
		}
		TextView titleView=new TextView(context);
		titleView.setText(title);
		titleView.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));
		titleView.setTextSize(BrisaniaHelper.px2sp(25));
		titleView.setTextColor(Color.parseColor("#5FA863"));
		titleLayout.addView(titleView);
		RelativeLayout.LayoutParams lptitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lptitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(lptitle);
		LinearLayout viewLayout=new LinearLayout(context);
		viewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// This replaces any layout params the caller had set on view, so the view is always full
		// width.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		viewLayout.addView(view);
		wheelLayout.addView(viewLayout);
		wheelLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Both views get weight 1 with the same width spec, so they split the row width equally. No
	 * header is added, so calling this before setWheelView puts viewLeft where
	 * setWheelFinishListener looks.
	 */
	public void setTwoWheelView(View viewLeft,View viewRight){
		LinearLayout viewLayout=new LinearLayout(context);
		viewLayout.setOrientation(LinearLayout.HORIZONTAL);
		viewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		viewLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams. WRAP_CONTENT,1));
		viewRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams. WRAP_CONTENT,1));
		viewLayout.addView(viewLeft);
		viewLayout.addView(viewRight);
		wheelLayout.addView(viewLayout);
		wheelLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Sets the listener on the first child of wheelLayout's first child. After setWheelView that
	 * child is the header button; after setTwoWheelView alone it is viewLeft. The method returns
	 * silently when either level has no children.
	 */
	public void setWheelFinishListener(OnClickListener listener){
		if(wheelLayout.getChildCount()==0)return;
		if(((ViewGroup)wheelLayout.getChildAt(0)).getChildCount()==0)return;
		((ViewGroup)wheelLayout.getChildAt(0)).getChildAt(0).setOnClickListener(listener);
	}
}
