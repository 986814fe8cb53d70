/*
 * Builds a screen in code. A full-size RelativeLayout root holds a centered LinearLayout, which
 * holds a BrisaniaHListView bound to AdapterAllBabyInfo. The list field is handed to the adapter
 * as it stands when onCreate runs, so rows appear only once the adapter is given a list, for
 * example through its fresh method.
 */
package com.brisania.personal;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.data.AllBabyView;
import com.brisania.main.BrisaniaBase;
import com.brisania.personal.adapter.AdapterAllBabyInfo;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaHListView;

import java.util.List;

/**
 * 对应整个个人中心的fragment
 * 
 */
public class PersonalFragment extends BrisaniaBase {
    protected BrisaniaTop mBrisaniaTop;
    protected RelativeLayout bodyLayout;
    private LinearLayout ListLayout;
    protected BrisaniaHListView listView;
    protected RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private AdapterAllBabyInfo babyAdapter;
    private List<AllBabyView> mAllBabyViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bodyLayout = new RelativeLayout(this);
        bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The root is installed first and children are added to it afterwards; every view is built
        // with this screen as its Context.
        setContentView(bodyLayout);
        ListLayout = new LinearLayout(this);
        ListLayout.setGravity(Gravity.CENTER);
        bodyLayout.addView(ListLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        listView = new BrisaniaHListView(this);
        // If mAllBabyViews is still null here, the adapter's getCount reports zero rows, so the
        // list draws empty instead of failing.
        babyAdapter = new AdapterAllBabyInfo(this, mAllBabyViews);
        listView.setAdapter(babyAdapter);
        // Width wraps the list's content, while height is fixed at BrisaniaHelper.px2dip(180).
        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                BrisaniaHelper.px2dip(180));
        ListRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        ListLayout.addView(listView, ListRLP);
    }

}
