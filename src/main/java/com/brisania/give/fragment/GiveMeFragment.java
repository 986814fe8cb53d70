/*
 * Lists the rewards other users gave the current user, loading them page by page from the reward
 * income endpoint into a pull-to-refresh list. onCreateView binds the views, reads the user id and
 * starts the first load, then attaches the pull listeners. The paging fields curPage,
 * noMoreRecord, pageResponse and giveResponse are shared by the first/refresh load in
 * getGiveMeData and the pull-up load in initEvent: each parsed response moves curPage to the
 * server's next page or sets noMoreRecord. Pull-down resets to page 1, and the page-1 response
 * clears the list before handleList appends results, toggles the empty notice and shows the total.
 */
package com.brisania.give.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.give.adapter.GiveMeAdapter;
import com.brisania.give.entities.GiveResponse;
import com.brisania.give.entities.GiveView;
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
 * The Class GiveMeFragment.
 */
public class GiveMeFragment extends BrisaniaFragment {
	
	/** The current page. */
	private int curPage = 1;

	/** The page size. */
	private int pageSize = 20;
	
	/** The no more record. */
	private boolean noMoreRecord = false;
	
	/** The page response. */
	private PageResponse<GiveView> pageResponse;
	
	/** The give response. */
	private GiveResponse giveResponse;
	
	/** The uid. */
	private long uid;
	
	/** The give me layout. */
	private View giveMeLayout;
	
	/** The give me lv. */
	private BrisaniaListView giveMeLv;
	
	/** The give money ll. */
	private LinearLayout giveMoneyLL;
	
	/** The give me money tv. */
	private TextView giveMeMoneyTv;
	
	/** The no give me tv. */
	private TextView noGiveMeTv;
	
	/** The give me adapter. */
	private GiveMeAdapter giveMeAdapter;
	
	/** The give me list. */
	private List<GiveView> giveMeList;

	/**
	 * initView must come before initData, because initData attaches the adapter to the list view
	 * that initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		giveMeLayout = inflater.inflate(R.layout.fragment_giveme_list, container,
				false);
		initView();
		initData();
		initEvent();
		return giveMeLayout;
	}

	/**
	 * Inits the view.
	 */
	private void initView() {
		giveMoneyLL = (LinearLayout) giveMeLayout
				.findViewById(R.id.give_money_ll);
		giveMeMoneyTv = (TextView) giveMeLayout
				.findViewById(R.id.give_me_money_tv);
		giveMeLv = (BrisaniaListView) giveMeLayout.findViewById(R.id.give_me_lv);
		noGiveMeTv = (TextView) giveMeLayout.findViewById(R.id.no_give_me_tv);
		giveMeLv.initView(getActivity());
		// Sets the pull indicator's spinner drawable and its "loading, please wait" label.
		giveMeLv.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		giveMeLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}

	/**
	 * Inits the data.
	 */
	private void initData() {
		uid = PreferencesUtils.getLong(getActivity(), "uid");
		// The adapter receives this same list object, so later clear/addAll on it followed by
		// notifyDataSetChanged is how the screen updates; assigning a new list would detach it
		// from the adapter.
		giveMeList = new ArrayList<GiveView>();
		giveMeAdapter = new GiveMeAdapter(getActivity(),
				giveMeList, imageLoader);
		giveMeLv.getRefreshableView().setAdapter(giveMeAdapter);
		// curPage is still 1 here, so this first response clears the list before filling it.
		getGiveMeData();
	}

