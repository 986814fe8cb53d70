/*
 * A horizontal strip of three square image slots that tracks which slot was last tapped. A tap
 * clears the selected flag on the previously tapped slot, then marks the tapped slot as selected.
 * It then reports that slot's index to the registered OnItemChangedListener and remembers it. A
 * slot that loses focus also has its selected flag cleared. Each slot is looked up by its tag,
 * which equals its position in itemList.
 */
package com.brisania.publish.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;

public class BrisaniaPhotoRow extends LinearLayout implements OnClickListener {

    public List<View> getItemList() {
        return itemList;
    }

    private Context mContext;
    /**
     * Index of the last tapped slot, or -1 before any selection; setNormalState ignores -1, so the
     * first tap clears nothing.
     */
    private int lastButton = -1;
    private OnItemChangedListener onItemChangedListener;

    public final class ViewHolder {
        public TextView mTextView;
    }

    private final GradientDrawable shapeBg;
    private List<View> itemList;

    public BrisaniaPhotoRow(Context context) {
        super(context);
        mContext = context;

        shapeBg = new GradientDrawable();
        shapeBg.setColor(Color.parseColor("#EEEEEE"));
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        init();
    }

    private void init() {
        LinearLayout.LayoutParams mStatusRLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1.0f);
        setLayoutParams(mStatusRLP);
        // Each slot is square, a third of BrisaniaHelper.screenWidth on both sides; a width of
        // 1080 gives 360x360 slots.
        LayoutParams btnMenuLLP = new LinearLayout.LayoutParams(
                BrisaniaHelper.screenWidth / 3,
                BrisaniaHelper.screenWidth / 3, 1.0f);
        itemList = new ArrayList<View>();

        for (int i = 0; i < 3; i++) {
            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.publish.view.BrisaniaPhotoRow.init ~~~ ");
            }
            ImageView mPhotoRow = new ImageView(mContext);
            mPhotoRow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Id and tag are both the loop index 0 to 2, and the click and focus handlers use the
            // tag as an index into itemList, so tags must match the order slots are added.
            mPhotoRow.setId(i);
            mPhotoRow.setTag(i);
            mPhotoRow.setLayoutParams(btnMenuLLP);

            mPhotoRow.setBackgroundResource(R.drawable.add_photo);
            mPhotoRow.setOnClickListener(this);
            mPhotoRow.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        itemList.get((Integer) v.getTag()).setSelected(false);
                    }
                }
            });
            this.addView(mPhotoRow);

            itemList.add(mPhotoRow);
        }
    }

    /**
     * The old slot is cleared before the new one is marked, so tapping the same slot twice leaves
     * it selected.
     */
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        setNormalState(lastButton);
        setSelectedState(tag);
    }

    /**
     * Marks the slot, passes its index to the listener and stores it in lastButton for the next
     * setNormalState call.
     */
    public void setSelectedState(int index) {
        if (index != -1 && onItemChangedListener != null
                && index > itemList.size()) {
            throw new RuntimeException(
                    "the value of default bar item can not bigger than string array's length");
        }
        this.itemList.get(index).setSelected(true);
        this.onItemChangedListener.onItemChanged(index);
        lastButton = index;
    }

    /**
     * An index of -1 does nothing.
     */
    public void setNormalState(int index) {
        if (index != -1) {
            if (index > itemList.size()) {
                throw new RuntimeException(
                        "the value of default bar item can not bigger than string array's length");
            }
            this.itemList.get(index).setSelected(false);
        }
    }

    /**
     * Returns the last tapped index, or -1 if nothing has been tapped yet.
     */
    public int getSelectedState() {
        return lastButton;
    }

    public interface OnItemChangedListener {
        void onItemChanged(int CheckedItem);
    }

    public void setOnItemChangedListener(
            OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }
}
