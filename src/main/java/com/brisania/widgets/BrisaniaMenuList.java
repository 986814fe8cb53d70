/*
 * Builds a vertical column of text items from a list of maps, using "text" as a literal String and
 * "drawableTop" as the icon above the text. A click reports the item's index to
 * OnItemChangedListener and records it in lastButton. Unlike the bar widgets, this class never
 * marks item views selected or clears them, so selection changes only the stored index and fires
 * the callback.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrisaniaMenuList extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	List<Map<String, Object>> mMenuItemData;

	private int lastButton = -1;

	 private List<View> itemList;
	 private OnItemChangedListener onItemChangedListener; 
		 
	public BrisaniaMenuList(Context context,
			List<Map<String, Object>> MenuItemData) {
		super(context);
		mContext = context;
		mMenuItemData = MenuItemData;
		this.setOrientation(LinearLayout.VERTICAL);
		init();
	}

	private void init() {
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1));
		
		// One LayoutParams object is shared by every item, so each item has weight 1 and the same
		// top and bottom margin taken from px2dim(10).
		LinearLayout.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		btnMenuLLP.setMargins(
				BrisaniaHelper.px2dim(0),
				BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(0),
				BrisaniaHelper.px2dim(10));		
		itemList = new ArrayList<View>();
		for (int i = 0; i < mMenuItemData.size(); i++) {
			TextView btnMenu = new TextView(mContext);
			btnMenu.setId(i);
			// The index is stored as an Integer tag so onClick can cast it back.
			btnMenu.setTag(i);
			btnMenu.setLayoutParams(btnMenuLLP);
			btnMenu.setGravity(Gravity.CENTER);
			btnMenu.setBackgroundDrawable(BrisaniaHelper
					.BrisaniaRoundShapeColorSelector("#FFFFFF", "#5FA863", 5));
			btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
					"#FFFFFF"));
			// The value must be a String; an Integer resource id here fails the cast.
			btnMenu.setText((String) mMenuItemData.get(i).get("text"));
			btnMenu.setCompoundDrawablesWithIntrinsicBounds(null,
					(StateListDrawable) mMenuItemData.get(i).get("drawableTop"),
					null, null);
			btnMenu.setTextSize(BrisaniaHelper.px2sp(30));
			btnMenu.setPadding(BrisaniaHelper.px2dip(30), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(30), BrisaniaHelper.px2dip(20));
			btnMenu.setOnClickListener(this);
			
			addView(btnMenu);
			itemList.add(btnMenu);
		}
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		setNormalState(lastButton);
		setSelectedState(tag);
	}

	public void setSelectedState(int index) {
		// 判断输入的默认值是否正确
		if (index != -1 && onItemChangedListener != null
				&& index > itemList.size()) {
			throw new RuntimeException(
					"the value of default bar item can not bigger than string array's length");
		}
		// The listener is called without a null check, so it must be set before the first click.
		onItemChangedListener.onItemChanged(index);
		lastButton = index;
	}

	/**
	 * Only checks the index; no view state changes here, and -1 passes without a check.
	 */
	public void setNormalState(int index) {
		if (index != -1) {
			if (index > itemList.size()) {
				throw new RuntimeException(
						"the value of default bar item can not bigger than string array's length");
			}
		}
	}

	public int getSelectedState() {
		return lastButton;
	}

	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}

	public interface OnItemChangedListener {

		void onItemChanged(int index);
	}
}
