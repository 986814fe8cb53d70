/*
 * Builds one BrisaniaPhotoRow in its constructor and hands it out through getmPhotoRow, so callers
 * can register a listener or reach its slots.
 */
package com.brisania.publish.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Wraps a single BrisaniaPhotoRow, centred and stretched across the full width.
 */
public class BrisaniaPhotoRows extends RelativeLayout {

    public BrisaniaPhotoRow getmPhotoRow() {
        return mPhotoRow;
    }

    /**
     * Created once per instance; the getter returns this same row every time.
     */
    private final BrisaniaPhotoRow mPhotoRow;
    private final RelativeLayout.LayoutParams mPhotoRowRLP;

    public BrisaniaPhotoRows(Context context) {
        super(context);
        mPhotoRow = new BrisaniaPhotoRow(context);
        mPhotoRowRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPhotoRowRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mPhotoRow, mPhotoRowRLP);
    }
}
