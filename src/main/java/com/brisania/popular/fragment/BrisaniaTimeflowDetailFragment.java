/*
 * Shows one time-flow entry as a list under a top bar with back and share buttons, built in code
 * on the window methods inherited from BrisaniaBase. onCreate reads the entry passed in the
 * intent, starts getTimeflowsData to fetch a fresh copy by id, then builds the layout, whose
 * adapter first shows the passed entry. A successful fetch replaces the timeFlowView field and
 * refreshes the adapter, so the list and the share dialog both read that one shared field.
 * showShareWindow builds the dialog once and hands each share target the title, text, link and
 * image taken from that field.
 */
package com.brisania.popular.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.ShareDialogCreator;
import com.brisania.data.AlbumView;
import com.brisania.data.TimeFlowView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.adapter.AdapterTimeflowDetailView;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import org.json.JSONObject;

public class BrisaniaTimeflowDetailFragment extends BrisaniaBase {

	private static final String TAG = "TimeflowDetailFragment";
	private Dialog shareDialog;
	private Context context;
	private BrisaniaTop mBrisaniaTop;
	private ListView listView;
	private AdapterTimeflowDetailView mAdapterTimeflowDetailView;
	/**
	 * The entry being shown and shared; it starts as the intent extra, may be null, and is
	 * replaced only by non-null fetch results, so once set it never becomes null again.
	 */
	private TimeFlowView timeFlowView;
	/**
	 * Taken from the "id" extra, 0 when absent; it is the only input to the fetch URL.
	 */
	private long id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Keeps the keyboard hidden on entry and resizes the window if it opens; the next call
		// drops the window background, so the white root layout is what shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setBackgroundDrawable(null);
		// getting timeflow id
		Intent intent = getIntent();
		// Read before the fetch and before the adapter is made, because the top bar title and the
		// adapter's first contents both come from it.
		timeFlowView = (TimeFlowView) intent.getExtras().get("timeflowView");
		id = intent.getLongExtra("id", 0);
		// This only queues the request; its response handler later calls fresh on the adapter
		// created below.
		getTimeflowsData();
		// initing UI
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		setContentView(mainLayout);
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.baby_timeflow, null);
		// The bar keeps the baby_timeflow string unless the passed entry has a non-empty title.
		if (timeFlowView != null && timeFlowView.getTitle() != null && timeFlowView.getTitle().length() > 0) {
			mBrisaniaTop.setText(timeFlowView.getTitle());
		}
		// A generated id is needed so the list can be placed BELOW the bar in the RelativeLayout.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		RelativeLayout.LayoutParams mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
		Drawable shareDrawable = getResources().getDrawable(R.drawable.btn_share);
		mBrisaniaTop.getmRightBtn().setCompoundDrawablesWithIntrinsicBounds(null, null, shareDrawable, null);
		mBrisaniaTop.onRightClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareWindow();
			}
		});
		listView = new ListView(this);
		// Zero divider height lets the rows sit flush against each other.
		listView.setDividerHeight(0);
		RelativeLayout.LayoutParams mListViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mListViewRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mListViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mainLayout.addView(listView, mListViewRLP);
		// The adapter may receive null here when the extra was missing; fresh supplies the fetched
		// entry later.
		mAdapterTimeflowDetailView = new AdapterTimeflowDetailView(this, timeFlowView);
		listView.setAdapter(mAdapterTimeflowDetailView);
	}

	/**
	 * Shows a loading dialog, requests the entry by id and parses the "timeflow" member of the
	 * JSON reply into a TimeFlowView with Jackson. A parse failure is printed and leaves the
	 * current entry in place; a network error shows the bad_network face instead.
	 */
	public void getTimeflowsData() {
		showLoadingProgressDialog();
		// For example, id 42 gives a query ending in "?id=42"; with no extra the request asks for
		// id 0.
		String url = String.format("http://www.app-host.example/api/diary/timeflow/get?id=%s", id);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject result = new JSONObject(response);
					// A missing or malformed member makes readValue throw, and the catch below
					// leaves the shown entry unchanged.
					String timeflow = result.optString("timeflow");
					ObjectMapper mapper = new ObjectMapper();
					TimeFlowView timeflowView = mapper.readValue(timeflow, TimeFlowView.class);
					// The field is overwritten only with a non-null fetched value, so share actions
					// read the latest usable entry.
					if (timeflowView != null) {
						timeFlowView = timeflowView;
						mAdapterTimeflowDetailView.fresh(timeFlowView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both success and a caught parse error, so the loading dialog closes
				// either way.
				dismissProgressDialog();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				dismissProgressDialog();
				showCryFace(BrisaniaTimeflowDetailFragment.this, R.string.bad_network);
			}
		});
		BrisaniaVolley.addRequest(get);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter drops the list's hold on it and on the rows it built.
		listView.setAdapter(null);
		listView.destroyDrawingCache();
	}

	/**
	 * Does nothing until an entry exists. The dialog is built on first use and then reused; its
	 * callbacks read timeFlowView at click time, so the latest fetched entry is what gets shared.
	 */
	private void showShareWindow() {
		if (timeFlowView == null) {
			return;
		}
		if (shareDialog == null) {
			ShareDialogCreator creator = new ShareDialogCreator();
			shareDialog = creator.createDialog(this, new ShareDialogCreator.OnShareListener() {

				@Override
				public void shareWeChat() {
					// The trailing 0 here versus 1 in shareFriends is the only difference between
					// the two WeChat actions.
					CustomShareUtils.sendToWeixin(context, getShareTitle(), getShareContent(), timeFlowView.getShareUrl(),
							getImageUrl(), false, 0);
					// Each action closes the dialog after handing off to CustomShareUtils.
					shareDialog.dismiss();
				}

				@Override
				public void shareSina() {
					CustomShareUtils.sendToSina(context, getShareTitle(), getShareContent(),
							timeFlowView.getShareUrl(), getImageUrl(), false);
					shareDialog.dismiss();
				}

				@Override
				public void shareQQ() {
					CustomShareUtils.sendToQQ(context, getShareTitle(), getShareContent(), timeFlowView.getShareUrl(),
							getImageUrl(), false);
					shareDialog.dismiss();
				}

				@Override
				public void shareFriends() {
					CustomShareUtils.sendToWeixin(context, getShareTitle(), getShareContent(), timeFlowView.getShareUrl(),
							getImageUrl(), false, 1);
					shareDialog.dismiss();
				}
			});
		}
		shareDialog.show();
	}

	/**
	 * Uses a fixed title when the entry's title is null or empty; only share callbacks call it,
	 * and they run after the non-null check in showShareWindow.
	 */
	private String getShareTitle() {
		String shareTitle = "时光流";
		if (timeFlowView.getTitle() != null && timeFlowView.getTitle().length() > 0) {
			shareTitle = timeFlowView.getTitle();
		}
		return shareTitle;
	}

	/**
	 * The same fixed text is shared for every entry.
	 */
	private String getShareContent() {
		return "时光流，见证你我不一样的花样年华!";
	}

	/**
	 * The first picture's 100x100 variant, e.g. ATTACHMENTURL + "42" + "/100x100", or null when
	 * there is none, which shares without an image.
	 */
	private String getImageUrl() {
		// The cast relies on the pictures list holding AlbumView items.
		if (timeFlowView.getPictures() == null || timeFlowView.getPictures().isEmpty()) {
			return null;
		}
		// 写死显示第一张
		return ATTACHMENTURL + ((AlbumView) timeFlowView.getPictures().get(0)).getPhotoId() + "/100x100";
	}
}
