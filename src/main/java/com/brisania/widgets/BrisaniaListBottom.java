/*
 * Builds a horizontal bar of buttons, one for each entry of the menu data, and tracks which button
 * is selected. Each entry is a map whose "Bg" value becomes the button background and whose
 * "drawableLeft" value becomes its left icon; a missing key gives null and leaves that part empty.
 * The constructor without data builds its own four entries through getBottomBarData. A click
 * clears the previously selected button, selects the clicked one, reports its index to the
 * OnItemChangedListener and stores it in lastButton, and a button that loses focus drops its
 * selected state.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrisaniaListBottom extends LinearLayout implements View.OnClickListener {

	/**
	 * Returns the last button built by init, since btnMenu is overwritten on each pass of the
	 * loop.
	 */
	public Button getBtnMenu() {
		return btnMenu;
	}

	private Context mContext;
	List<Map<String, Object>> mMenuItemData;

	/**
	 * Index of the selected button, or -1 while nothing has been selected; setNormalState ignores
	 * -1.
	 */
	private int lastButton = -1;
	private GradientDrawable shape;
	private GradientDrawable shapeSel;

	private Button btnMenu;

	/**
	 * item中控件list
	 */
	private List<View> itemList;

	/**
	 * Called by setSelectedState on every selection, so it has to be set before the first click or
	 * any direct setSelectedState call.
	 */
	private OnItemChangedListener onItemChangedListener;

	public BrisaniaListBottom(Context context,
			List<Map<String, Object>> MenuItemData) {
		super(context);
		mContext = context;
		mMenuItemData = MenuItemData;
		shape = new GradientDrawable();
		shape.setColor(getResources().getColor(R.color.white));
		setBackgroundDrawable(shape);
		init();
	}

	public BrisaniaListBottom(Context context) {
		super(context);
		mContext = context;
		shape = new GradientDrawable();
		shape.setColor(getResources().getColor(R.color.white));
		setBackgroundDrawable(shape);
		shapeSel = new GradientDrawable();
		shapeSel.setColor(getResources().getColor(R.color.white));
		// getBottomBarData hands shapeSel and shape to the background selector, so it runs once
		// both exist.
		mMenuItemData = getBottomBarData(context);
		init();
	}

	private void init() {

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1));

		// One LayoutParams object with weight 1 is shared by every button, so the buttons split
		// the bar's width equally; with four entries each button gets a quarter.
		LinearLayout.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		itemList = new ArrayList<View>();
		for (int i = 0; i < mMenuItemData.size(); i++) {
			btnMenu = new Button(mContext);
			btnMenu.setTag("Bottom"+i);
			btnMenu.setLayoutParams(btnMenuLLP);
			// A map without "Bg" yields null here, and a null background removes the button's
			// background; in getBottomBarData only entry 0 has one.
			btnMenu.setBackgroundDrawable((StateListDrawable) mMenuItemData
					.get(i).get("Bg"));
			btnMenu.setCompoundDrawablesWithIntrinsicBounds(
					(StateListDrawable) mMenuItemData.get(i).get(
							"drawableLeft"), null, null, null);
			btnMenu.setTextSize(BrisaniaHelper.px2sp(20));
			btnMenu.setOnClickListener(this);
			btnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus clears the selected look but leaves lastButton unchanged, so
					// the next click still deselects that index first.
					if (hasFocus == false) {
						v.setSelected(false);
						;
					}
				}
			});
			addView(btnMenu);
			// The second button is hidden with INVISIBLE rather than GONE, so it keeps its equal
			// share of the width and the other buttons stay in place.
			if (i == 1) {
				btnMenu.setVisibility(View.INVISIBLE);
			}
			itemList.add(btnMenu);
		}
	}
  
	/**
	 * 底部栏内容
	 */
	public List<Map<String, Object>> getBottomBarData(Context context) {

		// Entry 0 gets the selector built from shapeSel and shape plus the same icon for both
		// states; entry 1 is an empty map, so the hidden second button has no background and no
		// icon; entries 2 and 3 carry only icons.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Bg", BrisaniaHelper.BrisaniaShapeDrawableList(shapeSel, shape));
		map.put("drawableLeft", BrisaniaHelper.BrisaniaDrawableList(context,
				R.drawable.btn_shang, R.drawable.btn_shang));
		list.add(map);

		map = new HashMap<String, Object>();
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("drawableLeft", BrisaniaHelper.BrisaniaDrawableList(context,
				R.drawable.btn_praise_click, R.drawable.btn_praise));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("drawableLeft", BrisaniaHelper.BrisaniaDrawableList(context,
				R.drawable.btn_comment, R.drawable.btn_comment));
		list.add(map);

		return list;
	}

	/**
	 * hide give button of bottom bar
	 */
	public void hideGiveBtn(){
		// Index 0 is the first entry built by getBottomBarData; INVISIBLE keeps its space, so the
		// other buttons do not shift.
		itemList.get(0).setVisibility(INVISIBLE);
	}
	/**
	 * show give button of bottom bar
	 */
	public void showGiveBtn(){
		itemList.get(0).setVisibility(VISIBLE);
	}
	@Override
	public void onClick(View v) {
		// the tag holds a string, so the position comes from the item list
		int tag = itemList.indexOf(v);
		// The previous button is cleared before the new one is selected; on the first click
		// lastButton is -1 and nothing is cleared. Clicking the already selected button clears it,
		// reselects it and notifies the listener again.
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
		View item = itemList.get(index);
		item.setSelected(true);
		onItemChangedListener.onItemChanged(index);
		lastButton = index;
	}

	/**
	 * Clears the selected state of the button at index; -1 stands for no button and is ignored.
	 */
	public void setNormalState(int index) {
		if (index != -1) {
			if (index > itemList.size()) {
				throw new RuntimeException(
						"the value of default bar item can not bigger than string array's length");
			}
			View item = itemList.get(index);
			item.setSelected(false);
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
