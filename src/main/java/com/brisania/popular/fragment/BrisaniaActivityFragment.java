/*
 * Screen showing a layout under a fixed title, with a back control that closes it.
 */
package com.brisania.popular.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brisania.main.BrisaniaBase;
import com.meet.baby.R;

public class BrisaniaActivityFragment extends BrisaniaBase {

  private TextView backTv;

  private TextView titleTv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_activity);
    // The init steps must run in this order, after setContentView, because initData and initEvent
    // use the views that initView looks up.
    initView();
    initData();
    initEvent();
  }

  public void initView() {
    backTv = (TextView) findViewById(R.id.tv_left);
    titleTv = (TextView) findViewById(R.id.tv_title);
  }

  public void initData() {
    titleTv.setText("活动");
  }

  public void initEvent() {
    backTv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
