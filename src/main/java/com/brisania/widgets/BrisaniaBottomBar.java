package com.brisania.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Horizontal bar of equal-weight buttons, one per map in the menu data; clicking one clears every
 * item and selects the clicked one.
 */
public class BrisaniaBottomBar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private List<View> itemList;

    private Paint paint = new Paint();

    List<Map<String, Object>> mMenuItemData;

    private OnItemChangedListener onItemChangedListener;

    /**
     * Index of the most recently selected item; -1 until setSelectedState runs.
     */
    private int lastButton = -1;

    private BadgeView badge;

    public BrisaniaBottomBar(Context context, List<Map<String, Object>> MenuItemData) {
        super(context);
        mContext = context;
        mMenuItemData = MenuItemData;

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));

        init();
    }

    private void init() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        setLayoutParams(lp);

        ViewGroup.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(-1, -1,
                1);

        itemList = new ArrayList<View>();
        // Each map must hold "Bg" and "drawableTop" as StateListDrawable and "text" as an Integer
        // string resource id, or the casts below throw ClassCastException.
        for (int i = 0; i < mMenuItemData.size(); i++) {
            Button btnMenu = new Button(mContext);
            // Id and tag both equal the list index; onClick and the focus listener read the tag
            // back to find the item.
            btnMenu.setId(i);
            btnMenu.setTag(i);
            btnMenu.setLayoutParams(btnMenuLLP);
            btnMenu.setBackgroundDrawable((StateListDrawable) mMenuItemData
                    .get(i).get("Bg"));

            btnMenu.setText((Integer) mMenuItemData.get(i).get("text"));

            btnMenu.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    (StateListDrawable) mMenuItemData.get(i).get(
                            "drawableTop"), null, null);

            btnMenu.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
                    "#666666"));

            btnMenu.setTextSize(BrisaniaHelper.px2sp(15f));

            btnMenu.setPadding(BrisaniaHelper.px2dim(0f),
                    BrisaniaHelper.px2dim(5f), BrisaniaHelper.px2dim(0f),
                    BrisaniaHelper.px2dim(2f));
            btnMenu.setOnClickListener(this);

            btnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                    {
                        // Losing focus clears selection only for this button; other items keep
                        // their state.
                        itemList.get((Integer) v.getTag())
                        .setSelected(false);
                    }

                }
            });

            addView(btnMenu);
            itemList.add(btnMenu);
            if (i == 2) {
                // 消息标签右上角的未读数角标（外层与按钮同高，底栏高度不受角标影响）
                badge = new BadgeView(mContext);
                android.widget.FrameLayout badgeFL = new android.widget.FrameLayout(mContext);
                badgeFL.addView(badge, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(badgeFL, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }

    }

    // onDraw用于绘制顶部的分隔线
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#D0D0D0"));// 颜色
        paint.setStrokeWidth(3);// 线宽
        // Drawn before super.onDraw so the line sits at y 0 across the full width, beneath any
        // later drawing.
        canvas.drawLine(0, 0,
                getWidth(), 0, paint);// (startX, startY, stopX, stopY, paint);

        super.onDraw(canvas);

    }

    public final class ViewHolder {
        public TextView mTextView;

    }

    public interface OnItemChangedListener {
        public void onItemChanged(int index);
    }

    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        SetNormalStateAll();
        setSelectedState(tag);
    }

    // 外部设置selected状态
    public void setSelectedState(int index) {

        // The guard lets index equal itemList.size(), and with a null listener skips the check;
        // either case then fails in get() or onItemChanged.
        if (index != -1
                && onItemChangedListener != null
                && index > itemList.size())
            throw new RuntimeException(
                    "the value of default bar item can not bigger than string array's length");

        itemList.get(index).setSelected(true);
        // A listener must be set before any click, or this throws NullPointerException.
        onItemChangedListener.onItemChanged(index);
        lastButton = index;
    }

    public void setNormalState(int index) {
        if (index != -1) {

            // index equal to itemList.size() passes this check and throws
            // IndexOutOfBoundsException in get().
            if (index > itemList.size())
                throw new RuntimeException(
                        "the value of default bar item can not bigger than string array's length");
            itemList.get(index).setSelected(false);
        }
    }

    private void SetNormalStateAll() {
        for (View view : itemList) {
            view.setSelected(false);

        }
    }

    public int getSelectedState() {
        return lastButton;

    }

    public void setOnItemChangedListener(
            OnItemChangedListener onItemChangedListener) {

        this.onItemChangedListener = onItemChangedListener;
    }

    public void showMessageNum(int value) {
        badge.setText("" + value);
        badge.show();
    }

    public void hideMessageNum() {
        badge.setText("");
        badge.hide();
    }
}
