/*
 * Builds a screen that lists the babies the user follows, with a search entry and shortcut rows
 * above the list, and keeps that list in step with the server. onCreate builds the layout in code.
 * It then calls excuteAttention, which shows any list cached under the key "Attention" at once and
 * starts BrisaniaGetAllAttentionHttp; that task refills mTimelineViews, reorders it and writes it
 * back to the same cache key. Deleting an entry asks for confirmation, calls the ignore endpoint
 * and, on success, removes that entry and re-caches the list. Every network task records its
 * outcome in the shared mHttpStatusCode, with -1 standing for a RestClientException, and its
 * onPostExecute branches on that value.
 */
package com.brisania.loved.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.interfaces.OnDeleteBtnListener;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.adapter.AdapterSearchBaby;
import com.brisania.loved.adapter.AttentionAdapter;
import com.brisania.loved.view.SearchHeaderView;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.BrisaniaPopularDiaryFragment;
import com.brisania.timeline.otherbaby.BrisaniaOtherBabyFragment;
import com.brisania.timeline.otherbaby.BrisaniaOtherDiaryFragment;
import com.brisania.timeline.otherbaby.fragment.SearchBabyFragment;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Acts as its own Context (mContext is this) and as the click listener for the shortcut rows,
 * which onClick tells apart by the Integer tags set in onCreate.
 */
public class FragmentLoved extends BrisaniaBase implements OnClickListener {

	private Context mContext;

