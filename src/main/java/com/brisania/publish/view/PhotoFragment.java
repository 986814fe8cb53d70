/*
 * Builds the whole view tree once, in onCreate, and onCreateView returns that prebuilt layout
 * instead of inflating one. Because the row exists from onCreate onward, callers can fetch it
 * through getmPhotoRow and set a listener before the view is shown.
 */
package com.brisania.publish.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brisania.main.BrisaniaFragment;

/**
 * Hosts a BrisaniaPhotoRow centred in a full-size RelativeLayout built in onCreate.
 */
public class PhotoFragment extends BrisaniaFragment {
    /**
     * Returns null until onCreate has run.
     */
    public BrisaniaPhotoRow getmPhotoRow() {
        return mPhotoRow;
    }
    private RelativeLayout.LayoutParams mPhotoRowRLP;
    private BrisaniaPhotoRow mPhotoRow;
    private RelativeLayout mainLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new RelativeLayout(getActivity());
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mPhotoRow = new BrisaniaPhotoRow(getActivity());
        mPhotoRowRLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPhotoRowRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        mainLayout.addView(mPhotoRow, mPhotoRowRLP);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment shows no view, although mainLayout is still built.
        if (container == null) {
            return null;
        }
        // Returns the layout built in onCreate rather than creating a new one.
        return mainLayout;
    }
}
