/*
 * Shows a paged list of the current user's reward expenditures, fetched as JSON from the reward
 * expend endpoint, together with a total amount. onCreateView runs initView, initData and
 * initEvent in that order, and initData binds the adapter to myGiveList before it issues the first
 * page request. Pull-down resets paging to page 1 and calls getGiveMeData, whose response clears
 * the list and refills it through handleList. Pull-up requests curPage directly and appends the
 * rows. curPage, noMoreRecord, giveResponse and pageResponse are shared by both request paths, and
 * whichever response arrives advances them.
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
import com.brisania.give.adapter.MyGiveAdapter;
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

public class MyGiveFragment extends BrisaniaFragment {
	private LinearLayout myGiveLL;
	private TextView myGiveMoneyTv;
	private BrisaniaListView myGiveLv;
	private TextView noMyGiveTv;
	
	private long uid;
	/**
	 * Page number sent as p in the next request. It starts at 1, pull-down resets it to 1, and it
	 * takes the server's next page after each response that reports more.
	 */
	private int curPage = 1;
	private int pageSize = 20;
	/**
	 * Set when a response has no page or reports no next page. Pull-up then only shows a toast and
	 * sends no request.
	 */
	private boolean noMoreRecord = false;
	
	private GiveResponse giveResponse;
	private PageResponse<GiveView> pageResponse;
	private List<GiveView> myGiveList;
	
	private View myGiveLayout;
	private MyGiveAdapter myGiveAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		myGiveLayout = inflater.inflate(R.layout.fragment_mygive_list, container, false);
		initView();
		initData();
		initEvent();
		return myGiveLayout;
	}

	private void initView() {
		myGiveLL = (LinearLayout) myGiveLayout.findViewById(R.id.my_give_ll);
		myGiveMoneyTv = (TextView) myGiveLayout.findViewById(R.id.my_give_money_tv);
		myGiveLv = (BrisaniaListView) myGiveLayout.findViewById(R.id.my_give_lv);
		noMyGiveTv = (TextView) myGiveLayout.findViewById(R.id.no_my_give_tv);
		myGiveLv.initView(getActivity());
		myGiveLv.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		myGiveLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}
	
	private void initData() {
		// The uid read from shared preferences is sent in every request this screen makes.
		uid = PreferencesUtils.getLong(getActivity(), "uid");
		myGiveList = new ArrayList<GiveView>();
		myGiveAdapter = new MyGiveAdapter(getActivity(), myGiveList, imageLoader);
		myGiveLv.getRefreshableView().setAdapter(myGiveAdapter);
		// Runs after the adapter is attached, so the response's notifyDataSetChanged reaches a
		// list that is already bound.
		getGiveMeData();
	}
	
	private void initEvent() {
		myGiveLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
			        PullToRefreshBase<ListView> refreshView) {
				myGiveLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// Collapses the refresh header one second after the pull, whether or not the
				// request has answered yet.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						myGiveLv.onRefreshComplete();
					}
				}, 1*1000);
				 
				// reload from the first page
				curPage = 1;
				// Clearing the flag lets pull-up fetch again after a refresh. Page 1 also makes
				// getGiveMeData's response clear the old rows.
				noMoreRecord = false;
				getGiveMeData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				myGiveLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						myGiveLv.onRefreshComplete();
					}
				}, 1*1000);
				
				if (noMoreRecord) {
					showBrisaniaCenterToast("没有了哦");
				} else {
					// With the defaults this builds s=20, the stored uid and p=curPage, for
					// example p=2 after the first page reported a next page of 2.
					String url = String.format(
							"http://www.service-host.example/api/user/reward/expend?s=%s&uid=%s&p=%s",
							pageSize, uid, curPage);
					BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								ObjectMapper mapper = new ObjectMapper();
								// Unknown JSON fields are ignored rather than failing. A malformed
								// body still throws IOException, which is only logged, so the list
								// and the paging state stay as they were.
								giveResponse = mapper.configure(
										DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
										false).readValue(response,
										GiveResponse.class);
								pageResponse = giveResponse.getPage();
								// A missing page object is treated like the last page, which stops
								// further pull-up requests.
								if (pageResponse != null && pageResponse.isHasNext()) {
									curPage = pageResponse.getNextPage();
								} else {
									noMoreRecord = true;
								}
								
								if (pageResponse != null) {
									// Appends rather than replaces, so the new page follows the
									// rows already shown. The empty-state views and the total are
									// not updated on this path.
									myGiveList.addAll(pageResponse.getResult());
									myGiveAdapter.notifyDataSetChanged();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
							myGiveLv.onRefreshComplete();
						}
					});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});
	}
	
	/**
	 * Appends the latest page, switches between the list block and the empty message, and then
	 * writes the total followed by 元; for example, a total of 15 shows "15元". It reads
	 * giveResponse, so it is called only after a successful parse.
	 */
	private void handleList() {
		if (pageResponse != null) {
			myGiveList.addAll(pageResponse.getResult());
			myGiveAdapter.notifyDataSetChanged();
		}
        if ((myGiveList == null) || (myGiveList.size() == 0)) {
        	myGiveLL.setVisibility(View.GONE);
        	noMyGiveTv.setVisibility(View.VISIBLE);
        } else {
        	myGiveLL.setVisibility(View.VISIBLE);
        	noMyGiveTv.setVisibility(View.GONE);
        }
        
        myGiveMoneyTv.setText(giveResponse.getTotal() + "元");
	}
	
	private void getGiveMeData() {
		showLoadingProgressDialog();
		String url = String.format("http://www.service-host.example/api/user/reward/expend?s=%s&uid=%s&p=%s", pageSize, uid, curPage);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					ObjectMapper mapper = new ObjectMapper();
					giveResponse = mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response, GiveResponse.class);
					pageResponse = giveResponse.getPage();
					
					// Checked before curPage is advanced below. After a refresh it still reads 1
					// here, but once updated it would hold the next page, so this order is what
					// makes a refresh replace the old rows.
					if (curPage == 1) {
						myGiveList.clear();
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
		
		// The tag "mygivecord" lets Volley find or cancel this request by tag.
		get.setTag("mygivecord");
		BrisaniaVolley.addRequest(get);
	}
	
}
