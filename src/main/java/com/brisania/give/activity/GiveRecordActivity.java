/*
 * Shows a giving record screen with two tabs that switch between a GiveMeFragment and a
 * MyGiveFragment in one container. onCreate binds the views, gets the fragment manager, recovers
 * fragments by tag after recreation and always opens tab 0. Each tab switch resets both tab styles
 * and hides every fragment that exists. It then highlights the chosen tab and shows or adds that
 * tab's fragment, all in one transaction.
 */
package com.brisania.give.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brisania.give.fragment.GiveMeFragment;
import com.brisania.give.fragment.MyGiveFragment;
import com.brisania.main.BrisaniaBase;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

public class GiveRecordActivity extends BrisaniaBase implements View.OnClickListener {
    private TextView titleTv, backTv, giveMeTv, myGiveTv;
    /**
     * Null until the tab is first opened or the fragment is recovered by the tag "giveMe"; once
     * non-null, it is already in the fragment manager.
     */
    private GiveMeFragment giveMeFragment;
    private MyGiveFragment myGiveFragment;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_give_record);
        initView();
        initData();
        fragmentManager = getSupportFragmentManager();
        // After recreation the system restores fragments on its own. Looking them up by tag keeps
        // setTabSelection from adding a second copy over the restored one.
        if (savedInstanceState != null) {
            giveMeFragment = (GiveMeFragment) fragmentManager.findFragmentByTag("giveMe");
            myGiveFragment = (MyGiveFragment) fragmentManager.findFragmentByTag("myGive");
        }
        setTabSelection(0);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        backTv = (TextView) findViewById(R.id.tv_left);
        giveMeTv = (TextView) findViewById(R.id.give_me_tv);
        myGiveTv = (TextView) findViewById(R.id.my_give_tv);

        backTv.setOnClickListener(this);
        giveMeTv.setOnClickListener(this);
        myGiveTv.setOnClickListener(this);

    }

    private void initData() {
        titleTv.setText(R.string.setting_giveRecord);
    }

    @Override
    public void onClick(View v) {
        // Clicks that DoubleClickUtils reports as a fast double click are dropped, so a quick
        // second tap does not run a second action.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.give_me_tv:
                    setTabSelection(0);
                    break;
                case R.id.my_give_tv:
                    setTabSelection(1);
                    break;
            }
        }
    }

    /**
     * i chooses the tab: 0 for giveMe, 1 for myGive. Any other value leaves both tabs unselected
     * and all fragments hidden, but the transaction is still committed.
     */
    private void setTabSelection(int i) {
        clearSelection();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hiding every existing fragment before showing one leaves only the chosen fragment
        // visible, even when both were restored.
        hideFragments(ft);
        switch (i) {
            case 0:
                giveMeTv.setBackgroundResource(R.drawable.btn_give_bg_0);
                giveMeTv.setTextColor(Color.WHITE);
                if (giveMeFragment == null) {
                    giveMeFragment =new GiveMeFragment();
                    // This tag must match the lookup in onCreate, or the reference is lost on
                    // recreation.
                    ft.add(R.id.content, giveMeFragment, "giveMe");
                } else {
                    ft.show(giveMeFragment);
                }
                break;
            case 1:
                myGiveTv.setBackgroundResource(R.drawable.btn_receive_bg_0);
                myGiveTv.setTextColor(Color.WHITE);
                if (myGiveFragment == null) {
                    myGiveFragment = new MyGiveFragment();
                    ft.add(R.id.content, myGiveFragment, "myGive");
                } else {
                    ft.show(myGiveFragment);
                }

                break;
        }
        ft.commit();
    }

    /**
     * Puts both tabs in the unselected style, so setTabSelection only has to highlight one.
     */
    private void clearSelection() {
        giveMeTv.setBackgroundResource(R.drawable.btn_give_bg_1);
        giveMeTv.setTextColor(getResources().getColor(R.color.top_bar_bg));
        myGiveTv.setBackgroundResource(R.drawable.btn_receive_bg_1);
        myGiveTv.setTextColor(getResources().getColor(R.color.top_bar_bg));
    }

    private void hideFragments(FragmentTransaction ft) {
        if (giveMeFragment != null) {
            ft.hide(giveMeFragment);
        }
        if (myGiveFragment != null) {
            ft.hide(myGiveFragment);
        }
    }
}
