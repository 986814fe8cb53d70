/*
 * Shows a shop screen with a horizontal category bar above a pull-to-refresh goods list. The
 * categories are fetched once. The first one is selected and its goods are loaded through
 * freshGoods, which resets paging and calls getGoods. getGoods fills the goodsEntities list, which
 * both goods adapters share, so whichever adapter is attached shows the same data. pageNo,
 * noMoreDiary and termId are state shared by freshGoods, getGoods and the pull handlers: a
 * category tap or pull-down starts again from page 1, and a pull-up asks for the page the server
 * last reported.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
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
import com.brisania.adapter.BookingAdapter;
import com.brisania.adapter.GoodsAdapter;
import com.brisania.adapter.NavigationAdapter;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.entities.GoodsEntity;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商城页面
 */
public class MallActivity extends BrisaniaBase implements View.OnClickListener {

    private static final String TAG = "MallActivity";
    private Context context;
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private HListView hlv;
    private BrisaniaListView lv;
    private TextView tvEmpty;

    private NavigationAdapter navigationAdapter;
    private GoodsAdapter goodsAdapter;
    private BookingAdapter bookingAdapter;

    private List<Navigation> navigations;
    private List<GoodsEntity> goodsEntities;

    /**
     * Set to true once the server reports no further page. Only freshGoods clears it. While it is
     * true, pull-up requests nothing.
     */
    private boolean noMoreDiary = false;
    /**
     * Page to request next. freshGoods resets it to 1, and each response replaces it with the
     * server's nextPage.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Category whose goods are shown. Pull-down and pull-up reuse it.
     */
    private int termId;
    /**
     * Index of the selected category. It starts at 0, which matches the first item that
     * getGoodsNavigations marks as selected.
     */
    private int curHPosition;


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored so the screen is not closed or opened twice.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    Intent intent = new Intent(context, OrderActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_with_navigation);
        // initView must run first because initDataSet uses the views it looks up. Listeners are
        // attached after the adapters exist.
        initView();
        initDataSet();
        initEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        context = MallActivity.this;
        tvTitle.setText("商城");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvRight.setText("我的订单");
        // Both goods adapters get this same list, so clearing or appending it updates whichever
        // adapter is attached to lv.
        navigations = new ArrayList<Navigation>();
        goodsEntities = new ArrayList<GoodsEntity>();
        navigationAdapter = new NavigationAdapter(context, navigations);
        hlv.setAdapter(navigationAdapter);

        bookingAdapter = new BookingAdapter(context, goodsEntities);
        goodsAdapter = new GoodsAdapter(context, goodsEntities);

        lv.setEmptyView(tvEmpty);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
        lv.getLoadingLayoutProxy().setLoadingDrawable(null);
        lv.getLoadingLayoutProxy().setPullLabel("");
        lv.getLoadingLayoutProxy().setReleaseLabel("");
        lv.getLoadingLayoutProxy().setRefreshingLabel("");
        lv.setAdapter(goodsAdapter);

