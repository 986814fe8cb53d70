/*
 * Shows a diary's reward screen. It loads who has rewarded the diary and the current user's
 * balance, lets the user pick or type an amount, and pays that amount from the balance, with
 * Alipay or with WeChat Pay. onCreate builds the views, reads the diary and user ids, requests
 * page one of the reward list and routes every click through the single onClick switch. The
 * methods share state: amount buttons and the input popup write selectedMoney, list responses
 * write balance and the paging fields, and giveMoney's response writes orderResponse, which
 * payState, aliPay, genPayReq and the top-up button read later. Each successful payment updates
 * the activity result and reloads the list from page one.
 */
package com.brisania.give.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.give.adapter.GiveDiaryAdapter;
import com.brisania.give.entities.GiveEntity;
import com.brisania.give.entities.GiveResponse;
import com.brisania.give.entities.GiveView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.PageResponse;
import com.brisania.pay.activity.PayActivity;
import com.brisania.pay.entity.Order;
import com.brisania.pay.tool.PayResult;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.meet.baby.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * imageLoader, api and the toast and popup helpers used below are not declared here, so they come
 * from WXPayEntryActivity or its ancestors.
 */
public class GiveActivity extends WXPayEntryActivity implements View.OnClickListener {
	private TextView backTv, titleTv;
	private TextView totalMoneyTv;//总共的金额
	private TextView giveNumTv;
	private TextView balanceNumTv;
	private TextView rechargeBtn;
	private TextView fiftyBtn;
	private TextView twentyBtn;
	private TextView tenBtn;
	private TextView fiveBtn;
	private TextView hundredBtn;
	private TextView modifyBtn;
	private TextView sureGiveBtn;
	
	private View popupView;
	private BrisaniaListView giveLv;
	private View listHeaderView;

	private List<GiveView> peopleGiveList;
	private GiveDiaryAdapter adapter;

	/**
	 * Preset amounts for the five amount buttons: onClick copies them into selectedMoney (five_btn
	 * gives 5, ten_btn 10, twenty_btn 20, fifty_btn 50, hundred_btn 100).
	 */
	private static int FIRST_BTN_MONEY = 5;
	private static int SECOND_BTN_MONEY = 10;
	private static int THIRD_BTN_MONEY = 20;
	private static int FOURTH_BTN_MONEY = 50;
	private static int FIFTH_BTN_MONEY = 100;
	/**
	 * Zero means nothing is chosen, and the give button then does nothing. A typed amount may be
	 * fractional, such as 12.7.
	 */
	private float selectedMoney = 0;// 默认选中的金额
	/**
	 * Set only in initMoneyNum from a list response. Until the first response arrives it stays 0,
	 * so any nonzero amount hides the balance payment option.
	 */
	private float balance;//余额

	private GiveResponse giveResponse;

	private PopupWindow mPopupWindow;
	private Button sureBtn;
	private EditText inputEdit;
	private LinearLayout inputll;
	private long uid;
	private long did;
	private long diaryUid;

	/**
	 * Sum of the integer parts of the amounts given successfully while this screen is open. It is
	 * sent back as the activity result.
	 */
	private int totalGive;// 用户打赏总金额
	private PageResponse<GiveView> pageResponse;

	private Context context;
	// 分页信息
	private int curPage = 1;
	/**
	 * Sent as s in the list URL. curPage starts at 1, is sent as p, and is replaced by the
	 * server's nextPage after each response that reports another page.
	 */
	private int pageSize = 20;
	/**
	 * Set once a response reports no further page. The pull-up handler then only shows a toast and
	 * sends no request.
	 */
	private boolean noMoreRecord = false;

	InputMethodManager imm;
	RelativeLayout rl;
	/**
	 * Created once in onCreate and refilled by genPayReq for each WeChat payment.
	 */
	PayReq req;

