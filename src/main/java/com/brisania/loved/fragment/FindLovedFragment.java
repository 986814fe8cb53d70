/*
 * Builds an invite screen in code with a title bar whose left button closes the screen, a search
 * header that opens a search screen for a result, a button that shares an invite text through any
 * app accepting plain text, a caption, and a list of address-book contacts. On creation it reads
 * the user and tid ids from preferences and starts a background load of attention timelines. It
 * then reads SIM and phone contacts synchronously into two shared lists that back the contact
 * adapter. The HTTP tasks run Spring RestTemplate GET requests and store the status code in a
 * shared field during doInBackground, with -1 marking a failed request. onPostExecute reads that
 * field back on the UI thread. The views must exist before the contact loaders run, because both
 * loaders touch the caption and the adapter.
 */
package com.brisania.loved.fragment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.ContactsInfo;
import com.brisania.loved.adapter.AdapterSearchBaby;
import com.brisania.loved.adapter.AttentionAdapter;
import com.brisania.loved.adapter.ContactsAdapter;
import com.brisania.loved.view.SearchHeaderView;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.widgets.BrisaniaSlideDeleteListView;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Screen for inviting contacts, either from the address book or through other share channels.
 */
public class FindLovedFragment extends BrisaniaBase {

	/**
	 * Contact list placed last in the layout, below the caption; its adapter is bound in onCreate
	 * and its item click listener is set by excuteAttention.
	 */
	private BrisaniaListView mContactsInfosList;
	private AttentionAdapter mAttentionAdapter;
	/**
	 * Attention results in display order; cleared and refilled in place on each successful load,
	 * then passed to mAttentionAdapter.refresh.
	 */
	private ArrayList<AllBabyView> mTimelineViews;
	private AdapterSearchBaby mAdapterSearchBaby;
	/**
	 * Search results gathered over calls of BrisaniaHttpSearchBaby; each successful page is
	 * appended, not swapped in.
	 */
	private ArrayList<AllBabyView> mAttentionViews;
 	/**
 	 * Read from preferences in onCreate, 0 when absent; uid fills the invite code and the uid
 	 * query parameters, tid fills the users query.
 	 */
 	private long uid, tid;

	/**
	 * Sent as pageSize and pageNo in the search request; with these values a request asks for page
	 * 1 of 30 entries.
	 */
	private int pageSize = 30;
	private int pageNo = 1;
	
