/*
 * Shows two stacked lists of attention records fetched for the id `tid`, and lets the user open a
 * member's homepage or send an ignore request for an entry. onCreate builds the views, reads
 * `tid`, and starts BrisaniaGetAttentionMemberInfo, which downloads an array and splits it:
 * entries whose status is "unattention" go to pleaseViews (top list) and the rest go to lovedViews
 * (bottom list). A long press stores `flag` and a position in fields. BrisaniaIgnoreAttentionHttp
 * later reads those fields to remove the matching row once the server answers with status 200.
 * Each task stores the HTTP result in the shared `mHttpStatusCode` in the background and reads it
 * back in onPostExecute.
 */
package com.brisania.loved.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AttentionBabyView;
import com.brisania.interfaces.OnLoveAttentionClickListener;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.adapter.LovedAdapter;
import com.brisania.loved.adapter.LovedAttentionAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaLovedAttention extends BrisaniaBase {

	/**
	 * Id sent as the `tid` query parameter of every fetch; it falls back to 0 when neither the
	 * extras nor the stored preference hold one.
	 */
	private long tid;

	private BrisaniaTop mBrisaniaTop;
	private LinearLayout.LayoutParams mBrisaniaTopLLP;
	private LinearLayout bodyLayout;

	private LovedAdapter mLovedAdapter;
	private LovedAttentionAdapter mLovedAttentionAdapter;
	private ListView lovedListView;
	private ListView pleaseListView;
	private ArrayList<AttentionBabyView> pleaseViews;
	private ArrayList<AttentionBabyView> lovedViews;

	/**
	 * Set by the long-press handlers and read again only after the ignore request returns, to pick
	 * the row to remove.
	 */
	private int pleasePosition;
	private int lovedPosition;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();

		bodyLayout = new LinearLayout(this);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(bodyLayout);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_Friends, null);
		mBrisaniaTopLLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopLLP);

		// Both lists come from initListView so each measures to its full height and scrolls
		// together inside the single ScrollView below.
		pleaseListView = initListView(this);
		lovedListView = initListView(this);
		pleaseListView.setId(ViewIdGenerator.getId());

		RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		// With a weight and no other weighted child, the scroll view takes all the height left
		// under the top bar.
		LinearLayout.LayoutParams ListLLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f);

		TextView line = new TextView(this);
		line.setBackgroundColor(Color.parseColor("#EEEEEE"));

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(pleaseListView);
		// Separator between the two lists, one unit high after px2dim conversion.
		linearLayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BrisaniaHelper.px2dim(1)));
		linearLayout.addView(lovedListView);

		ScrollView mainScrollView = new ScrollView(this);
		mainScrollView.addView(linearLayout);
		bodyLayout.addView(mainScrollView, ListLLP);

		// Extras take priority; Bundle.getLong returns 0 when the extras exist but lack "tid", and
		// in that case the stored preference is not consulted.
		if (intent != null && intent.getExtras() != null) {
			tid = intent.getExtras().getLong("tid");
		} else
			tid = PreferencesUtils.getLong(this, "tid", 0);

		if (DebugConfig.debug)
			Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedAttention.onCreate ~~~ " + tid);

		mLovedAttentionAdapter = new LovedAttentionAdapter(this, imageLoader);
		mLovedAdapter = new LovedAdapter(this, imageLoader);

		pleaseListView.setAdapter(mLovedAttentionAdapter);
		lovedListView.setAdapter(mLovedAdapter);

		// The position indexes pleaseViews directly, so it relies on the adapter showing that list
		// in the same order as passed to refresh.
		pleaseListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("uid",
						pleaseViews.get(position).getUserId());
				intent.setClass(BrisaniaLovedAttention.this,
						BrisaniaHomepageActivity.class);
				startActivity(intent);

			}
		});

		pleaseListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 0 marks the top list, so the ignore task removes the row from pleaseViews
				// instead of lovedViews.
				flag = 0;
				pleasePosition = position;
				BrisaniaHelper.ShowSureDialog(BrisaniaLovedAttention.this, R.string.prompt_dlg_note,
						R.string.app_cancel, R.string.app_ok,
						R.string.prompt_dlg_sureToDelete,
						new OnSureClick() {
							@Override
							public void onClick(Boolean sure) {
								// The ignore request is sent only when the dialog callback
								// delivers false.
								if (!sure) {
									// On API 11 and later the task runs on the shared thread pool
									// so it can run in parallel with other tasks; older releases
									// use plain execute.
									if (Build.VERSION.SDK_INT >= 11) {
										new BrisaniaIgnoreAttentionHttp()
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new String[] { pleaseViews
																.get(pleasePosition)
																.getId()
																.toString() });
									} else {
										new BrisaniaIgnoreAttentionHttp()
												.execute(pleaseViews
														.get(pleasePosition)
														.getId()
														.toString());
									}

								}
							}
						});
				return true;
			}
		});

		lovedListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("uid",
						lovedViews.get(position).getUserId());
				intent.setClass(BrisaniaLovedAttention.this,
						BrisaniaHomepageActivity.class);
				startActivity(intent);
			}
		});

		lovedListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 1 marks the bottom list, so the ignore task removes the row from lovedViews.
				flag = 1;
				lovedPosition = position;
				BrisaniaHelper.ShowSureDialog(BrisaniaLovedAttention.this, R.string.prompt_dlg_note,
						R.string.app_cancel, R.string.app_ok,
						R.string.prompt_dlg_sureToDelete,
						new OnSureClick() {
							@Override
							public void onClick(Boolean sure) {
								if (!sure) {
									if (Build.VERSION.SDK_INT >= 11) {
										new BrisaniaIgnoreAttentionHttp()
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new String[] { lovedViews
																.get(lovedPosition)
																.getId()
																.toString() });
									} else {
										new BrisaniaIgnoreAttentionHttp()
												.execute(lovedViews
														.get(lovedPosition)
														.getId()
														.toString());
									}

								}
							}
						});
				return true;
			}
		});

		mLovedAdapter.setOnLoveAttentionClickListener(new OnLoveAttentionClickListener() {
			@Override
			public void onClick() {
				// Clearing the flag makes the next fetch skip the loading dialog; that task's
				// onPreExecute sets it back to true.
				showDialog = false;
				if (DebugConfig.debug)
					Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedAttention.onClick mLovedAdapter ~~~ ");

				if (Build.VERSION.SDK_INT >= 11) {
					// A fresh single-thread executor is created for each reload.
					new BrisaniaGetAttentionMemberInfo()
							.executeOnExecutor(
									Executors.newSingleThreadExecutor(),
									new String[] { tid + "" });
				} else {
					new BrisaniaGetAttentionMemberInfo().execute(tid + "");
				}
			}
		});

		mLovedAttentionAdapter.setOnLoveAttentionClickListener(new OnLoveAttentionClickListener() {
			@Override
			public void onClick() {
				if (DebugConfig.debug)
					Log.v("QiLog", "com.brisania.loved.fragment.BrisaniaLovedAttention.onClick mLovedAttentionAdapter ~~~ ");

				showDialog = false;
				if (Build.VERSION.SDK_INT >= 11) {
					new BrisaniaGetAttentionMemberInfo()
							.executeOnExecutor(
									Executors.newSingleThreadExecutor(),
									new String[] { tid + "" });
				} else {
					new BrisaniaGetAttentionMemberInfo().execute(tid + "");
				}
			}
		});

		// Initial load, shown with the loading dialog because showDialog starts true.
		if (Build.VERSION.SDK_INT >= 11) {
			new BrisaniaGetAttentionMemberInfo().executeOnExecutor(
					Executors.newSingleThreadExecutor(), new String[] { tid
							+ "" });
		} else {
			new BrisaniaGetAttentionMemberInfo().execute(tid + "");
		}

		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private ListView initListView(Context context) {
		ListView listView = new ListView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry; with AT_MOST
				// the list lays out every row rather than a scrollable window of rows.
				int expandSpec = MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
			}
		};
		listView.setDivider(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
		listView.setDividerHeight(BrisaniaHelper.px2dim(1));
		return listView;
	}

	//得到“我关注的人”和“关注我的人”的数据
	private class BrisaniaGetAttentionMemberInfo extends AsyncTask<String, Void, List<AttentionBabyView>>
	{
		/**
		 * Shadows the outer `tid`; holds the string form that was passed in.
		 */
		String tid;

		@Override
		protected void onPreExecute() {
			// The dialog is skipped exactly once after a caller clears showDialog, and the flag is
			// restored so later loads show it again.
			if (showDialog) {
				showLoadingProgressDialog();
			}else {
				showDialog = true;
			}
		}

		@Override
		protected List<AttentionBabyView> doInBackground(String... params) {
			tid = params[0];

			RestTemplate restTemplate;
			List<AttentionBabyView> mAttentionBabyView = null;

			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				restTemplate = new RestTemplate();
				// The converters are appended to RestTemplate's defaults: the string converter
				// handles plain text and the Jackson converter maps the JSON array.
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				// The {tid} placeholder is filled from the trailing Object array.
				ResponseEntity<AttentionBabyView[]> responseEntity = restTemplate.exchange(
						"http://www.babyapp.example/mobile/attention/users?tid={tid}", HttpMethod.GET, requestEntity, AttentionBabyView[].class, new Object[] { tid });

				// Stored in the activity field so onPostExecute, running on the UI thread, can
				// branch on it.
				mHttpStatusCode = responseEntity.getStatusCode().value();

				mAttentionBabyView = Arrays.asList(responseEntity.getBody());

			} catch (RestClientException e) {
				// -1 is the marker for a failed request, and onPostExecute turns it into a network
				// toast.
				mHttpStatusCode = -1;
				if (DebugConfig.debug)
					Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
			}
			// Null when the request threw.
			return mAttentionBabyView;
		}

		@Override
		protected void onPostExecute(List<AttentionBabyView> mAttentionBabyView) {

			dismissProgressDialog();

			if (mHttpStatusCode == -1) {
				PromptTool.showNetWorkToast(BrisaniaLovedAttention.this, R.string.bad_network);

			} else {
				// For example, statuses [unattention, attention, unattention] give two entries in
				// pleaseViews and one in lovedViews. Non-200 responses change nothing on screen.
				if(mHttpStatusCode == 200 && mAttentionBabyView != null && mAttentionBabyView.size() > 0) {
					pleaseViews = new ArrayList<AttentionBabyView>();
					// Copied into an ArrayList because Arrays.asList returns a fixed-size list,
					// and removeAll below needs a mutable one.
					lovedViews = new ArrayList<AttentionBabyView>(mAttentionBabyView);
					AttentionBabyView temp;
					for(int i= 0;i < lovedViews.size(); i++) {
						temp = lovedViews.get(i);
						if(temp.getAttentionStatus().equalsIgnoreCase("unattention")) {
							pleaseViews.add(temp);
						}
					}
					// removeAll drops every element equal to one in pleaseViews, leaving
					// lovedViews with only the entries whose status is not "unattention".
					lovedViews.removeAll(pleaseViews);

					if(pleaseViews != null && pleaseViews.size() != 0) {
						pleaseListView.setVisibility(View.VISIBLE);
						mLovedAttentionAdapter.refresh(pleaseViews);
					}else {
						// An empty section is hidden entirely, so only the separator line remains
						// for it.
						pleaseListView.setVisibility(View.GONE);
					}

					if(lovedViews != null && lovedViews.size() != 0) {
						lovedListView.setVisibility(View.VISIBLE);
						mLovedAdapter.refresh(lovedViews);
					}else {
						lovedListView.setVisibility(View.GONE);
					}
				}

				// For an empty result both adapters keep their previous contents, and only a toast
				// is shown.
				if (mHttpStatusCode == 200 && mAttentionBabyView != null && mAttentionBabyView.size() == 0) {
					showBrisaniaCenterToast(getResources().getString(R.string.prompt_toast_nouser));
				}

			}
		}
	}

	/**
	 * Selects the list that the ignore task edits: 0 for pleaseViews, 1 for lovedViews. It is
	 * overwritten on each long press.
	 */
	private int flag = 0;
	/**
	 * Shared between the adapter click callbacks and BrisaniaGetAttentionMemberInfo.onPreExecute.
	 */
	private boolean showDialog=true;

	class BrisaniaIgnoreAttentionHttp extends AsyncTask<String,Void,Boolean>
	{
		/**
		 * Id of the entry to ignore, taken from getId() of the long-pressed item.
		 */
		String aid;

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			aid = params[0];

			RestTemplate restTemplate;
			// Stays null if the request throws or the body is empty.
			Boolean isIgnore = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				ResponseEntity<Boolean> reponseEntity = restTemplate.exchange(
						"http://www.babyapp.example/mobile/attention/ignore?aid={aid}", HttpMethod.GET, requestEntity, Boolean.class, new Object[] { aid });
				// Written to the same activity-wide field that the fetch task uses.
				mHttpStatusCode = reponseEntity.getStatusCode().value();
				isIgnore = reponseEntity.getBody();

			} catch (RestClientException e) {
				mHttpStatusCode = -1;
			}
			return isIgnore;
		}

		@Override
		protected void onPostExecute(Boolean isIgnore) {
			if (mHttpStatusCode == -1) {
				dismissProgressDialog();
				PromptTool.showNetWorkToast(BrisaniaLovedAttention.this, R.string.bad_network);

			} else {
				// Any non-null body counts as success, whether it is true or false.
				if(mHttpStatusCode == 200 && isIgnore != null) {

					dismissProgressDialog();
					PromptTool.showFinishToast(BrisaniaLovedAttention.this, R.string.have_release);
					// The stored position is removed from the list selected by flag, and the
					// adapter is notified. This relies on that list still being the one the
					// adapter displays.
					if(flag == 0) {
						pleaseViews.remove(pleasePosition);
						mLovedAttentionAdapter.notifyDataSetChanged();

					}else {
						lovedViews.remove(lovedPosition);
						mLovedAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}
}
