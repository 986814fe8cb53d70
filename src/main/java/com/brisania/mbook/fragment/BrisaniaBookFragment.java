/*
 * Builds, in code, a screen that shows one month's diary entries in a horizontal list. Above the
 * list is a strip of five date labels around the current entry, and below it is a reading-progress
 * bar with a percentage. onCreate reads the passed baby, role-name map and book info plus the
 * stored uid and tid, lays out all views, and starts BrisaniaGetBookHttp; its onPostExecute fills
 * mDiaryViews and the adapter and sets the progress maximum. From then on, each scroll event calls
 * setTopTimeData and recomputes the progress and percentage. Menu positions 1 and 3 run
 * BrisaniaGetHttp, which reloads page one and replaces mDiaryViews. The tasks share mDiaryViews,
 * mHttpStatusCode and the getdata and noMoreDiary flags with the UI code.
 */
package com.brisania.mbook.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.App.BrisaniaTVHelper;
import com.brisania.adapter.AdapterMenu;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.BookView;
import com.brisania.data.DiaryView;
import com.brisania.mbook.BrisaniaTVBase;
import com.brisania.mbook.adapter.AdapterBookDiaryView;
import com.brisania.mbook.view.TopItem;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaMenu;
import com.brisania.widgets.BrisaniaMenuBar;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 时光集
 */
@Deprecated
public class BrisaniaBookFragment extends BrisaniaTVBase {
	/**
	 * Read from preferences in onCreate, defaulting to 0 when the key is missing; both go into the
	 * monthly request. The paging tasks declare their own tid, which hides this one inside them.
	 */
	private long uid = 0, tid = 0;
	/**
	 * Fixed once at creation so that every paged request is anchored to the same moment and later
	 * pages stay consistent with the first.
	 */
	private Long timePoint;
	private String mTopPosition, mIndex;
	/**
	 * Must be present in the intent, because BrisaniaGetBookHttp reads its year and month without
	 * a null check.
	 */
	private BookView mBookViewInfo;
	private SpannableString hadReadSpannableString;
	private ForegroundColorSpan foregroundColorSpan;
	
	private RelativeLayout mainLayout;
	private LinearLayout topLayout;
	private RelativeLayout ListLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout.LayoutParams topItemRLP;
	private RelativeLayout.LayoutParams hadReadRLP;
	private RelativeLayout.LayoutParams hadReadProgressBarRLP;
	private RelativeLayout.LayoutParams hadReadPercentRLP;
	private RelativeLayout.LayoutParams bottomLayoutRLP;
	private TextView hadRead, hadReadPercent;
	private ProgressBar hadReadProgressBar;
	
	private TopItem topItem;
	/**
	 * Handed unchanged to the diary adapter.
	 */
	private HashMap<String, String> FamilyRoleNameHashMap;
	private HListView listView;
	private HListView PuplistView;
	private AdapterMenu mAdapterMenu;
	private PopupWindow popupWindow;
	private BrisaniaMenu mBrisaniaMenu;
	private BrisaniaMenuBar mBrisaniaMenuBar;
	private AdapterBookDiaryView mAdapterDiaryView;
	private AllBabyView mAllBabyView;
	/**
	 * lastFirstVisibleItem is set to -1 as a marker that the true end of the data is on screen,
	 * which makes the percentage read 100%.
	 */
	private int lastFirstVisibleItem, mListViewIndex, mListViewTopPosition;
	private int lastVisibleItemCount = 1;
	/**
	 * getdata gates the near-end check in onScroll; noDiary records an empty first load;
	 * noMoreDiary is set whenever a page comes back shorter than pageSize.
	 */
	private boolean getdata = true, noDiary, noMoreDiary = false;
	/**
	 * Page length for every request; it also sets the near-end threshold (pageSize/2 = 5 items)
	 * and the next page number.
	 */
	private int pageSize = 10;
	/**
	 * Null until the first successful load. Full loads replace it with a new ArrayList, and the
	 * next-page task appends to it.
	 */
	private List<DiaryView> mDiaryViews;
	private View currentSelectView;
	private SimpleDateFormat dateformat; 
	/**
	 * Private and assigned only here, so onCreate always builds the menu bar from
	 * getMyBabyMenuItemData.
	 */
	private boolean isMyBaby = true, isFirstVisibleItem = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		BrisaniaTVHelper.initAppInfo(this);
		
