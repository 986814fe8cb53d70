/*
 * Shows the rewards sent to the signed-in user as a paged, pull-to-refresh list. One server
 * endpoint feeds three paths: the first load in onCreate, pull-down (reload from page one) and
 * pull-up (append the next page). All three share curPage, noMoreMsg and pageResponse. Each
 * response moves curPage to the server's next page or sets noMoreMsg, and that flag is what stops
 * pull-up from sending further requests. Every request is built from pageSize, toId and curPage
 * and queued through BrisaniaVolley, so the callbacks arrive later and update the shared list and
 * adapter.
 */
package com.brisania.message.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.data.MessageView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.adapter.GiveMsgAdapter;
import com.brisania.message.entities.GivePageResponse;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GiveMsgActivity extends BrisaniaBase {
	private List<MessageView> giveMsgList;
	private BrisaniaListView giveMsgLv;
	private TextView backTv, titleTv, noMsgTv;
	private GiveMsgAdapter giveMsgAdapter;
	/**
	 * Set once a response reports no further page. Pull-down clears it, and pull-up checks it
	 * before any network call.
	 */
	private boolean noMoreMsg = false;
	/**
	 * The user id read from preferences under "uid". It is 0 when nothing is stored, and 0 is
	 * still sent as toId.
	 */
	private long toId;
	private int pageSize = 20;
	/**
	 * The page the next request asks for. Each successful response moves it to the server's
	 * getNextPage value, so after a first response with a next page of 2, pull-up requests p=2.
	 */
	private int curPage = 1;
	/**
	 * Holds the most recent parsed page. handleList reads it after each first-load or pull-down
	 * response, so a response must be stored here before handleList is called.
	 */
	private GivePageResponse pageResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_give);
		// initData uses titleTv and the list view set up by initView, and it starts the first
		// request, so these calls must run in this order.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		backTv = (TextView) findViewById(R.id.tv_left);
		noMsgTv = (TextView) findViewById(R.id.no_msg_tv);
		giveMsgLv = (BrisaniaListView) findViewById(R.id.lv_message);
		giveMsgLv.initView(this);
		giveMsgLv.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		giveMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}

	private void initData() {

		toId = PreferencesUtils.getLong(this, "uid", 0);
		titleTv.setText("打赏我的");
		
		giveMsgList = new ArrayList<MessageView>();
		giveMsgAdapter = new GiveMsgAdapter(this, giveMsgList,imageLoader);
		giveMsgLv.getRefreshableView().setAdapter(giveMsgAdapter);

		// Runs with curPage still 1, so its response clears the empty list and fills page one.
		getMessageListOther();
	}

	private void initEvent() {
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated fast taps are ignored so that finish is not triggered twice.
				if (!DoubleClickUtils.isFastDoubleClick()) {
					GiveMsgActivity.this.finish();
				}
			}
		});
		
		giveMsgLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				giveMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// The refresh indicator is closed after one second whatever the request does, so
				// it does not wait for the server to answer.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						giveMsgLv.onRefreshComplete();
					}
				}, 1000);

				// Resets paging so the reload starts from page one and pull-up is allowed again.
				curPage = 1;
				noMoreMsg = false;

				String url = String.format("http://www.babyapp.example/api/message/reward/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);
				BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// Uses a default mapper, unlike the first load. A response with an
							// unknown property fails to parse, lands in the catch, and leaves the
							// current list untouched because clear has not run yet.
							pageResponse = new ObjectMapper().readValue(response, GivePageResponse.class);
							// curPage was just set to 1, so the old entries are always dropped
							// before handleList adds the new page.
							if (curPage == 1) {
								giveMsgList.clear();
							}
							if (pageResponse != null && pageResponse.isHasNext()) {
								curPage = pageResponse.getNextPage();
							} else {
								noMoreMsg = true;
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
						PromptTool.showNetWorkToast(GiveMsgActivity.this, R.string.bad_network);
						giveMsgLv.onRefreshComplete();
					}
				});

				BrisaniaVolley.addRequest(httpRequests);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				giveMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						giveMsgLv.onRefreshComplete();
					}
				}, 1000);

				// After the last page, pull-up only shows a toast and sends no request.
				if (noMoreMsg) {
					showBrisaniaCenterToast("没有了哦");
				} else {
					String url = String.format("http://www.babyapp.example/api/message/reward/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);
					BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							try {
								// Entries are appended here without handleList, so a page of
								// results never switches the empty-state view back.
								pageResponse = new ObjectMapper().readValue(response, GivePageResponse.class);
								if (pageResponse != null && pageResponse.isHasNext()) {
									curPage = pageResponse.getNextPage();
								} else {
									noMoreMsg = true;
								}
								if (pageResponse != null) {
									giveMsgList.addAll(pageResponse.getResult());
									giveMsgAdapter.notifyDataSetChanged();
								}

							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PromptTool.showNetWorkToast(GiveMsgActivity.this, R.string.bad_network);
							giveMsgLv.onRefreshComplete();
						}
					});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});

	}

	private void handleList() {
		// An empty or missing page hides the list and shows the no-message text. This also happens
		// on a pull-down reload that returns no entries.
		if (pageResponse == null || pageResponse.getResult().size() == 0) {
			noMsgTv.setVisibility(View.VISIBLE);
			giveMsgLv.setVisibility(View.GONE);
		} else {
			noMsgTv.setVisibility(View.GONE);
			giveMsgLv.setVisibility(View.VISIBLE);
			giveMsgList.addAll(pageResponse.getResult());
			giveMsgAdapter.notifyDataSetChanged();
		}
	}

	private void getMessageListOther() {

		showLoadingProgressDialog();
		String url = String.format("http://www.babyapp.example/api/message/reward/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();

				try {
					// Unknown JSON fields are ignored for this first load, so extra server fields
					// do not make the parse fail.
					pageResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response, GivePageResponse.class);
					if (curPage == 1) {
						giveMsgList.clear();
					}
					if (pageResponse != null && pageResponse.isHasNext()) {
						curPage = pageResponse.getNextPage();
					} else {
						noMoreMsg = true;
					}
					handleList();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				error.printStackTrace();
				PromptTool.showNetWorkToast(GiveMsgActivity.this, R.string.bad_network);
				giveMsgLv.onRefreshComplete();
			}
		});
		BrisaniaVolley.addRequest(get);
	}
	@Override
	public void finish() {
		// Every exit, including the back button through finish, reports RESULT_OK to the activity
		// that started this one.
		setResult(RESULT_OK);
		super.finish();
	}
}
