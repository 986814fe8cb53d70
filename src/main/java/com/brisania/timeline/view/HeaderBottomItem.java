/*
 * Builds a bar of four equal-width buttons, one per entry from getBottomBarData, whose order
 * (book, time flow, event, album) sets each button's index. Each button's tag holds that index;
 * onClick reads it, clears the selected flag of the previously chosen button through
 * setNormalState, then setSelectedState tells the OnItemChangedListener and records the new index
 * in lastButton, which getSelectedState returns. A button losing focus also clears its own
 * selected flag.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderBottomItem extends LinearLayout implements View.OnClickListener {

    private Paint paint;

    private Shader mShader;

    private Context mContext;

    /**
     * -1 means no button has been chosen yet; setNormalState skips it.
     */
    private int lastButton = -1;

    private Button btnMenu;

    private List<View> itemList;

    List<Map<String, Object>> mMenuItemData;

    /**
     * btnMenu is reassigned on each loop pass, so this returns the last button built, the album
     * one.
     */
    public Button getBtnMenu() {
        return btnMenu;
    }


    public HeaderBottomItem(Context context) {
        this(context, null);
    }

    public HeaderBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
        // The data must be built before init runs, because init makes one button per entry.
        mMenuItemData = getBottomBarData(context);
        setBackgroundResource(R.color.transparent_grey);
        init();
    }

    /**
     * 初始化底部栏
     */
    private void init() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1);
        setLayoutParams(params);
        LinearLayout.LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        itemList = new ArrayList<View>();
        for (int i = 0; i < mMenuItemData.size(); i++) {
            btnMenu = new Button(mContext);
            btnMenu.setTextColor(getResources().getColor(R.color.white));
            // Id and tag both equal the button's position in itemList; the click and focus
            // handlers index itemList with the tag.
            btnMenu.setId(i);
            btnMenu.setTag(i);
            btnMenu.setLayoutParams(btnMenuLLP);
            btnMenu.setBackgroundDrawable((StateListDrawable)mMenuItemData.get(i).get("Bg"));
            // "text" holds a string resource id, so the cast to Integer selects setText(int),
            // which looks the string up.
            btnMenu.setText((Integer)mMenuItemData.get(i).get("text"));
            btnMenu.setCompoundDrawablesWithIntrinsicBounds(
                    (StateListDrawable)mMenuItemData.get(i).get("drawableLeft"), null, null, null);
            btnMenu.setTextSize(BrisaniaHelper.px2sp(18.0f));
            btnMenu.setCompoundDrawablePadding(BrisaniaHelper.px2dip(2.0f));
            btnMenu.setOnClickListener(this);
            btnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        // Tag values match itemList positions, so this clears the selected flag of
                        // the button that lost focus.
                        itemList.get((Integer)v.getTag()).setSelected(false);
                    }

                    
                }
            });
            addView(btnMenu);
            itemList.add(btnMenu);
        }
    }

    /***
     * 获得底部栏数据
     */
    public List<Map<String, Object>> getBottomBarData(Context cont) {
        List<Map<String, Object>> mBottomData = new ArrayList<Map<String, Object>>();
        Map<String, Object> bookItem = new HashMap<String, Object>();
        bookItem.put("text", R.string.baby_book);
        bookItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(cont, R.drawable.btn_book, R.drawable.btn_book));
        mBottomData.add(bookItem);
        Map<String, Object> timeFlowItem = new HashMap<String, Object>();
        timeFlowItem.put("text", R.string.brisania_timeflow);
        timeFlowItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(cont, R.drawable.btn_time, R.drawable.btn_time));
        mBottomData.add(timeFlowItem);

        Map<String, Object> eventItem = new HashMap<String, Object>();
        eventItem.put("text", R.string.brisania_event);
        eventItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(cont, R.drawable.btn_event, R.drawable.btn_event));
        mBottomData.add(eventItem);

        Map<String, Object> albumItem = new HashMap<String, Object>();
        albumItem.put("text", R.string.brisania_album);
        albumItem.put("drawableLeft",
                BrisaniaHelper.BrisaniaDrawableList(cont, R.drawable.btn_album, R.drawable.btn_album));
        mBottomData.add(albumItem);

        return mBottomData;
    }

    @Override
    public void onClick(View v) {
    	// First click on button 2: lastButton is -1 so nothing is cleared, the listener gets 2 and
    	// lastButton becomes 2; a later click on button 0 clears button 2's selected flag and
    	// reports 0.
    	int index = (Integer) v.getTag();
    	setNormalState(lastButton);
        setSelectedState(index);
    }
    public void setSelectedState(int defaultBarItem) {
        if (defaultBarItem != -1 && onItemChangedListener!= null&& defaultBarItem > itemList.size()) {
            throw new RuntimeException(
                    "the value of default bar item can not bigger than string array's length");
        }
        // This method only notifies and records the index; it never sets any button's selected
        // flag itself.
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(defaultBarItem);
        }
        // Stored even when no listener is set, so the next click still clears this button.
        lastButton = defaultBarItem;
    }
    public void setNormalState(int defaultBarItem) {
        if (defaultBarItem != -1) {
            if (defaultBarItem > itemList.size()) {
                throw new RuntimeException(
                        "the value of default bar item can not bigger than string array's length");
            }
            itemList.get(defaultBarItem).setSelected(false);
        }
    }
    public int getSelectedState() {
    	return lastButton;
    }
    private OnItemChangedListener onItemChangedListener;

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    public interface OnItemChangedListener {
        public void onItemChanged(int currentItem);
    }
}
