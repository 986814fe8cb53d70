/*
 * Builds a vertical column of tappable text rows, one per map in the supplied list, each labelled
 * with that map's "text" entry. The first row, the middle rows and the last row each get a
 * different background selector and layout, and the last row sits apart with a larger top margin.
 * A tap clears the selected flag on the previously tapped row, reports the new row's index to the
 * OnItemChangedListener and remembers it as the last one. The listener must be set before any row
 * is tapped, because setSelectedState calls it whenever it does not throw.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrisaniaEditPopMenu extends LinearLayout implements View.OnClickListener {

	/**
	 * -1 means no row has been tapped yet; setNormalState skips that value.
	 */
	private int lastButton = -1;
	
	private final GradientDrawable shapeGray;
	private final GradientDrawable shapeWhite;

	private Context mContext;
	/**
	 * Its size sets the row count, and each map must hold a String under "text" for the cast in
	 * init.
	 */
	List<Map<String, Object>> mMenuItemData;
	/**
	 * Rows in creation order, so a row's tag doubles as its position here.
	 */
	private List<View> itemList;
	private OnItemChangedListener onItemChangedListener;

	public BrisaniaEditPopMenu(Context context, List<Map<String, Object>> data) {
		super(context);
		mContext = context;
		mMenuItemData = data;
		
		this.setOrientation(LinearLayout.VERTICAL);

		shapeGray = new GradientDrawable();
		shapeGray.setColor(Color.parseColor("#DDDDDD"));
		shapeGray.setCornerRadius(10);

		shapeWhite = new GradientDrawable();
		shapeWhite.setColor(Color.parseColor("#FFFFFF"));
		shapeWhite.setCornerRadius(10);
		
		init();
	}

	private void init() {
		this.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		// Shared by the first and middle rows: weight 1 splits the height evenly, with side and
		// top margins but no bottom margin.
		LinearLayout.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		btnMenuLLP.setMargins(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(0));
		
		itemList = new ArrayList<View>();
		for (int i = 0; i < mMenuItemData.size(); i++) {
			TextView btnMenu = new TextView(mContext);
			// Id and tag both carry the position; onClick reads the tag back as an Integer.
			btnMenu.setId(i);
			btnMenu.setTag(i);
			// With three items, i=0 takes the first branch, i=1 the middle one and i=2 the last;
			// with a single item only the first branch runs, so no row gets the last-row style.
			if (i == 0) {
				btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#000000", "#FFFFFF"));
				btnMenu.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#D22424", BrisaniaHelper.px2dim(5)));
				btnMenu.setLayoutParams(btnMenuLLP);
			} else if (i < mMenuItemData.size() - 1) {
				btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#000000", "#FFFFFF"));
				btnMenu.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#5FA863", BrisaniaHelper.px2dim(5)));
				btnMenu.setLayoutParams(btnMenuLLP);
			} else {
				// The last row gets its own params: a 20 top margin to set it apart and a 10
				// bottom margin.
				LinearLayout.LayoutParams btnMenuLLPS = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				btnMenuLLPS.setMargins(BrisaniaHelper.px2dim(10),
						BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10),
						BrisaniaHelper.px2dim(10));
				btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#FFFFFF", "#000000"));
				btnMenu.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#5FA863", "#333333", BrisaniaHelper.px2dim(5)));
				// This plain colour replaces the colour list set two lines up, so the last row's
				// text is white in every state.
				btnMenu.setTextColor(Color.parseColor("#FFFFFF"));
				
				btnMenu.setLayoutParams(btnMenuLLPS);
			}
			btnMenu.setText((String) mMenuItemData.get(i).get("text"));
			btnMenu.setGravity(Gravity.CENTER);
			btnMenu.setTextSize(BrisaniaHelper.px2sp(30));
			btnMenu.setPadding(BrisaniaHelper.px2dim(15),
					BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
					BrisaniaHelper.px2dim(15));
			btnMenu.setOnClickListener(this);

			this.addView(btnMenu);
			itemList.add(btnMenu);
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();

		// The old row is cleared before the new index is stored, since setSelectedState overwrites
		// lastButton.
		setNormalState(lastButton);
		setSelectedState(index);
	}

	/**
	 * Throws only when a listener is set and the index is above the row count; otherwise it passes
	 * the index, including -1, to the listener and stores it.
	 */
	public void setSelectedState(int index) {
		if (index != -1 && onItemChangedListener != null
				&& index > itemList.size()) {
			throw new RuntimeException(
					"the value of default bar item can not bigger than string array's length");
		}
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

	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}
	
	public interface OnItemChangedListener {
		public void onItemChanged(int index);
	}

}
