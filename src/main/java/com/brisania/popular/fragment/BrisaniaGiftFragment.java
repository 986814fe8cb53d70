/*
 * Screen that lists exchangeable gifts in a grid, filled from one page of the goods list service.
 * onCreate looks up the views, builds the adapter over giftList and starts the request, then
 * attaches click handlers: back closes the screen, the right header opens orders, and a grid item
 * opens goods details for that gift's id. The Volley success callback parses the JSON into
 * giftResponse, moves curPage forward and appends the results, and a loading dialog covers the
 * request.
 */
package com.brisania.popular.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.OrderActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.adapter.GiftExchangeAdapter;
import com.brisania.popular.entities.GiftResponse;
import com.brisania.popular.entities.GoodsEntity;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrisaniaGiftFragment extends BrisaniaBase {

  private TextView backTv;

  private TextView titleTv;

  private TextView orderTv;

  private GridView giftGv;

  private List<GoodsEntity> giftList;

  private GiftResponse giftResponse;

  private GiftExchangeAdapter giftExchangeAdapter;

  /**
   * Page number sent as p; it starts at 1, and after a reply that reports a next page it takes
   * that page's number, so 1 becomes 2.
   */
  private int curPage = 1;

  /**
   * Value sent as the delFlag query parameter; nothing here changes it, so every request sends 0.
   */
  private int delFlag = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_gift);
    initView();
    initData();
    initEvent();
  }

  private void initView() {
    backTv = (TextView) findViewById(R.id.tv_left);
    titleTv = (TextView) findViewById(R.id.tv_title);
    orderTv = (TextView) findViewById(R.id.tv_right);

    giftGv = (GridView) findViewById(R.id.gift_gv);
  }

  private void initData() {
    titleTv.setText(R.string.gift_exchange);
    orderTv.setText(R.string.setting_myOrder);
    giftList = new ArrayList<GoodsEntity>();
    giftExchangeAdapter =
        new GiftExchangeAdapter(BrisaniaGiftFragment.this, giftList, imageLoader);
    giftGv.setAdapter(giftExchangeAdapter);
    getGiftList();
  }

  private void initEvent() {
    backTv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    orderTv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(BrisaniaGiftFragment.this, OrderActivity.class);
        startActivity(intent);
      }
    });

    giftGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(BrisaniaGiftFragment.this, GoodsDetailActivity.class);
        // The position indexes giftList directly, which relies on the adapter showing giftList in
        // the same order.
        intent.putExtra("giftId", giftList.get(position).getId());
        startActivity(intent);
      }

    });
  }

  /**
   * Appends the latest page's results to giftList and refreshes the grid; a null giftResponse
   * leaves both the list and the grid untouched.
   */
  private void handleList() {
    if (giftResponse != null) {
      giftList.addAll(giftResponse.getResult());
      giftExchangeAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Shows the loading dialog, then queues an asynchronous GET for 30 items from page curPage; the
   * success and error callbacks both dismiss the dialog.
   */
  private void getGiftList() {
    showLoadingProgressDialog();
    String url = String.format("http://www.service.example/api/goods/list?s=30&p=%s&delFlag=%s",curPage,delFlag);
    BrisaniaHttpGet get =
        new BrisaniaHttpGet(url, new Response.Listener<String>() {

          @Override
          public void onResponse(String response) {
            try {
              giftResponse = new ObjectMapper().readValue(response, GiftResponse.class);
              // Clearing only for page 1 drops old entries on a first load, while later pages add
              // to what is already there.
              if (curPage == 1) {
                giftList.clear();
              }
              if (giftResponse != null && giftResponse.isHasNext()) {
                curPage = giftResponse.getNextPage();
              }
              handleList();
            } catch (IOException e) {
              e.printStackTrace();
            }
            dismissProgressDialog();
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError volleyError) {
            volleyError.printStackTrace();
            // A network failure shows a toast and leaves curPage and giftList unchanged.
            PromptTool.showNetWorkToast(BrisaniaGiftFragment.this, R.string.bad_network);
            dismissProgressDialog();
          }
        });
    BrisaniaVolley.addRequest(get);

  }
}