	/**
	 * Inits the event.
	 */
	private void initEvent() {
		giveMeLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						giveMeLv.getLoadingLayoutProxy().setLastUpdatedLabel(
								"正在加载中，请稍等");
						// The pull indicator is closed on a 1-second timer, independent of whether
						// the request has finished.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								giveMeLv.onRefreshComplete();
							}
						}, 1000);
						// Resetting to page 1 makes the response clear the old rows, and clearing
						// noMoreRecord lets pull-up load again.
						curPage = 1;
						noMoreRecord = false;
						getGiveMeData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						giveMeLv.getLoadingLayoutProxy().setLastUpdatedLabel(
								"正在加载中，请稍等");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								giveMeLv.onRefreshComplete();
							}
						}, 1000);
						// Once a response has reported no next page, pull-up sends no request and
						// only shows a "none left" toast.
						if (noMoreRecord) {
							showBrisaniaCenterToast("没有了哦");
						} else {
							// Query parameters: s is the page size, uid the user, p the page; with
							// defaults after a first page whose nextPage is 2 this asks for
							// s=20&p=2.
							String url = String
									.format("http://www.babyshare.example/api/user/reward/income?s=%s&uid=%s&p=%s",
											pageSize, uid,
											curPage);
							BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(
									url,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {
												giveResponse = new ObjectMapper()
														.configure(
																DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
																false)
														.readValue(response,
																GiveResponse.class);
												pageResponse = giveResponse
														.getPage();
												// Example: a page with hasNext true and nextPage 3
												// sets curPage to 3; no next page, or no page at
												// all, sets noMoreRecord instead.
												if (pageResponse != null
														&& pageResponse
																.isHasNext()) {
													curPage = pageResponse
															.getNextPage();
												} else {
													noMoreRecord = true;
												}
												// Rows are appended here without calling handleList,
												// so the empty notice and total text keep what the
												// last getGiveMeData response set.
												if(pageResponse != null){
													giveMeList
													.addAll(pageResponse.getResult());
													giveMeAdapter.notifyDataSetChanged();
												}
											} catch (IOException e) {
												// readValue throws before any assignment, so an
												// unparsable response leaves the list, fields and
												// flag as they were.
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
											// Closes the pull indicator at once on failure, ahead
											// of the 1-second timer.
											giveMeLv.onRefreshComplete();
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
	private void handleList(){
		// Appends the page just parsed; for page 1 the caller has already cleared the list, so
		// this replaces the rows.
		if (pageResponse != null) {
			giveMeList.addAll(pageResponse.getResult());
			giveMeAdapter.notifyDataSetChanged();
		}
		// The money layout and empty notice follow whether the list currently has any items.
		if (giveMeList == null ||giveMeList.size() == 0) {
			giveMoneyLL.setVisibility(View.GONE);
			noGiveMeTv.setVisibility(View.VISIBLE);
		} else {
			giveMoneyLL.setVisibility(View.VISIBLE);
			noGiveMeTv.setVisibility(View.GONE);
		}
		// The total comes from the response itself and is set even when the list is empty;
		// giveResponse is non-null here because handleList runs only after a successful parse.
		giveMeMoneyTv.setText(giveResponse.getTotal() + "元");
	}

	/**
	 * Loads the first or current page of rewards given to the user.
	 */
	private void getGiveMeData() {
		// Both the success and error listeners dismiss this dialog.
		showLoadingProgressDialog();
		String url = String.format(
				"http://www.babyshare.example/api/user/reward/income?s=%s&uid=%s&p=%s",
				pageSize, uid, curPage);
		BrisaniaHttpGet registerRequest = new BrisaniaHttpGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						try {
							giveResponse = new ObjectMapper()
									.configure(
											DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
											false).readValue(response,
											GiveResponse.class);
							pageResponse = giveResponse.getPage();
							// Checked before curPage is advanced below, since after that it would
							// no longer read 1.
							if (curPage == 1) {
								giveMeList.clear();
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
						PromptTool.showNetWorkToast(getActivity(),
								R.string.bad_network);
						volleyError.printStackTrace();
					}
				});
		// The tag lets the Volley queue find or cancel this request by name; pull-up requests are
		// not tagged.
		registerRequest.setTag("givemerecord");
		BrisaniaVolley.addRequest(registerRequest);
	}

}
