/*
 * A white container whose only child is a ListView that fills it and is aligned to the bottom.
 * Callers get the list through getmListView to attach an adapter and listeners.
 */
package com.brisania.publish.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ImageSelectPopupView extends RelativeLayout {

	private final ListView mListView;

	public ImageSelectPopupView(Context context) {
		super(context);
        setGravity(Gravity.NO_GRAVITY);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        mListView = new ListView(context);

        android.widget.RelativeLayout.LayoutParams mListViewRLP = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mListViewRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(mListView, mListViewRLP);
	}

    /**
     * Returns the same ListView instance each time; it is created once in the constructor.
     */
    public ListView getmListView() {
        return mListView;
    }
}
