/*
 * Builds a vertical list of fixed-size, centred menu buttons from a list of maps and reports
 * selection changes through OnItemChangedListener. A tap reads the button's position from its tag
 * and clears the previously recorded button through setNormalState. setSelectedState then marks
 * the tapped button selected, notifies the listener and stores the position in lastButton, which
 * getSelectedState returns.
 */
package com.brisania.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrisaniaSelectMenu extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    /**
     * Each map supplies "text" as a String and optional "drawableLeft", "drawableTop",
     * "drawableRight" and "drawableBottom" values as StateListDrawable; any other type fails its
     * cast in init.
     */
    List<Map<String,Object>> mMenuItemData;

    private List<View> itemList;
    /**
     * -1 until a button is selected; setNormalState ignores -1, so the first tap has nothing to
     * clear.
     */
    private int lastButton = -1;

    private OnItemChangedListener onItemChangedListener;

    public interface OnItemChangedListener {
        public void onItemChanged(int index);
    }

    /**
     * Draws a line along its bottom edge with a Paint left at its default settings, then the
     * normal button content.
     */
    private class MenuBtn extends Button {

        private Paint paint = new Paint();

        public MenuBtn(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawLine(0.0F, getHeight(), getWidth(), getHeight(), paint);

            super.onDraw(canvas);
        }
    }

    public BrisaniaSelectMenu(Context context, List<Map<String,Object>> MenuItemData) {
        super(context);
        mContext = context;
        mMenuItemData = MenuItemData;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(5));
        // The background and padding are set before init adds the buttons, and init needs
        // mMenuItemData already stored.
        this.setBackground(getResources().getDrawable(R.drawable.trans_corners_bg));
        init();

    }

    private void init() {

        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        // Every button shares this one LayoutParams object, 200 by 60 passed through px2dim, with
        // weight 1.
        LinearLayout.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(BrisaniaHelper.px2dim(200), BrisaniaHelper.px2dim(60), 1);
        itemList = new ArrayList<View>();

        for (int i=0; i<mMenuItemData.size(); i++) {

            TextView btnMenu = new MenuBtn(mContext);
            btnMenu.setId(i);
            // The tag holds position i; onClick unboxes it to find the tapped item.
            btnMenu.setTag(i);
            btnMenu.setLayoutParams(btnMenuLLP);
            btnMenu.setGravity(Gravity.CENTER);

            btnMenu.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#dd666666", "#00000000", 0));
            btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#ffb70a", "#FFFFFF"));

            btnMenu.setText((String)(mMenuItemData.get(i).get("text")));
            btnMenu.setCompoundDrawablesWithIntrinsicBounds((StateListDrawable)mMenuItemData.get(i).get("drawableLeft"),
                    (StateListDrawable)mMenuItemData.get(i).get("drawableTop"),
                    (StateListDrawable)mMenuItemData.get(i).get("drawableRight"),
                    (StateListDrawable)mMenuItemData.get(i).get("drawableBottom"));
            btnMenu.setTextSize(BrisaniaHelper.px2sp(26));

            btnMenu.setOnClickListener(this);

            addView(btnMenu);
            itemList.add(btnMenu);

        }

    }

    @Override
    public void onClick(View v) {

        // Example: with item 1 recorded and item 3 tapped, item 1 is cleared, item 3 is marked
        // selected, the listener receives 3 and lastButton becomes 3.
        int tag = ((Integer)v.getTag()).intValue();

        setNormalState(lastButton);

        setSelectedState(tag);
    }

    /**
     * Set selected item state from outer
     * @param index item id
     */
    public void setSelectedState(int index) {
        // The bounds check is skipped when no listener is set.
        if (index != -1 && onItemChangedListener != null && index > itemList.size()) {
            throw new RuntimeException("the value of default bar item can not bigger than string array's length");
        }
        // Unlike BrisaniaPopMenu, this marks the item selected; the listener must be non-null,
        // because it is called without a check.
        itemList.get(index).setSelected(true);
        onItemChangedListener.onItemChanged(index);
        lastButton = index;
    }

    /**
     * Marks the item selected and records it without calling the listener; index must be a valid
     * position because it goes straight to itemList.get.
     */
    public void setSelectedDefautState(int index) {
        if (index != -1 && onItemChangedListener != null && index > itemList.size()) {
            throw new RuntimeException("the value of default bar item can not bigger than string array's length");
        }
        itemList.get(index).setSelected(true);
        lastButton = index;
    }

    /**
     * Clears the selected flag of the item at index; -1 is ignored, so this can run before
     * anything is selected.
     */
    public void setNormalState(int index) {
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
