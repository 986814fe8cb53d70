/*
 * Shows one diary entry with its favors and comments, and lets the user favor it, comment on it,
 * reward it, share it or manage it. onCreate resolves the diary id from the "did" extra or from a
 * cached DiaryView and reads the user's id, avatar id and nickname from preferences. It then
 * builds the views, and getDiaryData fetches the diary through Volley so that handleData can fill
 * the header and comment list. Favoring, commenting, reward and permission results, and deletion
 * all record their outcome in the flags intent, which finish returns to the caller. The unsent
 * comment text is kept in preferences between visits.
 */
package com.brisania.diarydetail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.ShareDialogCreator;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryCommentView;
import com.brisania.data.DiaryFavorsView;
import com.brisania.data.DiaryView;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.adapter.DiaryCommentAdapter;
import com.brisania.diarydetail.adapter.FavorAdapter;
import com.brisania.diarydetail.adapter.VisitorAdapter;
import com.brisania.entity.AddCareReq;
import com.brisania.give.activity.GiveActivity;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.fragment.BrisaniaTimeflowDetailFragment;
import com.brisania.publish.activity.ChooseAuthorityActivity;
import com.brisania.tool.PromptTool;
import com.brisania.view.GridViewCannotScroll;
import com.brisania.view.ImageViewGroup;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaDiaryDetailActivity extends BrisaniaBase implements View.OnClickListener{
	
	private static final String TAG = "BrisaniaDiaryDetailActivity";
	
	private TextView deviceTv;
	private TextView tvEmpty;
	private TextView backTv;
	private TextView shareTv;
	private TextView permissionTv;
	private TextView titleTv;
	private TextView nameTv;
	private TextView sendTv;
	private TextView timeTv;
	private TextView giveTv;
	private TextView contentTv;
	private TextView commentNumTv;
	private TextView praiseNumTv;
	
	private EditText commentEdit;
	
	private GridViewCannotScroll visitorLv;
	private LinearLayout contentLl;
	private RoundedImageView userImg;
	private ListView commentLv;
	private BrisaniaAudioPlayer audioBtn;
	private ImageViewGroup imageViewGroup;
	
	/**
	 * Replaced wholesale when the diary request parses. Header rendering, click handlers, share
	 * texts and the share dialog all read from this object.
	 */
	private DiaryView diaryView; // 日志
	private DiaryCommentView diaryCommentView; // 评论
	private Intent intent; 
	/**
	 * Result intent. The keys delete, publicLevel, commentCount, praise, praiseCount and
	 * selectedMoney are put here, and finish returns it with RESULT_OK only if at least one of
	 * them is present.
	 */
	private Intent flags; // 返回参数
	/**
	 * Diary id sent with every request. It comes from the "did" extra, or from the cached
	 * DiaryView when that extra is 0, and stays 0 when the cache is empty.
	 */
	private long did; // 日志id
	private String publicLevel; // 当前权限
	private String commentDraft; // 保存评论草稿
	
	private DiaryCommentAdapter adapter; // 评论列表适配器
	/**
	 * Backing list of the favor grid. getPraise inserts or removes the current user's entry at
	 * index 0 and then refreshes the adapter.
	 */
	private LinkedList<DiaryFavorsView> favorList;
	private String toUserName;
	private long uid;
	/**
	 * Preference value that defaults to 1. It is put into new comments and into the avatar URL
	 * added to the favor list.
	 */
	private long UAttachmentId;
	private String nickname;
	/**
	 * Reply target, set together with toUserName and superId when a comment row is tapped. All
	 * three are cleared after a successful post, and null or 0 means a top-level comment.
	 */
	private Long commentTo;
	private Long superId;
	private Integer praiseNum;
	
	/**
	 * Request code for the reward screen. The permission screen uses 1, so onActivityResult can
	 * tell the two results apart.
	 */
	private static final int REQ_GIVE = 233;
	/**
	 * Raw "did" extra, where 0 means the diary came from the cache. intentToTimeFlow may fill it
	 * later from the timeflow.
	 */
	private long id;
	private TimeFlowView mTimeflowViews;
	/**
	 * Set to 1 when the caller passes a timeflow. In that mode, picture and content taps open the
	 * timeflow detail instead of the picture viewer, and the share title and text change.
	 */
	private int timeFlowsFlag=0;
    private AllBabyView mTimelineView;
    private Context context;
    /**
     * Sum of all amounts returned by the reward screen during this visit. It is added on top of
     * the server's reward sum.
     */
    private int totalGive; // 打赏时选择的金额总和
    
    private VisitorAdapter mVisitorAdapter;
    private FavorAdapter mFavorAdapter;
    private Dialog shareDialog;
    /**
     * Preference that decides whether the reward label is shown at all.
     */
    private boolean switchFlag = false;
	
	/**
	 * Shared header map used by the delete request. When it is null, that request falls back to
	 * Volley's default headers.
	 */
	private Map<String, String> headers = BrisaniaApi.volleyHeaders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		context=this;
		// Read before initView, which uses it to decide whether the reward label is visible.
		switchFlag = PreferencesUtils.getBoolean(this, "switchFlag", false);
		// Resizes the layout so the comment box stays above the keyboard, and keeps the keyboard
		// hidden on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// activity切换速度优化，去掉默认背景
		getWindow().setBackgroundDrawable(null);
		
		Intent intent = getIntent();
		
		timeFlowsFlag= intent.getIntExtra("timeFlowsFlag", 0);
		if(timeFlowsFlag==1){
			// The timeflow object is read only in timeflow mode. Otherwise mTimeflowViews stays
			// null.
			mTimeflowViews = (TimeFlowView) intent.getExtras().get("timeflowView");
		}
		id=intent.getLongExtra("did", 0);
		diaryView = new DiaryView();
		// An id of 0 means no id was passed, so the last diary written to the application cache is
		// used. If the cache has none, diaryView becomes null and did stays 0.
		if(id==0){
			// 读取缓存diaryView
			diaryView = (DiaryView) BrisaniaApplication.getCache().getAsObject("DiaryView");
			if (diaryView != null) {
				did = diaryView.getId();
			}
		}else{
			did=id;
		}
		
		CustomLog.e(TAG, "did: " + did);
		
		//返回参数
		flags = new Intent();
		
		uid = PreferencesUtils.getLong(this, "uid", 0);
		UAttachmentId = PreferencesUtils.getLong(this, "UAttachmentId", 1);
		nickname = PreferencesUtils.getString(this, "nickname");

		mTimelineView = new AllBabyView();

		// Order matters. initView creates the views, initData writes the draft into the edit box
		// and starts the request whose callback fills those views, and initEvent then attaches the
		// listeners.
		initView(); // 控件初始化
		initData(); // 数据初始化
		initEvent();
	}
	
	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		shareTv = (TextView) findViewById(R.id.tv_right);
		shareTv.setVisibility(View.VISIBLE);
		commentLv = (ListView) findViewById(R.id.comment_lv);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		sendTv = (TextView) findViewById(R.id.send_tv);
		// The diary body is inflated as a list header, so every comment's list position is one
		// more than its index in the comment list.
		View header = getLayoutInflater().inflate(
				R.layout.header_diary_detail, null);
		// Setting a listener, even a null one, makes the header clickable. Taps on it are
		// therefore consumed by the header instead of reaching the item click handler, which
		// subtracts one from the position.
		header.setOnClickListener(null);
		contentLl = (LinearLayout) header.findViewById(R.id.content_ll);
		userImg = (RoundedImageView) header.findViewById(R.id.iv_avatar);
		nameTv = (TextView) header.findViewById(R.id.name_tv);
		audioBtn = (BrisaniaAudioPlayer) header.findViewById(R.id.audio_btn);
		timeTv = (TextView) header.findViewById(R.id.publishtime_tv);
		deviceTv = (TextView) header.findViewById(R.id.device_tv);
		permissionTv = (TextView) header.findViewById(R.id.permission_tv);
		contentTv = (TextView) header.findViewById(R.id.content_tv);
		imageViewGroup = (ImageViewGroup) header.findViewById(R.id.image_group);
		giveTv = (TextView) header.findViewById(R.id.tv_give);
		praiseNumTv = (TextView) header.findViewById(R.id.praise_tv);
		commentNumTv = (TextView) header.findViewById(R.id.conmment_tv);
		visitorLv = (GridViewCannotScroll) header.findViewById(R.id.visitor_lv);
		tvEmpty = (TextView) header.findViewById(R.id.tv_empty);
	
		// At this point diaryView holds only an empty or cached instance. handleData rewrites this
		// text once the server data arrives.
		if(switchFlag) {
			giveTv.setVisibility(View.VISIBLE);
			giveTv.setText("￥"+diaryView.getRewardSum());
		} else {
			giveTv.setVisibility(View.INVISIBLE);
		}
		
		// The header is added here, before handleData sets the adapter.
		commentLv.addHeaderView(header);
	}
	
	private void initData() {
		titleTv.setText(R.string.title_comment_diary);
		Drawable drawable = getResources().getDrawable(
				R.drawable.btn_more);
		shareTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		// 读取评论草稿
		commentDraft = PreferencesUtils.getString(context, "commentDraft", "");
		commentEdit.setText(commentDraft); // 评论草稿
		getDiaryData(); // 获取日志数据
	}

	private void initEvent() {
		backTv.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		userImg.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		giveTv.setOnClickListener(this);
		praiseNumTv.setOnClickListener(this);
		sendTv.setOnClickListener(this);

		// Tapping a comment hides the keyboard and turns the next comment into a reply.
		commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!DoubleClickUtils.isFastDoubleClick()) {
					InputMethodManager imm = (InputMethodManager) commentEdit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Position 0 is the header. For example, tapping the first comment gives
					// position 1, which is index 0.
					DiaryCommentView bean = diaryView.getDiaryCommentViews().get(
							position - 1);
					// Comments without a user name leave the previous reply target and hint
					// unchanged.
					if (bean.getUserName() != null
							&& bean.getUserName().length() > 0) {
						commentEdit.setHint("回复" + bean.getUserName());
						toUserName = bean.getUserName();
						commentTo = bean.getUserId();
						superId = bean.getId();
					}
				}
			}
		});
	}
	
	/**
	 * 日志数据初始化
	 */
	private void handleData() {
		// pics is an ArrayList so it can be put into the viewer intent, and it is final so the
		// click listener can capture it. pictures feeds the image group.
		final ArrayList<String> pics = new ArrayList<>();
		List<String> pictures = new ArrayList<String>();
		if (diaryView.getPictureUrls() != null
				&& diaryView.getPictureUrls().size() > 0) {
            pictures.clear();
            pics.clear();
			for (String url : diaryView.getPictureUrls()) {
				if(diaryView.getSql()){
					pics.add(String.format("file://%s", url));
					pictures.add(String.format("file://%s", url));
				}else{
					pics.add(url);
					pictures.add(url);
				}
			}
		}
		
		// No pictures hides the group. One to nine pictures use three columns, and ten or more use
		// four.
		if (pictures.size() == 0) {
			imageViewGroup.setVisibility(View.GONE);
		} else if (pictures.size() >= 1 && pictures.size() <= 9) {
			imageViewGroup.setVisibility(View.VISIBLE);
			imageViewGroup.setColumnSize(3);
			imageViewGroup.setImages(pictures, true);
		} else if (pictures.size() > 9) {
			imageViewGroup.setVisibility(View.VISIBLE);
			imageViewGroup.setColumnSize(4);
			imageViewGroup.setImages(pictures, true);
		}
		
		if (pictures.size() > 0) {
			imageViewGroup
					.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {
						@Override
						public void onItemListener(int position) {
							// In timeflow mode, any picture tap opens the timeflow and ignores the
							// tapped position.
							if(timeFlowsFlag==1){
								intentToTimeFlow();
							}else{
								Intent intent = new Intent(context,
										PicDetailActivity.class);
								intent.putExtra("pics", pics);
								intent.putExtra("position", position);
								context.startActivity(intent);	
							}
						}
					});
			// The content area becomes a timeflow link only when the diary also has pictures.
			if(timeFlowsFlag==1){
				contentLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intentToTimeFlow();
					}
				});
			}
	
		}
        
		// 列表view, 列表adapter
		adapter = new DiaryCommentAdapter(this, diaryView.getDiaryCommentViews());
		// A new adapter is built over the diary's own comment list, so insertions that addComment
		// makes into that list are what the list displays.
		commentLv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The avatar is requested as a 100x100 image by attachment id. Without an id, the default
		// image is shown.
		if (diaryView.getTimelineAttachmentId() != null) {
			imageLoader.displayImage(ATTACHMENTURL
                    + diaryView.getTimelineAttachmentId() + "/100x100", userImg,
                    BrisaniaApplication.getDefaultOptions());
		}else {
            userImg.setImageResource(R.drawable.defaultimg);
        }

		if (diaryView.getTimelineName() != null) {
			nameTv.setText(diaryView.getTimelineName());
		}
		
		// Audio is shown only if the first sound entry exists and is not the literal text "null",
		// compared without regard to case. Only that first entry is played.
		if(diaryView.getDiarySounds()!=null&&diaryView.getDiarySounds().length>0&&!diaryView.getDiarySounds()[0].equalsIgnoreCase("null")){
		    audioBtn.addView(this, R.drawable.btn_voice,
                    R.drawable.btn_stop);
            audioBtn.setVisibility(View.VISIBLE);
            
            audioBtn.setRecource(ATTACHMENTURL + diaryView.getDiarySounds()[0], false);
			
		}
		
		fixUserNickname();
			
		
		int mDeviceId = diaryView.getDeviceId();
		getDevice(mDeviceId);

		// Levels -1, 0 and 1 map to indexes 0, 1 and 2. For example, "0" gives index 1, which is
		// the semi-public label. Values outside -1..1 leave both the label and publicLevel
		// unchanged.
		String[] mPublicLevel = { "私密", "半公开", "公开" };
		if (diaryView.getPublicLevel() != null) {
			if (Integer.valueOf(diaryView.getPublicLevel()) < 2
					&& Integer.valueOf(diaryView.getPublicLevel()) >= -1) {
				permissionTv.setText(mPublicLevel[Integer.valueOf(diaryView
						.getPublicLevel()) + 1]);
				publicLevel = diaryView.getPublicLevel();
			}
		}

		// The content is rendered as HTML and its mentions are turned into links. Empty content
		// hides the view, while null content leaves it as it is.
		if (diaryView.getDiaryContent() != null) {
			if (diaryView.getDiaryContent().length() > 0) {
				contentTv.setText(BrisaniaHelper.getHtmlText(diaryView.getDiaryContent()));
				contentTv.setVisibility(View.VISIBLE);
				BrisaniaHelper.extractMention2Link(contentTv);// 提取@链接
			} else{
				contentTv.setVisibility(View.GONE);// 如果没有内容，就设置GONE
			}
		}

		// Only the favored state swaps the drawable. The unfavored look comes from the layout.
		if (diaryView.getIsFavor()) {
			Drawable drawableFavors = getResources().getDrawable(
					R.drawable.btn_praise_click);
			praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors,
					null, null, null);
		}

		praiseNumTv.setText(diaryView.getFavorCount().toString());
		commentNumTv.setText(diaryView.getCommentCount().toString());
		giveTv.setText("￥"+diaryView.getRewardSum());
		
		// 赞列表数据适配器	
		favorList = new LinkedList<DiaryFavorsView>();
		// Points favorList at the diary's own list, so the adapter and getPraise work on the same
		// entries.
		favorList = diaryView.getDiaryFavors();
		mFavorAdapter = new FavorAdapter(this, favorList);
		visitorLv.setAdapter(mFavorAdapter);
		visitorLv.setEmptyView(tvEmpty);
		
		// Only non-null fields are copied into mTimelineView.
		if(diaryView.getTimelineAttachmentId()!=null)
			mTimelineView.setTimelineAttachmentId(diaryView
					.getTimelineAttachmentId());
		if(diaryView.getBirthdate()!=null)
			mTimelineView.setBirthdate(diaryView.getBirthdate());
		if(diaryView.getTimelineName()!=null)
			mTimelineView.setTimelineName(diaryView.getTimelineName());
		if(diaryView.getAttentionStatus()!=null)
			mTimelineView.setAttentionStatus(diaryView.getAttentionStatus());
	}
	
	
	/**
	 * Opens the timeflow detail with the timeflow passed in by the caller. It is reached only when
	 * timeFlowsFlag is 1, which is the only case where mTimeflowViews is set.
	 */
	private void intentToTimeFlow() {
		Intent intentToTimeflow=new Intent(this,BrisaniaTimeflowDetailFragment.class);
		intentToTimeflow.putExtra("timeflowView", mTimeflowViews);
		// When the diary came from the cache, the timeflow's own id is used and stored in id for
		// later calls.
		if(id==0)
			id=mTimeflowViews.getId();
		intentToTimeflow.putExtra("id", id);
		startActivity(intentToTimeflow);
	}

	/**
	 * 获取设备类型对应字符串
	 * @param deviceId
	 */
	private void getDevice(int deviceId) {
		// Device ids 1 to 5 map to fixed labels. Any other id leaves deviceTv unchanged.
		switch (deviceId) {
		case 1:
			deviceTv.setText("来自网页");
			break;
		case 2:
			deviceTv.setText("来自Android");
			break;
		case 3:
			deviceTv.setText("来自iPhone");
			break;
		case 4:
			deviceTv.setText("来自iPad");
			break;
		case 5:
			deviceTv.setText("来自教师端");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click is ignored while DoubleClickUtils reports a fast double click.
		if(!DoubleClickUtils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.tv_right:
				showShareWindow();
				break;
			case R.id.tv_left:
				onBackPressed();
				break;
			case R.id.name_tv:
				intent = new Intent();
				intent.putExtra("tid", diaryView.getTimelineId());
				intent.setClass(this, BabyHomePageActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_avatar:
				Intent intentAvatar = new Intent();
				intentAvatar.putExtra("tid", diaryView.getTimelineId());
				intentAvatar.setClass(this, BabyHomePageActivity.class);
				startActivity(intentAvatar);
				break;
			case R.id.praise_tv:
				// Favoring needs a loaded diary with a non-zero id and a network connection. When
				// offline, the click does nothing and shows no message.
				if (diaryView != null) {
					if (diaryView.getId() != 0) {
						if (NetWork.isNetworkConnected(getApplicationContext())) {
							getPraise();
						}
					}
				}
				break;
			case R.id.send_tv:
				if (NetWork.isNetworkConnected(getApplicationContext())) {
					// The comment is posted only when the text passes isTextString and a network
					// connection exists.
					if (isTextString(commentEdit.getText().toString()))
						new BrisaniaCommentHttp().execute();
				}
				break;
			case R.id.tv_give:	
				Intent intentToGive = new Intent(this,GiveActivity.class);
			    intentToGive.putExtra("did", did); // 发送当前日志id到打赏页
				intentToGive.putExtra("diaryUid", diaryView.getUserId());
				// The reward screen receives the diary id and the author's user id. Its amount
				// comes back through onActivityResult under REQ_GIVE.
				startActivityForResult(intentToGive, REQ_GIVE);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void finish() {
		// When none of these keys is present, no result is set, and the caller sees Android's
		// default cancelled result.
		if (flags.hasExtra("delete") || flags.hasExtra("publicLevel") || flags.hasExtra("commentCount")
				|| flags.hasExtra("praise") || flags.hasExtra("praiseCount") || flags.hasExtra("selectedMoney")) {
			setResult(Activity.RESULT_OK, flags);
		}
		// The trimmed draft is saved on every finish. After a successful post the box is empty, so
		// an empty draft is stored.
		commentDraft = commentEdit.getText().toString().trim();
		PreferencesUtils.putString(context, "commentDraft", commentDraft);
		deleteKeyBoard(commentEdit);
		super.finish();
	}

	@Override
	protected void onPause() {
		// Also saved on pause, so the draft survives when another screen covers this one.
		commentDraft = commentEdit.getText().toString().trim();
		PreferencesUtils.putString(context, "commentDraft", commentDraft);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * 获得日志数据
	 */
	private void getDiaryData(){
		// Shows the loading dialog, then requests the diary for this user and diary id. The dialog
		// is dismissed in both the success and the error path.
		showLoadingProgressDialog();
		String url = String.format("http://www.babyapp.example/api/diary?uid=%s&did=%s", uid, did);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>(){
			@Override
			public void onResponse(String s) {
				try {
					JSONObject imgString = new JSONObject(s);
					// optString returns an empty string when "diary" is missing. Parsing that
					// string then throws, the exception is only printed, and the views keep their
					// initial state.
					String jsonData = imgString.optString("diary");
					// Unknown JSON fields are ignored, so extra server fields do not stop the
					// diary from loading.
					diaryView = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
							.readValue(jsonData, DiaryView.class);
					handleData();//重设内容
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
			}
		});
		get.setTag("diaryDetail");
		BrisaniaVolley.addRequest(get);
	}
	
	public void getTimeflowsData(){
		// Fetches the timeflow by id into mTimeflowViews. This mapper keeps Jackson's default of
		// failing on unknown fields, and such a failure is only printed.
		String url = String.format("http://www.babyapp.example/api/diary/timeflow/get?id=%s", id);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>(){
			@Override
			public void onResponse(String s) {
				try {
					JSONObject imgString = new JSONObject(s);
					String jsonData = imgString.optString("timeflow");
					mTimeflowViews = new ObjectMapper().readValue(jsonData, TimeFlowView.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
			}
		});
		BrisaniaVolley.addRequest(get);
	}

	/**
	 * 赞
	 */
	private void getPraise(){
		// The server answers with the new favor count as a bare integer. The favored state is not
		// sent back, so it is flipped locally.
		String url = String.format("https://www.babyapp.example/mobile/diary/favor?uid=%s&did=%s", uid, did);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url,new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							ObjectMapper listMapper = new ObjectMapper();
							praiseNum = listMapper.readValue(s,
									Integer.class);
							diaryView.setFavorCount(praiseNum);
							// This flip assumes each successful call toggles the favor on the
							// server.
							if (diaryView.getIsFavor()) {
								diaryView.setIsFavor(false);
							} else {
								diaryView.setIsFavor(true);
							}
					
							if (diaryView.getIsFavor()) {
								Drawable drawableFavors = getResources().getDrawable(R.drawable.btn_praise_click);
								praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
								//赞列表最上方显示自己的头像
								DiaryFavorsView bean = new DiaryFavorsView();
								bean.setUserId(uid);
								bean.setUserAvatorUrl("http://www.babyapp.example/commons/ucenter/attachment/download/"
										+ UAttachmentId);
								// The user's own avatar is placed first so it shows at the top of
								// the favor grid.
								favorList.addFirst(bean);
							} else {
								Drawable drawableFavors = getResources().getDrawable(R.drawable.btn_praise);
								praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
								// Unfavoring removes the first entry, which is the position where
								// this user's entry is added on favoring.
								favorList.remove(0);
							}
							mFavorAdapter.fresh(BrisaniaDiaryDetailActivity.this, favorList);
							
							praiseNumTv.setText(diaryView.getFavorCount().toString());
							// 返回参数
							flags.putExtra("praise", diaryView.isFavor());
							flags.putExtra("praiseCount", diaryView.getFavorCount());
							adapter.notifyDataSetChanged();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						PromptTool.showNetWorkToast(context, R.string.bad_network);
					}
				});
		get.setTag("messageListOther");
		BrisaniaVolley.addRequest(get);
	}

	/**
	 * http发送评论
	 */
	class BrisaniaCommentHttp extends AsyncTask<Void, Void, Long> {
		/**
		 * Runs on the UI thread. It builds the comment from the current fields and the edit box
		 * before the background post starts.
		 */
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			diaryCommentView = new DiaryCommentView();
			// 设置评论内容
			diaryCommentView.setDiaryId(did);
			diaryCommentView.setUid(uid);
			diaryCommentView.setCreatedDate(DateDifferent
					.getDateFromNet());
			diaryCommentView.setUserAttachmentId(UAttachmentId);
			diaryCommentView.setUserName(nickname);
			diaryCommentView.setCommentContent(commentEdit.getText()
					.toString());
			// Reply fields are set only for a non-zero target, so a zero or null target posts a
			// top-level comment.
			if (commentTo != null && commentTo != 0) {
				diaryCommentView.setCommentTo(commentTo);
				diaryCommentView.setToUserName(toUserName);
			}
			if (superId != null && superId != 0) {
				diaryCommentView.setSuperId(superId);
			}
		}

		@Override
		protected Long doInBackground(Void... Void) {
			Long str = null;
			try {
				HttpEntity<DiaryCommentView> request = new HttpEntity<>(diaryCommentView, requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				ResponseEntity<Long> response = restTemplate.exchange(
                        "http://www.babyapp.example/mobile/diary/comment", HttpMethod.POST,
                        request, Long.class);
				mHttpStatusCode = response.getStatusCode().value();
				str = response.getBody();
			} catch (RestClientException e) {
				e.printStackTrace();
				mHttpStatusCode=-1;
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(Long id) {
			dismissProgressDialog();
			if (mHttpStatusCode==-1) {
				PromptTool.showNetWorkToast(context, R.string.bad_network);
			} else if (mHttpStatusCode == 200) {
				// On 200, the comment built in onPreExecute is shown locally instead of reloading
				// the diary, and the reply target is then cleared.
				addComment(diaryCommentView);
				deleteKeyBoard(commentEdit);
				commentEdit.setText("");// 清空输入框
				commentTo = null;
				superId = null;
				toUserName = null;
				flags.putExtra("commentCount", diaryView.getCommentCount());
			}else if(mHttpStatusCode==504){
				showBrisaniaCenterToast("连接超时");
				dismissProgressDialog();
			}
		}
	}

	/**
	 * 评论
	 * @param addCommentView
	 */
	private void addComment(DiaryCommentView addCommentView) {
		// A null or empty list is replaced with a fresh ArrayList before the insert.
		if (diaryView.getDiaryCommentViews() == null
				|| diaryView.getDiaryCommentViews().size() == 0)
			diaryView.setDiaryCommentViews(new ArrayList<DiaryCommentView>());
		// Index 0 puts the newest comment on top, and the count goes up by one, for example from 3
		// to 4. The adapter is rebuilt over the list so the new entry appears.
		diaryView.getDiaryCommentViews().add(0, addCommentView);
		diaryView.setCommentCount(diaryView.getCommentCount() + 1);
		commentNumTv.setText(diaryView.getCommentCount().toString());
		adapter = new DiaryCommentAdapter(this, diaryView.getDiaryCommentViews());
		commentLv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除日志
	 */
	private void deleteDiary() {
		// Posts the diary id as a form field. On success it marks delete in the result and
		// finishes, so the caller can drop the entry.
		String url = "http://www.babyapp.example/api/diary/del";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						PromptTool.showFinishToast(BrisaniaDiaryDetailActivity.this, R.string.delete_success);
						flags.putExtra("delete", true);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						PromptTool.showNetWorkToast(context, R.string.bad_network);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", "" + did);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}
		};

        BrisaniaVolley.addRequest(request);
	}
	
	/**
	 * Sends a follow request with the memo typed into the input alert. The follow option is hidden
	 * before the request is sent, and the share dialog is closed on every path.
	 */
	private void addCare(String message, final ShareDialogCreator creator){
		showLoadingProgressDialog();
		AddCareReq careReq = new AddCareReq();
		careReq.setUid("" + uid);
		careReq.setTid("" + diaryView.getTimelineId());
		careReq.setMemo(message);
		creator.getTvCareOn().setVisibility(View.GONE);
		BrisaniaHttpPost post = new BrisaniaHttpPost(
				"http://www.babyapp.example/api/timeline/attention/apply", careReq,			
				new Response.Listener<String>() {
			
					@Override
					public void onResponse(String s) {
						dismissProgressDialog();
						try {
							JSONObject job = new JSONObject(s);
							// Only a "status" field with the value true counts as success.
							// Anything else, including unparsable JSON, shows the network toast.
							if (job.has("status")&&job.getBoolean("status")) {
								PromptTool
										.showFinishToast(
												BrisaniaDiaryDetailActivity.this,
												R.string.have_send_care);
								shareDialog.dismiss();
							}else{
								PromptTool
										.showNetWorkToast(
												BrisaniaDiaryDetailActivity.this,
												R.string.bad_network);
							}
						} catch (JSONException e) {
								PromptTool
										.showNetWorkToast(
												BrisaniaDiaryDetailActivity.this,
												R.string.bad_network);
							e.printStackTrace();
						}
						shareDialog.dismiss();
					
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool.showNetWorkToast(context, R.string.bad_network);
						volleyError.printStackTrace();
						shareDialog.dismiss();
					}
				});
		post.setTag("addCare");
		BrisaniaVolley.addRequest(post);
	}
	
	/**
	 * Cancels following the diary's timeline. On success it also finishes the screen.
	 */
	private void cancelCare(){
		showLoadingProgressDialog();
		AddCareReq cancelCareReq = new AddCareReq();
		cancelCareReq.setUid("" + uid);
		cancelCareReq.setTid("" + diaryView.getTimelineId());
		BrisaniaHttpPost post = new BrisaniaHttpPost(
				 "http://www.babyapp.example/api/timeline/attention/del", cancelCareReq,			
				new Response.Listener<String>() {
			
					@Override
					public void onResponse(String s) {
						dismissProgressDialog();
						try {
							JSONObject job = new JSONObject(s);
							if (job.has("status")&&job.getBoolean("status")) {
								PromptTool
										.showFinishToast(
												BrisaniaDiaryDetailActivity.this,
												R.string.have_cancel);
								shareDialog.dismiss();
								finish();
							}else{
								PromptTool
										.showNetWorkToast(
												BrisaniaDiaryDetailActivity.this,
												R.string.bad_network);
							}
						} catch (JSONException e) {
								PromptTool
										.showNetWorkToast(
												BrisaniaDiaryDetailActivity.this,
												R.string.bad_network);
							e.printStackTrace();
						}
						shareDialog.dismiss();
					
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool
								.showNetWorkToast(
										context, R.string.bad_network);
						volleyError.printStackTrace();
						shareDialog.dismiss();
					}
				});
		post.setTag("cancelCare");
		BrisaniaVolley.addRequest(post);
	}
    
	/**
	 * 显示分享窗口
	 *
	 */
	private void showShareWindow() {
		// The dialog is built only on the first call and reused after that. Its listeners
		// therefore reflect the diary's owner and follow status at that first opening.
		if(null == shareDialog) {
			// 实例化分享窗口
			final ShareDialogCreator creator = new ShareDialogCreator();
			shareDialog = creator.createDialog(this, new ShareDialogCreator.OnShareListener() {
						@Override
						public void shareFriends() {
							// 微信朋友圈
							CustomShareUtils.sendToWeixin(context,
									getShareTitle(),
									getShareContent(), diaryView.getShareUrl(), getImageUrl(), false, 1);
							shareDialog.dismiss();
						}
	
						@Override
						public void shareWeChat() {
							// 微信好友
							CustomShareUtils.sendToWeixin(context,
									getShareTitle(),
									getShareContent(), diaryView.getShareUrl(), getImageUrl(), false, 0);
							shareDialog.dismiss();
						}
	
						@Override
						public void shareSina() {
							// 新浪微博
							CustomShareUtils.sendToSina(context,
									getShareTitle(),
									getShareContent(), diaryView.getShareUrl(), getImageUrl(), false);
							shareDialog.dismiss();
						}
	
						@Override
						public void shareQQ() {
							// qq
							CustomShareUtils.sendToQQ(context,
									getShareTitle(),
									getShareContent(), diaryView.getShareUrl(), getImageUrl(), false);
							shareDialog.dismiss();
						}
					});
	
			 creator.setOnCancelListener(new ShareDialogCreator.OnCancelListener() {
					@Override
					public void onCancel() {
						shareDialog.dismiss();
					}
				});
			 // The diary's author gets delete and permission options, while other users get report
			 // plus one follow action chosen by the attention status.
			 if(null!=diaryView&&uid==diaryView.getUserId()){
				 	creator.setOnDeleteListener(new ShareDialogCreator.OnDeleteListener() {		
					@Override
					public void onDelete() {
						BrisaniaHelper.ShowSureDialog(BrisaniaDiaryDetailActivity.this,
								"亲,注意哦","取消","确定",
	        					"确认删除？", 
	        					new OnSureClick(){
	        						@Override
	        						public void onClick(Boolean b) {}
	        					}, 
	        					new OnSureClick(){
	        						@Override
	        						public void onClick(Boolean b) {
	        							deleteDiary();	
	        							shareDialog.dismiss();
	        						}
	        			  });
					}
				});
				creator.setOnLimitsListener(new ShareDialogCreator.OnLimitsListener() {
					@Override
					public void onLimits() {
						Intent intent = new Intent(BrisaniaDiaryDetailActivity.this, ChooseAuthorityActivity.class);
						intent.putExtra("modify", true);
						if (publicLevel != null) {
							// The current level is passed as an int. The choice comes back under
							// request code 1.
							intent.putExtra("statu", Integer.parseInt(publicLevel));
						}
						intent.putExtra("did", did);
						startActivityForResult(intent, 1);
						shareDialog.dismiss();
					}
				});	
			}else{
				creator.setOnReportListener(new ShareDialogCreator.OnReportListener() {
					@Override
					public void onReport() {
						Intent intent = new Intent(BrisaniaDiaryDetailActivity.this, ReportActivity.class);
						intent.putExtra("did", did);
						startActivity(intent);
						shareDialog.dismiss();
					}
				});
				if(null!=diaryView.getAttentionStatus()){
					switch (diaryView.getAttentionStatus()) {
					case "unattention":
						creator.setOnCareOnListener(new ShareDialogCreator.OnCareOnListener() {
							
							@Override
							public void onCareOn() {
								OnAlertClickListener listener = new OnAlertClickListener(){
									@Override
									public void onClick(final String message,final BrisaniaInputAlert inputAlert) {
										// An empty message shows the network toast and leaves the
										// input alert open.
										if(message.isEmpty()){
											PromptTool.showNetWorkToast(context, R.string.bad_network);
										}else{
											inputAlert.dismiss();
											addCare(message,creator);	
										}
									}
								};								
								showInputAlert(getString(R.string.prompt_dlg_verify_title),getString(R.string.prompt_dlg_verify_content),	
					    					listener, null);
							}
						});
						break;
					case "attention":
						creator.setOnCareOffListener(new ShareDialogCreator.OnCareOffListener() {
							
							@Override
							public void onCareOff() {
								BrisaniaHelper.ShowSureDialog(BrisaniaDiaryDetailActivity.this,
										"亲，注意哦","取消","确定",
			        					"确定取消关心?", 
			        					new OnSureClick(){
			        						@Override
			        						public void onClick(Boolean b) {}
			        					}, 
			        					new OnSureClick(){
			        						@Override
			        						public void onClick(Boolean b) {
			        							cancelCare();		
			        						}
			        			  });
							}
						});
						break;
					// This case has no break and falls through to default, which does nothing.
					case "await":
						creator.setOnCareAwaitListener(new ShareDialogCreator.OnCareAwaitListener() {
							
							@Override
							public void onCareAwait() {
								showBrisaniaCenterToast("请耐心等待");
							}
						});	
					default:
						break;
					}
				}			
			}
		}
		shareDialog.show();
	}
	
	 /**
	  * Uses a fixed promotional line, except in timeflow mode with non-null content, where the
	  * diary content becomes the title.
	  */
	 private String getShareTitle(){
		 String shareTitle="我正在使用印象宝贝，记录孩子成长！";
		 if(timeFlowsFlag==1){
			 if(diaryView.getDiaryContent()!=null)
		 		shareTitle=diaryView.getDiaryContent();
		 }
		 return shareTitle;
	 }
	 
	 /**
	  * Normally the diary content. In timeflow mode with non-null content, the content moves to
	  * the title and this text becomes a fixed timeflow line.
	  */
	 private String getShareContent() {
		String shareContent = diaryView.getDiaryContent();
		if(timeFlowsFlag==1){
			 if(diaryView.getDiaryContent()!=null)
			 	shareContent="时光流，见证你我不一样的花样年华!";			
		 } 
		 return shareContent;
	 }
	 /**
	  * Returns a 100x100 image URL for the first diary picture, or null when there are no
	  * pictures.
	  */
	 private String getImageUrl(){
		 String ImageUrl=null;
		 if(diaryView.getDiaryPictures()!=null&&diaryView.getDiaryPictures().length > 0){
			 ImageUrl=ATTACHMENTURL+diaryView.getDiaryPictures()[0]+"/100x100";
		 }
		return ImageUrl;
	 }
	 
	/**
	 * Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode != Activity.RESULT_OK) return;
		
		switch (requestCode) {
		case REQ_GIVE: {
			// Amounts add up across visits to the reward screen. For example, a server sum of 10
			// followed by gifts of 5 and 3 gives totalGive 8, shows "￥18" and returns
			// selectedMoney 8.
			totalGive += data.getIntExtra("selectedMoney", 0);
			giveTv.setText("￥"+(diaryView.getRewardSum()+totalGive));
			flags.putExtra("selectedMoney", totalGive);
			break;
		}
		case 1: {
			// The level comes back as text and is mapped with the same -1..1 to 0..2 table used in
			// handleData.
			publicLevel = data.getStringExtra("statu");
			String[] mPublicLevel = { "私密", "半公开", "公开" };
			permissionTv.setText(mPublicLevel[Integer.valueOf(publicLevel) + 1]);
			
			if (publicLevel != null) {
				flags.putExtra("publicLevel", publicLevel);
			}
			break;
		}
		}
	}

	 /**
	 *设置由XX发布于X月X日
	 */
	private void fixUserNickname() {
		// Builds "by <nickname> published on <date>" in the file's own wording. The span colours
		// the whole nickname with the top bar colour.
		timeTv.setText("");
		timeTv.append("由 ");
		SpannableString userSpan = new SpannableString(diaryView.getUserNickname());
		userSpan.setSpan(new ForegroundColorSpan( context
				.getResources().getColor(R.color.top_bar_bg)), 0, diaryView.getUserNickname().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeTv.append(userSpan);
		timeTv.append(" 发布于 ");
		timeTv.append(DateDifferent
				.dateFormat(diaryView.getDiaryDate()));
	}
	
}
