package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Vertical list of buttons, one per map in the menu data; the last item gets white text.
 */
public class BrisaniaBottomMenuList extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private List<View> itemList;

    final private GradientDrawable shapeGray;
    final private GradientDrawable shapeWhite;

    List<Map<String, Object>> mMenuItemData;

    private OnItemChangedListener onItemChangedListener;

    private int lastButton = -1;

    public BrisaniaBottomMenuList(Context context, List<Map<String, Object>> MenuItemData) {
        super(context);
        mContext = context;
        mMenuItemData = MenuItemData;

        setOrientation(LinearLayout.VERTICAL);

        shapeGray = new GradientDrawable();
        shapeGray.setColor(Color.parseColor("#DDDDDD"));
        // Both shapes are built with a 10 radius corner but are not attached to any button here.
        shapeGray.setCornerRadius(10);

        shapeWhite = new GradientDrawable();
        shapeWhite.setColor(Color.parseColor("#FFFFFF"));
        shapeWhite.setCornerRadius(10);

        init();
    }

    private void init() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        setLayoutParams(lp);

        // One params object is shared by every button, so all of them get the same margins.
        RelativeLayout.LayoutParams btnMenuLLP =
                new RelativeLayout.LayoutParams(-1, -2);

        btnMenuLLP.setMargins(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
                BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
        // Overrides only the top margin set just above, giving 30 on top and 20 on the other sides
        // after px2dip.
        btnMenuLLP.topMargin = BrisaniaHelper.px2dip(30);

        itemList = new ArrayList<View>();
        for (int i = 0; i < mMenuItemData.size(); i++) {
            // lp_line is built for each item but never applied to a view.
            FrameLayout.LayoutParams lp_line = new FrameLayout.LayoutParams(-1, -2);

            lp_line.setMargins(100, 100, 100, 100);
            Button btnMenu = new Button(mContext);
            btnMenu.setId(i);
            btnMenu.setTag(i);
            btnMenu.setTextSize(BrisaniaHelper.px2sp(30f));
            btnMenu.setLayoutParams(btnMenuLLP);

            // True only for the final index, so just the last button gets white text.
            if (i >= mMenuItemData.size() - 1) {
                btnMenu.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // Here "text" must be a String, unlike the bar, which expects a resource id.
            btnMenu.setText((String) mMenuItemData.get(i).get("text"));

            // Replaces the text size set earlier, so the 35 value is the one kept.
            btnMenu.setTextSize(BrisaniaHelper.px2sp(35f));

            btnMenu.setPadding(BrisaniaHelper.px2dip(20),
                    BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
                    BrisaniaHelper.px2dip(20));
            btnMenu.setOnClickListener(this);

            btnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                    {
                        itemList.get((Integer) v.getTag())
                                .setSelected(false);
                    }
                }
            });

            addView(btnMenu);
            itemList.add(btnMenu);
        }
    }

    public interface OnItemChangedListener {
        void onItemChanged(int index);
    }

    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Only the last selected item is cleared, not the whole list; lastButton -1 is skipped by
        // setNormalState.
        setNormalState(lastButton);
        setSelectedState(tag);
    }

    // 外部设置selected状态
    public void setSelectedState(int index) {

        // Same guard as the bar: index equal to the size, or a null listener, gets past this
        // check.
        if (index != -1
                && onItemChangedListener != null
                && index > itemList.size())
            throw new RuntimeException(
                    "the value of default bar item can not bigger than string array's length");

        itemList.get(index).setSelected(true);
        // Throws NullPointerException if no listener has been set.
        onItemChangedListener.onItemChanged(index);
        lastButton = index;
    }

    public void setNormalState(int index) {
        if (index != -1) {

            if (index > itemList.size())
                throw new RuntimeException(
                        "the value of default bar item can not bigger than string array's length");
            itemList.get(index).setSelected(false);
        }
    }

    public void setOnItemChangedListener(
            OnItemChangedListener onItemChangedListener) {

        this.onItemChangedListener = onItemChangedListener;
    }

}
