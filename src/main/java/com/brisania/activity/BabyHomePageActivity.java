/*
 * Shows one baby's home page: a header with the baby's name, age, record counts, description and
 * avatar, above a paged list of diary entries, with a follow-request flow for viewers who do not
 * own the baby. On start and on each pull-down, freshBabyHomePage resets paging and fires the
 * profile request. It then loads diaries directly when the timeline id is in the locally stored
 * owned list, or asks the server for the follow status first and loads diaries only when that
 * status is "attention". Pull-up uses the same branch to fetch the next page, and every request
 * goes through the shared Volley queue, whose callbacks update this activity's fields and views.
 * Returning from a diary detail screen patches or removes the entry that was opened.
 */
package com.brisania.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.RecordAdapter;
import com.brisania.common.ShareDialogCreator;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.entity.AddCareReq;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.data.AttentionBabyInfo;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 宝贝主页
 */
public class BabyHomePageActivity extends BrisaniaBase implements View.OnClickListener {
	private Dialog shareDialog;
	private BrisaniaListView lvDiary;
	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private ImageView greenTopBg;
	/**
	 * Next page number to request, starting at 1; each refresh resets it, and each page that
	 * reports hasNext advances it to the server's nextPage.
	 */
	private int curPage = 1;
	private RecordAdapter adapter;
	/**
	 * Set once the server reports no further page, so pull-up stops sending requests until the
	 * next pull-down resets it.
	 */
	private boolean noMoreDiary = false;
	/**
	 * Time of the latest diary request, shown in the pull indicator's last-refreshed label.
	 */
	private Long timePoint;
	/**
	 * The same list instance the adapter renders, so code changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<DiaryView> diaryViews;
	private AllBabyView allBabyView;
	/**
	 * Signed-in user id read from preferences; 0 when none is stored.
	 */
	private long uid;
	private long tid;
	//是否拥有该宝贝
	private boolean babyFlag = false;
	private AttentionBabyInfo attentionBabyInfo;
	private View header;
	private TextView tvName,tvTime,tvCare,tvDescription,tvRecord,tvTips;
	private Context context;
	private RoundedImageView ivAvatar;
	//显示标题栏背景的滑动高度阈值
	private int SCROLL_HEIGHT=200;
	/**
	 * Index into diaryViews of the entry last opened for detail, read back when that detail screen
	 * returns with request code 88.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_home_page);
		initView();
		initDataSet();
		initEvent();
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too soon after the previous one are ignored, so a double tap cannot
		// open two screens or send two requests.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.tv_left:
					finish();
					break;
				case R.id.iv_avatar:
					// 点击头像放大
					if (allBabyView != null && allBabyView.getTimelineAttachmentUrl() != null) {
						Intent intent = new Intent(context, PicDetailActivity.class);
						ArrayList<String> pics = new ArrayList<String>();
						pics.add(allBabyView.getTimelineAttachmentUrl());
						intent.putExtra("pics", pics);
						intent.putExtra("position", 0);
						startActivity(intent);
					}
					break;
				case R.id.tv_right:
					showShareWindow();
					break;
				case R.id.tv_care:
					// An empty verification message shows a toast and leaves the alert open;
					// otherwise the alert closes and the text is sent as the follow request memo.
					OnAlertClickListener listener = new OnAlertClickListener() {
						@Override
						public void onClick(String input, BrisaniaInputAlert inputAlert) {
							if (!DoubleClickUtils.isFastDoubleClick()) {
								if (input.isEmpty()) {
									showBrisaniaCenterToast(getString(R.string.prompt_dlg_need_verify));
								} else {
									inputAlert.dismiss();
									addCare(input);
								}
							}
						}
					};
					showInputAlert(getString(R.string.prompt_dlg_verify_title), getString(R.string.prompt_dlg_verify_content), listener, null);
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 88 is the request code used when a diary row is opened, so only results from that detail
		// screen are handled here.
		if (resultCode == RESULT_OK && requestCode == 88){
			// The size check guards against the list having become shorter, for example after a
			// refresh, while the detail screen was open.
			if (position<diaryViews.size()) {
                if (data.getBooleanExtra("delete",false)){
                    diaryViews.remove(position);
                }else {
                    // Each extra falls back to the entry's current value, so a field the detail
                    // screen did not send stays unchanged.
                    DiaryView diaryView=diaryViews.get(position);
                    diaryView.setFavorCount(data.getIntExtra("praiseCount", diaryView.getFavorCount()));
                    diaryView.setCommentCount(data.getIntExtra("commentCount", diaryView.getCommentCount()));
                    diaryView.setIsFavor(data.getBooleanExtra("praise", diaryView.getIsFavor()));
                }
                adapter.notifyDataSetChanged();
            }

		}

	}

	private void showShareWindow() {
			// The dialog is built on the first click and reused on later clicks.
			if (shareDialog == null) {
				shareDialog = new ShareDialogCreator().createDialog(BabyHomePageActivity.this, new ShareDialogCreator.OnShareListener() {
					@Override
					public void shareSina() {
					}

					@Override
					public void shareQQ() {
					}

					@Override
					public void shareWeChat() {
					}

					@Override
					public void shareFriends() {
					}

				});
			}
			shareDialog.show();
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvDiary = (BrisaniaListView) findViewById(R.id.lv_diary);
		greenTopBg = (ImageView) findViewById(R.id.green_top_bg);
		// context has to be set before the header is inflated, because the inflater is taken from
		// it.
		context=this;
		header=LayoutInflater.from(context).inflate(R.layout.header_baby_home_page,null);
		tvName=(TextView)header.findViewById(R.id.tv_name);
		tvCare=(TextView)header.findViewById(R.id.tv_care);
		tvTime=(TextView)header.findViewById(R.id.tv_time);
		tvDescription=(TextView)header.findViewById(R.id.tv_description);
		tvRecord=(TextView)header.findViewById(R.id.tv_record);
		tvTips=(TextView)header.findViewById(R.id.tv_tips);
		ivAvatar=(RoundedImageView)header.findViewById(R.id.iv_avatar);
	}

	private void initDataSet() {
		tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);
		tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_more), null);
		tvRight.setVisibility(View.INVISIBLE);
		//获取用户id
		uid=PreferencesUtils.getLong(this, "uid", 0);
		//获取时间轴id
		tid=getIntent().getLongExtra("tid",0);
		diaryViews = new ArrayList<>();
		// The adapter is given diaryViews itself, so later additions and removals in that list
		// appear after notifyDataSetChanged.
		adapter = new RecordAdapter(context, diaryViews);
		//将头部信息放进ListView中
		lvDiary.getRefreshableView().addHeaderView(header);
		// BOTH enables pull-down refresh and pull-up load-more; the listener set in initEvent
		// handles both gestures.
		lvDiary.setMode(PullToRefreshBase.Mode.BOTH);
		timePoint = System.currentTimeMillis();
		lvDiary.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
		lvDiary.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.spinner_20_inner_holo));

		// Set only after the header view has been added, which older ListView versions require for
		// headers to appear.
		lvDiary.setAdapter(adapter);

		//创建一个关注实体对象
		attentionBabyInfo=new AttentionBabyInfo();

		// The loading dialog stays up until the diary request or the follow-status callback
		// dismisses it.
		showLoadingProgressDialog();
		//刷新宝贝主页 获取主页信息
		freshBabyHomePage();
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvCare.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		//点击跳转日记详情界面
		lvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					//position>1是因为1是头部信息
					if (position > 1 && diaryViews != null && diaryViews.size()>0) {
						Intent intent = new Intent(context, BrisaniaDiaryDetailActivity.class);
						//获取点击项的位置
						BabyHomePageActivity.this.position=position-2;
						intent.putExtra("did", diaryViews.get(BabyHomePageActivity.this.position).getId());
						startActivityForResult(intent,88);
					}

				}
			}
		});
		//刷新或者加载更多事件监听
		lvDiary.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				freshBabyHomePage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (noMoreDiary) {
					// With nothing more to load, no request is sent; after one second the
					// indicator is ended and a toast is shown.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvDiary.onRefreshComplete();
							showBrisaniaCenterToast("没有了哦");
						}
					}, 1000);
				} else {
					// Uses the babyFlag from the last refresh. A non-owner's follow status is
					// checked again before the next page is loaded, and curPage is not reset here,
					// so the following page is appended.
					if(babyFlag){
						getTimelineDiary();
					}else{
						getAttentionCheck();
					}
				}

			}
		});

		lvDiary.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				//头部滑出到一定高度后才显示标题栏背景
				if(firstVisibleItem>1 || getScrollY()>=SCROLL_HEIGHT){
					greenTopBg.setVisibility(View.VISIBLE);
				}else {
					greenTopBg.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * Returns how far the first visible row has moved above the list's top edge, as the negative
	 * of its top, and 0 when the list has no children. Only the first visible child is measured,
	 * so the value is the offset within that row, not the total scroll.
	 */
	public int getScrollY() {
		View c = lvDiary.getRefreshableView().getChildAt(0);
		if (c == null) {
			return 0;
		}
		int top = c.getTop();
		return -top;
	}



