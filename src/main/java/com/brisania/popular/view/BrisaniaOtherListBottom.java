/*
 * Builds a row of equal-weight buttons from a list of maps, each giving a background and a left
 * icon. A click clears the selected look of the previously chosen button and selects the clicked
 * one. The index is then reported to the item-changed listener. The constructor that takes only a
 * context builds its own four-entry data set and hides the second button. `lastButton` is the
 * state shared by `onClick`, `setSelectedState`, `setNormalState` and `getSelectedState`.
 */
package com.brisania.popular.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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

public class BrisaniaOtherListBottom extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Index of the currently selected button in `itemList`, or -1 before any selection; `onClick`
	 * reads it to clear the previous selection and `getSelectedState` returns it.
	 */
	private int lastButton = -1;
	private List<View> itemList;
	private static Paint paint;
	private GradientDrawable shape;
	private GradientDrawable shapeSel;
	private Context mContext;
	private OnItemChangedListener onItemChangedListener;
	/**
	 * Reassigned for every button in `init`, so after construction this field and `getBtnMenu`
	 * refer to the last button created.
	 */
	private Button btnMenu;
	/**
	 * Each map supplies a `StateListDrawable` under "Bg" for the background and one under
	 * "drawableLeft" for the icon; a missing key yields null, so that button gets no background or
	 * icon.
	 */
	List<Map<String, Object>> mMenuItemData;

	public Button getBtnMenu() {
		return btnMenu;
	}

	public BrisaniaOtherListBottom(Context context,
			List<Map<String, Object>> MenuItemData) {
		super(context);
		mContext = context;
		mMenuItemData = MenuItemData;
		shape = new GradientDrawable();
		shape.setColor(Color.parseColor("#F9F9F9"));
		setBackgroundDrawable(shape);
		init();
	}

	public BrisaniaOtherListBottom(Context context) {
		super(context);
		mContext = context;
		mMenuItemData = getBottomBarData(context);
		shape = new GradientDrawable();
		shape.setColor(getResources().getColor(R.color.white));
		setBackgroundDrawable(shape);
		shapeSel = new GradientDrawable();
		shapeSel.setColor(getResources().getColor(R.color.white));
		init();
	}

	private void init() {
		paint = new Paint();
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f));

		//数量图标按钮
		LayoutParams btnMenuLLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f);

		itemList = new ArrayList<View>();
		for (int i = 0; i < mMenuItemData.size(); i++) {
			btnMenu = new Button(mContext);
			btnMenu.setTag("FBottom" + i);
			btnMenu.setLayoutParams(btnMenuLLP);
			btnMenu.setBackgroundDrawable((StateListDrawable) mMenuItemData.get(
					i).get("Bg"));
			btnMenu.setCompoundDrawablesWithIntrinsicBounds(
					(StateListDrawable) mMenuItemData.get(i).get(
							"drawableLeft"), null, null, null);
			btnMenu.setTextSize(BrisaniaHelper.px2sp(20));
			btnMenu.setOnClickListener(this);
			// Losing focus clears the button's selected look but leaves `lastButton` unchanged.
			btnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						v.setSelected(false);
					}
				}
			});
			addView(btnMenu);
			// The button at index 1 is hidden whatever the data holds; INVISIBLE keeps its space,
			// so the other buttons keep their positions in the row.
			if (i == 1) {
				btnMenu.setVisibility(View.INVISIBLE);
			}
			itemList.add(btnMenu);
		}
	}

	/**
	 * Builds four entries in button order; the second map is empty, matching the button that
	 * `init` hides.
	 */
	public List<Map<String, Object>> getBottomBarData(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> mapParise = new HashMap<String, Object>();
		mapParise.put("Bg",
				BrisaniaHelper.BrisaniaShapeDrawableList(shapeSel, shape));
		mapParise.put(
				"drawableLeft",
				BrisaniaHelper.BrisaniaDrawableList(context,
						R.drawable.btn_shang, R.drawable.btn_shang));
		list.add(mapParise);

		Map<String, Object> mapShare = new HashMap<String, Object>();
		list.add(mapShare);

		Map<String, Object> mapComment = new HashMap<String, Object>();
		mapComment.put("drawableLeft", BrisaniaHelper.BrisaniaDrawableList(
				context, R.drawable.btn_praise_click, R.drawable.btn_praise));
		list.add(mapComment);

		Map<String, Object> mapGive = new HashMap<String, Object>();
		mapGive.put(
				"drawableLeft",
				BrisaniaHelper.BrisaniaDrawableList(context,
						R.drawable.btn_comment, R.drawable.btn_comment));
		list.add(mapGive);
		return list;
	}

	/**
	 * Hides the first button (index 0); INVISIBLE keeps its slot in the row.
	 */
	public void hideGiveBtn() {
		itemList.get(0).setVisibility(View.INVISIBLE);
	}

	public void showGiveBtn() {
		itemList.get(0).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// the tag holds a string, so the index comes from the item list
		int tag = itemList.indexOf(v);
		// Clearing before selecting means a second click on the same button deselects and
		// reselects it and notifies the listener again; on the first click `lastButton` is -1,
		// which `setNormalState` ignores.
		setNormalState(lastButton);
		setSelectedState(tag);
	}

	public void setSelectedState(int index) {
		if (index != -1 && onItemChangedListener != null
				&& index > itemList.size()) {
			throw new RuntimeException(
					"the value of default bar item can not bigger than string array's length");
		}
		itemList.get(index).setSelected(true);
		// A listener must be set through `setOnItemChangedListener` before any click or selection
		// reaches this call.
		onItemChangedListener.onItemChanged(index);
		lastButton = index;
	}

	public void setNormalState(int index) {
		if (index != -1) {
			if (index > itemList.size()) {
				throw new RuntimeException(
						"the value of default bar item can not bigger than string array's length");
			}
			itemList.get(index).setSelected(false);
		}
	}

	public int getSelectedState() {
		// Returns -1 until a button has been selected.
		return this.lastButton;
	}

	public void setOnItemChangedListener(
			OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}

	public interface OnItemChangedListener {
		public void onItemChanged(int index);
	}
}
