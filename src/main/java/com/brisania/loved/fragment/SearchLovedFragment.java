/*
 * Searches users by keyword one page at a time and fills a list whose adapter handles the
 * invitations. startSearch checks the keyword, stores it and calls search(true). Scrolling to the
 * end calls search(false) while hasNext is set and no load is running. Each request takes a
 * sequence number, so only the newest request's answer or error is applied. parseUsers accepts
 * three answer shapes, updates hasNext and nextPage, and fills in missing ids, nicknames and
 * avatar URLs, and the current user is left out before rows are added.
 */
package com.brisania.loved.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.loved.adapter.AdapterSearchLoved;
import com.brisania.loved.view.SearchLoveResponse;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meet.baby.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索已注册的用户并邀请其加入家庭（尽管名字叫 Fragment，这是一个 Activity）。
 * <p>
 * 按昵称或印象号搜索 /api/user/search，结果由 AdapterSearchLoved 显示；行上的“邀请”按钮选角色后
 * 发出家庭邀请，成功时 AdapterSearchLoved 调 setResult(RESULT_OK)。AdapterSearchLoved 还用本界面的
 * showCenterPopWindow / dismissPopWindow 显示角色列表。
 */
public class SearchLovedFragment extends BrisaniaBase implements View.OnClickListener {

	/**
	 * The placeholders are filled in order with the URL-encoded keyword, uid, page number and page
	 * size.
	 */
	private static final String SEARCH_FAMILY = "http://www.babyapp.example/api/user/search?keyword=%s&uid=%s&pageNo=%s&pageSize=%s&appId=1";
	private static final int PAGE_SIZE = 20;

	private BrisaniaTop mBrisaniaTop;
	private EditText etKeyword;
	private TextView tvSearch, tvEmpty;
	private ListView lvResult;