        // The goods request is not made here; it starts from the category response, once a termId
        // is known.
        getGoodsNavigations();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // The old item is deselected before the tapped one is selected, so only one
                    // category is highlighted.
                    navigations.get(curHPosition).setIsSelected(false);
                    Navigation navigation = navigations.get(position);
                    navigation.setIsSelected(true);
                    curHPosition = position;
                    navigationAdapter.notifyDataSetChanged();
                    // isShowBig picks the row layout for the category. Swapping adapters does not
                    // reload the data because both read goodsEntities.
                    if (navigation.isShowBig())
                        lv.setAdapter(bookingAdapter);
                    else lv.setAdapter(goodsAdapter);
                    // Changing category always reloads from page 1.
                    freshGoods(navigation.getId());
                    //加载数据
                }
            }
        });
        lv.getRefreshableView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    // position 0 is the pull-to-refresh header
                    GoodsEntity goodsEntity = goodsEntities.get(position - 1);
                    // The tapped item's id is passed to the detail screen as the "giftId" extra.
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("giftId",goodsEntity.getId());
                    startActivity(intent);

                }
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards the loaded pages and reloads the current category.
                freshGoods(termId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no pages left, the pull-up indicator is closed one second later and a toast
                // is shown; no request is sent.
                if (noMoreDiary) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lv.onRefreshComplete();
                            showBrisaniaCenterToast("没有了哦");
                        }
                    }, 1000);
                } else {
                    getGoods(termId);
                }
            }
        });
    }

    /**
     * The message appears only when no goods are loaded. tvEmpty is the list's empty view, so it
     * is visible only then.
     */
    private void emptyList() {
        if (goodsEntities == null || goodsEntities.size() == 0) {
            fixEmptyTips("暂无商品");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_order_record), null, null);
        }
    }

    /**
     * After a failed request, goods already on screen are kept and no message replaces them.
     */
    private void badNetWork() {
        if (goodsEntities == null || goodsEntities.size() == 0) {
            fixEmptyTips("网络不给力");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_no_network), null, null);
        }
    }

    /**
     * The text is cleared and the colour set before the message is appended, so messages do not
     * pile up across calls.
     */
    private void fixEmptyTips(String s) {
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(s);
    }

    /**
     * Resets paging, empties the shared list and notifies both adapters so the old category
     * disappears right away. It then requests page 1 of termId.
     */
    private void freshGoods(int termId) {
        pageNo = 1;
        noMoreDiary = false;
        this.termId = termId;
        goodsEntities.clear();
        goodsAdapter.notifyDataSetChanged();
        bookingAdapter.notifyDataSetChanged();
        getGoods(termId);
    }

    /**
     * 获取所有导航
     */
    private void getGoodsNavigations() {

        String url = "http://www.babyapp.example/api/term/list/goods?p=1&s=-1";
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // The "result" field holds a JSON array as a string. It is parsed into
                    // Navigation objects, and fields without a matching property are ignored.
                    List<Navigation> navigationInfos = new ObjectMapper()
                            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(resp.getString("result"), new TypeReference<List<Navigation>>() {
                            });
                    // A null or empty result leaves the bar unchanged and loads no goods.
                    // Otherwise the first category is selected and its goods are requested.
                    if (navigationInfos != null && navigationInfos.size() > 0) {
                        navigations.clear();
                        navigations.addAll(navigationInfos);
                        navigations.get(0).setIsSelected(true);
                        termId = navigations.get(0).getId();
                        freshGoods(termId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs whether or not parsing succeeded, so the bar and the progress dialog
                // are always updated after a response.
                navigationAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                // Shows the network message only if the goods list is empty.
                badNetWork();
                volleyError.printStackTrace();
            }
        });
        // A Volley tag lets the queue find or cancel this request by name.
        get.setTag("getGoodsNavigations");
        BrisaniaVolley.addRequest(get);
    }

    /**
     * 根据导航id(termId)获取商品列表
     */
    private void getGoods(int termId) {

        // The dialog is shown for every page, including pull-up loads. Every response path
        // dismisses it.
        showLoadingProgressDialog();
        String url = "http://www.babyapp.example/api/goods/list?delFlag=0&termIdList=%s&p=%s&s=%s";
        // With termId 5, pageNo 2 and pageSize 10, this gives termIdList=5&p=2&s=10.
        url = String.format(url, termId, pageNo, pageSize);
        CustomLog.e(TAG, "url: " + url);
        BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    List<GoodsEntity> goodsInfos = new ObjectMapper()
                            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(resp.getString("result"), new TypeReference<List<GoodsEntity>>() {
                            });
                    if (goodsInfos != null && goodsInfos.size() > 0) {
                        // Page 1 replaces the list and later pages append to it. An empty result
                        // leaves the list as it was.
                        if (pageNo == 1) {
                            goodsEntities.clear();
                            goodsEntities.addAll(goodsInfos);
                        } else {
                            goodsEntities.addAll(goodsInfos);
                        }
                    }
                    // With hasNext true, the next pull-up asks for nextPage. Otherwise paging
                    // stops. A missing field throws, the exception is caught, and the paging state
                    // stays unchanged.
                    if (resp.getBoolean("hasNext")) {
                        pageNo = resp.getInt("nextPage");
                    } else {
                        noMoreDiary = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These steps run after every response, even one that failed to parse, so the
                // empty tip, both adapters, the dialog and the pull indicator are always brought
                // up to date.
                emptyList();
                goodsAdapter.notifyDataSetChanged();
                bookingAdapter.notifyDataSetChanged();
                dismissProgressDialog();
                lv.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Also closes the pull indicator, so a failed pull does not leave the list stuck
                // refreshing.
                badNetWork();
                dismissProgressDialog();
                lv.onRefreshComplete();
                volleyError.printStackTrace();
            }
        });
        get.setTag("getGoods");
        BrisaniaVolley.addRequest(get);
    }
}