	public BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout mainBody;
	private ContactsAdapter mContactsAdapter;
	private TextView fromContacts, areThey;
	/**
	 * Request code for the search screen; onActivityResult matches it through the literal 66, so
	 * both must change together.
	 */
	private final int REQ_SEARCH_LOVED = 66;
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DebugConfig.debug)
			Log.v("QiLog",
					"FragmentLoved.onCreate ~~~ ");

        // Read before any view is built, since the share button, the SMS invite and the HTTP tasks
        // all format these ids later.
        uid = PreferencesUtils.getLong(this, "uid", 0);
        tid = PreferencesUtils.getLong(this, "tid", 0);
		mContactsInfosList = new BrisaniaListView(this);
		// mContactsInfos is created by its field initializer, so it is non-null here even though
		// contacts are loaded only at the end of onCreate.
		mContactsAdapter = new ContactsAdapter(this, imageLoader, mContactsInfos);
		mContactsInfosList.setAdapter(mContactsAdapter);
 		mTimelineViews = new ArrayList<AllBabyView>();
		// mTimelineViews must exist before this adapter and before excuteAttention, whose task
		// refills it.
		mAttentionAdapter = new AttentionAdapter(this, imageLoader, mTimelineViews);
         
        mainBody  = new RelativeLayout(this);
		mainBody.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
 		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.text_member_add, null);
		// Generated ids let the RelativeLayout rules below stack each view BELOW the previous one:
		// title, search header, share button, caption, list.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainBody.addView(mBrisaniaTop, mBrisaniaTopRLP);
		mBrisaniaTop.onLeftClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		SearchHeaderView mSearchHeaderView = new SearchHeaderView(this);
 		mSearchHeaderView.getSearch().setHint(R.string.hint_cupple_invite);
		// Tapping the header opens the search screen for a result; when it returns,
		// onActivityResult sets RESULT_OK on this screen.
		mSearchHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FindLovedFragment.this, SearchLovedFragment.class);
				startActivityForResult(intent, REQ_SEARCH_LOVED);
			}
		});
		
		mSearchHeaderView.setId(ViewIdGenerator.getId());
		RelativeLayout.LayoutParams mToolsRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mToolsRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
 		mainBody.addView(mSearchHeaderView, mToolsRLP);
 		RelativeLayout.LayoutParams fromOthersRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fromOthersRLP.addRule(RelativeLayout.BELOW, mSearchHeaderView.getId());
		fromOthersRLP.setMargins(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10));
  		
		final TextView fromOthers = new TextView(this);
		fromOthers.setText("其它邀请方式");
		fromOthers.setGravity(Gravity.CENTER);
		fromOthers.setId(ViewIdGenerator.getId());
 		fromOthers.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		fromOthers.setTextSize(BrisaniaHelper.px2sp(25));
		fromOthers.setTextColor(Color.parseColor("#FFFFFF"));
		fromOthers.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#5FA863", 3));

		mainBody.addView(fromOthers, fromOthersRLP);

		fromOthers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share through the system chooser, so any installed app that accepts
				// text can send the invite.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				shareIntent.setType("text/plain");  
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_cupple_invite1));  
				// The uid is zero-padded to seven digits, so uid 1234 becomes 0001234; a uid with
				// more than seven digits is printed in full.
				shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invite_message), String.format("%07d",uid), "http://www.babyshare.example/app/download "));
				startActivity(Intent.createChooser(shareIntent, getString(R.string.text_cupple_invite1)));  
			}
		});
		
		RelativeLayout.LayoutParams mTextRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTextRLP.addRule(RelativeLayout.BELOW, fromOthers.getId());
		mTextRLP.bottomMargin = BrisaniaHelper.px2dim(5);

		// Caption above the list; it stays visible, and the contact loaders darken its text to
		// #333333 when some contact name matches the invite pattern.
		areThey = new TextView(this);
		areThey.setVisibility(View.VISIBLE);
		areThey.setText("快邀请TA吧");
		areThey.setGravity(Gravity.CENTER_VERTICAL);
		areThey.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(1), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(1));
		areThey.setTextSize(BrisaniaHelper.px2sp(25));
		areThey.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE", "#000000"));
		areThey.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
		areThey.setId(ViewIdGenerator.getId());
		mainBody.addView(areThey, mTextRLP);
		
		RelativeLayout.LayoutParams mContactsInfosListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContactsInfosListRLP.addRule(RelativeLayout.BELOW, areThey.getId());
		mainBody.addView(mContactsInfosList, mContactsInfosListRLP);

 		// mTimelineViews was created empty a few lines above, so this check passes here and the
 		// attention load starts on every creation.
 		if(mTimelineViews == null ||mTimelineViews.size() == 0)
			excuteAttention();

 		// Must exist before any search task finishes, since that task appends to this list and
 		// refreshes this adapter.
 		mAttentionViews = new ArrayList<AllBabyView>();
		mAdapterSearchBaby =  new AdapterSearchBaby(this, imageLoader);

 		setContentView(mainBody);
  		
		// SIM contacts are read before phone contacts; both append to the same two lists, so the
		// phone loader's fallback also sees SIM entries. Both query providers synchronously on the
		// UI thread.
		getSIMContacts();
		getPhoneContacts();
	}
	
	@Override
	public void onStart() {
		if (DebugConfig.debug)
			Log.v("QiLog", "FragmentLoved.onStart ~~~ ");
 
   		super.onStart();
	}
	
 	/**
 	 * Sets the contact list's click listener and loads the attention timelines.
 	 */
	public void excuteAttention() {
		if (DebugConfig.debug)
			Log.v("QiLog", "FragmentLoved.excuteAttention ~~~ ");
 
		// The item click listener only logs the position; tapping a contact does nothing else.
		mContactsInfosList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.brisania.deprecated.FragmentLoved.onItemClick ~~~ "
									+ position);
			}
		});
		
 		// A new task is created per call because an AsyncTask instance can be executed only once;
 		// the passed uid string is not read, the request uses the uid field directly.
 		BrisaniaGetAllAttentionHttp mBrisaniaGetAllAttentionHttp = new BrisaniaGetAllAttentionHttp();
		mBrisaniaGetAllAttentionHttp.execute(new String[]{"" + uid});
  
	}

 	/**
 	 * Requests the users for the stored tid; its String uid field holds params[0] and shadows the
 	 * outer long uid inside this class, while the query takes the outer tid.
 	 */
 	class BrisaniaGetAllUsersHttp extends AsyncTask<String, Void, List<AllBabyView>> {
		String uid;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<AllBabyView> doInBackground(String... params) {
			List<AllBabyView> periodRemindView = null;
			uid = params[0];
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
 				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				ResponseEntity<AllBabyView[]> response = restTemplate
						.exchange(
								"http://www.babyshare.example/mobile/attention/users?tid={tid}",
								HttpMethod.GET, requestEntity, AllBabyView[].class, tid);
				// A 4xx or 5xx reply makes the default RestTemplate error handler throw a
				// RestClientException subtype, so such replies also end up as -1 below.
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
									+ response.getStatusCode());
				periodRemindView = Arrays.asList(response.getBody());
 
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
			}
			return periodRemindView;
		}

		@Override
		protected void onPostExecute(List<AllBabyView> timelineViews) {
			// On failure only an empty runnable is scheduled 5000 ms later; nothing else changes.
			if (mHttpStatusCode == -1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 5000);

			} else if (mHttpStatusCode == 200 && timelineViews != null
					&& timelineViews.size() > 0) {
 				
 				// The progress dialog is dismissed only on a 200 with a non-empty body; the scan
 				// below stops at the first entry whose status equals "unattention" exactly,
 				// case-sensitively.
 				dismissProgressDialog();
				List<AllBabyView> temp = timelineViews;
 				if (temp != null) {
 					int size = temp.size();
					for(int i = 0; i < size; i++ ) {
  						AllBabyView temp1 = temp.get(i);
 						if (temp1.getAttentionStatus().equals("unattention")) {
  							return;
 						}
					}
 				}
 			}
		}

	}

	/**
	 * Loads the attention timelines: attended entries first, then the rest, each ordered by birthdate.
	 */
	class BrisaniaGetAllAttentionHttp extends AsyncTask<String, Void, List<AllBabyView>> {

		@Override
		protected void onPreExecute() {
 		}

		@Override
		protected List<AllBabyView> doInBackground(String... params) {
			List<AllBabyView> periodRemindView = null;
 			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
 				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				// {uid} is expanded from the outer long uid field, not from params.
				ResponseEntity<AllBabyView[]> response = restTemplate
						.exchange(
								"http://www.babyshare.example/mobile/attention/timelines?uid={uid}",
								HttpMethod.GET, requestEntity,
								AllBabyView[].class, uid);
				// Written on the background thread and read in onPostExecute on the UI thread; the
				// field is shared with the other tasks in this class.
				mHttpStatusCode = response.getStatusCode().value();
				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
									+ response.getStatusCode());
				periodRemindView = Arrays.asList(response.getBody());
 			} catch (RestClientException e) {
				mHttpStatusCode = -1;
 			}
			return periodRemindView;
		}

		@Override
		protected void onPostExecute(List<AllBabyView> timelineViews) {
 			// A failed request, or a 200 with an empty body, leaves the current list and adapter
 			// untouched.
 			if (mHttpStatusCode == -1) {
			} else if (mHttpStatusCode == 200 && timelineViews != null
					&& timelineViews.size() > 0) {
 				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.brisania.deprecated.FragmentLoved.BrisaniaGetAllAttentionHttp.onPostExecute ~~~ "
									+ getJson(timelineViews));
				List<AllBabyView> tempViews = timelineViews;
				// Cleared only after a usable response, so a failed reload keeps the old entries
				// on screen.
				if(mTimelineViews.size() > 0)
					mTimelineViews.clear();
 				
				// After sort [as: attention + unattention, order by birthdate]
 				int size = tempViews.size();
				if (size > 0) {
 					List<AllBabyView> cacheList = new ArrayList<AllBabyView>();
					for (int i = 0; i < size; i++) {
						AllBabyView temp = tempViews.get(i);
 						// Case-insensitive split: "attention" in any case goes first, every other
 						// status to cacheList. Entries A(unattention), B(attention), C(ATTENTION),
 						// D(other), with birthdates ordered C < B and D < A, end up as C, B, D, A.
 						if (temp.getAttentionStatus().equalsIgnoreCase("attention")) {
							mTimelineViews.add(temp);
 						} else {
							cacheList.add(temp);
						}
					}
					if (mTimelineViews.size() > 0)
 						Collections.sort(mTimelineViews, mBirthdateComparator);
					if (cacheList.size() > 0) {
						Collections.sort(cacheList, mBirthdateComparator);
						mTimelineViews.addAll(cacheList);
 					}
 					if (DebugConfig.debug)
						Log.v("QiLog",
								"com.brisania.deprecated.FragmentLoved.BrisaniaGetAllAttentionHttp.onPostExecute mTimelineViews ~~~ "
										+ getJson(mTimelineViews));
					mAttentionAdapter.refresh(mTimelineViews);
				} else {
 					mAttentionAdapter.refresh(null);
				}
 			}
		}
	}
 
	/**
	 * Builds a single-line row with the given drawable on the left and icon_particular on the
	 * right, both at intrinsic size; long text uses a marquee, which only scrolls while the view
	 * is selected.
	 */
	private TextView iniTextView(int resStr, int resDrawable) {
		TextView textView = new TextView(this);
		textView.setText(resStr);
		textView.setTextColor(BrisaniaHelper.BrisaniaColorList("#666666", "#333333"));
 		textView.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#FAFAFA", "#FFFFFF"));
		textView.setEllipsize(TruncateAt.MARQUEE);
		textView.setSingleLine();
		textView.setTextSize(BrisaniaHelper.px2sp(22));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(BrisaniaHelper.px2dim(12), BrisaniaHelper.px2dim(12), BrisaniaHelper.px2dim(12), BrisaniaHelper.px2dim(12));
		Drawable drawable= getResources().getDrawable(R.drawable.icon_particular);

  		Drawable res = getResources().getDrawable(resDrawable);

		textView.setCompoundDrawablesWithIntrinsicBounds(res, null,drawable, null);
		textView.setCompoundDrawablePadding(BrisaniaHelper.px2dip(15));
		return textView;
	}
	
	/**
	 * Ascending by the natural order of getBirthdate; each entry needs a non-null birthdate or
	 * compare throws.
	 */
	private Comparator<AllBabyView> mBirthdateComparator  = new Comparator<AllBabyView>(){
		@Override
		public int compare(AllBabyView lhs, AllBabyView rhs) {
 			 return lhs.getBirthdate().compareTo(rhs.getBirthdate());
		}
	};
 
	private GradientDrawable mGradientDrawable;

	/**
	 * Each call replaces mGradientDrawable and returns a new list whose 2-pixel divider is a
	 * light-dark-light vertical gradient; a cache color hint of 0 keeps the scroll cache
	 * transparent over the parent background.
	 */
	private BrisaniaSlideDeleteListView initListView() {
		mGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
			    Color.parseColor("#E0E0E0"), Color.parseColor("#D0D0D0"), Color.parseColor("#E0E0E0") });
		mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		BrisaniaSlideDeleteListView listView = new BrisaniaSlideDeleteListView(this);
		listView.setCacheColorHint(0);
		listView.setFocusable(false);
		listView.setDivider(mGradientDrawable);
		listView.setDividerHeight(2);
		return listView;
	}
	
	/**
	 * Separator label: a BorderTextView with a small left padding and text vertically centred
	 * between its top and bottom lines.
	 */
	private BorderTextView initSeparator(int textId) {
		BorderTextView tv = new BorderTextView(this);
		tv.setText(textId);
		tv.setTextSize(BrisaniaHelper.px2sp(18));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(BrisaniaHelper.px2dip(5), 0, 0, 0);
 		return tv;
	}
	
	/**
	 * TextView that draws a gradient line along its top and bottom edges before drawing its text.
	 */
	public class BorderTextView extends TextView{
		 
		public BorderTextView(Context context) {
			super(context);
 		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			// The gradient spans the current width with light ends and a darker middle; MIRROR
			// only matters past that span.
			Shader mShader = new LinearGradient(0, 0, getWidth(), 0, new int[] {
				    Color.parseColor("#E0E0E0"), Color.parseColor("#D0D0D0"), Color.parseColor("#E0E0E0") }, null, Shader.TileMode.MIRROR);
			
 			paint.setShader(mShader);
			paint.setStrokeWidth(10);
 			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.deprecated.FragmentLoved.BorderTextView.onDraw this.getWidth()@this.getHeight () ~~~ "
								+ getWidth() + "@" + getHeight());
			// Each stroke is 10 pixels wide and centred on the edge, so about 5 pixels of each
			// line lie inside the view and the rest is clipped; the text is drawn afterwards, over
			// the lines.
			canvas.drawLine(0, 0, getWidth(), 0, paint);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
			super.onDraw(canvas);
 		}

	}
	
	// Tools for invites begin.
 	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	
	/**
	 * Column positions within PHONES_PROJECTION; reordering that array requires changing these
	 * indices.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
 	private static final int PHONES_PHOTO_ID_INDEX = 2;
 	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * mContactsInfos holds entries whose name matches BrisaniaHelper.inviteType; mContactsInfosAll
	 * holds every entry with a non-empty number. Both loaders fill both lists.
	 */
	private ArrayList<ContactsInfo> mContactsInfos = new ArrayList<ContactsInfo>();
	private ArrayList<ContactsInfo> mContactsInfosAll = new ArrayList<ContactsInfo>();
	
	/**
	 * Loads phone-book numbers into the shared lists, attaching each contact's photo or a default
	 * bitmap, then refreshes the adapter with the matches or with a short fallback list.
	 */
	private void getPhoneContacts() {
 		ContentResolver resolver = getContentResolver();

 		// Phone rows are per number, so a contact with several numbers yields one entry per
 		// number.
 		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null); 
 		if(phoneCursor != null) {
			Bitmap contactPhoto = null;
 			// Decoded once and shared by every entry without a usable photo.
 			Bitmap contactPhotoDefault = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
			while(phoneCursor.moveToNext()){ 
			//得到手机号码 
			String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX); 
			//当手机号码为空的或者为空字段 跳过当前循环 
			if(TextUtils.isEmpty(phoneNumber)) 
				continue; 
			ContactsInfo mContactsInfo = new ContactsInfo();

 			//得到联系人名称 
			String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX); 
			//得到联系人ID 
 			Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX); 
			//得到联系人头像ID 
			Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX); 

			mContactsInfo.setmContactsName(contactName);
			mContactsInfo.setmContactsNumber(phoneNumber);

			//photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
			if(photoid > 0 ) { 
				// The photo is looked up by contact id, not by photo id; photo id only tells
				// whether one exists.
				Uri uri =ContentUris.withAppendedId(Contacts.CONTENT_URI,contactid);
				InputStream input = Contacts.openContactPhotoInputStream(resolver,uri); 
				// decodeStream returns null for a null or undecodable stream, which then falls
				// back to the default bitmap.
				Bitmap photo = BitmapFactory.decodeStream(input); 
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.brisania.loved.fragment.FindLovedFragment.getPhoneContacts getPath ~~~ "
									+ uri.getPath());
				mContactsInfo.setmContactsPhonto(photo != null ? photo : contactPhotoDefault);			
 			}else { 
				mContactsInfo.setmContactsPhontoUri("");
				mContactsInfo.setmContactsPhonto(contactPhotoDefault);
			}
 			mContactsInfosAll.add(mContactsInfo);
			// find() accepts a match anywhere in the name, not only a full match.
			Pattern pattern = Pattern.compile(BrisaniaHelper.inviteType);
			Matcher matcher = pattern.matcher(contactName);
			if (matcher.find()) 
   				mContactsInfos.add(mContactsInfo);
   		}
 			
 		// With no match from either loader, the first at most nine collected entries are shown: 20
 		// entries give positions 0 to 8, 4 entries give all four. If nothing was collected, the
 		// adapter keeps whatever the SIM loader set.
 		if(mContactsInfos == null || mContactsInfos.size() == 0) {
 			// Nothing matched: offer the first contacts instead.
  			if(mContactsInfosAll != null && mContactsInfosAll.size() > 0) {
				areThey.setVisibility(View.VISIBLE);
 				mContactsAdapter.refresh(mContactsInfosAll.subList(0, Math.min(mContactsInfosAll.size(), 9)));
 			}
 		} else {
 			areThey.setTextColor(Color.parseColor("#333333"));
			mContactsAdapter.refresh(mContactsInfos);
 		}
			
 			mContactsAdapter.notifyDataSetChanged();
 			if(contactPhoto!=null) { 
				contactPhoto.recycle(); 
			}
 			phoneCursor.close();
   		}} 

	
	/**
	 * Reads the SIM phonebook into the shared lists and refreshes the adapter with the matched
	 * entries.
	 */
	private void getSIMContacts() {
		Bitmap contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
		// Any exception from the query is logged in debug builds only and leaves the cursor null,
		// so the method then does nothing.
		Uri uri = Uri.parse("content://icc/adn"); 
		Cursor phoneCursor = null;
		try {
		phoneCursor = getContentResolver().query(uri, PHONES_PROJECTION, null, null,null);

		} catch(Exception e) {
			if (DebugConfig.debug)
				Log.v("QiLog",
						"com.brisania.loved.fragment.FindLovedFragment.getSIMContacts ~~~ " + e.toString());
 
		}
		if(phoneCursor != null){ 	
			while(phoneCursor.moveToNext()){ 		
			//得到手机号码 
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX); 
			//当手机号码为空的或者为空字段 跳过当前循环 
			if(TextUtils.isEmpty(phoneNumber)) 		
			continue; 		
			//得到联系人名称 
			String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
			Pattern pattern = Pattern.compile(BrisaniaHelper.inviteType);
 			Matcher matcher = pattern.matcher(contactName);
			ContactsInfo mContactsInfo = new ContactsInfo();
			mContactsInfo.setmContactsNumber(phoneNumber);
			mContactsInfo.setmContactsName(contactName); 
			// Every SIM entry shares this one launcher-icon bitmap.
			mContactsInfo.setmContactsPhonto(contactPhoto);
 			// Matched entries go into both lists; unmatched ones only into mContactsInfosAll.
 			if (matcher.find())
   				mContactsInfos.add(mContactsInfo); 			
   			mContactsInfosAll.add(mContactsInfo);
			}
 			if(mContactsInfos == null || mContactsInfos.size() == 0) {
 			} else {
				areThey.setTextColor(Color.parseColor("#333333"));
			}
			// Refreshed with the matched list even when empty; getPhoneContacts runs next and may
			// replace it with the fallback.
			mContactsAdapter.refresh(mContactsInfos);			
			mContactsAdapter.notifyDataSetChanged();
   			phoneCursor.close();
   		}}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 66:
 				// Returning from the search screen marks this screen's own result OK whatever
 				// resultCode came back.
 				setResult(RESULT_OK);
 				break;
			case 88:
				// For request 88 the data URI must point at a contact row exposing
				// HAS_PHONE_NUMBER and _ID, which getContactPhone reads.
				if(resultCode == RESULT_OK){//如果返回数据 
					Uri contactData = data.getData();
					// managedQuery ties the cursor to this screen's lifecycle, so it is not closed
					// here.
					Cursor c = managedQuery(contactData, null, null, null, null);
					c.moveToFirst();
					getContactPhone(c);
					// If no mobile number is found, the URI is just smsto: with no number.
					Uri uri = Uri.parse("smsto:"+ getContactPhone(c));
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					// sms_body pre-fills the message with the same invite text as the share
					// button.
					it.putExtra("sms_body", String.format(getString(R.string.invite_message), String.format("%07d",uid), "http://www.babyshare.example/app/download "));//预先置一段提示短信语内容 
					startActivity(it);
 				}
				break;
			default:
				
		}
		
	}
	
	/**
	 * Returns the contact's mobile number, or an empty string when the contact has no number or no
	 * mobile one.
	 */
	private String getContactPhone(Cursor cursor) 
	{ 
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER); 
		int phoneNum = cursor.getInt(phoneColumn); 
		String phoneResult="";
		if (phoneNum > 0) 
		{ 
			// 获得联系人的ID号 
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID); 
			String contactId = cursor.getString(idColumn); 
			// 获得联系人电话的cursor 
			Cursor phone = getContentResolver().query( 
			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
			null, 
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=" + contactId, 
			null, 
			null); 
			if (phone.moveToFirst()) 
			{ 
				for (; !phone.isAfterLast(); phone.moveToNext()) 
				{ 
					int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); 
					int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE); 
					int phone_type = phone.getInt(typeindex); 
					String phoneNumber = phone.getString(index); 
 					// Only type 2, the contacts provider's mobile type, is kept; with several
 					// mobile numbers the last in cursor order wins.
 					switch (phone_type) 
					{ 
						case 2: 
						phoneResult = phoneNumber; 
						break; 
					} 
					} 
					if (!phone.isClosed()) { 
						phone.close(); 
					} 
					} 
				} 
					return phoneResult; 
				} 
	
	// Tools for invites end.
	
	private class BrisaniaHttpSearchBaby extends AsyncTask<String, Void, List<AllBabyView>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<AllBabyView> doInBackground(String... params) {
			List<AllBabyView> searchBabyViews = null;
 			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);
				RestTemplate restTemplate = new RestTemplate();

				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				// params[0] is the uid and params[1] the keyword; for {"12", "tea"} with the
				// defaults the query is uid=12&keyword=tea&pageNo=1&pageSize=30, with the keyword
				// encoded by template expansion.
				ResponseEntity<AllBabyView[]> response = restTemplate
						.exchange(
								"http://www.babyshare.example/mobile/timeline/search?uid={uid}&keyword={keyword}&pageNo={pageNo}&pageSize={pageSize}",
								HttpMethod.GET, requestEntity,
								AllBabyView[].class, params[0], params[1], pageNo, pageSize);
				mHttpStatusCode = response.getStatusCode().value();
				searchBabyViews = Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				if (DebugConfig.debug)
					Log.v("QiLog",
							"com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
									+ e.toString());
			}
			return searchBabyViews;
		}

		@Override
		protected void onPostExecute(List<AllBabyView> result) {
 			if (mHttpStatusCode == -1) {
			} else if (mHttpStatusCode == 200
					&& result != null && result.size() > 0) {
				// Results are appended, so the count passed to showBrisaniaToastLast is a running
				// total: a page of 30 then a page of 12 gives 30, then 42.
				if(mAttentionViews == null)
					mAttentionViews = new ArrayList<AllBabyView>(result);
				else
					mAttentionViews.addAll(new ArrayList<AllBabyView>(result));
				showBrisaniaToastLast("" + mAttentionViews.size());
				mAdapterSearchBaby.refresh(mAttentionViews);
 			}

		}

	}


}
