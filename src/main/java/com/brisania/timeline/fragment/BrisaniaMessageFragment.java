/*
 * Builds a message list screen entirely in code and fills it, a page at a time, from an HTTP
 * endpoint. onCreate first shows any list cached under "MessageView", then queues a first-page
 * request whose reply replaces that list. Pulling down asks for page one again and replaces the
 * list; pulling up works out the next page number from how many messages are held and appends the
 * reply. The callbacks share mMessageViews, timePoint and the noMoreDiary flag, and their replies
 * show or hide a centred empty-state text.
 */
package com.brisania.timeline.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.AdapterMenu;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryView;
import com.brisania.data.MessageView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.adapter.AdapterMessageView;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrisaniaMessageFragment extends BrisaniaBase {
	private final static String TAG = "BrisaniaMessageFragment";
	private SimpleDateFormat dateformat;
	/**
	 * Time anchor sent as the timePoint query value, plus the inherited mTimeDifference; it is
	 * reset to the current time on every successful reply, so later page requests use the time of
	 * the last reply.
	 */
	private Long timePoint;
	private boolean getdata = true;
	private BrisaniaListView listView;
	private AdapterMenu mAdapterMenu;
	private AllBabyView mAllBabyView;
	private boolean isMyBaby = true;
	private DiaryView mDiaryView;
	/**
	 * Every message currently held and shown by the adapter; pull-down and first-load replies
	 * replace it, and pull-up replies append to it.
	 */
	private List<MessageView> mMessageViews;
	private AdapterMessageView mAdapterMessageView;
	private Long uid;
	private String httpURL;
	private BrisaniaHttpGet httpRequest;
	/**
	 * Most recent load-more request, kept so that a new pull-up can cancel one still in flight.
	 */
	private BrisaniaHttpGet httpMoreRequest;
	private View currentSelectView;
	private boolean isFirstVisibleItem = true;
	private String MoreDiaryURL;
	private boolean noMoreNewDiary;
	private RelativeLayout.LayoutParams msgPushItemRLP;
	private RelativeLayout mainLayout;
	/**
	 * Page requested by pull-up, derived from the held count, so it assumes earlier pages came
	 * back full.
	 */
	private int pageNo;
	private int pageSize = 10;
	private RelativeLayout ListLayout;
	private TextView EmptyViewText;
	private RelativeLayout.LayoutParams mEmptyViewTextRLP;
	private boolean noDiary;
	/**
	 * Set when a reply holds fewer or more than pageSize items, which is read as the last page;
	 * pull-up then makes no request.
	 */
	private boolean noMoreDiary = false;
	private BrisaniaTop mBrisaniaTop;
	private LayoutParams mBrisaniaTopRLP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the anchor at creation time, before any reply has arrived.
		timePoint = (new Date(System.currentTimeMillis()).getTime());
		// Falls back to 0 when no uid is stored, and that value is then sent in every request.
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		dateformat = new SimpleDateFormat("yyyy-MM-dd");
		mainLayout = new RelativeLayout(this);
		ListLayout = new RelativeLayout(this);
		mainLayout.setId(ViewIdGenerator.getId());
		mBrisaniaTop = new BrisaniaTop(this, BrisaniaHelper.BrisaniaDrawableList(
				this, R.drawable.icon_return, R.drawable.icon_return),
				R.string.baby_message, null);
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		// The left button of the top bar closes this screen.
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		listView = new BrisaniaListView(this);
		listView.getRefreshableView().setBackgroundColor(
				Color.parseColor("#FFFFFF"));
		listView.getRefreshableView().setDivider(
				BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
		listView.getRefreshableView().setDividerHeight(BrisaniaHelper.px2dim(1));
		listView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新" + lastTimeFormat.format(new Date(System
						.currentTimeMillis())));
		// The adapter starts with whatever mMessageViews holds at this point, and each later
		// change reaches it through fresh().
		mAdapterMessageView = new AdapterMessageView(this, mMessageViews);
		listView.setAdapter(mAdapterMessageView);
		listView.setPadding(0, 0, 0, 0);
		listView.setId(ViewIdGenerator.getId());
		LayoutParams ListRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mainLayout.addView(listView, ListRLP);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's tag holds its ViewHolder, whose message decides whether tapping opens
				// anything; inactive messages ignore the tap.
				AdapterMessageView.ViewHolder holder = (AdapterMessageView.ViewHolder) view
						.getTag();
				if (holder.mMessage.isActive()) {
					startActivity(holder.mMessage.getIntent());
				}
			}
		});
		// First-page URL: pageNo is fixed at 1 and timePoint is offset by mTimeDifference.
		httpURL = "http://www.service.example"
				+ String.format(
						"/mobile/message/list?uid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
						uid, 1, pageSize, timePoint + mTimeDifference);
		Log.d(TAG, "url = " + httpURL);
		// The reply to the first load replaces the held list, sets the paging flag and shows the
		// empty text only when the device is online and the reply is empty.
		BrisaniaHttpGet httpRequestGet = new BrisaniaHttpGet(httpURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// timePoint is set here for the label and then reassigned to the current
						// time again before parsing.
						timePoint = System.currentTimeMillis();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新" + lastTimeFormat.format(new Date (timePoint)));
						try {
							noMoreDiary = false;
							timePoint = (new Date(System.currentTimeMillis()).getTime());
							mMessageViews = new ObjectMapper().readValue(
									response,
									new TypeReference<List<MessageView>>() {
									});
							// For example, with pageSize 10 a reply of 7 messages marks the end,
							// and 10 leaves paging open.
							if (mMessageViews != null
									&& mMessageViews.size() != pageSize) {
								noMoreDiary = true;
							}
							if (NetWork.isNetworkConnected(getApplicationContext())
									&& (mMessageViews == null || mMessageViews
											.size() == 0)) {
								EmptyViewText.setVisibility(View.VISIBLE);
								EmptyViewText.setText("没有新消息哦～");
							} else {
								EmptyViewText.setVisibility(View.GONE);
								 // In the first load the cache is written only on this branch, so
								 // an empty reply while online leaves the earlier cache in place.
								 BrisaniaApplication.getCache().put("MessageView",
						 (List<MessageView>) mMessageViews);
							}
							mAdapterMessageView.fresh(getApplicationContext(),
									mMessageViews);
							listView.onRefreshComplete();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.d(TAG, "" + volleyError.getMessage());
						Log.d(TAG, "" + volleyError.networkResponse);
						// Any failure of the first load shows the network-problem text, even when
						// cached messages are on screen.
						EmptyViewText.setVisibility(View.VISIBLE);
						EmptyViewText.setText("网络不给力哦～");
						listView.onRefreshComplete();
						if (volleyError.networkResponse != null
								&& volleyError.networkResponse.statusCode == 200) {
						}
					}
				});
		// Cached messages are shown before the network request is queued, so the screen has
		// content until the first reply replaces it.
		mMessageViews = (List<MessageView>) BrisaniaApplication.getCache()
				.getAsObject("MessageView");
		if (mMessageViews != null && mMessageViews.size() > 0) {
			mAdapterMessageView.fresh(this, mMessageViews);
		}

		BrisaniaVolley.addRequest(httpRequestGet);
		// 刷新事件
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down rebuilds the page-one URL with the latest timePoint, so the refresh is
				// anchored at the last reply time.
				httpURL = "http://www.service.example"
						+ String.format(
								"/mobile/message/list?uid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
								uid, 1, pageSize, timePoint + mTimeDifference);
				httpRequest = new BrisaniaHttpGet(httpURL,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								timePoint = System.currentTimeMillis();
								listView.getLoadingLayoutProxy()
										.setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
								try {
									noMoreDiary = false;
									timePoint = new Date(System.currentTimeMillis()).getTime();
									mMessageViews = new ObjectMapper()
											.readValue(
													response,
													new TypeReference<List<MessageView>>() {
													});
									if (mMessageViews != null
											&& mMessageViews.size() != pageSize) {
										noMoreDiary = true;
									}
									if (NetWork.isNetworkConnected(getApplicationContext())
											&& (mMessageViews == null || mMessageViews
													.size() == 0)) {
										EmptyViewText
												.setVisibility(View.VISIBLE);
										EmptyViewText.setText("没有新消息哦～");
									} else {
										EmptyViewText.setVisibility(View.GONE);
									}
									// Unlike the first load, pull-down writes the cache on every
									// parsed reply, including an empty one.
									BrisaniaApplication.getCache().put("MessageView", (List<MessageView>) mMessageViews);
									mAdapterMessageView.fresh(
											getApplicationContext(),
											mMessageViews);
									listView.onRefreshComplete();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// On failure the empty text shows only when the device is online
								// and nothing is held; otherwise the existing list stays visible.
								showCryFace(getApplicationContext(),
										R.string.bad_network);
								listView.onRefreshComplete();
								if (NetWork
										.isNetworkConnected(getApplicationContext())
										&& (mMessageViews == null || mMessageViews
												.size() == 0)) {
									EmptyViewText.setVisibility(View.VISIBLE);
									EmptyViewText.setText("网络不给力哦～");
								} else {
									EmptyViewText.setVisibility(View.GONE);
								}
							}
						});
				httpRequest.setTag("httpRequest");
				BrisaniaVolley.addRequest(httpRequest);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// At the end of the data the spinner is stopped after one second and a toast is
				// shown, with no request.
				if (noMoreDiary) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
							showBrisaniaCenterToast("没有了哦");
						}
					}, 1000);
				} else {
					if (mMessageViews != null) {
						// Integer division: 10 held gives page 2, 20 gives page 3, and 15 also
						// gives page 2.
						pageNo = mMessageViews.size() / pageSize + 1;
					} else {
						pageNo = 1;
					}
					MoreDiaryURL = "http://www.service.example"
							+ String.format(
									"/mobile/message/list?uid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
									uid, pageNo, pageSize, timePoint
											+ mTimeDifference);
					// Cancelling the earlier request before sending a new one keeps a slow older
					// reply from appending its page as well.
					if (httpMoreRequest != null) {
						httpMoreRequest.cancel();
					}
					httpMoreRequest = new BrisaniaHttpGet(
							MoreDiaryURL,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									timePoint = (new Date(System
											.currentTimeMillis()).getTime());
									listView.getLoadingLayoutProxy()
											.setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
									try {
										// Parsed into a local list so the page can be appended
										// rather than replacing what is held.
										List<MessageView> mMessageView = new ObjectMapper()
												.readValue(
														response,
														new TypeReference<List<MessageView>>() {
														});
										// A null parse leaves the list and paging flag unchanged,
										// but the spinner is still stopped below.
										if (mMessageView != null) {
											if (mMessageView.size() != pageSize) {
												noMoreDiary = true;
											}
											if (mMessageViews == null) {
												mMessageViews = new ArrayList<MessageView>();
											}
											// Appends in reply order; the list is created first if
											// nothing was held.
											mMessageViews.addAll(mMessageView);
											if (mMessageViews == null
													|| mMessageViews.size() == 0) {
												EmptyViewText
														.setText("没有新消息哦～");
											}
											mAdapterMessageView
													.fresh(getApplicationContext(),
															mMessageViews);

										}
										// Runs whether or not the page parsed to a list, so the
										// pull-up spinner always stops after a reply that can be
										// read.
										listView.onRefreshComplete();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									showCryFace(getApplicationContext(),
											R.string.bad_network);
									listView.onRefreshComplete();
									if (NetWork
											.isNetworkConnected(getApplicationContext())
											&& mMessageViews != null && mMessageViews
													.size() != 0) {
										EmptyViewText.setVisibility(View.VISIBLE);
										EmptyViewText.setText("网络不给力哦～");
									} else {
										EmptyViewText.setVisibility(View.GONE);
									}
								}
							});
					// Tags let queued requests be told apart by name.
					httpMoreRequest.setTag("httpMoreRequest");
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});
		// The empty-state text is created after the first request is queued; the reply callbacks
		// that use it run later, once onCreate has returned.
		EmptyViewText = new TextView(this);
		EmptyViewText.setTextSize(30);
		EmptyViewText.setText("没有新消息哦～");
		EmptyViewText.setGravity(Gravity.CENTER);
		EmptyViewText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mEmptyViewTextRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mEmptyViewTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addContentView(EmptyViewText, mEmptyViewTextRLP);
		// The same text is set as the empty view of both the inner ListView and the
		// pull-to-refresh wrapper, so it shows whenever the adapter holds no rows.
		listView.getRefreshableView().setEmptyView(EmptyViewText);
		listView.setEmptyView(EmptyViewText);
		// Sets the built layout as content after the empty text was added with addContentView.
		setContentView(mainLayout);
	}
}
