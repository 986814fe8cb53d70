/*
 * Callback reporting an ObservableScrollView's new and previous scroll offsets.
 */
package com.brisania.interfaces;

import com.brisania.view.ObservableScrollView;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
            int x, int y, int oldx, int oldy);

}