	private BrisaniaListView mAttentionBabyList;
	private RelativeLayout mainBody;
	/**
	 * Backs the adapter and is the object cached as "Attention". excuteAttention may replace the
	 * reference with the cached object, while the attention task and the delete handler change its
	 * contents in place.
	 */
	private ArrayList<AllBabyView> mTimelineViews;
	private AttentionAdapter mAttentionAdapter;
	public BrisaniaTop mBrisaniaTop;
	/**
	 * Read from preferences in onCreate and 0 when unset; uid goes to the timelines endpoint and
	 * tid to the users endpoint.
	 */
	private long uid;
	private long tid;
	private GradientDrawable mGradientDrawable;
	LinearLayout mTools;
	TextView family;
	TextView careabout;
	TextView sameage;
	/**
	 * Tag values stored on the shortcut rows and matched in onClick's switch; they only need to be
	 * distinct from each other.
	 */
	private final int CLICK_FamilyMember = 1;
	private final int CLICK_AttentionMyBaby = 2;
	private final int CLICK_SameAge = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DebugConfig.debug)
			Log.v("QiLog", "FragmentLoved.onCreate ~~~ ");

		mContext = this;
		uid = PreferencesUtils.getLong(mContext, "uid", 0);
		tid = PreferencesUtils.getLong(mContext, "tid", 0);

		mAttentionBabyList = new BrisaniaListView(mContext);
		mTimelineViews = new ArrayList<AllBabyView>();
		// The adapter starts on the empty list; excuteAttention later hands it the cached or
		// downloaded list through refresh.
		mAttentionAdapter = new AttentionAdapter(mContext, imageLoader, mTimelineViews);

		mainBody = new RelativeLayout(mContext);
		mainBody.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
		linearLayoutRLP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		linearLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainBody.setLayoutParams(linearLayoutRLP);
		setContentView(mainBody);
		mBrisaniaTop = new BrisaniaTop(mContext, R.drawable.icon_return, R.string.baby_Friends, null);
		// The id lets the list be placed BELOW the top bar through a RelativeLayout rule, which
		// reads getId() when the rule is built, so the id must be set first.
		mBrisaniaTop.setId(99);
		mBrisaniaTopRLP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainBody.addView(mBrisaniaTop, mBrisaniaTopRLP);
		// The left button of the top bar closes the screen.
		mBrisaniaTop.onLeftClicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SearchHeaderView mSearchHeaderView = new SearchHeaderView(mContext);
		mSearchHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The top bar is hidden while the search screen is open, and onActivityResult
				// shows it again.
				mBrisaniaTop.setVisibility(View.GONE);
				showSearchBabyView();
			}
		});
		mSearchHeaderView.setId(15);
		mTools = new LinearLayout(mContext);
		mTools.setOrientation(LinearLayout.VERTICAL);
		mTools.addView(mSearchHeaderView);
		family = iniTextView(R.string.title_family_member_list, R.drawable.icon_family);
		careabout = iniTextView(R.string.baby_attentionMine, R.drawable.icon_care);
		sameage = iniTextView(R.string.baby_sameage, R.drawable.icon_hot);
		family.setOnClickListener(this);
		careabout.setOnClickListener(this);
		sameage.setOnClickListener(this);
		// The tags are boxed Integers that onClick unboxes to pick which screen to open.
		family.setTag(CLICK_FamilyMember);
		careabout.setTag(CLICK_AttentionMyBaby);
		sameage.setTag(CLICK_SameAge);
		// One params object sizes both divider lines between the rows.
		LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BrisaniaHelper.px2dip(2));
		TextView line = new TextView(mContext);
		line.setBackgroundResource(R.drawable.devider);
		mTools.addView(family);
		mTools.addView(line, llps);
		mTools.addView(careabout);
		TextView line1 = new TextView(mContext);
		line1.setBackgroundResource(R.drawable.devider);
		mTools.addView(line1, llps);
		llps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView separator = new TextView(mContext);
		separator.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 2));
		separator.setText(R.string.baby_mineAttention);
		separator.setTextColor(Color.parseColor("#5FA863"));
		separator.setTextSize(BrisaniaHelper.px2sp(25));
		separator.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15));
		mTools.addView(separator);
		mTools.setId(98);
		RelativeLayout.LayoutParams mToolsRLP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mToolsRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		RelativeLayout.LayoutParams mAttentionBabyListRLP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mAttentionBabyListRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mainBody.addView(mAttentionBabyList, mAttentionBabyListRLP);

		// Older ListView versions require headers to be added before setAdapter, so this order
		// must be kept; the header also shifts item positions, which onItemClick corrects for.
		mAttentionBabyList.getRefreshableView().addHeaderView(mTools);
		mAttentionBabyList.setAdapter(mAttentionAdapter);

		mGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#E0E0E0"),
				Color.parseColor("#D0D0D0"), Color.parseColor("#E0E0E0") });

		mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// A cache colour hint of 0 (transparent) stops the list from painting a solid colour
		// behind rows while scrolling over the custom background.
		mAttentionBabyList.getRefreshableView().setCacheColorHint(0);
		mAttentionBabyList.getRefreshableView().setDivider(mGradientDrawable);
		mAttentionBabyList.getRefreshableView().setDividerHeight(2);
		// The list was created empty a few lines above, so this check always passes and the first
		// load always starts here.
		if (mTimelineViews == null || mTimelineViews.size() == 0) {
			excuteAttention();
		}

		mAttentionViews = new ArrayList<AllBabyView>();
		mAdapterSearchBaby = new AdapterSearchBaby(mContext, imageLoader);

		// The delete flow runs in three steps: a confirmation dialog, then a background request,
		// then an update of the list and cache; position is used directly as an index into
		// mTimelineViews.
		mAttentionAdapter.setOnDeleteBtnListener(new OnDeleteBtnListener() {

			@Override
			public void onDeleteClick(View view, final int position) {
				BrisaniaHelper.ShowSureDialog(mContext, R.string.prompt_dlg_note, R.string.DialogOk,
						R.string.DialogCancel, R.string.prompt_dlg_sureToCancel, new OnSureClick() {

							@Override
							public void onClick(Boolean sure) {
								if (sure) {
									// The chosen entry's id is sent as the aid query parameter.
									new BrisaniaIgnoreAttentionHttp().execute(mTimelineViews.get(position).getId()
											.toString());
								}
							}

							// Sends the ignore request for one entry and reports the result with a
							// smiley or cry face.
							class BrisaniaIgnoreAttentionHttp extends AsyncTask<String, Void, Boolean> {
								String uid;

								@Override
								protected void onPreExecute() {
									showLoadingProgressDialog();
								}

								@Override
								protected Boolean doInBackground(String... params) {
									uid = params[0];
									Boolean isIgnore = null;
									try {
										// requestHeaders comes from the base class and is sent
										// with this GET request.
										HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
										RestTemplate restTemplate = new RestTemplate();
										restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
										restTemplate.getMessageConverters().add(
												new MappingJackson2HttpMessageConverter());
										ResponseEntity<Boolean> response = restTemplate.exchange(
												"https://www.service.example/mobile/attention/ignore?aid={aid}", HttpMethod.GET, requestEntity,
												Boolean.class, uid);
										mHttpStatusCode = response.getStatusCode().value();
										if (DebugConfig.debug)
											Log.v("QiLog",
													"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
															+ response.getStatusCode());

										isIgnore = response.getBody();

									} catch (RestClientException e) {
										// RestTemplate's default error handler throws
										// RestClientException subtypes for 4xx and 5xx replies, so
										// those replies land here too, with the same -1 status.
										mHttpStatusCode = -1;
									}
									return isIgnore;
								}

								@Override
								protected void onPostExecute(Boolean isIgnore) {
									// Every branch closes the progress dialog opened in
									// onPreExecute. Only a 200 reply whose body is true changes
									// the list; a false or missing body leaves it as it was.
									if (mHttpStatusCode == -1) {
										dismissProgressDialog();
										showCryFace(mContext, R.string.bad_network);
									} else if (mHttpStatusCode == 200 && isIgnore != null) {
										dismissProgressDialog();
										if (isIgnore) {
											showSmileyFace(mContext, R.string.prompt_toast_removeSucceed);
											// The entry is removed at the position captured when
											// the delete button was pressed.
											mTimelineViews.remove(position);
											mAttentionAdapter.notifyDataSetChanged();
											// Re-caching keeps the list that excuteAttention shows
											// from the cache the same as what is on screen.
											BrisaniaApplication.getCache().put("Attention", mTimelineViews);
										}
									} else {
										dismissProgressDialog();
									}
								}

							}
						});
			}
		});
	}
	private RelativeLayout.LayoutParams linearLayoutRLP;
	private android.widget.RelativeLayout.LayoutParams mBrisaniaTopRLP;

	@Override
	public void onStart() {
		if (DebugConfig.debug)
			Log.v("QiLog", "FragmentLoved.onStart ~~~ ");
		super.onStart();
	}

	/**
	 * Installs the item click handler, shows the cached list right away if there is one, and then
	 * starts a fresh download that replaces it.
	 */
	public void excuteAttention() {
		if (DebugConfig.debug)
			Log.v("QiLog", "FragmentLoved.excuteAttention ~~~ ");
		// Each call installs a new listener, which replaces the one set before.
		mAttentionBabyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DebugConfig.debug)
					Log.v("QiLog", "com.brisania.loved.fragment.FragmentLoved.onItemClick ~~~ " + position);
				// The header count is subtracted to turn list positions into list indexes. For
				// example, with one header, a tap at position 3 opens entry 2, while a tap on a
				// header gives a negative index and is ignored.
				int index = position - mAttentionBabyList.getRefreshableView().getHeaderViewsCount();
				if (index < 0 || index >= mTimelineViews.size()) {
					return;
				}
				Intent intent = new Intent();
				// AllBabyView must be Serializable for this cast and for the cache to work.
				intent.putExtra("TimelineView", (Serializable) mTimelineViews.get(index));
				if (DebugConfig.debug)
					Log.v("QiLog", "com.brisania.loved.fragment.FragmentLoved.onItemClick ~~~ "
							+ mTimelineViews.get(index).getAttentionStatus());
				// The comparison here is case-sensitive, while the sorting in
				// BrisaniaGetAllAttentionHttp uses equalsIgnoreCase. An entry with different letter
				// case can therefore be sorted into the attended group but still open the other
				// screen.
				if (mTimelineViews.get(index).getAttentionStatus().equals("attention")) {
					intent.setClass(mContext, BrisaniaOtherDiaryFragment.class);
				} else {
					intent.setClass(mContext, BrisaniaOtherBabyFragment.class);
				}
				startActivity(intent);
			}
		});

		// Unchecked cast of the cached object; the result is null when nothing is cached under
		// "Attention".
		mTimelineViews = (ArrayList<AllBabyView>) BrisaniaApplication.getCache().getAsObject("Attention");

		if (mTimelineViews != null) {// 有缓存，显示缓存
			mAttentionAdapter.refresh(mTimelineViews);
		} else {
			// With no cache, a fresh empty list is used so that the attention task can clear and
			// fill it.
			mTimelineViews = new ArrayList<AllBabyView>();
		}
		// The uid is passed as text, but doInBackground reads the uid field instead of its params.
		new BrisaniaGetAllAttentionHttp().execute(uid + "");
	}

	private ArrayList<AllBabyView> mAttentionViews;
	private AdapterSearchBaby mAdapterSearchBaby;

	private void showSearchBabyView() {
		Intent intent = new Intent(mContext, SearchBabyFragment.class);
		// Request code 110 is the value onActivityResult checks to reload the list.
		startActivityForResult(intent, 110);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Runs for any request code and undoes the hiding done when search was opened.
		mBrisaniaTop.setVisibility(View.VISIBLE);
		if (DebugConfig.debug)
			Log.v("QiLog", "com.meet.baby.FragmentLoved.onActivityResult requestCode resultCode ~~~ " + requestCode + "&"
					+ resultCode);
		// Coming back from search sets first again and downloads the followed list anew, so any
		// change made there shows up.
		if (requestCode == 110) {
			first = true;
		}
		if (requestCode == 110) {
			excuteAttention();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A TextView with gradient lines along its top and bottom edges.
	 */
	public class BorderTextView extends TextView {
		public BorderTextView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			// The gradient runs across the full width, from light grey to darker grey and back,
			// and MIRROR repeats it past the ends.
			Shader mShader = new LinearGradient(0, 0, getWidth(), 0, new int[] { Color.parseColor("#E0E0E0"),
					Color.parseColor("#D0D0D0"), Color.parseColor("#E0E0E0") }, null, Shader.TileMode.MIRROR);
			paint.setShader(mShader);
			paint.setStrokeWidth(10);
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.loved.fragment.FragmentLoved.BorderTextView.onDraw this.getWidth()@this.getHeight () ~~~ "
								+ this.getWidth() + "@" + this.getHeight());
			// The lines are drawn before super.onDraw, so the text is painted over them.
			canvas.drawLine(0, 0, getWidth(), 0, paint);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
			super.onDraw(canvas);
		}
	}

	/**
	 * Builds one shortcut row, with the given icon on the left and the fixed icon_particular
	 * drawable on the right, shown on a single line with marquee truncation.
	 */
	private TextView iniTextView(int resStr, int resDrawable) {
		TextView textView = new TextView(mContext);
		textView.setText(resStr);
		textView.setTextColor(BrisaniaHelper.BrisaniaColorList("#666666", "#333333"));
		textView.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#AAE1F5", "#FFFFFF"));
		textView.setEllipsize(TruncateAt.MARQUEE);
		textView.setSingleLine();
		textView.setTextSize(BrisaniaHelper.px2sp(25));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15));
		Drawable drawable = getResources().getDrawable(R.drawable.icon_particular);
		Drawable res = getResources().getDrawable(resDrawable);
		textView.setCompoundDrawablesWithIntrinsicBounds(res, null, drawable, null);
		textView.setCompoundDrawablePadding(BrisaniaHelper.px2dim(15));
		return textView;
	}

	/**
	 * Builds a list styled like the main one; it replaces the mGradientDrawable field with a new
	 * object, while lists already set up keep the drawable they were given.
	 */
	private ListView initListView() {
		mGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#E0E0E0"),
				Color.parseColor("#D0D0D0"), Color.parseColor("#E0E0E0") });
		mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		ListView listView = new ListView(mContext);
		listView.setCacheColorHint(0);
		listView.setFocusable(false);
		listView.setDivider(mGradientDrawable);
		listView.setDividerHeight(2);
		return listView;
	}

	/**
	 * Builds a BorderTextView heading with the given text resource, smaller text and a small left
	 * padding.
	 */
	private BorderTextView initSeparator(int textId) {
		BorderTextView tv = new BorderTextView(mContext);
		tv.setText(textId);
		tv.setTextSize(BrisaniaHelper.px2sp(18));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(BrisaniaHelper.px2dip(5), 0, 0, 0);
		return tv;
	}

	@Override
	public void onClick(View v) {
		if (DebugConfig.debug)
			Log.v("QiLog", "FragmentLoved.onClick ~~~ ");
		// Every view that calls this must carry an Integer tag, or the cast or the unboxing
		// throws.
		int tag = (Integer) v.getTag();
		Intent intent = new Intent();
		// A tag other than the three constants matches no case, so nothing starts.
		switch (tag) {
			case CLICK_FamilyMember:
				intent.setClass(mContext, BrisaniaLovedMember.class);
				startActivity(intent);
				break;
			case CLICK_AttentionMyBaby:
				intent.setClass(mContext, BrisaniaLovedAttention.class);
				startActivity(intent);
				break;
			case CLICK_SameAge:
				intent.setClass(mContext, BrisaniaPopularDiaryFragment.class);
				startActivity(intent);
				break;
		}
	}

	/*******************
	 * 搜索宝宝接口
	 * *******************/
	private class BrisaniaHttpSearchBaby extends AsyncTask<String, Void, List<AllBabyView>> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Parsed from params[3], the same value sent as pageSize; text that is not an integer
		 * throws NumberFormatException.
		 */
		int positionx;

		@Override
		protected List<AllBabyView> doInBackground(String... params) {
			positionx = Integer.valueOf(params[3]);
			List<AllBabyView> timelineViews = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				ResponseEntity<AllBabyView[]> response = restTemplate.exchange(
						"https://www.service.example/mobile/timeline/search?uid={uid}&keyword={keyword}&pageNo={pageNo}&pageSize={pageSize}",
						HttpMethod.GET, requestEntity, AllBabyView[].class, params[0], params[1], params[2], params[3]);
				mHttpStatusCode = response.getStatusCode().value();
				timelineViews = Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
									+ e.toString());
				mHttpStatusCode = -1;
			}
			return timelineViews;
		}

		@Override
		protected void onPostExecute(List<AllBabyView> result) {
			if (mHttpStatusCode == -1) {

			} else if (mHttpStatusCode == 200) {
				List<AllBabyView> timelineViews = null;
				// A failed call, a non-200 status or an empty page leaves the shown results as
				// they were.
				if (result != null && result.size() > 0) {
					timelineViews = result;
					if (mAttentionViews == null) {
						mAttentionViews = new ArrayList<AllBabyView>(timelineViews);
					} else {
						// Pages are added onto earlier results instead of replacing them. For
						// example, two pages of 10 make the toast show "20", the running total.
						mAttentionViews.addAll(new ArrayList<AllBabyView>(timelineViews));
					}
					int size = mAttentionViews.size();
					showBrisaniaToastLast(size + "");
					mAdapterSearchBaby.refresh(mAttentionViews);
				}
			}

		}

	}

	/*******************
	 * 关注用户接口
	 * *******************/
	class BrisaniaGetAllUsersHttp extends AsyncTask<String, Void, List<AllBabyView>> {
		/**
		 * Stored from params[0], but the request uses the tid field.
		 */
		String uid;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<AllBabyView> doInBackground(String... params) {
			uid = params[0];
			List<AllBabyView> timelineViews = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				ResponseEntity<AllBabyView[]> response = restTemplate.exchange("https://www.service.example/mobile/attention/users?tid={tid}",
						HttpMethod.GET, requestEntity, AllBabyView[].class, tid);
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug)
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
							+ response.getStatusCode());

				timelineViews = Arrays.asList(response.getBody());

			} catch (RestClientException e) {
				mHttpStatusCode = -1;
			}
			return timelineViews;
		}

		@Override
		protected void onPostExecute(List<AllBabyView> timelineViews) {
			if (mHttpStatusCode == -1) {
				// On failure, only a Runnable with an empty body is posted to run after 5000 ms.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

					}
				}, 5000);
			} else if (mHttpStatusCode == 200) {
				// The progress dialog is closed only for a non-empty 200 reply. The loop then
				// stops at the first entry whose status is exactly "unattention".
				if (timelineViews != null && timelineViews.size() > 0) {
					dismissProgressDialog();
					List<AllBabyView> temp = timelineViews;
					if (temp != null) {
						int size = temp.size();
						for (int i = 0; i < size; i++) {
							AllBabyView temp1 = temp.get(i);
							if ((temp1.getAttentionStatus()).equals("unattention")) {
								break;
							}

						}
					}
				}
			}

		}

	}

	/**
	 * Starts true and is set true again whenever the search screen returns.
	 */
	private boolean first = true;
	/*******************
	 * 关注宝宝接口
	 * *******************/
	class BrisaniaGetAllAttentionHttp extends AsyncTask<String, Void, List<AllBabyView>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<AllBabyView> doInBackground(String... params) {
			List<AllBabyView> timelineViews = null;
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// The uid field (a long) fills the {uid} template variable.
				ResponseEntity<AllBabyView[]> response = restTemplate.exchange("https://www.service.example/mobile/attention/timelines?uid={uid}",
						HttpMethod.GET, requestEntity, AllBabyView[].class, uid);
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug)
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
							+ response.getStatusCode());

				timelineViews = Arrays.asList(response.getBody());

			} catch (RestClientException e) {
				mHttpStatusCode = -1;
			}
			return timelineViews;
		}

		@Override
		protected void onPostExecute(List<AllBabyView> timelineViews) {
			// A failure, a non-200 status or an empty reply leaves the list shown, and the cache,
			// unchanged.
			if (mHttpStatusCode == -1) {

			} else if (mHttpStatusCode == 200) {
				if (timelineViews != null && timelineViews.size() > 0) {
					if (DebugConfig.debug)
						Log.v("QiLog", "com.brisania.loved.fragment.FragmentLoved.BrisaniaGetAllAttentionHttp.onPostExecute ~~~ "
								+ getJson(timelineViews));
					List<AllBabyView> tempViews = timelineViews;
					if (mTimelineViews.size() > 0) {
						// The list is cleared in place, so anything holding the same reference
						// sees the new contents.
						mTimelineViews.clear();
					}
					int size = tempViews.size();
					List<AllBabyView> cacheList;
					if (size > 0) {

						// 已关注的宝宝排在前面，其余的按生日排序后追加
						AllBabyView temp = null;
						cacheList = new ArrayList<AllBabyView>();
						for (int i = 0; i < size; i++) {
							temp = tempViews.get(i);

							// For example, a reply of A(attention, born 2015), B(unattention, born
							// 2013) and C(Attention, born 2014) gives mTimelineViews = [A, C] and
							// cacheList = [B]. After sorting, the final order is [C, A, B].
							if (temp.getAttentionStatus().equalsIgnoreCase("attention")) {
								mTimelineViews.add(temp);
							} else {
								cacheList.add(temp);
							}
						}

						if (mTimelineViews.size() > 0) {
							// Each group is sorted on its own, so the birthdate order never mixes
							// the two groups.
							Collections.sort(mTimelineViews, c);
						}
						if (cacheList.size() > 0) {
							Collections.sort(cacheList, c);
							mTimelineViews.addAll(cacheList);
						}
						if (DebugConfig.debug)
							Log.v("QiLog", "com.brisania.loved.fragment.FragmentLoved.BrisaniaGetAllAttentionHttp.onPostExecute mTimelineViews ~~~ "
									+ getJson(mTimelineViews));
						// Duplicates are removed after sorting and before the adapter and cache
						// see the list.
						removeDuplicateWithOrder(mTimelineViews);
						mAttentionAdapter.refresh(mTimelineViews);
						// The same list object is cached, which is what excuteAttention and the
						// delete handler read back.
						BrisaniaApplication.getCache().put("Attention", mTimelineViews);
					} else {
						mAttentionAdapter.refresh(null);
					}
				}
			}
		}

	}

	/**
	 * Orders entries by getBirthdate using that type's own compareTo, ascending.
	 */
	private Comparator<AllBabyView> c = new Comparator<AllBabyView>() {

		@Override
		public int compare(AllBabyView lhs, AllBabyView rhs) {

			// Every entry needs a non-null birthdate, because lhs.getBirthdate() is dereferenced
			// directly.
			return lhs.getBirthdate().compareTo(rhs.getBirthdate());
		}
	};

}
