/*
 * Shows the user's orders, filtered by a horizontal strip of order categories. Startup fetches the
 * categories first. The first category is marked selected, and its value becomes the current
 * action, which starts the first page load. Tapping a category, pulling down, or receiving the
 * list broadcast goes through freshOrders, which resets paging and clears the rows. Pulling up
 * calls getOrders for the next page. Both requests run through Volley, and their JSON "result"
 * strings are parsed with Jackson. When the list stays empty, the empty view shows either a
 * no-orders or a no-network tip.
 */
package com.brisania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.NavigationAdapter;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.activity.OrderDetailActivity;
import com.brisania.setting.adpater.OrderInfoAdapter;
import com.brisania.setting.entities.OrderEntity;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderActivity extends BrisaniaBase implements View.OnClickListener {
	private static final String TAG = "OrderActivity";

	private TextView tvLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private TextView tvEmpty;
	private BrisaniaListView lv;

	/**
	 * Read from preferences with 0 as the fallback and sent as the uid query parameter of every
	 * order request.
	 */
	private long uid;

	private HListView hlv;

	private NavigationAdapter navigationAdapter;

	private List<Navigation> navigations;
	private List<OrderEntity> orderEntities;
	private OrderInfoAdapter orderInfoAdapter;

	/**
	 * Set once the server reports no further page; after that, pull-up only shows a toast until
	 * freshOrders clears the flag.
	 */
	private boolean noMoreDiary = false;
	/**
	 * Next page to request. It is replaced by the server's nextPage after each parsed response and
	 * reset to 1 by freshOrders.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	/**
	 * Value of the selected category. Pull-down, pull-up and broadcasts reuse it, and it stays
	 * null until categories load.
	 */
	private String action;

	private Context context;
	private OrderReceiver orderReceiver;

	/**
	 * Starts at 0, which matches the first category being marked selected when the categories
	 * arrive.
	 */
	private int curHPosition;

	@Override
	public void onClick(View v) {
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {

			case R.id.tv_left:
				finish();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_with_navigation);
		initView();
		initDataSet();
		initEvent();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps the receiver registered only once across repeated resumes. It is
		// removed only in onDestroy, so broadcasts still reload the list while the screen is
		// paused. The permission argument limits which senders can deliver.
		if (orderReceiver == null) {
			orderReceiver = new OrderReceiver();
			IntentFilter mActionFilter = new IntentFilter(
					"com.brisania.action.order.list");
			context.registerReceiver(orderReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (orderReceiver != null) {
			context.unregisterReceiver(orderReceiver);
			orderReceiver = null;
		}
	}

	private class OrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			freshOrders(action);
		}
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);

		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		hlv = (HListView) findViewById(R.id.hlv);

		lv = (BrisaniaListView) findViewById(R.id.lv);
	}

	private void initDataSet() {
		// Must be assigned before the adapters are built and before onResume registers the
		// receiver with it.
		context = this;
		uid = PreferencesUtils.getLong(context, "uid", 0);

		tvTitle.setText("我的订单");
		tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.btn_back), null, null, null);

		navigations = new ArrayList<Navigation>();
		orderEntities = new ArrayList<OrderEntity>();

		navigationAdapter = new NavigationAdapter(context, navigations);
		hlv.setAdapter(navigationAdapter);

		orderInfoAdapter = new OrderInfoAdapter(context, orderEntities);
		lv.setEmptyView(tvEmpty);
		// BOTH enables pull-down for a fresh reload and pull-up for loading the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
		lv.getLoadingLayoutProxy().setLoadingDrawable(null);
		lv.getLoadingLayoutProxy().setPullLabel("");
		lv.getLoadingLayoutProxy().setReleaseLabel("");
		lv.getLoadingLayoutProxy().setRefreshingLabel("");
		lv.setAdapter(orderInfoAdapter);

		// Asynchronous; orders are requested only after this response yields at least one
		// category.
		getOrderNavigations();
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// Clears the old selection before marking the new one, so only one category
					// shows as selected.
					navigations.get(curHPosition).setIsSelected(false);
					Navigation navigation = navigations.get(position);
					navigation.setIsSelected(true);
					curHPosition = position;
					navigationAdapter.notifyDataSetChanged();
					freshOrders(navigation.getValue());
				}
			}
		});

		lv.getRefreshableView().setOnItemClickListener(
				new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							final int position, long id) {
						if (!DoubleClickUtils.isFastDoubleClick()) {
							// The one-position offset maps the list view's position to the data
							// index; tapping position 3 opens orderEntities.get(2).
							OrderEntity orderEntity = orderEntities
									.get(position - 1);
							
							Intent intent = new Intent(context,
									OrderDetailActivity.class);
							intent.putExtra("oid", orderEntity.getId());
							startActivity(intent);
						}
					}
				});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				freshOrders(action);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (noMoreDiary) {
					// The one-second delay lets the pull-up indicator appear before it is
					// completed and the toast shows.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							lv.onRefreshComplete();
							showBrisaniaCenterToast("没有了哦");
						}
					}, 1000);
				} else {
					getOrders(action);
				}
			}
		});
	}

	private void emptyList() {
		// The tip is changed only when no rows are loaded, so earlier results stay on screen after
		// a later empty page.
		if (orderEntities == null || orderEntities.size() == 0) {
			fixEmptyTips("暂无订单");
			tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pic_order_record),
					null, null);
		}

	}

	private void badNetWork() {
		if (orderEntities == null || orderEntities.size() == 0) {
			fixEmptyTips("网络不给力");
			tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pic_no_network),
					null, null);
		}
	}
	private void fixEmptyTips(String str) {
		// Clearing first and then appending keeps tips from piling up when this is called
		// repeatedly.
		tvEmpty.setText("");
		tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		tvEmpty.append(str);
	}

	/**
	 * Clears the rows and notifies the adapter before the request, so the previous category's
	 * orders vanish at once. It also stores action for later pull-ups.
	 */
	private void freshOrders(String action) {
		pageNo = 1;
		noMoreDiary = false;
		this.action = action;
		orderEntities.clear();
		orderInfoAdapter.notifyDataSetChanged();
		getOrders(action);
	}

	private void getOrderNavigations() {
		BrisaniaHttpGet request = new BrisaniaHttpGet(
				"http://www.babyshop.example/api/goods/list/order/type?p=1&s=-1",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							ObjectMapper mapper = new ObjectMapper().configure(
									DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							List<Navigation> navigationInfos = mapper
									.readValue(
											json.getString("result"),
											new TypeReference<List<Navigation>>() {
											});
							// A missing or empty category list leaves action unset and sends no
							// order request, yet the adapter is still notified and the dialog
							// dismissed.
							if (navigationInfos != null
									&& navigationInfos.size() > 0) {
								navigations.clear();
								navigations.addAll(navigationInfos);
								navigations.get(0).setIsSelected(true);
								action = navigations.get(0).getValue();
								freshOrders(action);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						navigationAdapter.notifyDataSetChanged();
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						badNetWork();
						error.printStackTrace();
					}
				});
		request.setTag("getReadNavigations");
		BrisaniaVolley.addRequest(request);
	}

	private void getOrders(final String action) {
		showLoadingProgressDialog();
		// If encoding throws, type stays empty and the request goes out with an empty action.
		String type = "";
		try {
			type = URLEncoder.encode(action, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求URL
		String url = String
				.format("http://www.babyshop.example/api/transaction/order/list?uid=%s&history.action=%s&s=%s&p=%s",
						uid, type, pageSize, pageNo);
		CustomLog.e(TAG, "url: " + url);
		BrisaniaHttpGet request = new BrisaniaHttpGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// The payload is expected under "page", which holds "result",
							// "hasNext" and "nextPage"; "result" is read as a string and then
							// parsed by Jackson.
							json = json.getJSONObject("page");
							ObjectMapper mapper = new ObjectMapper().configure(
									DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							// This local list shadows the field, which is why the field is reached
							// through OrderActivity.this.
							List<OrderEntity> orderEntities = mapper.readValue(
									json.getString("result"),
									new TypeReference<List<OrderEntity>>() {
									});
							if (orderEntities != null && orderEntities.size() > 0) {
								// Page 1 replaces the rows and later pages append; an empty page
								// leaves the list as it was.
								if (pageNo == 1) {
									OrderActivity.this.orderEntities.clear();
									OrderActivity.this.orderEntities.addAll(orderEntities);
								} else {
									OrderActivity.this.orderEntities.addAll(orderEntities);
								}
							}
							// After page 1 with hasNext true and nextPage 2, pageNo becomes 2. If
							// parsing failed earlier, this is skipped and the paging state stays
							// unchanged.
							if (json.getBoolean("hasNext")) {
								pageNo = json.getInt("nextPage");
							} else {
								noMoreDiary = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even after a parse failure, so the empty tip, the dialog and the
						// refresh indicator are always settled.
						emptyList();
						CustomLog.e(TAG, "size: "+orderEntities.size());
						orderInfoAdapter.notifyDataSetChanged();
						dismissProgressDialog();
						lv.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the loaded rows are kept; the no-network tip appears only if
						// the list is empty.
						badNetWork();
						dismissProgressDialog();
						lv.onRefreshComplete();
						error.printStackTrace();
					}
				});
		request.setTag("getReads");
		BrisaniaVolley.addRequest(request);
	}
}