	private AdapterSearchLoved adapter;
	/**
	 * The adapter holds this same list instance, so it is cleared and appended to in place and
	 * never replaced.
	 */
	private final ArrayList<UserView> userViews = new ArrayList<UserView>();
	private long uid;
	private String keyword = "";
	/**
	 * Only parseUsers sets nextPage; a fresh search ignores it and asks for page 1.
	 */
	private int nextPage = 1;
	private boolean hasNext;
	private boolean loading;
	/**
	 * Goes up on every request; a callback whose captured number differs from it belongs to an
	 * older request.
	 */
	private int searchSeq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_loved);
		// Falls back to 0 when no uid is stored, and that 0 is then sent in the URL and used to
		// filter rows.
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		initView();
		initEvent();
	}

	private void initView() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, "搜索家人", null);
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_search_loved_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		etKeyword = (EditText) findViewById(R.id.et_search_loved);
		tvSearch = (TextView) findViewById(R.id.tv_search_loved_go);
		tvEmpty = (TextView) findViewById(R.id.tv_search_loved_empty);
		lvResult = (ListView) findViewById(R.id.lv_search_loved);
		adapter = new AdapterSearchLoved(this, imageLoader, userViews);
		adapter.refresh(userViews);
		lvResult.setAdapter(adapter);
	}

	private void initEvent() {
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSearch.setOnClickListener(this);
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action of the keyboard and the key-down of Enter both start a search;
				// a key-up event that reaches here is ignored, and returning true consumes the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					startSearch();
					return true;
				}
				return false;
			}
		});
		lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last row is visible, for example first 15 + visible
				// 6 = 21 >= total 20. The check totalItemCount > 0 keeps an empty list from
				// starting a load.
				if (hasNext && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					search(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are filtered out before the id is checked.
		if (!DoubleClickUtils.isFastDoubleClick() && v.getId() == R.id.tv_search_loved_go) {
			startSearch();
		}
	}

	private void startSearch() {
		String text = etKeyword.getText().toString().trim();
		// The text is trimmed first, so input of only spaces counts as empty, and the previous
		// keyword and rows stay unchanged.
		if (text.length() == 0) {
			showBrisaniaCenterToast("请输入搜索内容");
			return;
		}
		hideKeyboard();
		keyword = text;
		search(true);
	}

	/**
	 * Loads the first page (fresh) or the next page of the current keyword.
	 */
	private void search(final boolean fresh) {
		// A page load gives way to a running load, but a fresh search always goes ahead and takes
		// a new seq, so the older request's callbacks are ignored.
		if (loading && !fresh) {
			return;
		}
		loading = true;
		// seq and page are captured as final copies for the callbacks; page is 1 for a fresh
		// search, otherwise the stored nextPage.
		final int seq = ++searchSeq;
		final int page = fresh ? 1 : nextPage;
		if (fresh) {
			// Only a fresh search shows the dialog; page loads run without it.
			showLoadingProgressDialog();
		}
		String encoded;
		try {
			// Encoding keeps spaces, '&' and non-ASCII characters in the keyword from breaking the
			// query; if encoding fails, the raw keyword is used.
			encoded = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			encoded = keyword;
		}
		String url = String.format(SEARCH_FAMILY, encoded, uid, page, PAGE_SIZE);
		BrisaniaHttpGet request = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A stale answer is dropped without touching loading or the dialog, because those
				// belong to the newer request.
				if (seq != searchSeq) {
					return;
				}
				loading = false;
				dismissProgressDialog();
				List<UserView> found;
				try {
					// parseUsers also updates hasNext and nextPage before it returns the list.
					found = parseUsers(response, page);
				} catch (Exception e) {
					e.printStackTrace();
					PromptTool.showNetWorkToast(SearchLovedFragment.this, R.string.bad_network);
					return;
				}
				// A fresh search replaces the rows, and a page load appends to them.
				if (fresh) {
					userViews.clear();
				}
				// getId() is boxed, so the null test has to come before comparing it with uid;
				// comparing null with the long would throw a NullPointerException on unboxing.
				for (UserView user : found) {
					// The current user cannot invite themselves.
					if (user.getId() != null && user.getId() == uid) {
						continue;
					}
					userViews.add(user);
				}
				adapter.refresh(userViews);
				// The empty text also shows when the only hit was the current user.
				tvEmpty.setVisibility(userViews.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (seq != searchSeq) {
					return;
				}
				loading = false;
				// After an error the rows, hasNext and nextPage stay as they were, so scrolling to
				// the end again retries the same page.
				dismissProgressDialog();
				PromptTool.showNetWorkToast(SearchLovedFragment.this, R.string.bad_network);
			}
		});
		// The tag groups these requests in the Volley queue so they can be cancelled together.
		request.setTag("searchLoved");
		BrisaniaVolley.addRequest(request);
	}

	/**
	 * Users of one answer page. The answer may be a bare array, a page object
	 * {result, hasNext, nextPage}, or that page under "page"; the paging flags are read through
	 * SearchLoveResponse. Users without an id get their userId as id, and the nickname and avatar
	 * URL are filled from userNickname / userAttachmentId when missing.
	 */
	private List<UserView> parseUsers(String response, int page) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// A null answer becomes empty text, which then fails as a JSON object and ends in the
		// caller's parse-error path.
		String trimmed = response == null ? "" : response.trim();
		JSONArray resultJson;
		// Reset before parsing, so a bare array, which carries no paging flags, ends paging.
		hasNext = false;
		if (trimmed.startsWith("[")) {
			resultJson = new JSONArray(trimmed);
		} else {
			JSONObject root = new JSONObject(trimmed);
			// The flags and rows are read from "page" when it is present, otherwise from the root
			// object.
			JSONObject pageJson = root.optJSONObject("page");
			if (pageJson == null) {
				pageJson = root;
			}
			resultJson = pageJson.optJSONArray("result");
			// A copy without "result" lets SearchLoveResponse bind only the flags, without trying
			// to map the user rows into its AllBabyView list.
			JSONObject flags = new JSONObject(pageJson.toString());
			flags.remove("result");
			SearchLoveResponse pageInfo = mapper.readValue(flags.toString(), SearchLoveResponse.class);
			hasNext = pageInfo.isHasNext();
			// nextPage only moves forward. For requested page 2, a server value of 0 gives 3,
			// while a server value of 5 is kept.
			nextPage = pageInfo.getNextPage() > page ? pageInfo.getNextPage() : page + 1;
		}
		List<UserView> users = new ArrayList<UserView>();
		if (resultJson != null) {
			// Unknown row fields are skipped because of the mapper setting above.
			List<UserView> parsed = mapper.readValue(resultJson.toString(), new TypeReference<List<UserView>>() {
			});
			for (UserView user : parsed) {
				if (user == null) {
					continue;
				}
				if (user.getId() == null) {
					// The id falls back first to userId, then to uid; a row that has none of the
					// three is dropped below.
					user.setId(user.getUserId() != null ? user.getUserId() : user.getUid());
				}
				if (user.getId() == null) {
					continue;
				}
				if (user.getNickname() == null) {
					user.setNickname(user.getUserNickname());
				}
				if (user.getAttachmentUrl() == null && user.getUserAttachmentId() != null) {
					// The avatar URL is the base's USERCENTERAVATAR prefix followed by the
					// attachment id.
					user.setAttachmentUrl(USERCENTERAVATAR + user.getUserAttachmentId());
				}
				users.add(user);
			}
		}
		return users;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden through the window token of the keyword field.
			imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
		}
	}
}
