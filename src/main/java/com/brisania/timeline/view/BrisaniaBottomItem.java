/*
 * Plain View subclass that adds nothing beyond the context-only constructor.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.view.View;

public class BrisaniaBottomItem extends View {
    public BrisaniaBottomItem(Context context) {
        super(context);
    }
}
