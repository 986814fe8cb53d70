/*
 * Shows a user's personal page: it fetches the profile for the uid passed in the intent and fills
 * a list header with the avatar, name, post count and three group counts. The list below the
 * header shows one of three groups: babies, family members or followed babies. getPersonalData
 * sends the request from initData, and its reply is parsed into homePageResponse. handleData then
 * appends the groups into the lists the adapters already hold, so the baby adapter set at start
 * shows them after notifyDataSetChanged. The tab bar exists twice, in the list header and as a
 * floating copy that onScroll shows past aHeight; setTabSelection styles both copies alike, swaps
 * the adapter and sets dataFlag, which the item click handler uses to pick a list.
 */
package com.brisania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.AdapterHomePageBaby;
import com.brisania.adapter.AdapterHomePageFamily;
import com.brisania.entity.HomePageEntities;
import com.brisania.entity.HomePageResponse;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  个人主页
 * 
 */
public class BrisaniaHomepageActivity extends BrisaniaBase implements
		View.OnClickListener {
	private TextView backTv;
	private TextView titleTv;
	private RoundedImageView avatarImg;
	private TextView userNameTv;
	private TextView recordNumTv;
	/** 滚动后显示的悬浮头部 */
	private ImageView greenTopBg;
	/**
	 * Floating copy of the tab bar; onScroll toggles it together with greenTopBg.
	 */
	private LinearLayout hideHeaderLL;
	private RelativeLayout hideBabyRL, hideFamilyMemberRL, hideCareBabyRL;
	private TextView hideBabyNumTv, hideFamilyMemberNumTv, hideCareBabyNumTv;
	private TextView hideBabyTv, hideFamilyMemberTv, hideCareBabyTv;
	private ImageView hideBabyImg, hideFamilyMemberImg, hideCareBabyImg;
	/** 主页列表 */
	private ListView homepageLv;
	
	/** 列表头部view */
	private RelativeLayout babyRL, familyMemberRL, careBabyRL;
	private TextView babyNumTv, familyMemberNumTv, careBabyNumTv;
	private TextView babyTv, familyMemberTv, careBabyTv;
	private ImageView babyImg, familyMemberImg, careBabyImg;
	private TextView recordDateTv;

	private AdapterHomePageBaby adapterHomePageBaby;
	private AdapterHomePageFamily adapterHomePageFamily;
	
	/** 0为宝贝,1为家人,2为关注的宝贝 */
	private int dataFlag = 0;
	private View headerView;
	
	/**
	 * Read from a dimension resource in initView and compared against getScrollY on every scroll
	 * callback.
	 */
	private int aHeight; // 超出头部高度
	private long uid; // 获取传过来的uid
	/**
	 * Stays null until a reply is parsed, which is why the avatar click checks it first.
	 */
	private HomePageResponse homePageResponse;
	/**
	 * These three lists are created once in initData and handed to the adapters as the same
	 * instances, so handleData's addAll becomes visible without a new adapter.
	 */
	private List<HomePageEntities> myBabyList; // 宝贝
	private List<HomePageEntities> familyList; // 家人
	private List<HomePageEntities> careBabyList; // 关注的宝贝
	private boolean userFlag = false; //若是自己进来的，状态为true，否则的话是false
	/**
	 * Row index in the current data list, i.e. the ListView position minus the one header row.
	 */
	private int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		// initView must run first, because initData sets the title and adapter on views it looks
		// up, and initEvent attaches listeners to them.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		backTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_back), null);
		titleTv = (TextView) findViewById(R.id.tv_title);

		greenTopBg = (ImageView) findViewById(R.id.green_top_bg);
		
		hideHeaderLL = (LinearLayout) findViewById(R.id.hide_header_ll);
		
		hideBabyRL = (RelativeLayout) findViewById(R.id.hide_baby_rl);
		hideFamilyMemberRL = (RelativeLayout) findViewById(R.id.hide_family_member_rl);
		hideCareBabyRL = (RelativeLayout) findViewById(R.id.hide_care_baby_rl);

		hideBabyNumTv = (TextView) findViewById(R.id.hide_baby_num_tv);
		hideFamilyMemberNumTv = (TextView) findViewById(R.id.hide_family_member_num_tv);
		hideCareBabyNumTv = (TextView) findViewById(R.id.hide_care_baby_num_tv);

		hideBabyTv = (TextView) findViewById(R.id.hide_baby_tv);
		hideFamilyMemberTv = (TextView) findViewById(R.id.hide_family_member_tv);
		hideCareBabyTv = (TextView) findViewById(R.id.hide_care_baby_tv);

		hideBabyImg = (ImageView) findViewById(R.id.hide_baby_line);
		hideFamilyMemberImg = (ImageView) findViewById(R.id.hide_family_member_line);
		hideCareBabyImg = (ImageView) findViewById(R.id.hide_care_baby_line);

		homepageLv = (ListView) findViewById(R.id.homepage_lv);

		// Inflated with no parent, so its child views can only be found through headerView, not
		// through the activity's findViewById.
		headerView = getLayoutInflater().inflate(R.layout.header_homepage, null);
		avatarImg = (RoundedImageView) headerView.findViewById(R.id.iv_avatar);
		userNameTv = (TextView) headerView.findViewById(R.id.username_tv);
		recordNumTv = (TextView) headerView.findViewById(R.id.record_num_tv);

		babyRL = (RelativeLayout) headerView.findViewById(R.id.baby_rl);
		familyMemberRL = (RelativeLayout) headerView
				.findViewById(R.id.family_member_rl);
		careBabyRL = (RelativeLayout) headerView
				.findViewById(R.id.care_baby_rl);

		babyNumTv = (TextView) headerView.findViewById(R.id.baby_num_tv);
		familyMemberNumTv = (TextView) headerView
				.findViewById(R.id.family_member_num_tv);
		careBabyNumTv = (TextView) headerView.findViewById(R.id.care_baby_num_tv);

		babyTv = (TextView) headerView.findViewById(R.id.baby_tv);
		familyMemberTv = (TextView) headerView.findViewById(R.id.family_member_tv);
		careBabyTv = (TextView) headerView.findViewById(R.id.care_baby_tv);

		babyImg = (ImageView) headerView.findViewById(R.id.baby_line);
		familyMemberImg = (ImageView) headerView
				.findViewById(R.id.family_member_line);
		careBabyImg = (ImageView) headerView.findViewById(R.id.care_baby_line);

		// The header occupies list position 0, which is why the item click handler subtracts one.
		// It is added before the first setAdapter call in initData, as older platform levels
		// require.
		homepageLv.addHeaderView(headerView);
		aHeight = getResources().getDimensionPixelSize(R.dimen.homepage_header_height);
	}

	private void initData() {
		// A missing extra yields 0.
		uid = getIntent().getLongExtra("uid", 0);
		// Compares with the logged-in uid stored in preferences. When both are missing, each
		// defaults to 0 and the page counts as the user's own.
		if(uid == PreferencesUtils.getLong(this, "uid", 0)){
			userFlag = true;
		}
		titleTv.setText("个人主页");
		// The request is asynchronous; handleData, which runs on its reply, writes into the lists
		// created just below.
		getPersonalData();
		myBabyList = new ArrayList<HomePageEntities>();
		familyList = new ArrayList<HomePageEntities>();
		careBabyList = new ArrayList<HomePageEntities>();
		if(userFlag){
			// The baby tab is the initial one, matching dataFlag's starting value of 0.
			adapterHomePageBaby = new AdapterHomePageBaby(this, myBabyList,true);
		}else{
			adapterHomePageBaby = new AdapterHomePageBaby(this, myBabyList,false);
		}
		homepageLv.setAdapter(adapterHomePageBaby);
	}

	private void initEvent() {
		backTv.setOnClickListener(this);
		avatarImg.setOnClickListener(this);
		babyRL.setOnClickListener(this);
		familyMemberRL.setOnClickListener(this);
		careBabyRL.setOnClickListener(this);

		hideBabyRL.setOnClickListener(this);
		hideFamilyMemberRL.setOnClickListener(this);
		hideCareBabyRL.setOnClickListener(this);

		homepageLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Visibility is changed only on a transition between the two states, so repeated
				// scroll callbacks on the same side of aHeight do nothing.
				if (getScrollY() >= aHeight) {
					if (hideHeaderLL.getVisibility() == View.INVISIBLE) {
						hideHeaderLL.setVisibility(View.VISIBLE);
						greenTopBg.setVisibility(View.VISIBLE);
					}
				} else if (getScrollY() < aHeight) {
					if (hideHeaderLL.getVisibility() == View.VISIBLE) {
						hideHeaderLL.setVisibility(View.INVISIBLE);
						greenTopBg.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		homepageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!(DoubleClickUtils.isFastDoubleClick())){
					// Position 0 is the header row and is ignored. For example, tapping position 3
					// opens entry 2 of the selected list.
					if(position -1 >= 0){
						mPosition = position -1;
						switch (dataFlag) {
						case 0:
							Intent intent0 = new Intent(BrisaniaHomepageActivity.this, BabyHomePageActivity.class);
							intent0.putExtra("tid", myBabyList.get(mPosition).getId());
							startActivity(intent0);
							break;
						case 1:
							// Tapping the entry whose id equals this page's uid does nothing, so
							// the page does not open another copy of itself.
							if(uid != familyList.get(mPosition).getId()){
								Intent intent1 = new Intent(BrisaniaHomepageActivity.this, BrisaniaHomepageActivity.class);
								intent1.putExtra("uid", familyList.get(mPosition).getId());
								startActivity(intent1);
							}
							break;
						case 2:
							Intent intent2 = new Intent(BrisaniaHomepageActivity.this, BabyHomePageActivity.class);
							intent2.putExtra("tid", careBabyList.get(mPosition).getId());
							startActivity(intent2);
							break;

						default:
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(!(DoubleClickUtils.isFastDoubleClick())){
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.iv_avatar:
				// Null before the reply arrives or when the profile has no avatar; in either case
				// the tap is ignored.
				if(homePageResponse != null && homePageResponse.getAvatarUrl() !=null){
					Intent intent2 = new Intent(BrisaniaHomepageActivity.this, PicDetailActivity.class);
					ArrayList<String> pics = new ArrayList<String>();
					pics.add(homePageResponse.getAvatarUrl());
					intent2.putExtra("pics", pics);
					intent2.putExtra("position", 0);
					startActivity(intent2);
				}
				break;
			// The floating tabs and the header tabs map to the same three indexes, so either copy
			// selects the same tab.
			case R.id.hide_baby_rl:
				setTabSelection(0);
				break;
			case R.id.hide_family_member_rl:
				setTabSelection(1);
				break;
			case R.id.hide_care_baby_rl:
				setTabSelection(2);
				break;
			case R.id.baby_rl:
				setTabSelection(0);
				break;
			case R.id.family_member_rl:
				setTabSelection(1);
				break;
			case R.id.care_baby_rl:
				setTabSelection(2);
				break;
			}
		}
	}

	/**
	 *  给控件赋值
	 */
	private void handleData() {
		// Requires homePageResponse to be set. It also assumes the three group lists in the reply
		// are non-null, since their sizes are read directly.
		imageLoader.displayImage(homePageResponse.getAvatarUrl(), avatarImg, BrisaniaApplication.getDefaultOptions());
		if(homePageResponse.getName() != null){
			userNameTv.setText(homePageResponse.getName());
			titleTv.setText(homePageResponse.getName());
		}
		recordNumTv.setText("共发布"+homePageResponse.getDiaryCount()+"条");

		// Each count is written to both tab copies so they match whichever one is visible.
		babyNumTv.setText(homePageResponse.getTimelines().size()+"");
		familyMemberNumTv.setText(homePageResponse.getFamilies().size()+"");
		careBabyNumTv.setText(homePageResponse.getAttentions().size()+"");
		
		hideBabyNumTv.setText(homePageResponse.getTimelines().size()+"");
		hideFamilyMemberNumTv.setText(homePageResponse.getFamilies().size()+"");
		hideCareBabyNumTv.setText(homePageResponse.getAttentions().size()+"");
		
		// Appends rather than replaces; the single request from initData is the only caller in
		// this code.
		myBabyList.addAll(homePageResponse.getTimelines());
		familyList.addAll(homePageResponse.getFamilies());
		careBabyList.addAll(homePageResponse.getAttentions());
		
		// Only the baby adapter needs notifying, because it is the one installed at start. The
		// other tabs build a fresh adapter over the already filled lists when chosen.
		adapterHomePageBaby.notifyDataSetChanged();
		
	}

	/** 计算列表的滚动距离 */
	public int getScrollY() {
		// Child 0 is the first row currently laid out, which is the header while it is still on
		// screen. With no rows laid out, the distance is taken as 0.
		View c = homepageLv.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = homepageLv.getFirstVisiblePosition();
		int top = c.getTop();

		// With the header first and its top at -120 this returns 120. With first visible position
		// 2, row height 80, top -10 and list height 1000 it returns 10 + 160 + 1000 = 1170. The
		// current first row's height is used for every row above it.
		return -top + firstVisiblePosition * c.getHeight()
				+ (firstVisiblePosition >= 1 ? homepageLv.getHeight() : 0);
	}

	/**
	 * Greys the numbers and labels and hides the underlines of the in-header tabs;
	 * clearHideAllSelectd does the same for the floating copy.
	 */
	private void clearAllSelectd(){
		babyNumTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		familyMemberNumTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		careBabyNumTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		babyTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		familyMemberTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		careBabyTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
	
		babyImg.setVisibility(View.INVISIBLE);
		familyMemberImg.setVisibility(View.INVISIBLE);
		careBabyImg.setVisibility(View.INVISIBLE);
	}
	
	private void clearHideAllSelectd(){
		hideBabyNumTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		hideFamilyMemberNumTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		hideCareBabyNumTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		hideBabyTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		hideFamilyMemberTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
		hideCareBabyTv.setTextColor(getResources().getColor(R.color.rgb_180_180_180));

		hideBabyImg.setVisibility(View.INVISIBLE);
		hideFamilyMemberImg.setVisibility(View.INVISIBLE);
		hideCareBabyImg.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	private void setTabSelection(int index) {
		// Both copies are cleared first, so exactly one tab is highlighted afterwards. An index
		// outside 0 to 2 leaves all tabs grey and keeps the old adapter and dataFlag.
		clearAllSelectd();
		clearHideAllSelectd();
		switch (index) {
		case 0:
			babyNumTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			babyTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			babyImg.setVisibility(View.VISIBLE);
			
			hideBabyNumTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			hideBabyTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			hideBabyImg.setVisibility(View.VISIBLE);
			dataFlag = 0;
			// A new adapter is built on each selection, over the same list instance that
			// handleData filled.
			if(userFlag){
				adapterHomePageBaby = new AdapterHomePageBaby(this, myBabyList,true);
			}else{
				adapterHomePageBaby = new AdapterHomePageBaby(this, myBabyList,false);
			}
			homepageLv.setAdapter(adapterHomePageBaby);
			break;
		case 1:
			familyMemberNumTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			familyMemberTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			familyMemberImg.setVisibility(View.VISIBLE);
		
			hideFamilyMemberNumTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			hideFamilyMemberTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			hideFamilyMemberImg.setVisibility(View.VISIBLE);
			dataFlag = 1;
			// The family adapter is only ever created here, so it does not exist until the family
			// tab is first chosen.
			adapterHomePageFamily = new AdapterHomePageFamily(this, familyList);
			homepageLv.setAdapter(adapterHomePageFamily);
			break;
		case 2:
			careBabyNumTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			careBabyTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			careBabyImg.setVisibility(View.VISIBLE);
			
			hideCareBabyNumTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			hideCareBabyTv.setTextColor(getResources().getColor(R.color.rgb_253_137_0));
			hideCareBabyImg.setVisibility(View.VISIBLE);
			dataFlag = 2;
			// The followed-baby list uses the two-argument constructor, without the own-page flag.
			adapterHomePageBaby = new AdapterHomePageBaby(this, careBabyList);
			homepageLv.setAdapter(adapterHomePageBaby);
			break;
		}
	}
	
	
	/**
	 * 获取个人主页信息的请求
	 */
	private void getPersonalData() {
		// The dialog is dismissed in both the success and the error callback.
		showLoadingProgressDialog();
		// The uid is substituted with %s, so it appears as its decimal value.
		String url = String.format("https://www.family-diary.example/api/user/info?uid=%s&p=1&s=-1",
				uid);
		
		BrisaniaHttpGet req = new BrisaniaHttpGet(
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						ObjectMapper mapper = new ObjectMapper();
						try {
							// If parsing throws, only the stack trace is printed. The dialog is
							// already gone, and the header and lists stay empty.
							homePageResponse = mapper.readValue(response, HomePageResponse.class);
							handleData();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PromptTool.showNetWorkToast(BrisaniaHomepageActivity.this, R.string.bad_network);
						dismissProgressDialog();
					}
				});

		// Queues the request; the listeners above run when the request completes or fails.
		BrisaniaVolley.addRequest(req);
	}
}