	//刷新主页信息
	private void freshBabyHomePage() {
		// Resetting paging here makes the next diary response replace the list instead of
		// appending to it.
		noMoreDiary = false;
		curPage = 1;
		//获取宝贝信息
		getTimelineInfo();
		//判断是否有该宝贝
		babyFlag=checkBabyFlag();
		//拥有该宝贝则直接获取日记，否则获取关注信息

		if (babyFlag) {
			// The profile request above runs alongside this one; neither waits for the other.
			getTimelineDiary();
		} else {
			getAttentionCheck();
		}
	}

	//判断该宝贝是否在所有的宝贝中
	private boolean checkBabyFlag() {
		// For example, a stored "12,34" with tid 34 compares "12" and "34" against "34" and
		// returns true; a missing preference returns false.
		boolean flag=false;
		String allBabyTid= PreferencesUtils.getString(this,"allBabyTid");
		if (allBabyTid!=null){
			String [] tids=allBabyTid.split(",");

			for (String babyId:tids){
				if(babyId.equals(tid+"")) flag=true;
			}

		}
        return flag;
	}



	private void getTimelineDiary() {
		timePoint = System.currentTimeMillis();
		// Requests ten diaries for page curPage, with year, month and publicLevel sent empty.
		String getJsonUrl = String.format("http://www.babyhome.example/api/diary/timeline/diary?s=10&p=%s&uid=%s&tid=%s&year=%s&month=%s&publicLevel=%s", curPage, uid, tid, "", "", "");
		BrisaniaHttpGet getRequest = new BrisaniaHttpGet(getJsonUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				BabyHomePageActivity.this.lvDiary.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新" + lastTimeFormat.format(new Date(timePoint)));
				try {
					JSONObject jsonObject = new JSONObject(s);
					//获得page页面的内容
					jsonObject = jsonObject.getJSONObject("page");
					//读取page下面的result

					ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					List<DiaryView> diaryInfos = mapper.readValue(jsonObject.getString("result"), new TypeReference<List<DiaryView>>() {
					});
					if (diaryInfos != null && diaryViews != null) {
							// Only the first page clears the list, so a refresh replaces the
							// entries while later pages append to them.
							if (curPage == 1) diaryViews.clear();
						diaryViews.addAll(diaryInfos);
					}
					//是否有下一页
					if (jsonObject.getBoolean("hasNext")) {
						// hasNext and nextPage are read from the same page object as result.
						curPage = jsonObject.getInt("nextPage");
					} else {
						//没有更多数据
						noMoreDiary = true;
					}
				} catch (Exception e) {
					// Parse errors are only printed; the lines after this still refresh the
					// adapter and close the dialog and the refresh indicator.
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				lvDiary.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Clears both the dialog and the pull indicator, so the screen does not stay in
				// its loading state after a failed request.
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				lvDiary.onRefreshComplete();
				volleyError.printStackTrace();
			}
		}) ;
		// The tag identifies this request in the shared queue.
		getRequest.setTag("getTimelineDiary");
		BrisaniaVolley.addRequest(getRequest);
	}


	//发送关注请求
	private void addCare(String memo) {
		showLoadingProgressDialog();
		// The user and timeline ids are sent as strings, with the user's message as the memo.
		AddCareReq addCareReq=new AddCareReq();
		addCareReq.setUid(uid+"");
		addCareReq.setTid(tid+"");
		addCareReq.setMemo(memo);
		BrisaniaHttpPost attentionPost=new BrisaniaHttpPost("http://www.babyhome.example/api/timeline/attention/apply", addCareReq, new Response.Listener<String>(){
			@Override
			public void onResponse(String s){
				dismissProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(s);
					// A missing or false status is reported like a network failure. On success,
					// the follow button switches to the same disabled waiting state that the
					// "await" status shows.
					if (jsonObject.has("status")&&jsonObject.getBoolean("status")){
						PromptTool.showFinishToast(context, R.string.have_send_care);
						tvCare.setText("等待同意");
						tvCare.setEnabled(false);
						tvCare.setBackgroundResource(R.drawable.care_bg_grey);
						tvTips.setText("对方同意后，您将可以查看分享瞬间");
					}else {
						PromptTool.showNetWorkToast(context, R.string.bad_network);
					}
				} catch (JSONException e) {
					PromptTool.showNetWorkToast(context, R.string.bad_network);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError){
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				volleyError.printStackTrace();
			}
		});
		attentionPost.setTag("addCare");
		BrisaniaVolley.addRequest(attentionPost);
	}

	//请求关注状态信息
	private void getAttentionCheck(){

		// The response body is mapped onto AttentionBabyInfo, and its status message selects one
		// of three header states.
		String attentionCheckUrl=String.format("http://www.babyhome.example/mobile/attention/check?uid=%s&tid=%s",uid,tid);
		BrisaniaHttpGet attentionCheckRequest=new BrisaniaHttpGet(attentionCheckUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					ObjectMapper mapper2=new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
					attentionBabyInfo=mapper2.readValue(s,AttentionBabyInfo.class);
					// "unattention" enables the follow button and "await" shows it disabled and
					// grey; both clear any loaded diaries and end the loading state here.
					// "attention" hides the button and tips and hands off to getTimelineDiary,
					// which ends the loading state when its page arrives.
					switch (attentionBabyInfo.getAttentionStatusMsg()){
						//从未关注过
						case "unattention":
							tvTips.setVisibility(View.VISIBLE);
							tvCare.setVisibility(View.VISIBLE);
							tvCare.setEnabled(true);
							if(diaryViews!=null&&diaryViews.size()>0) {
								diaryViews.clear();
								adapter.notifyDataSetChanged();
							}
							tvCare.setText(R.string.text_baby_add);
							tvTips.setText("加关心后，如果对方同意，您将可以查看分享瞬间");
							lvDiary.onRefreshComplete();
							dismissProgressDialog();
							break;
						//等待同意
						case "await":
							tvTips.setVisibility(View.VISIBLE);
							tvCare.setVisibility(View.VISIBLE);
							if(diaryViews!=null&&diaryViews.size()>0) {
								diaryViews.clear();
								adapter.notifyDataSetChanged();
							}
							tvCare.setText("等待同意");
							tvCare.setEnabled(false);
							tvCare.setBackgroundResource(R.drawable.care_bg_grey);
							tvTips.setText("对方同意后，您将可以查看分享瞬间");
							lvDiary.onRefreshComplete();
							dismissProgressDialog();
							break;
						//已关注
						case "attention":
							tvTips.setVisibility(View.GONE);
							tvCare.setVisibility(View.GONE);
							getTimelineDiary();
							break;
					}
				} catch (IOException e) {
					dismissProgressDialog();
					lvDiary.onRefreshComplete();
					PromptTool.showNetWorkToast(context, R.string.bad_network);
					// A parse failure ends the loading state and leaves allBabyView set to a new,
					// empty instance.
					allBabyView = new AllBabyView();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				lvDiary.onRefreshComplete();
				volleyError.printStackTrace();
			}
		});
		attentionCheckRequest.setTag("getAttentionCheck");
		BrisaniaVolley.addRequest(attentionCheckRequest);
	}

	private void getTimelineInfo(){
		// Loads the profile that fills the title and header; it does not touch the diary list or
		// the loading dialog.
		String allBabyViewInfoUrl = String.format("http://www.babyhome.example/mobile/timeline/?tid=%s",tid);
		//封装成请求标准
		BrisaniaHttpGet getRequest = new BrisaniaHttpGet(allBabyViewInfoUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					allBabyView = mapper.readValue(s, AllBabyView.class);
					//设置标题
					tvTitle.setText(allBabyView.getName());
					//加载图片
					imageLoader.displayImage(allBabyView.getTimelineAttachmentUrl(),
							ivAvatar, BrisaniaApplication.getDefaultOptions());
					//加载宝贝姓名
					tvName.setText(allBabyView.getName());
					//加载宝贝年龄
					tvTime.setText(allBabyView.getAge());

					//加载宝贝记录条数

					tvRecord.setText("记录" + allBabyView.getDaysOfRecord().toString() + "天,今天记录" + allBabyView.getTodayRecords().toString() + "条");

					//加载介绍
					if(allBabyView.getDescription()!=null&&allBabyView.getDescription().length()>0) {
						// A null or empty description shows a placeholder instead.
						tvDescription.setText("宝贝简介：" + allBabyView.getDescription());
					}else{
						tvDescription.setText("宝贝简介：暂无");
					}

				} catch (IOException e) {
					PromptTool.showNetWorkToast(context, R.string.bad_network);
					// Replacing allBabyView with an empty instance keeps it non-null after a
					// malformed response.
					allBabyView = new AllBabyView();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network error only shows a toast; the header views keep whatever they showed
				// before.
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				volleyError.printStackTrace();
			}
		});
		getRequest.setTag("getTimelineInfo");
		BrisaniaVolley.addRequest(getRequest);
	}
}
