/*
 * Lists the current user's income transactions page by page from the transaction income endpoint
 * in a pull-to-refresh list, hiding the list behind a notice when it is empty. onCreateView binds
 * the views, reads the user id and starts the first load, then attaches the pull listeners. The
 * first/refresh load in getIncomeData and the pull-up load in initEvent share curPage,
 * noMoreRecord, pageResponse and incomeOrPayResponse: each parsed response moves curPage to the
 * server's next page or sets noMoreRecord. Pull-down resets to page 1, and that response clears
 * the list before handleList appends results and picks between list and notice.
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
import com.brisania.give.adapter.IncomeRecordAdapter;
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

/**
 * The Class IncomeFragment.
 */
public class IncomeFragment extends BrisaniaFragment {
	
	/** The current page. */
	private int curPage = 1;

	/** The page size. */
	private int pageSize = 20;
	
	/** The no more record. */
	private boolean noMoreRecord = false;
	
	/** The page response. */
	private PageResponse<IncomeOrPayView> pageResponse;
	
	/** The income or pay response. */
	private IncomeOrPayResponse incomeOrPayResponse;
	
	/** The uid. */
	private long uid;
	
	/** The income layout. */
	private View incomeLayout;
	
	/** The income lv. */
	private BrisaniaListView incomeLv;
	
	/** The income record adapter. */
	private IncomeRecordAdapter incomeRecordAdapter;
	
	/** The income list. */
	private List<IncomeOrPayView> incomeList;
	
	/** The no income tv. */
	private TextView noIncomeTv;

	/**
	 * initView must run before initData, which sets the adapter on the list view that initView
	 * finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		incomeLayout = inflater.inflate(R.layout.fragment_income_list,
				container, false);
		initView();
		initData();
		initEvent();
		return incomeLayout;
	}

	/**
	 * Inits the view.
	 */
	private void initView() {
		incomeLv = (BrisaniaListView) incomeLayout.findViewById(R.id.income_lv);
		noIncomeTv = (TextView) incomeLayout.findViewById(R.id.no_income_tv);
		incomeLv.initView(getActivity());
		incomeLv.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		incomeLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}

	/**
	 * Inits the data.
	 */
	private void initData() {
		// The user id read here goes into every request URL built later.
		uid = PreferencesUtils.getLong(getActivity(), "uid");
		incomeList = new ArrayList<IncomeOrPayView>();
		// The adapter keeps this same list object, so clear/addAll on incomeList plus
		// notifyDataSetChanged is how rows change on screen.
		incomeRecordAdapter = new IncomeRecordAdapter(getActivity(), incomeList);
		incomeLv.getRefreshableView().setAdapter(incomeRecordAdapter);
		// curPage is 1 at this point, so the response clears the list before adding rows.
		getIncomeData();
	}

	/**
	 * Inits the event.
	 */
	private void initEvent() {
		incomeLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						incomeLv.getLoadingLayoutProxy().setLastUpdatedLabel(
								"正在加载中，请稍等");
						// The pull indicator is closed after 1 second whether or not the request
						// has returned.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								incomeLv.onRefreshComplete();
							}
						}, 1000);
						// Page 1 makes the coming response replace the rows, and clearing
						// noMoreRecord re-enables pull-up.
						curPage = 1;
						noMoreRecord = false;
						getIncomeData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						incomeLv.getLoadingLayoutProxy().setLastUpdatedLabel(
								"正在加载中，请稍等");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								incomeLv.onRefreshComplete();
							}
						}, 1000);
						// After a response with no next page, pull-up sends nothing and shows a
						// "none left" toast.
						if (noMoreRecord) {
							showBrisaniaCenterToast("没有了哦");
						} else {
							// s is the page size, uid the user, p the page; with defaults and
							// curPage 2 this asks for s=20&p=2.
							String url = String
									.format("http://www.babyshare.example/api/user/transaction/income?s=%s&uid=%s&p=%s",
											pageSize, uid,
											curPage);
							BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(
									url,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {
												incomeOrPayResponse = new ObjectMapper()
														.configure(
																DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
																false)
														.readValue(response,
																IncomeOrPayResponse.class);
												pageResponse = incomeOrPayResponse
														.getPage();
												// Example: hasNext true with nextPage 3 sets curPage
												// to 3; otherwise, including a missing page,
												// noMoreRecord is set.
												if (pageResponse != null
														&& pageResponse
																.isHasNext()) {
													curPage = pageResponse
															.getNextPage();
												} else {
													noMoreRecord = true;
												}
												// Appended without handleList, so the empty notice
												// and list visibility stay as the last getIncomeData
												// response left them.
												if(pageResponse != null){
													incomeList
													.addAll(pageResponse.getResult());
													incomeRecordAdapter.notifyDataSetChanged();
												}
											} catch (IOException e) {
												// Parsing fails before any field is assigned, so the
												// list and paging state stay unchanged.
												e.printStackTrace();
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError volleyError) {
											PromptTool.showNetWorkToast(
													getActivity(),
													R.string.bad_network);
											// On failure the indicator closes immediately rather
											// than waiting for the timer.
											incomeLv.onRefreshComplete();
										}
									});
							BrisaniaVolley.addRequest(httpMoreRequest);
						}

					}
				});
	}

	/**
	 * Handle list.
	 */
	private void handleList() {
		// On page 1 the list was just cleared by the caller, so this fills it with only the new
		// page.
		if (pageResponse != null) {
			incomeList.addAll(pageResponse.getResult());
			incomeRecordAdapter.notifyDataSetChanged();
		}
		// An empty result shows the notice and hides the list view itself rather than a separate
		// container.
		if (incomeList == null || incomeList.size() == 0) {
			noIncomeTv.setVisibility(View.VISIBLE);
			incomeLv.setVisibility(View.GONE);
		} else {
			noIncomeTv.setVisibility(View.GONE);
			incomeLv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the first or current page of income records.
	 */
	private void getIncomeData() {
		// Dismissed in both the success and error listeners.
		showLoadingProgressDialog();
		String url = String.format(
				"http://www.babyshare.example/api/user/transaction/income?s=%s&uid=%s&p=%s",
				pageSize, uid, curPage);
		BrisaniaHttpGet registerRequest = new BrisaniaHttpGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						try {
							incomeOrPayResponse = new ObjectMapper()
									.configure(
											DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
											false).readValue(response,
											IncomeOrPayResponse.class);
							pageResponse = incomeOrPayResponse.getPage();
							// Must be tested before curPage is advanced just below, or it would
							// never read 1 here.
							if (curPage == 1) {
								incomeList.clear();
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
						PromptTool.showNetWorkToast(getActivity(),
								R.string.bad_network);
					}
				});
		// Tagging lets the Volley queue find or cancel this load by name; pull-up requests carry
		// no tag.
		registerRequest.setTag("incomerecord");
		BrisaniaVolley.addRequest(registerRequest);
	}
}
