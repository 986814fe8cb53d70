/*
 * Lets the user pick a replacement photo: a horizontal strip lists the year-month albums, and a
 * paged pull-to-refresh grid shows the photos of the selected month. The album list is fetched
 * once in onCreate by an AsyncTask using RestTemplate. Each month's photos come page by page
 * through Volley. albumViews and navigations are built together, so curHPosition indexes both.
 * picPageNo, picNoMore and picRequestSeq carry the paging state between requests. Tapping a photo
 * returns it as the "imageReplaced" extra with RESULT_OK and finishes.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brisania.adapter.NavigationAdapter;
import com.brisania.adapter.ReplacePicAdapter;
import com.brisania.data.AlbumView;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.view.TopView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class TimeFlowPicsReplaceActivity extends BrisaniaBase {

	private Context context;

	private TopView topView;
	private HListView hlv;
	private PullToRefreshGridView picsGv;
	private TextView tvEmpty;

	/**
	 * Team id read from preferences, defaulting to 0, and sent with both album requests.
	 */
	private Long tid;
	/**
	 * year and month from the intent are used only to preselect the matching album in the strip.
	 */
	private int year;
	private int month;

	private NavigationAdapter navigationAdapter;
	private List<Navigation> navigations;
	private ArrayList<String> pics;
	private List<AlbumView> albumViews;
	/**
	 * Backing list of the grid adapter; it is mutated in place and accumulates pages, so the
	 * adapter sees every change after notifyDataSetChanged.
	 */
	private List<AlbumView> allPicViews;
	private ReplacePicAdapter adapter;
	/**
	 * Shared index into navigations and albumViews; it starts at 0 until the album list selects a
	 * match.
	 */
	private int curHPosition;
	/**
	 * Next page to request; it is reset to 1 by freshPics and otherwise taken from the server's
	 * nextPage.
	 */
	private int picPageNo = 1;
	private int picPageSize = 28;
	private boolean picNoMore = false;
	/**
	 * Generation counter bumped on every fresh load, so responses from an older month or reload
	 * can recognise themselves as stale.
	 */
	private int picRequestSeq = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeflow_pics_replace);
		context = this;
		// initData and initEvent use the views found here, so this must run first.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.top_view);
		hlv = (HListView) findViewById(R.id.hlv);
		picsGv = (PullToRefreshGridView) findViewById(R.id.pics_gv);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
	}

	private void initData() {
		tid = PreferencesUtils.getLong(context, "tid", 0L);
		year = getIntent().getIntExtra("year", 0);
		month = getIntent().getIntExtra("month", 0);
		topView.setTitle("相册图片");
		navigations = new ArrayList<Navigation>();
		navigationAdapter = new NavigationAdapter(context, navigations);
		hlv.setAdapter(navigationAdapter);
		// The album request runs asynchronously; the adapters below are attached before any result
		// arrives and are filled later.
		getActivityNavigations();

		picsGv.setMode(PullToRefreshBase.Mode.BOTH);
		pics = new ArrayList<String>();
		albumViews = new ArrayList<AlbumView>();
		allPicViews = new ArrayList<AlbumView>();
		adapter = new ReplacePicAdapter(context, allPicViews, imageLoader);
		picsGv.setAdapter(adapter);
	}

	private void initEvent() {
		topView.setOnLeftClickListener(new TopView.OnLeftClickListener() {
			@Override
			public void leftClick() {
				TimeFlowPicsReplaceActivity.this.finish();
			}
		});
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a rapid second tap so one selection does not trigger two reloads.
				if (DoubleClickUtils.isFastDoubleClick()) {
					return;
				}
				// Reloads only when a different month is tapped; re-tapping the current one does
				// nothing.
				if (curHPosition != position) {
					navigations.get(curHPosition).setIsSelected(false);
					navigations.get(position).setIsSelected(true);
					curHPosition = position;
					navigationAdapter.notifyDataSetChanged();
					freshPics(
							albumViews.get(curHPosition).getPhotoYear(), 
							albumViews.get(curHPosition).getPhotoMonth()
						);
				}
			}
		});
		picsGv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				AlbumView av = allPicViews.get(position);
				intent.putExtra("imageReplaced", (Serializable) av);
				TimeFlowPicsReplaceActivity.this.setResult(RESULT_OK, intent);
				TimeFlowPicsReplaceActivity.this.finish();
			}
		});
		picsGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Before the album list has loaded there is no month to refresh, so the pull just
				// ends; the completion is posted so it runs after the pull-to-refresh view
				// finishes its own handling.
				if (albumViews.isEmpty()) {
					picsGv.post(new Runnable() {
						public void run() {
							picsGv.onRefreshComplete();
						}
					});
					return;
				}
				freshPics(
						albumViews.get(curHPosition).getPhotoYear(), 
						albumViews.get(curHPosition).getPhotoMonth()
						);
			}

			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// When the last page has arrived or no albums exist, the refresh indicator is
				// closed after 500 ms with a "no more" toast instead of sending a request.
				if (picNoMore || albumViews.isEmpty()) {
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						public void run() {
							picsGv.onRefreshComplete();
							showBrisaniaCenterToast("没有了哦");
						}
					};
					handler.postDelayed(runnable, 500);
				} else {
					// Loads the next page without resetting, so the result is appended at
					// picPageNo from the previous response.
					getAlbumMonth(
							albumViews.get(curHPosition).getPhotoYear(), 
							albumViews.get(curHPosition).getPhotoMonth()
							);
				}
			}
		});
	}

	private void getActivityNavigations() {
		GetAlbumInfo g = new GetAlbumInfo();
		g.execute();
	}

	/**
	 * Starts a month from scratch: for example, on page 3 with seq 4, switching month sets page 1,
	 * no-more false and seq 5, so a late reply tagged 4 is ignored.
	 */
	private void freshPics(int year, int month) {
		picPageNo = 1;
		picNoMore = false;
		picRequestSeq++;
		getAlbumMonth(year, month);
	}

	private class GetAlbumInfo extends AsyncTask<String, Void, List<AlbumView>> {
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected List<AlbumView> doInBackground(String... params) {
			try {
				// {tid} is a URI template variable that exchange fills from the trailing tid
				// argument.
				final String url = "http://www.photoapp.example/mobile/album?tid={tid}";

				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				ResponseEntity<AlbumView[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
						AlbumView[].class, tid);
				// The status is stored in a field because onPostExecute, running on the UI thread,
				// decides from it rather than from the result alone.
				mHttpStatusCode = response.getStatusCode().value();

				// A missing body yields null, which onPostExecute treats like an empty list.
				return response.getBody() == null ? null : Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				// -1 marks a transport failure, distinct from any HTTP status.
				mHttpStatusCode = -1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<AlbumView> result) {
			dismissProgressDialog();
			// Statuses other than -1 and 200 only close the dialog and leave the screen empty.
			if (mHttpStatusCode == -1) {
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				tvEmpty.setText("网络不给力");
			} else if (mHttpStatusCode == 200) {
				// An empty album list leaves the strip empty and requests no photos.
				if (result != null && result.size() > 0) {
					albumViews.clear();
					albumViews.addAll(result);
					for (int i = 0; i < albumViews.size(); i++) {
						Navigation nav = new Navigation();
						nav.setName(albumViews.get(i).getPhotoYear() + "-" + albumViews.get(i).getPhotoMonth());
						// Marks the album matching the intent's year and month; if none matches,
						// curHPosition keeps its earlier value and no entry is highlighted.
						if (year == albumViews.get(i).getPhotoYear() && month == albumViews.get(i).getPhotoMonth()) {
							curHPosition = i;
							nav.setIsSelected(true);
						}
						navigations.add(nav);
					}
					navigationAdapter.notifyDataSetChanged();
					hlv.setSelection(curHPosition);
					// The else branch falls back to the first album when curHPosition is out of
					// range.
					if (albumViews.size() > curHPosition) {
						freshPics(
								albumViews.get(curHPosition).getPhotoYear(), 
								albumViews.get(curHPosition).getPhotoMonth()
								);
					} else {
						freshPics(
								albumViews.get(0).getPhotoYear(), 
								albumViews.get(0).getPhotoMonth()
								);
					}
				}
			}
		}
	}

	private void getAlbumMonth(int year, int month) {
		// s is the page size and p the page number; for example, page 2 asks for photos 29 to 56
		// of the month.
		String url = String.format("http://www.photoapp.example/api/album/month?s=%s&p=%s&tid=%s&year=%s&month=%s",
				picPageSize, picPageNo, tid, year, month);
		// Captures the generation at send time, for comparison when the reply arrives.
		final int seq = picRequestSeq;
		BrisaniaHttpGet getAlbumMonth = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (seq != picRequestSeq) {
					return;
				}
				tvEmpty.setText("该月没有照片哦~");
				try {
					JSONObject objectAll = new JSONObject(response);
					JSONObject pageObject = objectAll.getJSONObject("page");
					ObjectMapper objectMapper = new ObjectMapper();
					// Unknown JSON fields are skipped, so extra server properties do not make the
					// page fail.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					List<AlbumView> lastPics = objectMapper.readValue(pageObject.getString("result"),
							new TypeReference<List<AlbumView>>() {
							});

					if (lastPics != null && allPicViews != null) {
						// Page 1 replaces the grid contents, and later pages append to it.
						if (picPageNo == 1) {
							allPicViews.clear();
						}
						allPicViews.addAll(lastPics);
						pics.clear();
						for (AlbumView albumView : allPicViews) {
							pics.add(albumView.getPhotoUrl());
						}
					}
					// The server supplies the next page number, so paging follows its nextPage
					// value rather than a local increment.
					if (pageObject.getBoolean("hasNext")) {
						picPageNo = pageObject.getInt("nextPage");
					} else {
						picNoMore = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				picsGv.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// On a network error the indicator is closed and the paging state is left
				// unchanged, so pulling up again retries the same page.
				picsGv.onRefreshComplete();
				tvEmpty.setText("网络不给力");
				error.printStackTrace();
			}
		});
		getAlbumMonth.setTag("getAlbumMonth");
		BrisaniaVolley.addRequest(getAlbumMonth);
	}
}
