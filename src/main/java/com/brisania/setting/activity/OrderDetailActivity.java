/*
 * Shows one order. onCreate reads the long extra "oid" and, if it is non-zero, getOrderDetail
 * sends a GET request for it. The response handler works out which JSON object holds the order,
 * maps it with Jackson, and passes it to showOrder, which fills the header views. It then passes
 * the history list to showHistories, which refills the histories list that OrderDetailAdapter
 * reads. The order details sit in a header view of the history ListView, so the whole page scrolls
 * as a single list.
 */
package com.brisania.setting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.adpater.OrderDetailAdapter;
import com.brisania.setting.entities.OrderEntity;
import com.brisania.setting.entities.OrderHistory;
import com.brisania.tool.PromptTool;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meet.baby.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单状态、收货信息、商品、金额和订单跟踪（状态历史）。
 * <p>
 * 调用方只传订单 id（extra "oid"，long），详情由 /api/transaction/order/get 取得。
 */
public class OrderDetailActivity extends BrisaniaBase {

	/**
	 * There are two %s slots: the order id and the current time in milliseconds, so each request's
	 * URL differs from every earlier one.
	 */
	private static final String ORDER_GET = "http://www.babyapp.example/api/transaction/order/get?oid=%s&time=%s";

	private BrisaniaTop mBrisaniaTop;
	private ListView lvHistory;
	private TextView tvStatus, tvReceiver, tvAddress, tvGoods, tvPrice, tvFreight, tvTotal, tvNo, tvMemo;
	private LinearLayout llReceiver;
	private ImageView ivCover;

