/*
 * Builds a horizontal row of buttons from a list of maps, one button per map, using "Bg" as the
 * background, "text" as a string resource id and "drawableTop" as the icon above the text. Each
 * button carries its index as both its id and its tag. A click clears the previously selected
 * button, marks the clicked one selected, reports the index to OnItemChangedListener and stores it
 * in lastButton; a button that loses focus drops its selected look.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrisaniaMenuBar extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	List<Map<String, Object>> mMenuItemData;

	/**
	 * Index of the selected button, or -1 before the first selection.
	 */
	private int lastButton = -1;

	 private List<View> itemList;
	/**
	 * Must be set before the first click, because setSelectedState calls it without a null check.
	 */
	private OnItemChangedListener onItemChangedListener; 

	public BrisaniaMenuBar(Context context,
			List<Map<String, Object>> MenuItemData) {
		super(context);
		mContext = context;
		mMenuItemData = MenuItemData;
		init();
	}

	private void init() {
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1));
		itemList = new ArrayList<View>();
		for (int i = 0; i < mMenuItemData.size(); i++) {
			MenuItem menuItem = new MenuItem(mContext);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.mTextView = menuItem.getmTextView();
			mViewHolder.mTextView.setBackgroundDrawable((StateListDrawable) mMenuItemData
					.get(i).get("Bg"));
			// The value is cast to Integer, so setText treats it as a string resource id rather
			// than literal text; a String value here throws ClassCastException.
			mViewHolder.mTextView.setText((Integer) mMenuItemData.get(i).get(
					"text"));
			mViewHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					(StateListDrawable) mMenuItemData.get(i).get("drawableTop"),
					null, null);
			Button btnMenu = new Button(mContext);
			btnMenu.setId(i);
			// The tag is an Integer, which lets onClick and the focus listener cast it straight
			// back to the index in itemList.
			btnMenu.setTag(i);			
			btnMenu.setBackgroundDrawable((StateListDrawable) mMenuItemData
					.get(i).get("Bg"));
			btnMenu.setText((Integer) mMenuItemData.get(i).get("text"));
			btnMenu.setCompoundDrawablesWithIntrinsicBounds(null,
					(StateListDrawable) mMenuItemData.get(i).get("drawableTop"),
					null, null);
			btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#0099FF","#FFFFFF"));
			btnMenu.setTextSize(BrisaniaHelper.px2sp(48));
			btnMenu.setPadding(BrisaniaHelper.px2dip(44), BrisaniaHelper.px2dip(8), BrisaniaHelper.px2dip(44), BrisaniaHelper.px2dip(2));			
			btnMenu.setOnClickListener(this);
			btnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false) {
						// Only the selected look is cleared; lastButton keeps the index, so the
						// next click still clears it first.
						itemList.get((Integer) v.getTag()).setSelected(false);
						;
					}
				}
			});
			
			addView(btnMenu);
			itemList.add(btnMenu);
		}
	}

	public final class ViewHolder {
		public TextView mTextView;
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
		View item = itemList.get(index);
		item.setSelected(true);
		onItemChangedListener.onItemChanged(index);
		lastButton = index;
	}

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
