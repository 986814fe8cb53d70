/*
 * Shows a paged list of the current user's transaction expenditures, and switches to a placeholder
 * text when there are none. onCreateView runs initView, initData and initEvent; initData creates
 * payList, starts the first request through getPayData and then attaches the adapter. Pull-down
 * resets paging and calls getPayData again, whose response clears the list on page 1 and refills
 * it through handleList. Pull-up fetches curPage and appends the rows directly. The paging state
 * and the last parsed response are fields shared by both request paths.
 */
package com.brisania.give.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.give.adapter.PayRecordAdapter;
import com.brisania.give.entities.IncomeOrPayResponse;
import com.brisania.give.entities.IncomeOrPayView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.rest.PageResponse;
import com.brisania.main.BrisaniaFragment;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BrisaniaFragment {
	private BrisaniaListView payLv;
	private TextView noPayTv;
	
	/**
	 * Page to request next. Pull-down resets it to 1, and it moves to the server's next page
	 * whenever a response says more exist.
	 */
	private int curPage = 1;
	private int pageSize = 20;
	/**
	 * Once set by a response without a next page, pull-up shows a toast instead of requesting.
	 */
	private boolean noMoreRecord = false;
	
	private long uid;
	
	private IncomeOrPayResponse incomeOrPayResponse;
	private PageResponse<IncomeOrPayView> pageResponse;
	private List<IncomeOrPayView> payList;
	
	private View payLayout;
	private PayRecordAdapter payRecordAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		payLayout = inflater.inflate(R.layout.fragment_pay_list, container, false);
		initView();
		initData();
		initEvent();
		return payLayout;
	}
	
	private void initView() {
		payLv = (BrisaniaListView) payLayout.findViewById(R.id.pay_lv);
		noPayTv = (TextView) payLayout.findViewById(R.id.no_pay_tv);
		payLv.initView(getActivity());
		payLv.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		payLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}
	
	private void initData() {
		// The uid from shared preferences is sent as uid in every request of this screen.
		uid = PreferencesUtils.getLong(getActivity(), "uid");
		payList = new ArrayList<IncomeOrPayView>();
		getPayData();
		payRecordAdapter = new PayRecordAdapter(getActivity(), payList);
		payLv.getRefreshableView().setAdapter(payRecordAdapter);
	}
	
	/**
	 * Appends the last parsed page and shows the list only when it holds rows. With no rows, payLv
	 * is hidden and noPayTv is shown; a later refresh that returns rows makes the list visible
	 * again.
	 */
	private void handleList() {
		if (pageResponse != null) {
			payList.addAll(pageResponse.getResult());
			payRecordAdapter.notifyDataSetChanged();
		}
		if ((payList == null) || (payList.size() == 0)) {
			noPayTv.setVisibility(View.VISIBLE);
			payLv.setVisibility(View.GONE);
		} else {
			noPayTv.setVisibility(View.GONE);
			payLv.setVisibility(View.VISIBLE);
		}
	}
	
	private void initEvent() {
		payLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
			        PullToRefreshBase<ListView> refreshView) {
				payLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// Hides the refresh header after one second, whatever state the request is in.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						payLv.onRefreshComplete();
					}
				}, 1*1000);
				 
				// reload from the first page
				curPage = 1;
				// Resetting both values means getPayData's response clears payList and pull-up can
				// resume.
				noMoreRecord = false;
				getPayData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				payLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						payLv.onRefreshComplete();
					}
				}, 1*1000);
				
				if (noMoreRecord) {
					showBrisaniaCenterToast("没有了哦");
				} else {
					// With the defaults this gives s=20&uid=<uid>&p=curPage, so after a first page
					// whose next page is 2 this fetches p=2.
					String url = String.format(
							"http://www.service-host.example/api/user/transaction/expend?s=%s&uid=%s&p=%s",
							pageSize, uid, curPage);
					BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								ObjectMapper mapper = new ObjectMapper();
								// Extra JSON fields are ignored. An unparsable body throws
								// IOException, which is logged and leaves both the list and the
								// paging state unchanged.
								incomeOrPayResponse = mapper.configure(
										DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
										false).readValue(response,
										IncomeOrPayResponse.class);
								pageResponse = incomeOrPayResponse.getPage();
								// A missing page object counts as the last page and ends pull-up
								// loading.
								if (pageResponse != null && pageResponse.isHasNext()) {
									curPage = pageResponse.getNextPage();
								} else {
									noMoreRecord = true;
								}
								
								if (pageResponse != null) {
									// Appended directly rather than through handleList, so the
									// empty-state views are not re-checked on pull-up.
									payList.addAll(pageResponse.getResult());
									payRecordAdapter.notifyDataSetChanged();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
							// On failure the header is also collapsed here, along with a network
							// toast.
							payLv.onRefreshComplete();
						}
					});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});
	}
	
	private void getPayData() {
		showLoadingProgressDialog();
		String url = String.format("http://www.service-host.example/api/user/transaction/expend?s=%s&uid=%s&p=%s", pageSize, uid, curPage);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					ObjectMapper mapper = new ObjectMapper();
					incomeOrPayResponse = mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response, IncomeOrPayResponse.class);
					pageResponse = incomeOrPayResponse.getPage();
					// Must run before curPage is advanced just below; otherwise a refresh would
					// see the next page number and keep the stale rows.
					if (curPage == 1) { 
						payList.clear();
					}
					
					if (pageResponse != null && pageResponse.isHasNext()) {
						curPage = pageResponse.getNextPage();
					} else {
						noMoreRecord = true;
					}
					handleList();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgressDialog();
				volleyError.printStackTrace();
				PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
			}
		});
		
		// The tag "expandrecord" lets Volley identify or cancel this queued request by tag.
		get.setTag("expandrecord");
		
		BrisaniaVolley.addRequest(get);
	}

}