		Intent intent = getIntent();
		// Captured once; BrisaniaGetMoreDiary and BrisaniaGetHttp both send this same value plus
		// mTimeDifference.
		timePoint = new Date(System.currentTimeMillis()).getTime();
		// getExtras() must not be null, so the starting intent has to carry extras.
		mAllBabyView = (AllBabyView) intent.getExtras().get("AllBabyView");
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		tid = PreferencesUtils.getLong(this, "tid", 0L);
		FamilyRoleNameHashMap = (HashMap<String, String>) intent.getExtras().get("FamilyRoleNameHashMap");
		mBookViewInfo = (BookView) intent.getSerializableExtra("BookViewInfo");
		dateformat = new SimpleDateFormat("yyyy-MM-dd");
		
		mainLayout = new RelativeLayout(this);
		//顶部日历
		topLayout = new LinearLayout(this);
		//中间LISTVIEW
		ListLayout = new RelativeLayout(this);
		//底部进度
		bottomLayout = new RelativeLayout(this);
		// Generated ids are needed because the RelativeLayout rules below refer to views by id;
		// bottomLayout gets its id here, before the list's ABOVE rule uses it.
		bottomLayout.setId(ViewIdGenerator.getId());
		RelativeLayout.LayoutParams tvRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvRLP.leftMargin = BrisaniaTVHelper.px2dip(40);
		tvRLP.topMargin = BrisaniaTVHelper.px2dip(40);
		mainLayout.setBackgroundResource(R.drawable.bg_book);
		topLayout.setId(ViewIdGenerator.getId());
		mainLayout.setId(ViewIdGenerator.getId());
		// Fixed-height top strip holding the back label and the five-slot date item.
		RelativeLayout.LayoutParams topRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BrisaniaTVHelper.px2dim(70));
		topRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams LPTV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LPTV.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLayout.addView(topLayout, topRLP);
		// The content view is set early, and children added to mainLayout afterwards still appear
		// because they join the same tree.
		setContentView(mainLayout);
		TextView back = new TextView(this);
		back.setText("   返回");
		back.setTextColor(Color.parseColor("#0099FF"));
		back.setTextSize(BrisaniaHelper.px2sp(20));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the screen.
				finish();
			}
		});
		topLayout.addView(back);
		topItem = new TopItem(this);
		topItemRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BrisaniaTVHelper.px2dip(100));
		topLayout.setPadding(0, BrisaniaTVHelper.px2dim(5), 0, BrisaniaTVHelper.px2dim(5));
		topLayout.addView(topItem, topItemRLP);
		listView = new HListView(this);
		listView.setSmoothScrollbarEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(true);
		listView.setScrollingCacheEnabled(false);
		// mDiaryViews is still null here; the adapter receives the real list later through
		// fresh().
		mAdapterDiaryView = new AdapterBookDiaryView(this, mDiaryViews, FamilyRoleNameHashMap);
		listView.setAdapter(mAdapterDiaryView);
		listView.setCacheColorHint(Color.parseColor("#00000000"));  //防黑色
		listView.setPadding(0, 0, 0, 0);  //左右边
		listView.setId(ViewIdGenerator.getId());
		RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list fills the space between the top strip and the progress row, so both of those
		// ids must already be assigned.
		ListRLP.addRule(RelativeLayout.BELOW, topLayout.getId());
		ListRLP.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
		ListRLP.topMargin = BrisaniaTVHelper.px2dip(30);
		mainLayout.addView(listView,ListRLP);
		//阅读进程部分
		hadRead = new TextView(this);
		hadRead.setTextColor(Color.parseColor("#000000"));
		hadRead.setTextSize(BrisaniaTVHelper.px2sp(40));
		hadReadPercent = new TextView(this);
		hadReadPercent.setTextColor(Color.parseColor("#0099FF"));
		hadReadPercent.setTextSize(BrisaniaTVHelper.px2sp(60));
		hadReadPercent.setId(ViewIdGenerator.getId());
		// Fixed prefix text; the live figure is shown separately in hadReadPercent.
		hadReadSpannableString = new SpannableString("您已经浏览 ");
		hadRead.setText(hadReadSpannableString);
		hadRead.setId(ViewIdGenerator.getId());
		hadReadRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		hadReadRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		hadReadRLP.leftMargin = BrisaniaTVHelper.px2dim(15);
		bottomLayout.addView(hadRead, hadReadRLP);
		hadReadPercentRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bottom row chains left to right: label, then percentage to its right, then the bar
		// to the right of the percentage.
		hadReadPercentRLP.addRule(RelativeLayout.RIGHT_OF, hadRead.getId());
		hadReadPercentRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		hadReadPercentRLP.leftMargin = BrisaniaTVHelper.px2dip(10);
		bottomLayout.addView(hadReadPercent, hadReadPercentRLP);
		// Horizontal style, so setProgress draws a fill; its maximum is set to the entry count
		// once data arrives.
		hadReadProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		hadReadProgressBar.setMinimumHeight(BrisaniaTVHelper.px2dip(50));
		hadReadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
		hadReadProgressBarRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		hadReadProgressBarRLP.addRule(RelativeLayout.RIGHT_OF, hadReadPercent.getId());
		hadReadProgressBarRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		hadReadProgressBarRLP.leftMargin = BrisaniaTVHelper.px2dip(50);
		hadReadProgressBarRLP.rightMargin = BrisaniaTVHelper.px2dip(20);
		bottomLayout.addView(hadReadProgressBar, hadReadProgressBarRLP);
		bottomLayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayoutRLP.topMargin = BrisaniaTVHelper.px2dip(5);
		mainLayout.addView(bottomLayout,bottomLayoutRLP);
		// From Honeycomb on, execute() runs tasks on one shared serial executor, so the first load
		// is given its own new single-thread executor instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new BrisaniaGetBookHttp().executeOnExecutor(Executors.newSingleThreadExecutor());
	    else
			new BrisaniaGetBookHttp().execute();
		// Every scroll event refreshes the date strip, the progress bar and the percentage from
		// the visible window.
		listView.setOnScrollListener(new AbsHListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				if(DebugConfig.debug) 
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.onScrollStateChanged ~~~ " + scrollState );
			}

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(DebugConfig.debug) 
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.onScroll ~~~ " + firstVisibleItem + "$" + visibleItemCount + "$" + totalItemCount);
				
				//设置当前状态
				if(firstVisibleItem == 0) {
					isFirstVisibleItem = true;
				}
				else {
					isFirstVisibleItem  = false;
				}
				
				//设置顶部时间日历
				setTopTimeData(firstVisibleItem, 
								(firstVisibleItem + visibleItemCount < totalItemCount)?true:false, 
								(firstVisibleItem + visibleItemCount + 1 >= totalItemCount)?false:true);
				
				// Provisional values only; the block below overwrites both the progress and the
				// percentage.
				hadReadProgressBar.setProgress(firstVisibleItem);
				hadReadPercent.setText(firstVisibleItem + "%");
				
				//测试是否到最底下
				if(DebugConfig.debug) 
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.onScroll totalItemCount-firstVisibleItem= ~~~ " + (totalItemCount - firstVisibleItem));
				// Passes only once at least a full page is loaded, the window is within five items
				// of the end, and getdata is set. Clearing getdata keeps it from passing again
				// until something sets it true, as BrisaniaGetMoreDiary's onPostExecute does.
				if(mDiaryViews != null && mDiaryViews.size() >= pageSize && (totalItemCount - firstVisibleItem) <= pageSize/2 && getdata){
					getdata = false;
					if(DebugConfig.debug) 
						Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.onScroll ~~~ BrisaniaGetMoreDiary().execute ()");
				}
				// The end marker is set only when the last item is visible, it is within three of
				// the end, and no further pages exist. While more items lie past the window, the
				// first visible index is remembered instead; otherwise the previous value is kept.
				if(mDiaryViews != null && (totalItemCount - firstVisibleItem) <= 3 && (totalItemCount == firstVisibleItem + visibleItemCount) && noMoreDiary){
					lastFirstVisibleItem = -1;
				}else if ((firstVisibleItem + visibleItemCount) < totalItemCount){
					lastFirstVisibleItem = firstVisibleItem;
				}
				// Progress is the index of the last visible item, read against the maximum set at
				// load. Example: first 2, visible 3 gives 4.
				hadReadProgressBar.setProgress(firstVisibleItem + visibleItemCount - 1);
				if (mDiaryViews != null && mDiaryViews.size() > 0){
					if (lastFirstVisibleItem == -1){
						hadReadPercent.setText("100%");
						hadReadProgressBar.setProgress(mDiaryViews.size());
					}
					else {
						// Example: first 2, visible 3, 10 entries gives round(4/10*100) = 40%.
						hadReadPercent.setText(Math.round((firstVisibleItem + visibleItemCount - 1)/(float)mDiaryViews.size()*100) +"%");
					}
				}else {
					hadReadPercent.setText("0%");
				}
				
				// At the very start both figures are forced to zero, whatever was computed above.
				if(firstVisibleItem == 0) {
					hadReadProgressBar.setProgress(0);
					hadReadPercent.setText("0%");
				}
			}
		});

		if(isMyBaby)
			mBrisaniaMenuBar = new BrisaniaMenuBar(this, getMyBabyMenuItemData(this));
		else 
			mBrisaniaMenuBar = new BrisaniaMenuBar(this, getOtherMenuItemData(this));
		
		// Positions 1 and 3 both reload page one through BrisaniaGetHttp (position 1 only for
		// another baby), and every position closes the menu.
		mBrisaniaMenuBar.setOnItemChangedListener(new BrisaniaMenuBar.OnItemChangedListener() {
			
			@Override
			public void onItemChanged(int position) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					if(isMyBaby) {
						
					}
					else {
						
					}
					startActivity(intent);
					mBrisaniaMenu.dismiss();
					break;
				case 1:
					if(isMyBaby) {
						startActivity(intent);
						
					}else {
						// Whatever the prior state, the list ends up stacking from the left before
						// the reload.
						if(!listView.isStackFromRight())
							listView.setStackFromRight(true);
						listView.setStackFromRight(false);
						
						//调用接口
						new BrisaniaGetHttp().execute();
					}
					mBrisaniaMenu.dismiss();
					break;
				case 2:
					if(isMyBaby) {
						
					}else {
						
					}
					mBrisaniaMenu.dismiss();
					break;
				case 3:
					if(!listView.isStackFromRight())
						listView.setStackFromRight(true);
					listView.setStackFromRight(false);
					
					//调用接口
					new BrisaniaGetHttp().execute();
					mBrisaniaMenu.dismiss();
					break;
				case 4:
				{
					mBrisaniaMenu.dismiss();
				}
					break;
	
				default:
					break;
				}
				
			}
		});
	
		
		// Popup list actions by position: 0 to 2 start an activity, 3 only closes the menu, and 4
		// also finishes this screen.
		PuplistView = new HListView(this);
		mBrisaniaMenu = new BrisaniaMenu(this, mBrisaniaMenuBar);
	
		PuplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					startActivity(intent);
					mBrisaniaMenu.dismiss();
					break;
				case 1:
					startActivity(intent);
					mBrisaniaMenu.dismiss();
					break;
				case 2:
					startActivity(intent);
					mBrisaniaMenu.dismiss();
					break;
				case 3:
					mBrisaniaMenu.dismiss();
					break;
				case 4:
					finish();
					mBrisaniaMenu.dismiss();
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * 设置顶部日历时间
	 * @param position 给顶部的当前位置
	 * @param showNext 是否给下一个显示
	 * @param showLast 是否给隔一个再下一个显示
	 */
	private void setTopTimeData(int position, Boolean showNext, Boolean showLast) {
		// The slots are filled at offsets -2 to +2 from the entry at position, each through
		// getBabyTopTime with that entry's created date and birthdate. The two left slots need
		// position above 1 or above 0, the right ones need the caller's flags, and the centre
		// reads get(position) unguarded, so position must be a valid index. Example: position 1
		// leaves the outer-left slot empty and fills the left one.
		if(mDiaryViews != null) {
			
			if(position > 1 && position <= mDiaryViews.size() - 1) {
				//设置两个前
				topItem.getmLLeftText().setText(getBabyTopTime(mDiaryViews.get(position).getCreatedDate(), mDiaryViews.get(position).getBirthdate(), -2));
			}
			else {
				topItem.getmLLeftText().setText("");
			}
			
			if(position > 0 && position <= mDiaryViews.size() - 1) {
				//设置前
				topItem.getmLeftText().setText(getBabyTopTime(mDiaryViews.get(position).getCreatedDate(), mDiaryViews.get(position).getBirthdate(), -1));
			}
			else {
				topItem.getmLeftText().setText("");
			}
			
			//设置中间
			if(mDiaryViews != null) {
				topItem.getmMainText().setText(getBabyTopTime(mDiaryViews.get(position).getCreatedDate(), mDiaryViews.get(position).getBirthdate(), 0));
			}
			else {
				topItem.getmMainText().setText("");
			}
			
			//设置后
			if(showNext) {
				topItem.getmRightText().setText(getBabyTopTime(mDiaryViews.get(position).getCreatedDate(), mDiaryViews.get(position).getBirthdate(), 1));
			}
			else {
				topItem.getmRightText().setText("");
			}
			
			//设置两个后
			if(showLast) {
				topItem.getmRRightText().setText(getBabyTopTime(mDiaryViews.get(position).getCreatedDate(), mDiaryViews.get(position).getBirthdate(), 2));
			}
			else {
				topItem.getmRRightText().setText("");
			}
		}
	}

	/**
	 * 获取相应的前后链表项
	 */
	private List<Map<String, Object>> getTopItemData(int Postion) {
		// Builds five maps under the key "Text" for offsets -2 to +2 from Postion; any slot
		// without a matching entry gets "demo".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if(DebugConfig.debug)
			Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.getTopItemData ~~~ " + Postion);
		if(DebugConfig.debug && mDiaryViews != null)
			Log.v("QiLog", "com.meet.lanbaobao.BrisaniaDiaryFragment.getTopItemData ~~~ " + (mDiaryViews.get(Postion)).getNickname());
		Map<String, Object> map = new HashMap<String, Object>();
		// Requires Postion above 2, so Postion 2 still gets "demo" even though index 0 exists.
		if(Postion > 2) {
			map.put("Text", mDiaryViews.get(Postion - 2).getUserId());
		}
		else {
			map.put("Text", "demo");
		}
		list.add(map);
		
		map = new HashMap<String, Object>();
		if(Postion > 1) {
			map.put("Text", mDiaryViews.get(Postion - 1).getUserId());
		}
		else {
			map.put("Text", "demo");
		}
		list.add(map);
		
		map = new HashMap<String, Object>();
		if(mDiaryViews != null) {
			map.put("Text", "mDiaryViews.get (Postion).getUserId ()");
		}
		else {
			map.put("Text", "demo");
		}
		list.add(map);
		
		map = new HashMap<String, Object>();
		// Needs Postion+1 < size. Example: size 10 and Postion 8 fill +1 from index 9, but +2
		// fails 10-8>2 and gets "demo".
		if(mDiaryViews != null && mDiaryViews.size() - Postion > 1) {
			map.put("Text", mDiaryViews.get(Postion + 1).getUserId());
		}
		else {
			map.put("Text", "demo");
		}
		list.add(map);
		

		map = new HashMap<String, Object>();
		if(mDiaryViews != null && mDiaryViews.size() - Postion > 2) {
			map.put("Text", mDiaryViews.get(Postion + 2).getUserId());
		}
		else {
			map.put("Text", "demo");
		}
		list.add(map);
		
		return list;
	}
	
	
	/**
	 * Loads one month's diaries. The request runs off the UI thread and records the status in the
	 * shared mHttpStatusCode (-1 on a RestClientException); onPostExecute then acts on it on the
	 * UI thread.
	 */
	class BrisaniaGetBookHttp extends AsyncTask<Void, Void, List<DiaryView>>{

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}
		
		@Override
		protected List<DiaryView> doInBackground(Void... arg0) {
			List<DiaryView> DiaryViews = null;
			try {
//				 最后一个参数表明给定的URL变量的值,将替代它们指定的占位符,构建扩展。所有变量都需要编码。
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// The String and Jackson JSON converters let the body be read straight into
				// DiaryView[].
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// The URI template variables are filled positionally: uid, tid, then the book's
				// year and month.
				ResponseEntity<DiaryView[]> response = restTemplate.exchange("http://www.babybook.example/mobile/timeline/monthdiaries?uid={uid}&tid={tid}&year={year}&month={month}",
						HttpMethod.GET,requestEntity, DiaryView[].class, uid, tid, mBookViewInfo.getYear(), mBookViewInfo.getMonth());
				// With the default error handler, RestTemplate throws on 4xx and 5xx replies, so
				// those end in the catch with -1 instead of reaching here.
				mHttpStatusCode = response.getStatusCode().value();
				
				// Arrays.asList gives a fixed-size view; onPostExecute copies it into an ArrayList
				// so that later addAll calls work.
				DiaryViews = Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				mHttpStatusCode =-1;
	        }
			return DiaryViews;
		}

		@Override
		protected void onPostExecute(List<DiaryView> mDiaryView) {
			dismissProgressDialog();
	        // There are three outcomes: network failure shows a toast, a non-empty 200 fills the
	        // list, and an empty 200 hides the progress row.
	        if (mHttpStatusCode == -1){
	            PromptTool.showNetWorkToast(BrisaniaBookFragment.this, R.string.bad_network);
	        }else if (mHttpStatusCode == 200 && mDiaryView != null && mDiaryView.size() > 0){
	        	mDiaryViews = new ArrayList<DiaryView>(mDiaryView);
	        	mAdapterDiaryView.fresh(BrisaniaBookFragment.this, mDiaryViews);
	        	// The maximum equals the entry count, so the item indices used as progress map
	        	// directly onto the bar.
	        	hadReadProgressBar.setMax(mDiaryView.size());
	        	// Centres the strip on the first entry, with the right-hand slot shown and the
	        	// far-right slot empty.
	        	setTopTimeData(0, true, false);
	        	//判断是否还有更多日记
	        	if(mDiaryView.size() != pageSize) {
	        		noMoreDiary = true;
	        	}
        	} else if(mHttpStatusCode == 200){
        		dismissProgressDialog();
        		// With nothing to read, the label, bar and percentage are removed from layout.
        		hadRead.setVisibility(View.GONE);
        		hadReadProgressBar.setVisibility(View.GONE);
        		hadReadPercent.setVisibility(View.GONE);
            	noDiary = true;
        	}
		}

	}	
	
	/**
	 * 加载下一页日记
	 *
	 */
	class BrisaniaGetMoreDiary extends AsyncTask<Void, Void, List<DiaryView>>{
		/**
		 * Holds the timeline id chosen for this request; it hides the outer field inside this
		 * task.
		 */
		long tid;
		private int pageNo;
		
		@Override
		protected void onPreExecute() {
		    
		}
		
		@Override
		protected List<DiaryView> doInBackground(Void... arg0) {
			List<DiaryView> DiaryViews = null;
			try {
//				 最后一个参数表明给定的URL变量的值,将替代它们指定的占位符,构建扩展。所有变量都需要编码。
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				if(mDiaryViews == null){
					pageNo = 1;
				}else {
					// The next page number comes from how many full pages are already held.
					// Example: 20 entries with a pageSize of 10 gives page 3.
					pageNo = mDiaryViews.size() / pageSize + 1;
				}
				//如果是宝贝更具情况使用相应id
				if(mAllBabyView.getAttentionStatus() == null)
					tid = mAllBabyView.getId();
				else 
					tid = mAllBabyView.getTimelineId();
				ResponseEntity<DiaryView[]> response = restTemplate.exchange("http://www.babybook.example/mobile/timeline/diary?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}",
						HttpMethod.GET,requestEntity, DiaryView[].class, uid, tid, pageNo, pageSize, timePoint+mTimeDifference);
				mHttpStatusCode = response.getStatusCode().value();
				if(DebugConfig.debug)
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());
				
				DiaryViews = Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				if(DebugConfig.debug)
					Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
				mHttpStatusCode =-1;
	        }
			return DiaryViews;
		}

		@Override
		protected void onPostExecute(List<DiaryView> mDiaryView) {
	        if (mHttpStatusCode == -1){
	            PromptTool.showNetWorkToast(BrisaniaBookFragment.this, R.string.bad_network);
	        }else if (mHttpStatusCode == 200 && mDiaryView != null && mDiaryView.size() > 0){
	        	
	        	// Requires a prior load to have made mDiaryViews a resizable ArrayList; new
	        	// entries go after the existing ones.
	        	mDiaryViews.addAll(new ArrayList<DiaryView>(mDiaryView));
	        	mAdapterDiaryView.fresh(BrisaniaBookFragment.this, mDiaryViews, mAllBabyView);
	        	
	        	// Setting getdata again re-arms the near-end check in onScroll, and noMoreDiary is
	        	// recomputed from this page's size.
	        	getdata = true;
	        	noMoreDiary = false;
	        	//判断是否还有更多日记
	        	if(mDiaryView.size() != pageSize) {
	        		noMoreDiary = true;
	        	}
	        	
        	} else if(mHttpStatusCode == 200){
            	// An empty 200 reply means the list is complete.
            	noMoreDiary = true;
        	}
		}

	}	

	/**
	 * 点击动作刷新数据
	 *
	 */
	class BrisaniaGetHttp extends AsyncTask<Void, Void, List<DiaryView>>{
		/**
		 * Holds the timeline id chosen for this request, using the same rule as the next-page
		 * task.
		 */
		long tid;
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}
		
		@Override
		protected List<DiaryView> doInBackground(Void... arg0) {
			List<DiaryView> DiaryViews = null;
			try {
//				 最后一个参数表明给定的URL变量的值,将替代它们指定的占位符,构建扩展。所有变量都需要编码。
				HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				//如果是宝贝更具情况使用相应id
				if(mAllBabyView.getAttentionStatus() == null)
					tid = mAllBabyView.getId();
				else 
					tid = mAllBabyView.getTimelineId();
				ResponseEntity<DiaryView[]> response = restTemplate.exchange("http://www.babybook.example/mobile/timeline/diary?uid={uid}&tid={tid}&pageNo={pageNo}&pageSize={pageSize}&timePoint={timePoint}",
						HttpMethod.GET,requestEntity, DiaryView[].class, uid, tid, 1, pageSize, timePoint+mTimeDifference);
				mHttpStatusCode = response.getStatusCode().value();
				if(DebugConfig.debug)
					Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());
				
				DiaryViews = Arrays.asList(response.getBody());
			} catch (RestClientException e) {
				if(DebugConfig.debug)
					Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
				mHttpStatusCode =-1;
	        }
			return DiaryViews;
		}

		@Override
		protected void onPostExecute(List<DiaryView> mDiaryView) {
			dismissProgressDialog();
	        if (mHttpStatusCode == -1){
	            PromptTool.showNetWorkToast(BrisaniaBookFragment.this, R.string.bad_network);
	        }else if (mHttpStatusCode == 200 && mDiaryView != null && mDiaryView.size() > 0){
	        	
	        	// Replaces the whole list and recentres the date strip on the first entry.
	        	mDiaryViews = new ArrayList<DiaryView>(mDiaryView);
	        	mAdapterDiaryView.fresh(BrisaniaBookFragment.this, mDiaryViews, mAllBabyView);
	        	setTopTimeData(0, true, false);
	        	//判断是否还有更多日记
	        	if(mDiaryView.size() != pageSize) {
	        		noMoreDiary = true;
	        	}
	        	
        	} else if(mHttpStatusCode == 200){
        		dismissProgressDialog();
        		hadRead.setVisibility(View.GONE);
        		hadReadProgressBar.setVisibility(View.GONE);
        		hadReadPercent.setVisibility(View.GONE);
            	noDiary = true;
        	}
		}

	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 获取自己宝宝菜单data
	 */
	private List<Map<String, Object>> getMyBabyMenuItemData(Context context) {
		// The returned list is empty, so the menu bar built from it receives no entries.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		return list;
	}
	
	/**
	 * 获取其他宝宝菜单data
	 */
	private List<Map<String, Object>> getOtherMenuItemData(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		return list;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes any loading dialog left by a running request once the screen is no longer
		// visible.
		dismissProgressDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the dismissal in case a task's dialog is still showing when the screen is
		// destroyed.
		dismissProgressDialog();
	}
	
}
