/*
 * Shows one baby's diary timeline in a pull-to-refresh list, with the whole layout built in code.
 * onCreate resolves the timeline id tid from either a DiaryView extra or a TimelineView extra,
 * then builds an attention check, a popular-list request and a first-page diary request around
 * that tid and the stored uid. Pull-down reloads page 1 and pull-up appends the next page; both
 * read and write the shared mDiaryViews, timePoint and noMoreDiary. Tapping an item opens the
 * diary detail screen, and onActivityResult patches or removes that entry on return. The AsyncTask
 * inner classes fetch similar data with RestTemplate on a background thread and report through
 * mHttpStatusCode.
 */
package com.brisania.popular;

import com.brisania.deprecated.AdapterFriendTrendsView;
import com.brisania.popular.fragment.BrisaniaPopularBabyFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.AdapterMenu;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryView;
import com.brisania.data.FamilyView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.CustomRequest;
import com.brisania.http.GsonRequest;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.data.AttentionBabyInfo;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.meet.baby.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class BrisaniaPopularBaby extends BrisaniaBase {

	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout mainLayout;
	private BrisaniaListView listView;
	private RelativeLayout bottomLayout;
	private TextView EmptyViewText;
	private RelativeLayout ListLayout;
	private long tid;// 点击跳转至 动态 的 id
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout.LayoutParams mEmptyViewTextRLP;

	private SimpleDateFormat dateformat;
	private Long timePoint;// 拉取时间点：当在刷新、加载更多时，将当前时间发送给服务器
	private boolean getdata = true;
	private long uid;
	private String MoreDiaryURL;
	private BrisaniaHttpGet httpMoreRequest;
	/**
	 * Set to true once a page comes back with a size other than pageSize; while true, pull-up
	 * sends no request and only shows a toast.
	 */
	private boolean noMoreDiary = false;
	/**
	 * Page length sent to the server, also used to derive the next page number from the current
	 * list size.
	 */
	private int pageSize = 10;
	/**
	 * Recomputed on each pull-up from mDiaryViews.size(), so it follows the list's current length
	 * rather than counting requests.
	 */
	private int pageNo;
	private AdapterFriendTrendsView mAdapterDiaryView;
	/**
	 * The list handed to the adapter: replaced wholesale on refresh, appended to on load-more, and
	 * patched in onActivityResult.
	 */
	private List<DiaryView> mDiaryViews;
	private AllBabyView mAllBabyView;
	private DiaryView diaryView;
	/**
	 * Zero-based index into mDiaryViews of the last tapped row, read back when the detail screen
	 * returns.
	 */
	private int mPosition;

	private BrisaniaHttpGet httpRequest;

	private String httpURL;

	/**
	 * User name to role name, filled by BrisaniaGetFamilyMemberInfo through getRoleNameData.
	 */
	private HashMap<String, String> mFamilyRoleName;

	private List<AllBabyView> mAllBabyViews;

	private AdapterMenu mAdapterMenu;

	/**
	 * Set when a RestTemplate fetch returns status 200 with no diaries.
	 */
	private boolean noDiary;

	private boolean isMyBaby = true;

	/**
	 * Requests recorded here are cancelled in onStop; only the attention check is added in
	 * onCreate.
	 */
	private ArrayList<Request> mRequestQueue = new ArrayList<Request>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// timePoint starts as the current epoch milliseconds and is sent with mTimeDifference
		// added, e.g. 1000000 plus 500 gives timePoint=1000500 in the URL.
		timePoint = (new Date(System.currentTimeMillis())).getTime();
		// Falls back to uid 0 when no uid is stored in preferences.
		uid = PreferencesUtils.getLong(BrisaniaPopularBaby.this, "uid", 0);
		diaryView = (DiaryView) intent.getSerializableExtra("DiaryView");
		dateformat = new SimpleDateFormat("yyyy-MM-dd");

		mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ListLayout = new RelativeLayout(this);

		bottomLayout = new RelativeLayout(this);

		// Views get ids so RelativeLayout rules (BELOW, ABOVE) can reference them, and
		// mainLayout's id is the container the fragment transaction replaces into.
		bottomLayout.setId(12);
		mainLayout.setId(111);

		mBrisaniaTop = new BrisaniaTop(BrisaniaPopularBaby.this,
				BrisaniaHelper.BrisaniaDrawableList(BrisaniaPopularBaby.this,
						R.drawable.icon_return,
						R.drawable.icon_return), getString(R.string.app_name),
				null);
		mBrisaniaTop.setId(99);
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BrisaniaPopularBaby.this.finish();
			}
		});
		/** 隐藏右边按钮 */
		mBrisaniaTop.getmRightBtn().setVisibility(View.INVISIBLE);
		// The stackFromBottom calls set it true only if it was false and then set it false, so the
		// list always ends non-stacked before BrisaniaGetHttp reloads page 1.
		mBrisaniaTop.onRightClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!((ListView) listView.getRefreshableView())
						.isStackFromBottom()) {
					((ListView) listView.getRefreshableView())
							.setStackFromBottom(true);
				}
				((ListView) listView.getRefreshableView())
						.setStackFromBottom(false);

				new BrisaniaGetHttp().execute();
			}
		});
		/** 宝宝 动态 的 login uid 和 tid 是本人的 uid 和 tid 如果有传进来的 TimelineView 时，说明是进入别的 Timeline 了 */
		if (diaryView != null) {
			tid = diaryView.getTimelineId();
			mAllBabyView = new AllBabyView();
			mAllBabyView.setTimelineId(diaryView.getTimelineId());
			mAllBabyView.setTimelineName(diaryView.getTimelineName());
			mAllBabyView.setBirthdate(diaryView.getBirthdate());
			mAllBabyView.setTimelineAttachmentId(diaryView
					.getTimelineAttachmentId());
			mBrisaniaTop.setText(mAllBabyView.getTimelineName());
		} else {
			/** 保存 由上一个页面传过来的 数据 */
			mAllBabyView = (AllBabyView) intent
					.getSerializableExtra("TimelineView");

			/** 赋值 宝宝的 真实 姓名 */
			if (mAllBabyView.getName() != null
					&& !mAllBabyView.getName().equalsIgnoreCase("null")
					&& !mAllBabyView.getName().isEmpty()) {
				// The real name replaces the timeline name only when it is non-null, not the text
				// "null" in any case, and non-empty; otherwise the timeline name stays as the
				// title.
				mAllBabyView.setTimelineName(mAllBabyView.getName());
			}
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.deprecated.BrisaniaPopularBaby.onCreate ~~~ "
								+ getJson(mAllBabyView));
			mBrisaniaTop.setText(mAllBabyView.getTimelineName());
			tid = mAllBabyView.getTimelineId();
		}

		listView = new BrisaniaListView(this);
		// mDiaryViews is still null here; data reaches the adapter later through fresh().
		mAdapterDiaryView = new AdapterFriendTrendsView(this, mDiaryViews);
		listView.setAdapter(mAdapterDiaryView);
		listView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		/** 刷新 label */
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新" + lastTimeFormat.format(new Date(System.currentTimeMillis())));
		listView.setPadding(0, 0, 0, 0);
		listView.setId(11);
		listView.setOnScrollListener(new PauseOnScrollListener(
				BrisaniaApplication.getBitmapUtils(), false, true));

		RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		ListRLP.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
		ListRLP.topMargin = BrisaniaHelper.px2dip(20.0F);
		mainLayout.addView(listView, ListRLP);
		mainLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		EmptyViewText = new TextView(BrisaniaPopularBaby.this);
		EmptyViewText.setText("刷新试试");
		EmptyViewText.setTextSize(30);
		EmptyViewText.setGravity(Gravity.CENTER);
		EmptyViewText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mEmptyViewTextRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mEmptyViewTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The empty-state text is added over the content and hidden at once; it becomes visible
		// only on an error response carrying status 200 or on an empty 200 reply to a RestTemplate
		// fetch.
		addContentView(EmptyViewText, mEmptyViewTextRLP);
		listView.getRefreshableView().setEmptyView(EmptyViewText);
		EmptyViewText.setVisibility(View.GONE);

		setContentView(mainLayout);
		/** 宝宝的 第一条数据，标注有关注等信息 */

		String url = "http://www.babyapp.example"
				+ String.format("/mobile/attention/check?uid=%s&tid=%s", uid, tid);
		// The attention check for this uid and tid decides whether the list stays or is replaced
		// by a fragment.
		GsonRequest<AttentionBabyInfo> jsObjRequest = new GsonRequest<AttentionBabyInfo>(
				Request.Method.GET, url, AttentionBabyInfo.class, volleyHeaders,
				new Response.Listener<AttentionBabyInfo>() {
					@Override
					public void onResponse(AttentionBabyInfo response) {
						// The attention message is copied onto mAllBabyView before the fragment is
						// built, so the fragment receives it.
						mAllBabyView
								.setAttentionStatus(response
										.getAttentionStatusMsg());
						FragmentManager fragmentManager = getSupportFragmentManager();
						// 开启一个Fragment事务
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						// 开始初始化Fragment并传递宝宝信息过去
						BrisaniaPopularBabyFragment mFragment = new BrisaniaPopularBabyFragment(
								mAllBabyView);
						// Status 2 and status 3 both clear any loaded diaries, remove the list
						// from mainLayout and place BrisaniaPopularBabyFragment into mainLayout's
						// id; any other status leaves the list in place.
						switch (response.getAttentionStatus()) {
						case 2:
							if (mDiaryViews != null && mDiaryViews.size() > 0) {
								mDiaryViews.clear();
								mAdapterDiaryView.notifyDataSetChanged();
							}
							mainLayout.removeView(listView);
							transaction.replace(mainLayout.getId(), mFragment);
							transaction.commit();
							break;
						case 3:
							mainLayout.removeView(listView);
							if (mDiaryViews != null && mDiaryViews.size() > 0) {
								mDiaryViews.clear();
								mAdapterDiaryView.notifyDataSetChanged();
							}
							transaction.replace(mainLayout.getId(), mFragment);
							transaction.commit();
							break;
						default:

							break;
						}
						if (DebugConfig.debug)
							Log.v("QiLog",
									"com.brisania.deprecated.BrisaniaPopularBaby.onResponse ~~~ "
											+ getJson(response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (DebugConfig.debug)
							Log.v("QiLog",
									"com.brisania.deprecated.BrisaniaPopularBaby.onErrorResponse ~~~ "
											+ error.toString());
					}
				});
		// The request is queued, tagged and kept in mRequestQueue so onStop can cancel it if the
		// screen stops before the reply.
		BrisaniaVolley.addRequest(jsObjRequest);
		jsObjRequest.setTag("Brisania");
		mRequestQueue.add(jsObjRequest);

		// The reply body is parsed by Gson as a DiaryView array, and the result replaces
		// mDiaryViews and refreshes the adapter.
		new CustomRequest("http://www.babyapp.example/mobile/popular?pageNo=1&pageSize=10",
				volleyHeaders,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						if (DebugConfig.debug)
							Log.v("QiLog",
									"com.brisania.deprecated.BrisaniaPopularBaby.onResponse jsonObject ~~~ "
											+ response.toString());
						mDiaryViews = Arrays.asList(gson.fromJson(
								response.toString(), DiaryView[].class));
						mAdapterDiaryView
								.fresh(BrisaniaPopularBaby.this, mDiaryViews);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						if (DebugConfig.debug)
							Log.v("QidemoLog",
									"com.brisania.deprecated.BrisaniaPopularBaby.onErrorResponse [volleyError] ~~~ "
											+ volleyError.toString());
					}
				});

		// First diary page: pageNo 1, pageSize 10 and the offset timePoint, e.g. uid 5 and tid 42
		// give uid=5&tid=42&pageNo=1&pageSize=10.
		httpURL = "http://www.babyapp.example"
				+ String.format("/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
						uid, tid, 1,
						pageSize,
						(timePoint + mTimeDifference));
		httpRequest = new BrisaniaHttpGet(httpURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonObject) {
						// timePoint is reset to the reply time, so the next request asks for data
						// up to this moment, and the refresh label shows that time.
						timePoint = (new Date(System.currentTimeMillis()))
								.getTime();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新"
										+ lastTimeFormat.format(new Date(
														timePoint)));
						try {
							// noMoreDiary is cleared first and set again only on a short or long
							// page: 7 items gives true, exactly 10 gives false, and a null parse
							// leaves it false.
							noMoreDiary = false;
							mDiaryViews = new ObjectMapper().readValue(
									jsonObject,
									new TypeReference<List<DiaryView>>() {

									});
							if ((mDiaryViews != null)
									&& (mDiaryViews.size() != pageSize)) {
								noMoreDiary = true;
							}
							mAdapterDiaryView.fresh(BrisaniaPopularBaby.this,
									mDiaryViews);
							// The page is cached under "DiaryView" plus the tid, e.g. tid 42 gives
							// key "DiaryView42".
							BrisaniaApplication.getCache().put("DiaryView" + tid,
									mDiaryViews);
							listView.onRefreshComplete();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The refresh indicator is stopped on any error; the empty text shows only
						// when a network response exists and its status is 200.
						listView.onRefreshComplete();
						if (error.networkResponse != null) {
							if (error.networkResponse.statusCode == 200) {
								EmptyViewText.setVisibility(View.VISIBLE);
							}
						}

					}
				});
		BrisaniaVolley.addRequest(httpRequest);
		// 下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Cancelling the pending first-page request before issuing a new one keeps an
				// older reply from being delivered after a newer reload.
				if (httpRequest != null) {
					httpRequest.cancel();
				}
				// Same query as the first load, rebuilt with the timePoint of the last successful
				// reply.
				httpURL = "http://www.babyapp.example"
						+ String.format("/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
								uid, tid,
								1,
								pageSize, timePoint + mTimeDifference);
				httpRequest = new BrisaniaHttpGet(
						httpURL, new Response.Listener<String>() {
							@Override
							public void onResponse(String jsonObject) {
								timePoint = (new Date(System
										.currentTimeMillis())).getTime();
								listView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(
												"上次刷新"
														+ lastTimeFormat
																.format(new Date(
																		timePoint)));
								try {
									noMoreDiary = false;
									mDiaryViews = new ObjectMapper()
											.readValue(
													jsonObject,
													new TypeReference<List<DiaryView>>() {

													});
									if ((mDiaryViews != null)
											&& (mDiaryViews.size() != pageSize)) {
										noMoreDiary = true;
									}
									mAdapterDiaryView.fresh(
											BrisaniaPopularBaby.this,
											mDiaryViews);
									BrisaniaApplication.getCache().put(
											"DiaryView" + tid,
											mDiaryViews);
									listView.onRefreshComplete();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								listView.onRefreshComplete();
								if (error.networkResponse != null) {
									if (error.networkResponse.statusCode == 200) {
										EmptyViewText
												.setVisibility(View.VISIBLE);
									}
								}

							}
						});
				BrisaniaVolley.addRequest(httpRequest);
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// At the end of the data, the refresh state is closed and the toast shown after a
				// 1000 ms delay, without a network call.
				if (noMoreDiary) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
							showBrisaniaCenterToast("没有了哦");
						}
					}, 1000L);
				} else {
					if (mDiaryViews != null) {
						// Integer division picks the page after the full pages already held: 20
						// items gives 20/10+1 = 3, and 25 items also gives 3.
						pageNo = (mDiaryViews.size() / pageSize) + 1;
					} else {
						pageNo = 1;
					}
					// Only one load-more request is kept in flight; a newer pull-up cancels the
					// previous one.
					if (httpMoreRequest != null) {
						httpMoreRequest.cancel();
					}
					MoreDiaryURL = "http://www.babyapp.example"
							+ String.format("/mobile/timeline/diary?uid=%s&tid=%s&pageNo=%s&pageSize=%s&timePoint=%s",
									uid, tid,
									pageNo,
									pageSize, timePoint + mTimeDifference);
					httpMoreRequest = new BrisaniaHttpGet(
							MoreDiaryURL, new Response.Listener<String>() {
								@Override
								public void onResponse(String jsonObject) {
									timePoint = System.currentTimeMillis();
									listView.getLoadingLayoutProxy()
											.setLastUpdatedLabel(
													"上次刷新"
															+ lastTimeFormat
																	.format(new Date(
																			timePoint)));
									// 转换数据
									try {
										List<DiaryView> mDiaryView = new ObjectMapper()
												.readValue(
														jsonObject,
														new TypeReference<List<DiaryView>>() {

														});
										// A non-null page is appended to mDiaryViews (created if
										// absent) and marks the end when shorter or longer than
										// pageSize; unlike a reload, the appended list is not
										// written to the cache.
										if (mDiaryView != null) {
											if (mDiaryView.size() != pageSize) {
												noMoreDiary = true;
											}
											if (mDiaryViews == null) {
												mDiaryViews = new ArrayList<DiaryView>();
											}
											mDiaryViews.addAll(mDiaryView);
											mAdapterDiaryView.fresh(
													BrisaniaPopularBaby.this,
													mDiaryViews);
										}
										listView.onRefreshComplete();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									listView.onRefreshComplete();
									if (error.networkResponse != null) {
										if (error.networkResponse.statusCode == 200) {
											EmptyViewText
													.setVisibility(View.VISIBLE);
										}
									}

								}
							});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Row positions are one ahead of list indexes, so row 1 maps to mDiaryViews index
				// 0; that index is kept for onActivityResult.
				mPosition = position - 1;
				if (position >= 1) {
					intent.putExtra("DiaryView", mDiaryViews.get(position - 1));
				} else {
					intent.putExtra("DiaryView", mDiaryViews.get(position));
				}
				intent.putExtra("did", mDiaryViews.get(position - 1).getId());
				intent.setClass(BrisaniaPopularBaby.this,
						BrisaniaDiaryDetailActivity.class);
				// Request code 88 is the one onActivityResult matches.
				BrisaniaPopularBaby.this.startActivityForResult(intent, 88);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return for request 88 whose stored index is still within the list is
		// applied.
		if (resultCode == RESULT_OK && requestCode == 88) {
			if (mPosition < mDiaryViews.size()) {
				// A "delete" flag removes the entry; otherwise praise count, comment count and
				// praise state are copied, each defaulting to the current value so a missing extra
				// leaves that field as is.
				if (data.getBooleanExtra("delete", false)) {
					mDiaryViews.remove(mPosition);
				} else {
					DiaryView diaryView = mDiaryViews.get(mPosition);
					diaryView.setFavorCount(data.getIntExtra("praiseCount",
							diaryView.getFavorCount()));
					diaryView.setCommentCount(data.getIntExtra("commentCount",
							diaryView.getCommentCount()));
					diaryView.setIsFavor(data.getBooleanExtra("praise",
							diaryView.getIsFavor()));
				}
				// Both the adapter and the "DiaryView" plus tid cache entry are updated with the
				// changed list.
				mAdapterDiaryView.fresh(BrisaniaPopularBaby.this,
						mDiaryViews);
				BrisaniaApplication.getCache().put("DiaryView" + tid,
						mDiaryViews);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class BrisaniaDiaryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("Option") != null) {
				if (intent.getStringExtra("Option").equals("FRESH")) {
				}
			}
		}
	}

	private void freshHeaderView() {

	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every request recorded in mRequestQueue is cancelled when the screen stops.
		for (Request<?> req : mRequestQueue) {
			req.cancel();
		}
		BrisaniaVolley.cancelAllRequest(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				return false;
			}
		});
		super.onStop();
	}

	/**
	 * Builds a map from each member's user name to role name; a duplicate user name keeps the
	 * later entry, an empty list gives an empty map, and a null list throws NullPointerException
	 * at size().
	 */
	private HashMap<String, String> getRoleNameData(List<FamilyView> familyViews) {
		HashMap<String, String> map = new HashMap<String, String>();
		int s = familyViews.size();
		if (s > 0) {
			for (int i = 0; i < s; i++) {
				map.put(familyViews.get(i).getUserName(), familyViews.get(i)
						.getRoleName());
			}

		}
		return map;
	}

	/**
	 * Run from the top bar's right-button handler: shows a progress dialog, fetches page 1
	 * synchronously in the background, and applies the result on the UI thread; here timePoint is
	 * sent without mTimeDifference.
	 */
	class BrisaniaGetHttp extends AsyncTask<Void, Void, List<DiaryView>> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected List<DiaryView> doInBackground(Void... params) {

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// A string converter and a Jackson JSON converter are appended so the body can be
				// decoded into a DiaryView array.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<DiaryView[]> response = restTemplate.exchange(
						"http://www.babyapp.example/mobile/timeline/diary?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}",
						HttpMethod.GET,
						requestEntity, DiaryView[].class, uid, tid, 1,
						pageSize, timePoint);
				// mHttpStatusCode carries the outcome to onPostExecute: the HTTP status on
				// success, -1 after a RestClientException.
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
									+ response.getStatusCode());
				}
				return Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				if (DebugConfig.debug)
					Log.v("QiLog",
							"BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
									+ e.getMessage());
				mHttpStatusCode = -1;
			}
			return null;

		}

		protected void onPostExecute(
				List<DiaryView> mDiaryView) {
			dismissProgressDialog();
			// -1 shows a network hint; 200 with diaries replaces the list; 200 with none shows the
			// empty text and sets noDiary; any other status only closes the dialog.
			if (mHttpStatusCode == -1) {
				showBrisaniaHintLast("网络不给力哦~");
			} else if (mHttpStatusCode == 200 && mDiaryView != null
					&& mDiaryView.size() > 0) {
				// The result is copied into a new ArrayList, which load-more can append to.
				mDiaryViews = new ArrayList<DiaryView>(mDiaryView);
				/** 刷新头布局 */
				freshHeaderView();
				mAdapterDiaryView.fresh(BrisaniaPopularBaby.this,
						mDiaryViews);

				// A short or long page sets noMoreDiary; a full page leaves the flag as it was
				// rather than clearing it.
				if (mDiaryView.size() != pageSize) {
					noMoreDiary = true;
				}
			} else if (mHttpStatusCode == 200) {
				EmptyViewText.setVisibility(View.VISIBLE);
				dismissProgressDialog();
				noDiary = true;
			}

		};
	}

	/**
	 * Same flow as BrisaniaGetHttp but against the attention check endpoint, decoding the body as
	 * a DiaryView array and handling the result the same way.
	 */
	class BrisaniaCheckBabyHttp
			extends AsyncTask<Void, Void, List<DiaryView>> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected List<DiaryView> doInBackground(
				Void... params) {

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<DiaryView[]> response = restTemplate.exchange(
						"http://www.babyapp.example/mobile/attention/check?uid={uid}&tid={tid}",
						HttpMethod.GET,
						requestEntity, DiaryView[].class, uid, tid);
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
									+ response.getStatusCode());
				}
				return Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				if (DebugConfig.debug)
					Log.v("QiLog",
							"BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
									+ e.getMessage());
				mHttpStatusCode = -1;
			}
			return null;

		}

		protected void onPostExecute(
				List<DiaryView> mDiaryView) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showBrisaniaHintLast("网络不给力哦~");
			} else if (mHttpStatusCode == 200 && mDiaryView != null
					&& mDiaryView.size() > 0) {
				mDiaryViews = new ArrayList<DiaryView>(mDiaryView);
				mAdapterDiaryView.fresh(BrisaniaPopularBaby.this,
						mDiaryViews);
				/** 刷新头布局 */
				freshHeaderView();

				if (mDiaryView.size() != pageSize) {
					noMoreDiary = true;
				}
			} else if (mHttpStatusCode == 200) {
				EmptyViewText.setVisibility(View.VISIBLE);
				dismissProgressDialog();
				noDiary = true;
			}

		};
	}

	/**
	 * Fetches family members for the uid passed as the first execute argument and, on a 200 reply
	 * with members, stores the role map in mFamilyRoleName; no progress dialog is shown.
	 */
	private class BrisaniaGetFamilyMemberInfo
			extends AsyncTask<String, Void, List<FamilyView>> {
		/**
		 * This uid is a String that shadows the activity's long uid inside the task.
		 */
		String uid;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<FamilyView> doInBackground(
				String... params) {
			// execute must be given at least one argument, or reading params[0] throws
			// ArrayIndexOutOfBoundsException.
			uid = params[0];

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<FamilyView[]> response = restTemplate.exchange(
						"https://www.babyapp.example/mobile/family/members?uid={uid}",
						HttpMethod.GET,
						requestEntity, FamilyView[].class, uid);
				mHttpStatusCode = response.getStatusCode().value();
				return Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				if (DebugConfig.debug)
					Log.v("QiLog",
							"BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "
									+ e.getMessage());
			}
			return null;

		}

		protected void onPostExecute(
				List<FamilyView> mFamilyView) {

			// -1 shows the network hint; 200 with members fills mFamilyRoleName; any other case
			// leaves the previous map untouched.
			if (mHttpStatusCode == -1) {
				showBrisaniaHintLast("网络不给力哦~");
			} else if (mHttpStatusCode == 200 && mFamilyView != null
					&& mFamilyView.size() > 0) {
				mFamilyRoleName = getRoleNameData(mFamilyView);
			}

		};
	}
}
