/*
 * Lets the user either start creating a new baby or join an existing family with a 7-character
 * invite code. Joining needs a role. Role names come from a comma-joined preferences cache, or are
 * fetched with Volley and then cached, and are shown in a popup list. Picking a role sends the
 * code, the stored uid and a 1-based role id in a RestTemplate POST on an AsyncTask. If the server
 * returns any families, the timeline menu for the uid is fetched, its first entry is saved to
 * preferences as the current baby, and the activity finishes.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.adapter.PopChooseListAdapter;
import com.brisania.auth.data.InviteCode;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyRoleView;
import com.brisania.data.FamilyView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ChooseAddBabyWayActivity extends BrisaniaBase implements
		View.OnClickListener {

	private Context context;

	private TextView tvLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private TextView tvAddBaby;
	private TextView tvJoin;
	private EditText etInviteCode;

	private View popView;
	private RelativeLayout popBgRL;
	private ListView popChooseLv;
	private TextView popCancleTv;

	private PopChooseListAdapter popChooseListAdapter;
	private List<String> popChooseList;
	/**
	 * Set from the clicked popup row as position + 1, so it depends on the cached role names
	 * keeping the server's order.
	 */
	private int roleId = 1;
	/**
	 * Read from preferences with a default of 0 when no uid has been stored.
	 */
	private long uid;

	/**
	 * Stays true until the role list has been filled once. Later join clicks only reopen the
	 * popup, because showChooseRoleList appends to popChooseList and a second call would list
	 * every role twice.
	 */
	private boolean isFirst = true;
	/**
	 * Filled by the role request. Only its converted names reach the popup.
	 */
	private ArrayList<FamilyRoleView> familyRoleViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_add_baby_way);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvAddBaby = (TextView) findViewById(R.id.tv_add_baby);
		tvJoin = (TextView) findViewById(R.id.tv_join);
		etInviteCode = (EditText) findViewById(R.id.et_invite_code);

		popView = getLayoutInflater().inflate(R.layout.popup_choose_list, null);
		popBgRL = (RelativeLayout) popView.findViewById(R.id.pop_list_main);
		popChooseLv = (ListView) popView.findViewById(R.id.pop_choose_List);
		popCancleTv = (TextView) popView.findViewById(R.id.pop_cancel_tv);
	}

	private void initData() {
		context = this;
		uid = PreferencesUtils.getLong(context, "uid", 0L);
		tvTitle.setText("印象宝贝");
		tvLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.VISIBLE);
		// Removes any compound drawables from the right title view so it shows only the skip text
		// set below.
		tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tvRight.setText("下次再说");
		popChooseList = new ArrayList<String>();
		// The adapter holds popChooseList itself, so later additions appear after
		// notifyDataSetChanged.
		popChooseListAdapter = new PopChooseListAdapter(this, popChooseList);
		popChooseLv.setAdapter(popChooseListAdapter);
	}

	private void initEvent() {
		// Tapping the popup's background layout dismisses the popup, as the cancel text does.
		popBgRL.setOnClickListener(this);
		popCancleTv.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvJoin.setOnClickListener(this);
		tvAddBaby.setOnClickListener(this);

		popChooseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					// Maps the row index to a role id, for example the third row gives roleId 3.
					roleId = position + 1;
					dismissPopWindow();
					InviteCode inviteCode = new InviteCode();
					inviteCode.setUid(uid);
					inviteCode.setCode(etInviteCode.getText().toString().trim());
					inviteCode.setRoleId(roleId);
					// On API 11 and later, each selection runs its task on a newly created
					// single-thread executor. Older versions use plain execute.
					if (Build.VERSION.SDK_INT >= 11) {
						new BrisaniaHttpInviteCode().executeOnExecutor(
								Executors.newSingleThreadExecutor(), inviteCode);
					} else {
						new BrisaniaHttpInviteCode()
								.execute(inviteCode);
					}

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One guard covers every click: fast repeat taps are dropped before the switch.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_add_baby:
				Intent intent = new Intent(context,
						BrisaniaBabyInfoActivity.class);
				intent.putExtra("create", true);
				startActivity(intent);
				// Finishes this activity so Back from the baby-info screen does not return here.
				finish();
				break;
			case R.id.tv_join:
				String code = etInviteCode.getText().toString().trim();
				// Only codes that are exactly 7 characters after trimming go on. Anything else
				// gets the validation toast.
				if (!"".equals(code) && code.length() == 7) {
					if (isFirst) {
						String roleName = PreferencesUtils.getString(
								getApplicationContext(), "RoleName");
						// With no cached names, the list is filled by the response handler.
						// isFirst stays true until that request succeeds, so a failed or
						// unparsable response lets the next click try again.
						if (roleName == null) {
							showLoadingProgressDialog();
							BrisaniaHttpFamilyRoles();
						} else {
							showChooseRoleList();
							isFirst = false;
						}
					} else {
						showCenterPopWindow(popView,
								findViewById(R.id.rl_choose_add_baby_way));
					}
				} else {
					PromptTool.showBrisaniaCenterToast(context, "验证码不能为空或者位数不为7");
				}
				break;
			case R.id.tv_right:
				finish();
				break;
			case R.id.pop_cancel_tv:
				dismissPopWindow();
				break;
			case R.id.pop_list_main:
				dismissPopWindow();
				break;
			default:
				break;
			}
		}
	}

	private void showChooseRoleList() {

		String roleName = PreferencesUtils.getString(getApplicationContext(),
				"RoleName");
		// The cache ends with a comma, but split drops trailing empty strings, so "a,b," yields
		// two names. This throws if the cache key is missing, so callers reach it only after the
		// null check or after writing the cache.
		String[] roleNames = roleName.split(",");
		Collections.addAll(popChooseList, roleNames);
		popChooseListAdapter.notifyDataSetChanged();
		showCenterPopWindow(popView, findViewById(R.id.rl_choose_add_baby_way));
	}

	/**
	 * 通过Volley http get来请求成员身份数据
	 */
	private void BrisaniaHttpFamilyRoles() {
		String url = "http://www.babyapp.example/mobile/family/role";
		BrisaniaHttpGet request = new BrisaniaHttpGet(url, volleyHeaders,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ObjectMapper objectMapper;
						// The dialog is dismissed before parsing, so a parse failure leaves no
						// dialog and no popup.
						dismissProgressDialog();
						try {
							objectMapper = new ObjectMapper()
							.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							familyRoleViews = (ArrayList<FamilyRoleView>) objectMapper.readValue(response,
									new TypeReference<List<FamilyRoleView>>() {
									});
							String[] mRoleNames = getRoleName(familyRoleViews);
							StringBuilder sb = new StringBuilder();
							// Every name is followed by a comma, including the last, which the
							// split above tolerates.
							for (int i = 0; i < mRoleNames.length; i++) {
								sb.append(mRoleNames[i]).append(",");
							}
							PreferencesUtils.putString(getApplicationContext(),
									"RoleName", sb.toString());
							showChooseRoleList();
							isFirst = false;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool.showNetWorkToast(context,
								R.string.bad_network);
					}
				});
		BrisaniaVolley.addRequest(request);
	}

	/**
	 * 提交邀请码和所选身份以加入家庭
	 */
	private class BrisaniaHttpInviteCode extends
			AsyncTask<InviteCode, Void, List<FamilyView>> {

		@Override
		protected void onPreExecute() {
			// Only a toast is shown while verifying. No progress dialog is opened here.
			PromptTool.showBrisaniaCenterToast(context, "验证中……");
		}

		@Override
		protected List<FamilyView> doInBackground(InviteCode... params) {
			ResponseEntity<FamilyView[]> forEntity;
			List<FamilyView> allBabysViewList;
			try {
				HttpEntity<InviteCode> request = new HttpEntity<InviteCode>(
						params[0], requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// The string converter and the Jackson converter are appended to RestTemplate's
				// default converters. The Jackson one reads the FamilyView array.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				forEntity = restTemplate.exchange(
						"http://www.babyapp.example/mobile/family/invite/code",
						HttpMethod.POST, request, FamilyView[].class);
				// Stored in a status field shared with onPostExecute, which runs later on the UI
				// thread.
				mHttpStatusCode = forEntity.getStatusCode().value();
				allBabysViewList = forEntity.getBody() != null ? Arrays
						.asList(forEntity.getBody()) : null;
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				allBabysViewList = null;
			}
			return allBabysViewList;
		}

		@Override
		protected void onPostExecute(List<FamilyView> result) {
			// -1 means no usable exchange took place. A 200 with at least one family continues to
			// the timeline request, and a 200 with no body means the code was rejected.
			if (mHttpStatusCode == -1) {
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				dismissProgressDialog();
			} else if (mHttpStatusCode == 200 && result != null
					&& result.size() > 0) {
				getTids(uid);
			} else if (mHttpStatusCode == 200 && result == null) {
				dismissProgressDialog();
				PromptTool.showBrisaniaCenterToast(context, "验证码没对哦～");
			} else {
				PromptTool.showNetWorkToast(context, R.string.bad_network);
			}
		}
	}

	/**
	 * Saves the first timeline entry as the current baby and then leaves the screen.
	 */
	private void getTids(final Long uid) {
		showLoadingProgressDialog();

		// A uid of 42 gives the path /mobile/timeline/menu/?uid=42.
		String tld = String.format("/mobile/timeline/menu/?uid=%s", uid);
		String tidUrl = "http://www.babyapp.example" + tld;
		BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(tidUrl, volleyHeaders,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						ObjectMapper maper = null;
						try {
							// The raw JSON is cached first and then parsed back from the cache, so
							// the stored timeline list is the exact server text.
							PreferencesUtils.putString(
									getApplicationContext(),
									"TimelineViews", jsonString);

							maper = new ObjectMapper();
							ArrayList<AllBabyView> mAllBabyViews = (ArrayList<AllBabyView>) maper
									.readValue(
											PreferencesUtils.getString(
													getApplicationContext(),
													"TimelineViews"),
											new TypeReference<List<AllBabyView>>() {
											});
							// An empty or null list saves nothing beyond the raw JSON, but the
							// activity still finishes below.
							if (mAllBabyViews != null
									&& mAllBabyViews.size() != 0) {
								// The first entry's attachment id, attachment URL, serialized view
								// and id become the selected baby's keys.
								PreferencesUtils.putLong(
										getApplicationContext(),
										"BAttachmentId",
										mAllBabyViews.get(0).getAttachmentId());
								PreferencesUtils.putString(
										getApplicationContext(),
										"BAttachmentUrl",
										mAllBabyViews.get(0)
												.getTimelineAttachmentUrl());
								PreferencesUtils.putString(
										getApplicationContext(),
										"TimelineView",
										BrisaniaHelper.getJsonString(mAllBabyViews.get(0)));
								PreferencesUtils.putLong(
										getApplicationContext(),
										"tid", mAllBabyViews
												.get(0).getId());
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
						// Runs after both success and IOException, so a parse error still closes
						// this screen.
						finish();
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On network failure the activity stays open, so the user can pick a role
						// again.
						dismissProgressDialog();
						PromptTool.showNetWorkToast(context,
								R.string.bad_network);
					}
				});
		// Tags the request so it can be found or cancelled by its tag in the Volley queue.
		httpRequest.setTag("getTids");
		BrisaniaVolley.addRequest(httpRequest);
	}
}