	private View promptPopupView;// 余额不足弹窗布局
	private View choosePayPop;// 选择支付方式布局
	private TextView PayTv;// 去充值按钮
	private RelativeLayout noMoneyRL;// 余额不足弹窗内的RL
	private RelativeLayout choosePayRL;// 选择支付方式的RL
	private TextView alipayTv;
	private TextView wxPayTv;
	private TextView balancePayTv;
	/**
	 * Parsed from the reward response in giveMoney. pay_tv, payState, aliPay and genPayReq read
	 * it, so they work only after that response has arrived.
	 */
	private Order orderResponse;
	private String sign;
	private String infoParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give);
		req = new PayReq();
		// initView must run first, because initData writes to titleTv and sets giveLv's adapter,
		// and initEvent attaches listeners to the views found there.
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// header init
		listHeaderView = getLayoutInflater().inflate(R.layout.header_give, null);
		
		// These widgets are looked up in the inflated header, not in the activity layout, because
		// the header scrolls as the list's first row.
		rl = (RelativeLayout) listHeaderView.findViewById(R.id.header_give);
		totalMoneyTv = (TextView) listHeaderView.findViewById(R.id.total_money_tv);
		giveNumTv = (TextView) listHeaderView.findViewById(R.id.give_num_tv);
		balanceNumTv = (TextView) listHeaderView.findViewById(R.id.balance_num_tv);

		rechargeBtn = (TextView) listHeaderView.findViewById(R.id.recharge_btn);
		fiftyBtn = (TextView) listHeaderView.findViewById(R.id.fifty_btn);
		twentyBtn = (TextView) listHeaderView.findViewById(R.id.twenty_btn);
		tenBtn = (TextView) listHeaderView.findViewById(R.id.ten_btn);
		fiveBtn = (TextView) listHeaderView.findViewById(R.id.five_btn);
		hundredBtn = (TextView) listHeaderView.findViewById(R.id.hundred_btn);
		modifyBtn = (TextView) listHeaderView.findViewById(R.id.modify_btn);
		sureGiveBtn = (TextView) listHeaderView
				.findViewById(R.id.sure_give_btn);
		
		// Bottom popup for a typed amount. It is inflated once and reused by every showBottomInput
		// call.
		popupView = getLayoutInflater().inflate(R.layout.give_popupdown, null);
		inputll = (LinearLayout) popupView.findViewById(R.id.input_ll);
		inputEdit = (EditText) popupView.findViewById(R.id.input_edit);
		sureBtn = (Button) popupView.findViewById(R.id.sure_btn);

		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		giveLv = (BrisaniaListView) findViewById(R.id.give_lv);
		giveLv.initView(this);
		giveLv.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		giveLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
		// The header is added here, before initData sets the adapter, because older ListView
		// versions reject a header added after setAdapter.
		giveLv.getRefreshableView().addHeaderView(listHeaderView);

		// Both popup layouts are inflated once. showCenterPopWindow shows them over give_main, and
		// dismissPopWindow closes them.
		promptPopupView = getLayoutInflater().inflate(
				R.layout.popup_no_money_show, null);
		PayTv = (TextView) promptPopupView.findViewById(R.id.pay_tv);
		noMoneyRL = (RelativeLayout) promptPopupView
				.findViewById(R.id.no_money_rl);

		choosePayPop = getLayoutInflater().inflate(R.layout.popup_choose_pay,
				null);
		choosePayRL = (RelativeLayout) choosePayPop
				.findViewById(R.id.choose_pay_rl);
		balancePayTv = (TextView) choosePayPop.findViewById(R.id.balance_pay_tv);
		alipayTv = (TextView) choosePayPop.findViewById(R.id.alipay_tv);
		wxPayTv = (TextView) choosePayPop.findViewById(R.id.wxpay_tv);
		
	}

	private void initData() {
		context=this;
		Intent intent = getIntent();
		// If the intent lacks these extras, did and diaryUid default to 0.
		did = intent.getLongExtra("did", 0);
		uid = PreferencesUtils.getLong(this, "uid");
		diaryUid = intent.getLongExtra("diaryUid", 0);
		titleTv.setText(R.string.i_will_give);

		peopleGiveList = new ArrayList<GiveView>();
		adapter = new GiveDiaryAdapter(this, peopleGiveList, imageLoader);
		giveLv.setAdapter(adapter);

		// First load, with curPage at 1, so the list is cleared and the header totals are filled.
		getdiaryGiveList();
	}

	private void initEvent() {
		// Kept to toggle the keyboard when the bottom input opens and when an amount is accepted.
		imm = (InputMethodManager) inputEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		backTv.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		fiveBtn.setOnClickListener(this);
		tenBtn.setOnClickListener(this);
		twentyBtn.setOnClickListener(this);
		fiftyBtn.setOnClickListener(this);
		hundredBtn.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		sureGiveBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		rl.setOnClickListener(this);
		PayTv.setOnClickListener(this);
		noMoneyRL.setOnClickListener(this);
		choosePayRL.setOnClickListener(this);
		balancePayTv.setOnClickListener(this);
		alipayTv.setOnClickListener(this);
		wxPayTv.setOnClickListener(this);

		giveLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				giveLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// The spinner is closed after a fixed second, whether or not the request has
				// returned.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						giveLv.onRefreshComplete();
					}

				}, 1000);
				// Paging is reset before the request so that getdiaryGiveList clears the list and
				// fetches page one.
				curPage = 1;
				noMoreRecord = false;
				getdiaryGiveList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				giveLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// show feedback
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						giveLv.onRefreshComplete();
					}

				}, 1000);
				// do not execute request
				if (noMoreRecord) {
					showBrisaniaCenterToast("没有了哦");
					return;
				}
				// execute request
				String url = String
						.format("https://www.babydiary.example/api/diary/list/reward?did=%s&p=%s&s=%s&uid=%s",
								did, curPage, pageSize, uid);
				// Loads the page in curPage and appends it. Unlike getdiaryGiveList, it never
				// clears the list or updates the header totals, balance or count. Example: page 1
				// reported hasNext with nextPage 2, so this fetches p=2. If page 2 reports no next
				// page, noMoreRecord stops later pulls.
				BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									giveResponse = new ObjectMapper()
											.configure(
													DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
													false).readValue(response,
													GiveResponse.class);
									pageResponse = giveResponse.getPage();
									if (pageResponse != null
											&& pageResponse.isHasNext()) {
										curPage = pageResponse.getNextPage();
									} else {// no more record
										noMoreRecord = true;
									}
									if (pageResponse != null) {
										peopleGiveList.addAll(pageResponse
												.getResult());
										adapter.notifyDataSetChanged();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								PromptTool.showNetWorkToast(GiveActivity.this,
										R.string.bad_network);
								// On failure the spinner is closed at once instead of waiting for
								// the delayed close.
								giveLv.onRefreshComplete();
							}
						});
				BrisaniaVolley.addRequest(httpMoreRequest);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Clicks that DoubleClickUtils judges too quick after the previous one are ignored.
		if(!DoubleClickUtils.isFastDoubleClick()){    //非快速双击时才处理点击
			switch (v.getId()) {
				case R.id.tv_left:
					finish();
					break;
				// Only the look changes here. selectedMoney keeps its previous value until
				// sure_btn accepts a typed amount.
				case R.id.modify_btn:// 清空选中，显示底部输入布局
					clearSelecttion();
					modifyBtn.setBackgroundResource(R.drawable.btn_money_1);
					modifyBtn.setTextColor(getResources()
							.getColor(R.color.white));
					showBottomInput();
					break;
				case R.id.fifty_btn:
					clearSelecttion();
					fiftyBtn.setBackgroundResource(R.drawable.btn_money_1);
					fiftyBtn.setTextColor(getResources().getColor(R.color.white));
					sureGiveBtn.setBackgroundResource(R.drawable.btn_money_1);
					selectedMoney = FOURTH_BTN_MONEY;
					break;
				case R.id.recharge_btn:
					Intent intent = new Intent(this, MyWalletActivity.class);
					startActivity(intent);
					break;
				// Example: "12.7" parses to 12.7, so the label shows 12元 and selectedMoney holds
				// 12.7. Both "abc" and "0" become 0 and trigger the toast.
				case R.id.sure_btn:// 输入金额，进行赋值
					if (!"".equals(inputEdit.getText().toString())) {
						// An empty field is skipped. Any other text that is not a number counts
						// as zero.
						float money;
						try {
							money = Float.parseFloat(inputEdit.getText().toString());
						} catch (NumberFormatException e) {
							money = 0;
						}
						if (money == 0) {// 默认值情况
							showBrisaniaCenterToast("请输入至少1元");
							return;
						}
						modifyBtn.setText((int) money + "元");
						sureGiveBtn
								.setBackgroundResource(R.drawable.btn_money_1);
						selectedMoney = money;
						// mPopupWindow is set because sure_btn lives in popupView, which is shown
						// only through showBottomInput.
						mPopupWindow.dismiss();
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					break;
				case R.id.header_give:
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					break;
				case R.id.sure_give_btn://打赏按钮
					// uid comes from preferences and diaryUid from the intent, so the author of
					// the diary cannot reward it.
					if (uid == diaryUid) {
						showBrisaniaCenterToast("不能给自己打赏");
						return;
					}
					if (selectedMoney != 0) {
						// Example: with a balance of 30 and an amount of 50, the balance option is
						// hidden and only Alipay and WeChat remain.
						if(selectedMoney > balance ){//余额不足
							balancePayTv.setVisibility(View.GONE);
						}else{
							balancePayTv.setVisibility(View.VISIBLE);
						}
						showCenterPopWindow(choosePayPop,findViewById(R.id.give_main));
					}
					break;
				case R.id.hundred_btn:
					clearSelecttion();
					hundredBtn.setBackgroundResource(R.drawable.btn_money_1);
					hundredBtn.setTextColor(getResources().getColor(R.color.white));
					sureGiveBtn.setBackgroundResource(R.drawable.btn_money_1);
					selectedMoney = FIFTH_BTN_MONEY;
					break;
				case R.id.ten_btn:
					clearSelecttion();
					tenBtn.setBackgroundResource(R.drawable.btn_money_1);
					tenBtn.setTextColor(getResources().getColor(R.color.white));
					sureGiveBtn.setBackgroundResource(R.drawable.btn_money_1);
					selectedMoney = SECOND_BTN_MONEY;
					break;
				case R.id.twenty_btn:
					clearSelecttion();
					twentyBtn.setBackgroundResource(R.drawable.btn_money_1);
					twentyBtn.setTextColor(getResources().getColor(R.color.white));
					sureGiveBtn.setBackgroundResource(R.drawable.btn_money_1);
					selectedMoney = THIRD_BTN_MONEY;
					break;
				case R.id.five_btn:
					clearSelecttion();// 清空选择按钮状态
					fiveBtn.setBackgroundResource(R.drawable.btn_money_1);
					fiveBtn.setTextColor(getResources().getColor(R.color.white));
					sureGiveBtn.setBackgroundResource(R.drawable.btn_money_1);
					selectedMoney = FIRST_BTN_MONEY;
					break;
				// Reached from the no-money popup that payState shows on code 1, after
				// orderResponse is set. The amount goes as a string along with the order's info
				// and sign. The result arrives in onActivityResult.
				case R.id.pay_tv://跳转到支付
					Intent toPayIntent = new Intent(this, PayActivity.class);
					toPayIntent.putExtra("recharge", String.valueOf(selectedMoney));
					toPayIntent.putExtra("balance", balance);
					toPayIntent.putExtra("type", PayActivity.TYPE_GIVE);
					toPayIntent.putExtra("info", orderResponse.getInfoParam());
					toPayIntent.putExtra("sign", orderResponse.getSign());
					startActivityForResult(toPayIntent,0);
					dismissPopWindow(); 
					break;
				case R.id.no_money_rl:
					dismissPopWindow();
					break;
				case R.id.choose_pay_rl:
					dismissPopWindow();
					break;
				// Each payment option sends the reward request and closes the popup at once. It
				// does not wait for the response, which continues in giveMoney.
				case R.id.balance_pay_tv:
					giveMoney("balance");
					dismissPopWindow();
					break;
				case R.id.alipay_tv:
					giveMoney("alipay");
					dismissPopWindow();
					
					break;
				case R.id.wxpay_tv:
					giveMoney("wxpay");
					dismissPopWindow();
					break;
			}
		}
		
	}

	/**
	 * Restores all six amount buttons to the unselected colours. It does not change sureGiveBtn's
	 * background or selectedMoney.
	 */
	private void clearSelecttion() {
		fiveBtn.setTextColor(getResources().getColor(R.color.rgb_255_74_18));
		fiveBtn.setBackgroundResource(R.drawable.btn_money_0);

		tenBtn.setTextColor(getResources().getColor(R.color.rgb_255_74_18));
		tenBtn.setBackgroundResource(R.drawable.btn_money_0);

		twentyBtn.setTextColor(getResources().getColor(R.color.rgb_255_74_18));
		twentyBtn.setBackgroundResource(R.drawable.btn_money_0);

		fiftyBtn.setTextColor(getResources().getColor(R.color.rgb_255_74_18));
		fiftyBtn.setBackgroundResource(R.drawable.btn_money_0);

		hundredBtn.setTextColor(getResources().getColor(R.color.rgb_255_74_18));
		hundredBtn.setBackgroundResource(R.drawable.btn_money_0);

		modifyBtn.setTextColor(getResources().getColor(R.color.rgb_255_74_18));
		modifyBtn.setBackgroundResource(R.drawable.btn_money_0);

	}

	// 显示打赏者列表
	private void handleList() {
		// Appends only. Clearing for page one is done by getdiaryGiveList before this is called.
		if (pageResponse != null) {
			peopleGiveList.addAll(pageResponse.getResult());
			adapter.notifyDataSetChanged();
		}
	}

	// 显示打赏的款项和我的余额
	private void initMoneyNum() {
		// Needs giveResponse from a completed list request. The balance field is refreshed
		// together with its label.
		totalMoneyTv.setText(giveResponse.getTotal()+"");
		balanceNumTv.setText(giveResponse.getBalance()+"");
		balance = giveResponse.getBalance();//余额
	}

	// 弹出输入数字的底部布局
	private void showBottomInput() {
		// A new window is built on each call. Passing true makes it focusable so that the EditText
		// can take typing.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击其他地方消失
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow needs one for outside touches to
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
				getResources(),(Bitmap) null));
		// 设置好参数之后再show
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.showAtLocation((View) findViewById(R.id.header_give), Gravity.BOTTOM, 0, 0);
		// Toggles the keyboard open for the input field just shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// 获取打赏者信息
	private void getdiaryGiveList() {
		// /api/diary/list/reward?did={did}&p={p}&uid={uid}
		String url = String.format(
				"https://www.babydiary.example/api/diary/list/reward?did=%s&p=%s&s=%s&uid=%s",did, curPage, pageSize, uid);
		// Each response refreshes the header's total, balance and reward count, then advances
		// paging and appends the rows.
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					giveResponse = new ObjectMapper().configure(
					// 配置忽略json中的不识别的内容
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
							.readValue(response, GiveResponse.class);
					initMoneyNum();
					pageResponse = giveResponse.getPage();
					if (pageResponse != null) {
						giveNumTv.setText("共被打赏了"+pageResponse.getTotalCount()+"次");//被打赏次数
					}

					// 数据请求成功清空
					if (curPage == 1) {
						// This is checked before curPage advances below. Otherwise a page-one
						// reload would append to the old rows.
						peopleGiveList.clear();
					}

					// Example: page 1 with hasNext and nextPage 2 sets curPage to 2. A page
					// without next sets noMoreRecord.
					if (pageResponse != null && pageResponse.isHasNext()) {
						curPage = pageResponse.getNextPage();
					} else {// no more record
						noMoreRecord = true;
					}
					handleList();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				PromptTool.showNetWorkToast(GiveActivity.this,
						R.string.bad_network);
			}
		});

		// The tag groups this request in the Volley queue so that it can be found by tag.
		get.setTag("messageListOther");
		BrisaniaVolley.addRequest(get);
	}

	// 打赏
	private void giveMoney(String source) {
		// Request body: the user, the diary, selectedMoney as the fee, and the source string that
		// the switch below also uses.
		GiveEntity giveEntity = new GiveEntity();
		giveEntity.setUid(uid);
		giveEntity.setDid(did);
		giveEntity.setFee(selectedMoney);
		giveEntity.setSource(source);
		String url = "https://www.babydiary.example/api/diary/reward";
		BrisaniaHttpPost post = new BrisaniaHttpPost(url, giveEntity,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							orderResponse = new ObjectMapper()
									.configure(
											DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
											false).readValue(response,
											Order.class);
							
							// Only an explicit false status is treated as failure and shows the
							// server message. A null status falls through to the source switch.
							if (orderResponse.getStatus() != null && !orderResponse.getStatus()) {
								PromptTool.showBrisaniaCenterToast(context,orderResponse.getMsg());
							} else {
								// The balance result is decided by the server's code. Alipay needs
								// the sign and info copied first. WeChat reads the order fields
								// directly.
								switch (source) {
									case "balance":
										payState();
										break;
									case "alipay":
										sign = orderResponse.getSign();
										infoParam = orderResponse.getInfoParam();
										aliPay();
										break;
									case "wxpay":
										genPayReq();
										break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PromptTool
								.showNetWorkToast(GiveActivity.this,
										R.string.bad_network);
					}

				});
		BrisaniaVolley.addRequest(post);
	}
	//打赏成功
	private void giveSuccess(){
		// Example: giving 5 and then 12.7 makes totalGive 5 and then 17. Each call replaces the
		// result, so the caller gets 17.
		totalGive += (int) selectedMoney;
		Intent intent = new Intent();
		intent.putExtra("selectedMoney", totalGive);
		setResult(RESULT_OK, intent);
	}
	//判断支付状态
	private void payState(){
		// Code 0 is success and reloads the list. Code 1 shows the no-money popup, whose pay_tv
		// opens PayActivity. Codes 2 to 4 show the server's message. Any other code does nothing.
		switch (orderResponse.getCode()) {
		case 0://成功
			giveSuccess();
			PromptTool.showFinishToast(this, R.string.give_success);
			curPage = 1;
			noMoreRecord = false;
			// Reloading from page one shows the new reward and the lowered balance.
			getdiaryGiveList();
			break;
		case 1:// 余额不足
			showCenterPopWindow(promptPopupView,findViewById(R.id.give_main));
			break;
		case 2:
			showBrisaniaCenterToast(orderResponse.getMsg());
			break;
		case 3:
			showBrisaniaCenterToast(orderResponse.getMsg());
			break;
		case 4:
			showBrisaniaCenterToast(orderResponse.getMsg());
			break;
		}
	}
	//支付宝支付
	private void aliPay() {
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = infoParam + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// Example: infoParam a=1 with sign s gives the string a=1&sign="s"&sign_type="RSA".
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its
		// result is posted to mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(GiveActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may update views and start requests.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw Alipay string. Only resultStatus decides the outcome.
				PayResult payResult = new PayResult((String) msg.obj);
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Takes the same path as balance code 0: it records the amount, then reloads
					// from page one.
					giveSuccess();
					Toast.makeText(GiveActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					curPage = 1;
					noMoreRecord = false;
					getdiaryGiveList();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(GiveActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(GiveActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Fills PayReq from the order's app id, prepay id, nonce, timestamp and sign. The partner id
	 * and package value are fixed literals. api is inherited. If sendReq returns false, a toast
	 * suggests Alipay instead.
	 */
	private void genPayReq() {
		
		req.appId = orderResponse.getAppid();
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = orderResponse.getPrepayid();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = orderResponse.getNoncestr();
		req.timeStamp =orderResponse.getTimestamp();
		req.sign = orderResponse.getSign();
		if(!api.sendReq(req)){
			PromptTool.showBrisaniaCenterToast(this, "微信支付失败，建议更换支付宝支付。");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_GIVE_PAID from PayActivity is handled. It reloads from page one so the new
		// reward and balance appear.
		switch (resultCode) {
			case PayActivity.RESULT_GIVE_PAID:
				curPage = 1;
				noMoreRecord = false;
				getdiaryGiveList();
				break;
		}
	}
}
