/*
 * Shows the user's orders in a pull-to-refresh list, loading them one page at a time from the
 * order-list endpoint with the stored uid, the page size and curPage. onCreate registers a
 * broadcast receiver, then runs initView, initData and initEvent; initData starts the first load
 * through getOrderData. getOrderData and the pull-up handler share curPage, noMoreOrder,
 * pageResponse and orderList. Each successful response moves curPage to the server's next page or
 * sets noMoreOrder. A pull-down or a broadcast resets paging and reloads from page 1.
 */
package com.brisania.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.BrisaniaApplication;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.rest.PageResponse;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.fragment.BrisaniaGiftFragment;
import com.brisania.setting.activity.OrderDetailActivity;
import com.brisania.setting.adpater.OrderInfoAdapter;
import com.brisania.setting.entities.OrderEntity;
import com.brisania.setting.entities.OrderResponse;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrisaniaOrderFragment extends BrisaniaBase{
	/**
	 * 定义控件
	 */
	private TextView backTv;
	private TextView titleTv;
	private TextView noOrderTv;
	private TextView goBuyTv;
	private BrisaniaListView orderLv;

	/**
	 * 属性变量
	 */
	private int curPage = 1;
	/**
	 * Number of orders asked for per request, sent as the s query parameter next to uid and the
	 * page number p.
	 */
	private int pageSize = 20;
	/**
	 * Set when a response has no page or reports no next page; pull-up then only shows a toast and
	 * sends no request. Cleared by pull-down and refreshOrderData.
	 */
	private boolean noMoreOrder = false;
	/**
	 * Read from preferences in initData before the first request; every order URL is built from
	 * it.
	 */
	private long uid;

	private OrderResponse orderResponse;
	/**
	 * Last page parsed by either request path; handleList reads it, so it must be assigned before
	 * handleList runs.
	 */
	private PageResponse<OrderEntity> pageResponse;
	/**
	 * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
	 * is called, so the adapter sees every change.
	 */
	private List<OrderEntity> orderList;
	private OrderInfoAdapter orderInfoAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_order);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("cn.send.broadcastreceiverregister.SENDBROADCAST");
		// Registered with the application's broadcast permission, so only senders holding it can
		// trigger a reload; onDestroy unregisters it.
		registerReceiver(myReceiver, myIntentFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
		// Order matters: initData uses titleTv and orderLv set up by initView, and it fires the
		// first request.
		initView();
		initData();
		initEvent();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		noOrderTv = (TextView) findViewById(R.id.no_order_tv);
		goBuyTv = (TextView) findViewById(R.id.go_buy_tv);
		orderLv = (BrisaniaListView) findViewById(R.id.order_lv);
	    orderLv.initView(BrisaniaOrderFragment.this);
		orderLv.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		orderLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");

	}

	/**
	 * 初始化数据源
	 */
	private void initData() {
		titleTv.setText("我的订单");
		uid = PreferencesUtils.getLong(BrisaniaOrderFragment.this, "uid");
		orderList = new ArrayList<OrderEntity>();
		orderInfoAdapter = new OrderInfoAdapter(BrisaniaOrderFragment.this, orderList);
		orderLv.getRefreshableView().setAdapter(orderInfoAdapter);
		getOrderData();
	}

	/**
	 * 初始化Event
	 */
	private void initEvent() {
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BrisaniaOrderFragment.this, OrderDetailActivity.class);
				// Click positions are treated as one past the orderList index, so position 1 opens
				// the first order.
				long oid = orderList.get(position - 1).getId();
				intent.putExtra("oid", oid);
				startActivity(intent);
			}
		});


		orderLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				orderLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// The indicator closes after a fixed second, whether or not the request has
				// finished.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						orderLv.onRefreshComplete();
					}
				}, 1000);
				// Paging is reset before loading, and getOrderData clears orderList when the
				// response arrives with curPage still 1.
				curPage = 1;
				noMoreOrder = false;
				getOrderData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				orderLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						orderLv.onRefreshComplete();
					}
				}, 1000);
				if (noMoreOrder) {
					showBrisaniaCenterToast("没有了哦");
				} else {
					// Requests the page held in curPage, which the last successful response
					// advanced: a first load answering nextPage 2 makes this p=2.
					String uri = String.format("http://www.shop.example/api/transaction/order/list?uid=%s&s=%s&p=%s", uid, pageSize, curPage);
					BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(uri, new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonString) {

							try {
								orderResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(jsonString, OrderResponse.class);
								pageResponse = orderResponse.getPage();
								if (pageResponse != null && pageResponse.isHasNext()) {
									curPage = pageResponse.getNextPage();
								} else {
									noMoreOrder = true;
								}
								// Appends directly rather than through handleList, so an empty
								// later page never shows the no-order hint.
								if (pageResponse != null) {
									orderList.addAll(pageResponse.getResult());
									orderInfoAdapter.notifyDataSetChanged();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							//显示网络异常
							PromptTool.showNetWorkToast(BrisaniaOrderFragment.this, R.string.bad_network);
							orderLv.onRefreshComplete();
						}
					});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}

		});
		goBuyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BrisaniaOrderFragment.this, BrisaniaGiftFragment.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 把本页订单加入列表，没有订单时显示提示
	 */
	private void handleList() {
		// Only an empty page changes visibility; whatever the page holds is appended either way.
		if (pageResponse != null) {
			if(pageResponse.getResult().size() == 0){
				noOrderTv.setVisibility(View.VISIBLE);
				goBuyTv.setVisibility(View.VISIBLE);
			}
			orderList.addAll(pageResponse.getResult());
			orderInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the page in curPage behind a progress dialog that both callbacks dismiss. On page 1
	 * the list is replaced, otherwise the page is appended.
	 */
	private void getOrderData() {
		// open progress
		showLoadingProgressDialog();
		String uri = String.format("http://www.shop.example/api/transaction/order/list?uid=%s&s=%s&p=%s", uid, pageSize, curPage);
		BrisaniaHttpGet getMsgRequest = new BrisaniaHttpGet(uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				// close progress
				dismissProgressDialog();
				try {

					orderResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(jsonString, OrderResponse.class);
					pageResponse = orderResponse.getPage();
					// Page 1 means a fresh load, so old entries are dropped before handleList
					// appends.
					if (curPage == 1) {
						orderList.clear();
					}
					if (pageResponse != null && pageResponse.isHasNext()) {
						curPage = pageResponse.getNextPage();
					} else {
						noMoreOrder = true;
					}
					handleList();
				} catch (IOException e) {
					// A parse failure is only printed; the list and paging state stay as they
					// were.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// close progress
				dismissProgressDialog();
                volleyError.printStackTrace();
				//显示网络异常
				PromptTool.showNetWorkToast(BrisaniaOrderFragment.this, R.string.bad_network);
			}
		});
		BrisaniaVolley.addRequest(getMsgRequest);
	}

	/**
	 * 刷新最新订单数据
	 */
	public void refreshOrderData(){
		// Called by the broadcast receiver; it does the same reset as pull-down.
		curPage = 1;
		noMoreOrder = false;
		getOrderData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
	 *创建广播接收器myReceiver
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			refreshOrderData();
		}
	};

}