	/**
	 * The activity owns this list and hands it to the adapter once. showHistories refills it in
	 * place, so the adapter always sees the same instance.
	 */
	private final List<OrderHistory> histories = new ArrayList<OrderHistory>();
	private OrderDetailAdapter adapter;
	/**
	 * Always shows two decimals and at least one integer digit, so 12.5 becomes 12.50 and 0.3
	 * becomes 0.30.
	 */
	private final DecimalFormat format = new DecimalFormat("######0.00");
	private long oid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		oid = getIntent().getLongExtra("oid", 0L);
		// A missing extra yields the default 0, so no request is sent and only the toast appears.
		if (oid != 0) {
			getOrderDetail();
		} else {
			showBrisaniaCenterToast("订单不存在");
		}
	}

	private void initView() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, "订单详情", null);
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_order_detail_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvHistory = (ListView) findViewById(R.id.lv_order_history);
		// The header is inflated with a null parent, so the layout params of its root are not
		// taken from the ListView.
		View header = LayoutInflater.from(this).inflate(R.layout.header_order_detail_info, null);
		tvStatus = (TextView) header.findViewById(R.id.tv_order_detail_status);
		llReceiver = (LinearLayout) header.findViewById(R.id.ll_order_detail_receiver);
		tvReceiver = (TextView) header.findViewById(R.id.tv_order_detail_receiver);
		tvAddress = (TextView) header.findViewById(R.id.tv_order_detail_address);
		ivCover = (ImageView) header.findViewById(R.id.iv_order_detail_cover);
		tvGoods = (TextView) header.findViewById(R.id.tv_order_detail_goods);
		tvPrice = (TextView) header.findViewById(R.id.tv_order_detail_price);
		tvFreight = (TextView) header.findViewById(R.id.tv_order_detail_freight);
		tvTotal = (TextView) header.findViewById(R.id.tv_order_detail_total);
		tvNo = (TextView) header.findViewById(R.id.tv_order_detail_no);
		tvMemo = (TextView) header.findViewById(R.id.tv_order_detail_memo);
		// Both start hidden; showOrder shows them only when the response carries receiver or memo
		// text.
		llReceiver.setVisibility(View.GONE);
		tvMemo.setVisibility(View.GONE);

		// The false argument makes the header unselectable, so tapping the order info does
		// nothing. The header is added before setAdapter, which older Android versions require.
		lvHistory.addHeaderView(header, null, false);
		adapter = new OrderDetailAdapter(this, histories);
		lvHistory.setAdapter(adapter);
	}

	/**
	 * 取订单详情。回答可以是订单本身，也可以把订单放在 "order" 或 "result" 里；
	 * 状态历史在订单的 "histories" 中。
	 */
	private void getOrderDetail() {
		showLoadingProgressDialog();
		// For oid 42, the query gets oid=42 and time set to the current milliseconds.
		String url = String.format(ORDER_GET, oid, System.currentTimeMillis());
		BrisaniaHttpGet request = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					JSONObject root = new JSONObject(response);
					// Looks for the order under "order" first, then under "result", and otherwise
					// uses the root. For {"result":{"id":7}}, orderJson is the inner object.
					JSONObject orderJson = root.optJSONObject("order");
					if (orderJson == null) {
						orderJson = root.optJSONObject("result");
					}
					if (orderJson == null) {
						orderJson = root;
					}
					// Detects a failure reply: the chosen object has "status" but no "id", and the
					// root's boolean "status" is false; a missing value counts as true. For
					// {"status":false,"msg":"x"}, both lookups fall through to the root and the
					// toast shows "x".
					if (orderJson.has("status") && !orderJson.has("id") && !root.optBoolean("status", true)) {
						showBrisaniaCenterToast(root.optString("msg", "订单不存在"));
						return;
					}
					ObjectMapper mapper = new ObjectMapper();
					// Keys that OrderEntity has no property for are skipped instead of making
					// readValue throw.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					OrderEntity entity = mapper.readValue(orderJson.toString(), OrderEntity.class);
					// Histories are mapped separately from the same object. When the key is
					// absent, list stays null and showHistories treats that as empty.
					JSONArray historyJson = orderJson.optJSONArray("histories");
					List<OrderHistory> list = null;
					if (historyJson != null) {
						list = mapper.readValue(historyJson.toString(), new TypeReference<List<OrderHistory>>() {
						});
					}
					showOrder(entity, orderJson);
					showHistories(list);
				} catch (Exception e) {
					e.printStackTrace();
					PromptTool.showNetWorkToast(OrderDetailActivity.this, R.string.bad_network);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				PromptTool.showNetWorkToast(OrderDetailActivity.this, R.string.bad_network);
			}
		});
		// The tag "orderDetail" marks this request within the shared Volley queue.
		request.setTag("orderDetail");
		BrisaniaVolley.addRequest(request);
	}

	/**
	 * 显示订单；extra 为回答里订单的原始 JSON，用来取 bean 没有的收货人、电话、地址、备注。
	 */
	private void showOrder(OrderEntity entity, JSONObject extra) {
		if (entity == null) {
			return;
		}
		String statusName = entity.getHistoryActionName();
		tvStatus.setText(statusName == null || statusName.length() == 0 ? "订单状态：未知" : "订单状态：" + statusName);
		// A cancelled order gets a grey status bar; every other action, including a null one, gets
		// orange.
		if ("cancelled".equals(entity.getHistoryAction())) {
			tvStatus.setBackgroundColor(Color.parseColor("#B4B4B4"));
		} else {
			tvStatus.setBackgroundColor(Color.parseColor("#FF8F21"));
		}

		// Skipped when there is no cover URL or the loader is not initialised, so the cover keeps
		// whatever the layout gives it.
		if (entity.getGoodsCoverImgUrl() != null && imageLoader.isInited()) {
			imageLoader.displayImage(entity.getGoodsCoverImgUrl() + "/200x200", ivCover,
					BrisaniaApplication.getDefaultOptions());
		}
		fixTitle(tvGoods, entity);
		// For example, goodsPrice 12.5 and qty 2 display as "￥12.50  x2".
		tvPrice.setText(String.format("￥%s  x%s", format.format(entity.getGoodsPrice()), entity.getQty()));
		// Only a freight of exactly 0 counts as free shipping.
		if (entity.getTranPrice() == 0) {
			tvFreight.setText("免运费");
		} else {
			tvFreight.setText(String.format("运费：￥%s", format.format(entity.getTranPrice())));
		}
		// The amount paid is price plus freight: a price of 25 and a tranPrice of 6 show
		// "实付：￥31.00".
		tvTotal.setText(String.format("实付：￥%s", format.format(entity.getPrice() + entity.getTranPrice())));
		tvNo.setText("订单编号：" + entity.getId());

		String realName = optText(extra, "realName");
		String tel = optText(extra, "tel");
		String address = optText(extra, "address");
		// The receiver block appears if any of the three fields has text; missing fields are shown
		// blank.
		if (realName.length() > 0 || tel.length() > 0 || address.length() > 0) {
			llReceiver.setVisibility(View.VISIBLE);
			tvReceiver.setText(String.format("收货人：%s  %s", realName, tel));
			tvAddress.setText("收货地址：" + address);
		} else {
			llReceiver.setVisibility(View.GONE);
		}
		String memo = optText(extra, "memo");
		if (memo.length() > 0) {
			tvMemo.setVisibility(View.VISIBLE);
			tvMemo.setText("备注：" + memo);
		} else {
			tvMemo.setVisibility(View.GONE);
		}
	}

	/**
	 * Both a missing key and a JSON null give "", because isNull is true in either case. Otherwise
	 * optString turns numbers into text, so 12345 becomes "12345".
	 */
	private String optText(JSONObject json, String key) {
		if (json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 状态历史，最新的在前（OrderDetailAdapter 把第一条标成当前状态）。
	 */
	private void showHistories(List<OrderHistory> list) {
		// Cleared first, so a repeat load replaces the old rows instead of adding to them.
		histories.clear();
		if (list != null) {
			for (OrderHistory history : list) {
				if (history == null) {
					continue;
				}
				// OrderDetailAdapter cuts the seconds off createdDate and spans the memo, so
				// neither may be null.
				if (history.getCreatedDate() == null || history.getCreatedDate().length() < 3) {
					history.setCreatedDate("   ");
				}
				if (history.getMemo() == null) {
					history.setMemo("");
				}
				if (history.getActionName() == null) {
					history.setActionName("");
				}
				histories.add(history);
			}
		}
		// Runs even when the list is empty, so old rows disappear.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the goods title from a coloured "[name]" tag for each goods term whose showTag is
	 * set, followed by the goods name. A tag colour is used only when it is 7 characters long,
	 * such as #FF0000; otherwise #333333 is used.
	 */
	private void fixTitle(TextView tvTitle, OrderEntity item) {
		// Cleared first, because the loop only appends.
		tvTitle.setText("");
		List<Navigation> navigations = item.getGoodsTerms();
		if (navigations != null) {
			for (Navigation n : navigations) {
				if (n.isShowTag()) {
					SpannableString tagSpan = new SpannableString(String.format("[%s]", n.getName()));
					tagSpan.setSpan(new ForegroundColorSpan(Color.parseColor(
							n.getTagColor() != null && n.getTagColor().length() == 7 ? n.getTagColor() : "#333333")),
							0, tagSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvTitle.append(tagSpan);
				}
			}
		}
		if (item.getGoodsName() != null) {
			tvTitle.append(item.getGoodsName());
		}
	}
}
