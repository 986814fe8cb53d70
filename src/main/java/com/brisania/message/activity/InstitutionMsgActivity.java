/*
 * Lists messages from the kindergarten for the signed-in user in a paged, pull-to-refresh list,
 * and opens the related diary entry when a row with a diary id is tapped. The first load (from
 * onCreate), pull-down and pull-up all call one endpoint with pageSize, toId and curPage through
 * BrisaniaVolley. Their asynchronous callbacks update the shared institutionMsgList, pageResponse,
 * curPage and noMoreMsg. handleList decides between the list and the empty-state text only for the
 * first load and pull-down. Pull-up appends entries straight to the adapter's list.
 */
package com.brisania.message.activity;

import android.content.Intent;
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
import com.brisania.data.MessageView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.adapter.InstitutionMsgAdapter;
import com.brisania.message.entities.InstitutionPageResponse;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstitutionMsgActivity extends BrisaniaBase {
	/**
	 * The same list object is passed to msgAdapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<MessageView> institutionMsgList;
	private BrisaniaListView institutionMsgLv;
	private TextView backTv, titleTv, noMsgTv;
	private InstitutionMsgAdapter msgAdapter;
	private InstitutionPageResponse pageResponse;
	private long toId;
	/**
	 * Starts at 1. Each response with a next page replaces it with the server's getNextPage value
	 * rather than adding one.
	 */
	private int curPage = 1;
	private int pageSize = 20;
	/**
	 * True once the server reports no further page. It blocks pull-up requests until a pull-down
	 * resets it.
	 */
	private boolean noMoreMsg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_institution);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		backTv = (TextView) findViewById(R.id.tv_left);
		noMsgTv = (TextView) findViewById(R.id.no_msg_tv);
		institutionMsgLv = (BrisaniaListView) findViewById(R.id.lv_message);
		institutionMsgLv.initView(this);
		institutionMsgLv.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		institutionMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}

	private void initData() {
		// Missing preferences give an id of 0, which is still placed in the request.
		toId = PreferencesUtils.getLong(this, "uid", 0);
		titleTv.setText("来自幼儿园消息");

		institutionMsgList = new ArrayList<MessageView>();
		msgAdapter = new InstitutionMsgAdapter(this, institutionMsgList, imageLoader);
		institutionMsgLv.getRefreshableView().setAdapter(msgAdapter);

		// Sends the first request while curPage is 1, so the response clears the list before it is
		// filled.
		getMessageListInsitution();
	}

	private void initEvent() {
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					InstitutionMsgActivity.this.finish();
				}
			}
		});
		institutionMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// The code treats list position 1 as the first data entry, so it subtracts one
					// to get the index. For example, a tap at position 3 reads index 2. Rows whose
					// diary id is null do nothing.
					if (institutionMsgList.get(position - 1).getDiaryId() != null) {
						Intent intent = new Intent(InstitutionMsgActivity.this, BrisaniaDiaryDetailActivity.class);
						// The diary id is passed to the detail screen under the extra key "did".
						intent.putExtra("did", institutionMsgList.get(position - 1).getDiaryId());
						startActivity(intent);
					}
				}
			}
		});

		institutionMsgLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				institutionMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// Closes the pull indicator after one second whether or not the request has
				// finished.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						institutionMsgLv.onRefreshComplete();
					}
				}, 1000);

				// A pull-down always reloads page one and clears the end-of-list flag, so pull-up
				// works again after the reload.
				curPage = 1;
				noMoreMsg = false;

				String url = String.format("http://www.babyapp.example/api/message/institution/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);
				BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// This mapper keeps Jackson's default of failing on unknown
							// properties. Such a failure is caught below before the list is
							// cleared, so the old entries stay on screen.
							pageResponse = new ObjectMapper().readValue(response, InstitutionPageResponse.class);
							if (curPage == 1) {
								institutionMsgList.clear();
							}
							// For example, if the response has a next page of 2, curPage becomes
							// 2. If it has none, noMoreMsg blocks further pull-up requests.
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
						PromptTool.showNetWorkToast(InstitutionMsgActivity.this, R.string.bad_network);
						institutionMsgLv.onRefreshComplete();
					}
				});

				BrisaniaVolley.addRequest(httpRequests);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				institutionMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						institutionMsgLv.onRefreshComplete();
					}
				}, 1000);

				// When the last page has been reached, only a toast is shown and no request is
				// queued.
				if (noMoreMsg) {
					showBrisaniaCenterToast("没有了哦");
				} else {
					String url = String.format("http://www.babyapp.example/api/message/institution/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);
					BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								pageResponse = new ObjectMapper().readValue(response, InstitutionPageResponse.class);
								if (pageResponse != null && pageResponse.isHasNext()) {
									curPage = pageResponse.getNextPage();
								} else {
									noMoreMsg = true;
								}
								// The new entries are appended after the existing ones without
								// going through handleList, so the empty-state view is not
								// rechecked here.
								if (pageResponse != null) {
									institutionMsgList.addAll(pageResponse.getResult());
									msgAdapter.notifyDataSetChanged();
								}

							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							PromptTool.showNetWorkToast(InstitutionMsgActivity.this, R.string.bad_network);
							institutionMsgLv.onRefreshComplete();
						}
					});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});
	}

	private void handleList() {
		// The empty-state text replaces the list when the response is missing or has no entries.
		// Otherwise the page is appended to entries that the caller has already cleared.
		if (pageResponse == null || pageResponse.getResult().size() == 0) {
			noMsgTv.setVisibility(View.VISIBLE);
			institutionMsgLv.setVisibility(View.GONE);
		} else {
			noMsgTv.setVisibility(View.GONE);
			institutionMsgLv.setVisibility(View.VISIBLE);
			institutionMsgList.addAll(pageResponse.getResult());
			msgAdapter.notifyDataSetChanged();
		}
	}

	private void getMessageListInsitution() {

		// The loading dialog stays open until one of the two callbacks below dismisses it.
		showLoadingProgressDialog();
		String url = String.format("http://www.babyapp.example/api/message/institution/list?s=%s&toId=%s&p=%s", pageSize, toId, curPage);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					// Unlike the pull handlers, this first load ignores unknown JSON properties.
					pageResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response, InstitutionPageResponse.class);
					if (curPage == 1) {
						institutionMsgList.clear();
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
				PromptTool.showNetWorkToast(InstitutionMsgActivity.this, R.string.bad_network);
			}
		});
		BrisaniaVolley.addRequest(get);
	}

	@Override
	public void finish() {
		// The caller always receives RESULT_OK, whether the user leaves by the title-bar button or
		// by a normal back press.
		setResult(RESULT_OK);
		super.finish();
	}
}
