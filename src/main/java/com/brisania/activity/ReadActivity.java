/*
 * Shows a list of reading articles grouped by term, with a horizontal tab bar of terms above a
 * pull-to-refresh list. onCreate binds the views, then initDataSet requests the term list; its
 * first term is selected and its articles are fetched page by page through freshReads and
 * getReads. Tapping a tab resets paging for that term, pulling down reloads page 1, and pulling up
 * asks for the next page until the server reports no more. The paging state (pageNo, noMoreDiary,
 * termId) is shared by all these paths and is reset only by freshReads.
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
import com.brisania.adapter.NavigationAdapter;
import com.brisania.adapter.ReadAdapter;
import com.brisania.entity.Navigation;
import com.brisania.entity.ReadEntity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReadActivity extends BrisaniaBase implements View.OnClickListener {
	private static final String TAG = "ReadActivity";
	private Context context;
	private TextView tvLeft, tvTitle, tvRight, tvEmpty;
	private BrisaniaListView lv;
	private HListView hlv;

	private NavigationAdapter navigationAdapter;
	private ReadAdapter readAdapter;

	private List<Navigation> navigations;
	private List<ReadEntity> readEntities;

	/**
	 * Index of the tab currently marked selected; it starts at 0, which matches the first term
	 * being selected once the term list loads.
	 */
	private int curHPosition;

	/**
	 * Set once a response reports hasNext false; pull-up then shows a toast instead of sending
	 * another request.
	 */
	private boolean noMoreDiary = false;
	/**
	 * Page requested by the next getReads call. It restarts at 1 on refresh and otherwise takes
	 * the server's nextPage value.
	 */
	private int pageNo = 1, pageSize = 10;
	private int termId;

	@Override
	public void onClick(View v) {
		// Repeated taps within DoubleClickUtils' fast-click window are ignored.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_with_navigation);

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
		context = this;
		tvTitle.setText("阅读");
		tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);

		navigations = new ArrayList<Navigation>();
		readEntities = new ArrayList<ReadEntity>();

		navigationAdapter = new NavigationAdapter(context, navigations);
		hlv.setAdapter(navigationAdapter);

		readAdapter = new ReadAdapter(context, readEntities);

		lv.setEmptyView(tvEmpty);
		// BOTH enables pull-down (reload page 1) and pull-up (load the next page), which the
		// listener set in initEvent handles.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
		lv.getLoadingLayoutProxy().setLoadingDrawable(null);
		lv.getLoadingLayoutProxy().setPullLabel("");
		lv.getLoadingLayoutProxy().setReleaseLabel("");
		lv.getLoadingLayoutProxy().setRefreshingLabel("");
		lv.setAdapter(readAdapter);

		// Runs after both adapters are attached, so the response handler can fill the shared lists
		// and notify the adapters.
		getReadNavigations();
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// Clears the old tab before marking the new one, so exactly one tab stays
					// highlighted.
					navigations.get(curHPosition).setIsSelected(false);

					final Navigation navigation = navigations.get(position);
					navigation.setIsSelected(true);
					curHPosition = position;
					navigationAdapter.notifyDataSetChanged();

					freshReads(navigation.getId());
				}
			}
		});

		lv.getRefreshableView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// The item index is one less than the list position given by the refreshable
					// list view. For example, position 1 maps to readEntities.get(0).
					ReadEntity readEntity = readEntities.get(position - 1);
					// Entries without post info are not opened, since the detail screen needs the
					// post id.
					if (null != readEntity.getPostInfo()) {
						Intent intent = new Intent(context, ReadDetailActivity.class);
						intent.putExtra("postId", readEntity.getPostInfo().getId());
						startActivity(intent);
					}
				}
			}
		});

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				freshReads(termId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no pages left, completion is posted after a 1000 ms delay, so the loading
				// indicator shows briefly before the toast.
				if (noMoreDiary) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lv.onRefreshComplete();
							showBrisaniaCenterToast("没有了哦");
						}
					}, 1000);
				} else {
					getReads(termId);
				}
			}
		});
	}

	private void emptyList() {
		// Sets the empty-view text and image only when nothing is loaded; a non-empty list keeps
		// its rows.
		if (readEntities == null || readEntities.size() == 0) {
			fixEmptyTips("暂无文章");
			tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_order_record), null, null);
		}
	}

	private void badNetWork() {
		// A failed request keeps any rows already shown and swaps in the network tip only when the
		// list is empty.
		if (readEntities == null || readEntities.size() == 0) {
			fixEmptyTips("网络不给力");
			tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pic_no_network), null, null);
		}
	}

	/**
	 * Clears the text first, so appending the message replaces any earlier tip rather than adding
	 * to it.
	 */
	private void fixEmptyTips(String str) {
		tvEmpty.setText("");
		tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		tvEmpty.append(str);
	}

	private void freshReads(int termId) {
		// Resets paging before the request, so the response is treated as page 1 and replaces the
		// list instead of appending.
		pageNo = 1;
		noMoreDiary = false;
		this.termId = termId;

		// Empties the list on screen at once, so the old term's articles are gone while the new
		// ones load.
		readEntities.clear();
		readAdapter.notifyDataSetChanged();
		getReads(termId);
	}

	private void getReadNavigations() {
		final String url = "http://www.readapp.example/api/term/list/post_tag?p=1&s=-1";
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resp = new JSONObject(response);
					// Parses the "result" array into terms, ignoring unknown JSON fields; a
					// missing field or bad JSON falls into the catch.
					List<Navigation> navigationInfos = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(resp.getString("result"), new TypeReference<List<Navigation>>() {
					});
					// An empty or absent term list leaves the tabs unchanged and loads no
					// articles.
					if (navigationInfos != null && navigationInfos.size() > 0) {
						navigations.clear();
						navigations.addAll(navigationInfos);
						navigations.get(0).setIsSelected(true);

						// The first term becomes the active one, so later pull refreshes reload
						// the same term.
						termId = navigations.get(0).getId();
						freshReads(termId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on both success and parse failure, so the tab bar always reflects the
				// current contents of navigations.
				navigationAdapter.notifyDataSetChanged();
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				badNetWork();
				error.printStackTrace();
			}
		});
		get.setTag("getReadNavigations");
		BrisaniaVolley.addRequest(get);
	}

	private void getReads(int termId) {
		showLoadingProgressDialog();
		// For example, termId 5 on the first page gives termIdList=5&p=1&s=10.
		final String url = String.format("http://www.readapp.example/api/content/list?type=4&enabled=1&termIdList=%s&p=%s&s=%s", termId, pageNo, pageSize);
		CustomLog.e(TAG, "url: " + url);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resp = new JSONObject(response);
					List<ReadEntity> readInfos = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(resp.getString("result"), new TypeReference<List<ReadEntity>>() {
					});
					if (readInfos != null && readInfos.size() > 0) {
						// Page 1 replaces the list and later pages append. An empty page changes
						// nothing, but the hasNext check below still runs.
						if (pageNo == 1) {
							readEntities.clear();
							readEntities.addAll(readInfos);
						} else {
							readEntities.addAll(readInfos);
						}
					}

					// When hasNext is true, nextPage becomes pageNo for the next pull-up, e.g. 2
					// after the first page. Otherwise paging stops until freshReads resets it.
					if (resp.getBoolean("hasNext")) {
						pageNo = resp.getInt("nextPage");
					} else {
						noMoreDiary = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs even after a parse failure, so the empty tip and refresh state are always
				// brought up to date.
				emptyList();
				CustomLog.e(TAG, "size: " + readEntities.size());
				readAdapter.notifyDataSetChanged();
				dismissProgressDialog();

				// Ends the pull gesture that may have started this request.
				lv.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Also ends the pull gesture, so the list does not stay in the refreshing state
				// after a failed request.
				badNetWork();
				dismissProgressDialog();
				lv.onRefreshComplete();
				error.printStackTrace();
			}
		});
		get.setTag("getReads");
		BrisaniaVolley.addRequest(get);
	}
}
