/*
 * Builds a vertical list of menu buttons from a list of maps, one button per map, and reports taps
 * through OnItemChangedListener. Each button's tag holds its position. onClick uses that position
 * to clear the previously recorded item through setNormalState, then setSelectedState notifies the
 * listener and records the new position in lastButton. lastButton is the only selection state
 * kept, and -1 means none.
 */
package com.brisania.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrisaniaPopMenu extends LinearLayout implements View.OnClickListener{

	private Context mContext;
    /**
     * Each map supplies "text" as a String and optional "drawableLeft", "drawableTop",
     * "drawableRight" and "drawableBottom" values as StateListDrawable; a value of another type
     * fails its cast in init.
     */
    List<Map<String,Object>> mMenuItemData;

	private List<View> itemList;
	/**
	 * Position of the last selected button, or -1 before any selection.
	 */
	private int lastButton = -1;

    private OnItemChangedListener onItemChangedListener;

	public interface OnItemChangedListener {
		public void onItemChanged(int index);
	}

	/**
	 * Button that draws a 3-pixel white line along its bottom edge before its normal content,
	 * giving a separator under each item.
	 */
	private class MenuBtn extends Button {

		private Paint paint = new Paint();

		public MenuBtn(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setStrokeWidth(3.0F);
			canvas.drawLine(0.0F, getHeight(), getWidth(), getHeight(), paint);

			super.onDraw(canvas);
		}
	}
    
	public BrisaniaPopMenu(Context context, List<Map<String,Object>> MenuItemData) {
        super(context);
        mContext = context;
        mMenuItemData = MenuItemData;

		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(BrisaniaHelper.px2dim(10), 0, BrisaniaHelper.px2dim(10), 0);
        // init reads mMenuItemData, so the list must be stored first; a null list fails at size().
        init();

	}

	private void init() {
		
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		
		// One LayoutParams object is shared by every button, each filling the parent with weight
		// 1.
		LinearLayout.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		itemList = new ArrayList<View>();

		for (int i=0; i<mMenuItemData.size(); i++) {

			TextView btnMenu = new MenuBtn(mContext);
			// Id and tag are both the position i; onClick reads the tag to learn which item was
			// tapped.
			btnMenu.setId(i);
			btnMenu.setTag(i);
			btnMenu.setLayoutParams(btnMenuLLP);
			btnMenu.setGravity(Gravity.CENTER_VERTICAL);

			btnMenu.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#00C65E", 0));
			btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#00C65E", "#FFFFFF"));

			btnMenu.setText((String)(mMenuItemData.get(i).get("text")));
            // A missing drawable key returns null from the map, which leaves that side without an
            // icon.
            btnMenu.setCompoundDrawablesWithIntrinsicBounds((StateListDrawable)mMenuItemData.get(i).get("drawableLeft"),
                                                            (StateListDrawable)mMenuItemData.get(i).get("drawableTop"),
                                                            (StateListDrawable)mMenuItemData.get(i).get("drawableRight"),
                                                            (StateListDrawable)mMenuItemData.get(i).get("drawableBottom"));
            btnMenu.setCompoundDrawablePadding(BrisaniaHelper.px2dim(10));
			btnMenu.setTextSize(BrisaniaHelper.px2sp(20));
			btnMenu.setPadding(BrisaniaHelper.px2dip(100), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(100), BrisaniaHelper.px2dip(20));

			btnMenu.setOnClickListener(this);
			
			addView(btnMenu);
			itemList.add(btnMenu);

		}

	}

	@Override
	public void onClick(View v) {

		// Example: with item 0 recorded and item 2 tapped, setNormalState(0) clears item 0's
		// selected flag, then setSelectedState(2) notifies the listener with 2 and records 2.
		int tag = ((Integer)v.getTag()).intValue();

        setNormalState(lastButton);

        setSelectedState(tag);
	}

	/**
	 * Set selected item state from outer
	 * @param index item id
	 */
	public void setSelectedState(int index) {
		// The range check applies only when a listener is set; the listener is then called without
		// a null check, so it must be registered before any tap or call here.
		if (index != -1 && onItemChangedListener != null && index > itemList.size()) {
            throw new RuntimeException("the value of default bar item can not bigger than string array's length");
		}
        onItemChangedListener.onItemChanged(index);
        lastButton = index;
	}

	/**
	 * Records index as the current item without calling the listener or changing any view's
	 * selected state, so the next tap clears that item through setNormalState.
	 */
	public void setSelectedDefautState(int index) {
		if (index != -1 && onItemChangedListener != null && index > itemList.size()) {
            throw new RuntimeException("the value of default bar item can not bigger than string array's length");
		}
        lastButton = index;
    }

	public void setNormalState(int index) {
		// -1 means nothing is recorded, so there is nothing to clear.
		if (index != -1) {
			if (index > itemList.size()) {
	            throw new RuntimeException("the value of default bar item can not bigger than string array's length");
			}
			itemList.get(index).setSelected(false);
	    }
	}

	/**
	 * Get selected item state
	 * @return item id
	 */
	public int getSelectedState() {
		// Returns the position from the last tap, setSelectedState or setSelectedDefautState;
		// setNormalState does not reset it.
		return lastButton;
	}

	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}
}
