/*
 * Shows one shop item fetched from the server by id and lets the user choose a quantity, fill in
 * delivery details and buy it by balance or by one of two external payment channels. onCreate
 * binds views, restores saved form drafts, starts the detail request and wires listeners; the
 * detail response fills goodsEntity and giftDetailResponse, and handleData renders them. Quantity,
 * totals and the payment popup all read goodsEntity, so they assume the detail request has already
 * succeeded. A purchase posts a BuyEntity, keeps the returned Order in orderResponse and branches
 * on the source string. The form text is saved to preferences on pause and on finish and restored
 * on the next launch.
 */
package com.brisania.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.CustomShareUtils;
import com.brisania.common.ShareDialogCreator;
import com.brisania.common.ViewHandleUtils;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.ScrollViewListener;
import com.brisania.main.BrisaniaBase;
import com.brisania.pay.entity.Order;
import com.brisania.popular.adapter.GiftBannerAdapter;
import com.brisania.popular.entities.BuyEntity;
import com.brisania.popular.entities.GiftDetailResponse;
import com.brisania.popular.entities.GoodsEntity;
import com.brisania.popular.view.ImageSeeDialogCreator;
import com.brisania.tool.PayTool;
import com.brisania.tool.PromptTool;
import com.brisania.view.BannerView;
import com.brisania.view.ObservableScrollView;
import com.brisania.widget.PayResultPopupWindow;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoodsDetailActivity extends BrisaniaBase implements View.OnClickListener,ScrollViewListener{

	private static final String TAG = GoodsDetailActivity.class.getSimpleName();
	private Context context;
	/**
	 * id comes from the "giftId" intent extra and uid from preferences; both are sent as query
	 * parameters of the detail request, and uid also marks the buyer of an order.
	 */
	private long id,uid;
	private ObservableScrollView observableScrollView;
	private RelativeLayout changeColorRL,backRL,shareRL;
	private ImageView leftCircle,rightCircle;
	private DecimalFormat decimalFormat;
	private ImageView soldOutImg,cutNumImg,addNumImg,receiverManLine;
	private View dialogPop,choosePayPop;
	private RelativeLayout buyExitRL,exchangeRL,choosePayRL;
	private BannerView bannerView;
	private Dialog shareDialog;
	private TextView balancePayTv,exchangeTv,okTv,cancelTv,alipayTv,wxPayTv,titleTv,memoTv,totalMoneytv,totalNumTv,giftNameTv,originMoneyTv,transportTv,haveSellTv,giftMoneyTv,giftNumTv,receiveManTv,phoneNumberTv,shippingAddressTv,buyMemoTv,phoneTv;
	private EditText receiveManEdit,phoneNumberEdit,shippingAddressEdit,memoEdit;
	/**
	 * Copies of the four form fields as last saved to or read from preferences, kept under keys of
	 * the same names.
	 */
	private String addresseeDraft, phoneDraft, addressDraft , memoDraft;
	private GoodsEntity goodsEntity;
	private WebView giftDetailWv;
	/**
	 * Chosen quantity. It stays 0 when the item has no stock left and is kept between 1 and the
	 * remaining stock by addNum and cutNum.
	 */
	private int giftNum = 0;
	/**
	 * Last order returned by the buy request; the pay-result popup's repay action reads this field
	 * when clicked, so it always retries the most recent order.
	 */
	private Order orderResponse;
	/**
	 * balanceNum is the user's balance from the detail response and giftPrice the undiscounted
	 * unit price; their comparison decides whether balance payment is offered.
	 */
	private float balanceNum,giftPrice;
	/**
	 * Payment channel of the last purchase: 0 for balance, 1 for "alipay", 2 for "wxpay". Only 1
	 * and 2 have a retry path in repayClick.
	 */
	private int PAY_TYPE = 0;
	private GiftBannerAdapter bannerPagerAdapter;
	private LinearLayout receiveManLL,shippingAddressLL;
	/**
	 * Replaced by each showPopWindow call, so dismissals in onClick act on the most recently shown
	 * popup.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Banner image list: the item's detail images, or an empty list to which handleData adds the
	 * cover image.
	 */
	private List<String> pictruesUrl;
	private GiftDetailResponse giftDetailResponse;
	private PayResultPopupWindow payResultPopupWindow;
	private PayTool payTool;
	
	/**
	 * initView must run before initData, because setDraft writes saved text into the edit fields
	 * that initView looks up; the detail request started in initData answers later, after
	 * initEvent has wired the listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		context = this;
		payTool = new PayTool(this);
		payTool.setPrompt(false);
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * 绑定控件
	 */
	private void initView(){
		
		// The two popup layouts are inflated once here and reused every time a popup window is
		// shown, so their child views and listeners persist across showings.
		bannerView = (BannerView) findViewById(R.id.gift_banner);
		observableScrollView = (ObservableScrollView) findViewById(R.id.observable_scrollview);
		changeColorRL = (RelativeLayout) findViewById(R.id.change_color_rl);
		backRL = (RelativeLayout) findViewById(R.id.back_rl);
		titleTv = (TextView) findViewById(R.id.tv_title);
		shareRL = (RelativeLayout) findViewById(R.id.share_rl);
		leftCircle = (ImageView) findViewById(R.id.left_circle);
		rightCircle = (ImageView) findViewById(R.id.right_circle);
		giftNameTv = (TextView) findViewById(R.id.gift_name_tv);
		memoTv = (TextView) findViewById(R.id.memo_tv);
		originMoneyTv = (TextView) findViewById(R.id.origin_money_tv);
		transportTv = (TextView) findViewById(R.id.transport_tv);
		haveSellTv = (TextView) findViewById(R.id.have_sell_tv);
		soldOutImg = (ImageView) findViewById(R.id.sold_out_img);
		giftMoneyTv = (TextView) findViewById(R.id.gift_money_tv);
		giftDetailWv = (WebView) findViewById(R.id.gift_detail_wv);
		addNumImg = (ImageView) findViewById(R.id.add_num_img);
		cutNumImg = (ImageView) findViewById(R.id.cut_num_img);
		giftNumTv = (TextView) findViewById(R.id.gift_num_tv);
		totalNumTv = (TextView) findViewById(R.id.total_num_tv);
		totalMoneytv = (TextView) findViewById(R.id.total_money_tv);
		receiveManEdit = (EditText)findViewById(R.id.receive_man_edit);
		phoneNumberEdit = (EditText)findViewById(R.id.phone_num_edit);
		shippingAddressEdit = (EditText)findViewById(R.id.shipping_address_edit);
		memoEdit = (EditText)findViewById(R.id.memo_edit);
		receiveManTv = (TextView) findViewById(R.id.receive_man_tv);
		phoneNumberTv = (TextView) findViewById(R.id.phone_num_tv);
		shippingAddressTv = (TextView) findViewById(R.id.shipping_address_tv);
		buyMemoTv = (TextView) findViewById(R.id.buy_memo_tv);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		receiverManLine = (ImageView) findViewById(R.id.receive_man_line);
		receiveManLL = (LinearLayout) findViewById(R.id.receive_man_ll);
		shippingAddressLL = (LinearLayout) findViewById(R.id.shipping_address_ll);
		exchangeRL = (RelativeLayout) findViewById(R.id.exchange_rl);
		exchangeTv = (TextView) findViewById(R.id.exchange_tv);
		dialogPop = getLayoutInflater().inflate(R.layout.popup_dialog, null);
		okTv = (TextView) dialogPop.findViewById(R.id.ok_tv);
		cancelTv = (TextView) dialogPop.findViewById(R.id.cancel_tv);
		buyExitRL = (RelativeLayout) dialogPop.findViewById(R.id.dialog_rl);
		choosePayPop = getLayoutInflater().inflate(R.layout.popup_choose_pay, null);
		choosePayRL = (RelativeLayout) choosePayPop.findViewById(R.id.choose_pay_rl);
		balancePayTv = (TextView) choosePayPop.findViewById(R.id.balance_pay_tv);
		alipayTv = (TextView) choosePayPop.findViewById(R.id.alipay_tv);
		wxPayTv =(TextView) choosePayPop.findViewById(R.id.wxpay_tv);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// The share button is hidden here, and the drafts are restored before the request is sent
		// so the form is filled even if the detail request fails. A missing "giftId" extra leaves
		// id at 0, which is still sent to the server.
		context = this;
		shareRL.setVisibility(View.INVISIBLE);
		titleTv.setText(R.string.gift_detail);
		setDraft();
		id = getIntent().getIntExtra("giftId", 0);
		uid = PreferencesUtils.getLong(this, "uid");
		// At least one integer digit and exactly two decimals, so 0.5 renders as "0.50" and 12 as
		// "12.00".
		decimalFormat = new DecimalFormat("######0.00");
		getGiftDetail();		
	}
	
	/**
	 * 绑定事件
	 */
	private void initEvent(){
		// The same listener handles every view; onClick picks the action by view id, so any new
		// clickable view needs both a registration here and a case there.
		observableScrollView.setScrollViewListener(this);
		backRL.setOnClickListener(this);
		shareRL.setOnClickListener(this);
		addNumImg.setOnClickListener(this);
		cutNumImg.setOnClickListener(this);
		exchangeTv.setOnClickListener(this);
		okTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		buyExitRL.setOnClickListener(this);
		choosePayRL.setOnClickListener(this);
		balancePayTv.setOnClickListener(this);
		alipayTv.setOnClickListener(this);
		wxPayTv.setOnClickListener(this);
		phoneTv.setOnClickListener(this);
		receiveManTv.setOnClickListener(this);
		phoneNumberTv.setOnClickListener(this);
		shippingAddressTv.setOnClickListener(this);
		buyMemoTv.setOnClickListener(this);
	}

	/**
	 * Each payment choice records PAY_TYPE before starting the purchase so that a later retry uses
	 * the same channel. The label cases only move focus to their edit field and open the keyboard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_rl:
			finish();
			break;
		case R.id.share_rl:
			showShareWindow();
			break;
		case R.id.tv_left:
			finish();
			break;
		case R.id.add_num_img:
			addNum();
			break;
		case R.id.cut_num_img:
			cutNum();
			break;
		case R.id.exchange_tv:
			checkOrder();
			break;
		case R.id.dialog_rl:
			dismissPopWindow();
			break;
		case R.id.cancel_tv:
			dismissPopWindow();
			break;
		case R.id.ok_tv:
			finish();
			break;
		case R.id.choose_pay_rl:
			mPopupWindow.dismiss();
			break;
		case R.id.balance_pay_tv:
			PAY_TYPE = 0;
			buyGift("balance");
			mPopupWindow.dismiss();
			break;
		case R.id.alipay_tv:
			PAY_TYPE = 1;
			buyGift("alipay");
			mPopupWindow.dismiss();
			break;
		case R.id.wxpay_tv:
			PAY_TYPE = 2;
			buyGift("wxpay");
			mPopupWindow.dismiss();
			break;
		case R.id.tv_right:
			Intent intentToMall = new Intent(context, MallActivity.class);
			startActivity(intentToMall);
			finish();
			break;
		case R.id.phone_tv:
			// The double-click check keeps two quick taps from opening the dialer twice.
			if (!DoubleClickUtils.isFastDoubleClick()) {
				Intent intentToPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:000-00000000"));
				intentToPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentToPhone);
			}
			break;
		case R.id.receive_man_tv:
			receiveManEdit.requestFocus();
			ViewHandleUtils.showKeyBoard(context, receiveManEdit);
			break;
		case R.id.phone_num_tv:
			phoneNumberEdit.requestFocus();
			ViewHandleUtils.showKeyBoard(context, phoneNumberEdit);
			break;
		case R.id.shipping_address_tv:
			shippingAddressEdit.requestFocus();
			ViewHandleUtils.showKeyBoard(context, shippingAddressEdit);
			break;
		case R.id.buy_memo_tv:
			memoEdit.requestFocus();
			ViewHandleUtils.showKeyBoard(context, memoEdit);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理网络响应回来的数据
	 */
	private void handleData(){
		// A null type is treated like physical goods: the recipient and address rows stay visible,
		// which matches the else branch of checkOrder.
		if(goodsEntity.getType()!= null){
			// 非实物商品,不显示收件人姓名和收货地址
		if (!goodsEntity.getType().equals("goods")) {
			receiveManLL.setVisibility(View.GONE);
			receiverManLine.setVisibility(View.GONE);
			shippingAddressLL.setVisibility(View.GONE);
			}
		}
		// When the item has no detail images, the cover image becomes the single banner picture;
		// with no cover either, the banner is built with zero pages.
		if(pictruesUrl.size()==0 && goodsEntity.getCoverImgUrl()!=null){
			pictruesUrl.add(goodsEntity.getCoverImgUrl());
		}
		bannerPagerAdapter = new GiftBannerAdapter(this,pictruesUrl,imageLoader,BrisaniaApplication.getDefaultOptions());
		bannerView.init(context,pictruesUrl.size(),bannerPagerAdapter,720);
		fixTitle(giftNameTv, goodsEntity);
		if(goodsEntity.getMemo()!= null){
			memoTv.setText(goodsEntity.getMemo());
		}
		// The shown price is price times discount; e.g. price 50 and discount 0.8 display
		// "￥40.00". The struck-through original price appears only when the discount is not
		// exactly 1.0.
		giftMoneyTv.setText("￥" + decimalFormat.format(goodsEntity.getPrice()*goodsEntity.getDiscount()));
		if (goodsEntity.getDiscount() != 1.0F){
		originMoneyTv.setText("￥" + goodsEntity.getPrice());
		originMoneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if(goodsEntity.getTranPrice() == 0){
			transportTv.setText("免运费");
		}else{
			transportTv.setText("运费：￥" + goodsEntity.getTranPrice());
		}
		// Sold count is total amount minus remaining stock; e.g. amount 100 and remain 30 show 70
		// sold.
		haveSellTv.setText("已售" + (goodsEntity.getAmount() - goodsEntity.getRemain()) + "件");
		
		if (goodsEntity.getRemain() == 0) {
			soldOutImg.setVisibility(View.VISIBLE);
			exchangeTv.setBackgroundResource(R.drawable.corners_bg_grey_225);
			exchangeTv.setClickable(false);
		}else{
			soldOutImg.setVisibility(View.INVISIBLE);
		}
		// This check runs after the stock check, so an expired item shows the end icon even when
		// it is also sold out. A deadline string that does not parse to a date is ignored.
		if(goodsEntity.getDeadLine()!=null){
		Date date = DateDifferent.coverStringToDateTime(goodsEntity.getDeadLine());
			if(date!=null)
			{
				long deadLine = date.getTime();
				if (deadLine < System.currentTimeMillis()) {
					soldOutImg.setImageResource(R.drawable.icon_end);
					soldOutImg.setVisibility(View.VISIBLE);
					exchangeTv.setBackgroundResource(R.drawable.corners_bg_grey_225);
					exchangeTv.setClickable(false);
				}
			}
		}
		setCustomClient();
		giftDetailWv.loadDataWithBaseURL(null,goodsEntity.getContent().replaceAll("\"", "\\\""), "text/html","utf-8", null);
		giftNumTv.setText("1");
		// The quantity becomes 1 only when stock remains; otherwise it stays 0 and the total shows
		// zero.
		balanceNum = giftDetailResponse.getBalance();
		giftPrice = goodsEntity.getPrice();
		if(goodsEntity.getRemain()>0){
			giftNum = 1;
		}
		totalNumTv.setText("共" + giftNum + "件");
		// Transport cost is added per unit before multiplying by quantity; e.g. price 50, discount
		// 0.8, transport 10 and quantity 2 give (40 + 10) × 2 = "￥100.00".
		totalMoneytv.setText("￥" + decimalFormat.format((goodsEntity.getPrice()*goodsEntity.getDiscount() + goodsEntity.getTranPrice())*giftNum));
		
		// 如果余额不够就不显示余额支付
		if(balanceNum<(giftPrice*giftNum)){
			balancePayTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads each draft with an empty-string default and puts it in its edit field; it needs the
	 * views from initView to exist.
	 */
	private void setDraft() {
		addresseeDraft = PreferencesUtils.getString(context, "addresseeDraft", "");
		receiveManEdit.setText(addresseeDraft);
		phoneDraft = PreferencesUtils.getString(context, "phoneDraft", "");
		phoneNumberEdit.setText(phoneDraft);
		addressDraft = PreferencesUtils.getString(context, "addressDraft", "");
		shippingAddressEdit.setText(addressDraft);
		memoDraft = PreferencesUtils.getString(context, "memoDraft","");
		memoEdit.setText(memoDraft);
	}
	
	/**
	 * Trims each field before storing it. Because finish and onPause both call this, clearing the
	 * form after a successful payment also clears the saved drafts.
	 */
	private void saveDraft(){
		addresseeDraft = receiveManEdit.getText().toString().trim();
		PreferencesUtils.putString(context, "addresseeDraft", addresseeDraft);
		phoneDraft = phoneNumberEdit.getText().toString().trim();
		PreferencesUtils.putString(context, "phoneDraft",phoneDraft);
		addressDraft = shippingAddressEdit.getText().toString().trim();
		PreferencesUtils.putString(context, "addressDraft",addressDraft);
		memoDraft = memoEdit.getText().toString().trim();
		PreferencesUtils.putString(context, "memoDraft", memoDraft);
	}
	
	/**
	 * Runs only after a successful payment, so the next save overwrites the drafts with empty
	 * strings.
	 */
	private void clearInput() {
		receiveManEdit.setText("");
		phoneNumberEdit.setText("");
		shippingAddressEdit.setText("");
		memoEdit.setText("");
	}
	//标题花花绿绿的
	private void fixTitle(TextView tvTitle, GoodsEntity goodsEntity) {
		// Starts from an empty title and adds each navigation flagged to show a tag as "[name]" in
		// its own color, then appends the item name.
		tvTitle.setText("");
		List<Navigation> navigations = goodsEntity.getTermList();
		if (navigations != null && navigations.size() > 0) {
			for (Navigation navigation : navigations) {
				if (navigation.isShowTag()) {
					String tag = String.format("[%s]", navigation.getName());
					SpannableString bookSpan = new SpannableString(tag);
					// Only a seven-character color such as "#RRGGBB" is parsed; anything else uses
					// dark grey. A seven-character string that is not a valid color makes
					// Color.parseColor throw.
					if (navigation.getTagColor() == null
							|| navigation.getTagColor().length() != 7) {
						bookSpan.setSpan(new ForegroundColorSpan(Color
								.parseColor("#333333")), 0, bookSpan.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						bookSpan.setSpan(new ForegroundColorSpan(Color
								.parseColor(navigation.getTagColor())), 0,
								bookSpan.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tvTitle.append(bookSpan);
				}
			}
		}
		tvTitle.append(goodsEntity.getName());
	}

	/**
	 * Returns quietly before the detail data has arrived. The dialog is built once and cached; its
	 * callbacks read goodsEntity when tapped, so they share the current item.
	 */
	private void showShareWindow() {
		if (goodsEntity == null) {
			return;
		}
		if (shareDialog == null) {
			ShareDialogCreator creator = new ShareDialogCreator();
			shareDialog = creator.createDialog(this,
					new ShareDialogCreator.OnShareListener() {

						@Override
						public void shareWeChat() {
							// 0: 微信好友
							CustomShareUtils.sendToWeixin(context, getShareTitle(),
									getShareContent(), goodsEntity.getShareUrl(), getImageUrl(), false,0);
							shareDialog.dismiss();
						}

						@Override
						public void shareSina() {
							CustomShareUtils.sendToSina(context, getShareTitle(),
									getShareContent(), goodsEntity.getShareUrl(), getImageUrl(), false);
							shareDialog.dismiss();
						}

						@Override
						public void shareQQ() {
							CustomShareUtils.sendToQQ(context, getShareTitle(),
									getShareContent(), goodsEntity.getShareUrl(), getImageUrl(), false);
							shareDialog.dismiss();
						}

						@Override
						public void shareFriends() {
							// 1: 朋友圈
							CustomShareUtils.sendToWeixin(context, getShareTitle(),
									getShareContent(), goodsEntity.getShareUrl(), getImageUrl(), false,
									1);
							shareDialog.dismiss();
							
						}
					});
			creator.setOnCancelListener(new ShareDialogCreator.OnCancelListener() {

				@Override
				public void onCancel() {
					shareDialog.dismiss();
				}
			});
		}

		shareDialog.show();

	}
	
	/**
	 * Refuses to go past the remaining stock; e.g. with 3 left and 3 chosen, a tap only shows the
	 * toast and the total stays the same.
	 */
	private void addNum(){
		if(giftNum >= goodsEntity.getRemain()){
			showBrisaniaCenterToast("商品余额不足~");
		}else{
			giftNum++;
			giftNumTv.setText(""+giftNum);
			totalNumTv.setText("共" + giftNum + "件");
			totalMoneytv.setText("￥" + decimalFormat.format((goodsEntity.getPrice()*goodsEntity.getDiscount() + goodsEntity.getTranPrice())*giftNum));
		}
	}
	
	/**
	 * Never goes below 1, but a quantity of 0 on a sold-out item stays 0. The labels are refreshed
	 * even when the count did not change.
	 */
	private void cutNum(){
		if(giftNum > 1){
			giftNum--;
		}
		giftNumTv.setText(""+giftNum);
		totalNumTv.setText("共" + giftNum + "件");
		totalMoneytv.setText("￥" + decimalFormat.format((goodsEntity.getPrice()*goodsEntity.getDiscount() + goodsEntity.getTranPrice())*giftNum));
	}
	
	// 验证积分是否够，验证订单输入不为空
	private void checkOrder(){
		// Closes the keyboard first, then checks fields in order and stops at the first empty one.
		// Non-physical items need only a phone number; the others also need recipient name and
		// address.
		clearAllEditTextFocus();
		if(goodsEntity.getType()!= null && !goodsEntity.getType().equals("goods")){
			if("".equals(phoneNumberEdit.getText().toString())){
				showBrisaniaCenterToast("请输入电话号码~");
				phoneNumberEdit.requestFocus();
			}
			else if(giftNum * giftPrice > balanceNum){
				balancePayTv.setVisibility(View.GONE);
				showPopWindow(choosePayPop);
			}else{
				balancePayTv.setVisibility(View.VISIBLE);
				showPopWindow(choosePayPop);
			}
		}else{
			if("".equals(receiveManEdit.getText().toString())){
				showBrisaniaCenterToast("请输入收件人姓名~");
				receiveManEdit.requestFocus();
			}else if("".equals(phoneNumberEdit.getText().toString())){
				showBrisaniaCenterToast("请输入电话号码~");
				phoneNumberEdit.requestFocus();
			}else if("".equals(shippingAddressEdit.getText().toString())){
				showBrisaniaCenterToast("请输入收货地址~");
				shippingAddressEdit.requestFocus();
			}else if(giftNum * giftPrice > balanceNum){
				balancePayTv.setVisibility(View.GONE);
				showPopWindow(choosePayPop);
			}else{
				balancePayTv.setVisibility(View.VISIBLE);
				showPopWindow(choosePayPop);
			}
		}
	}
	
	/**
	 * Falls back to the fixed label when the name is null or empty.
	 */
	private String getShareTitle(){
		String shareTitle = "商品";
		if(goodsEntity.getName() != null && goodsEntity.getName().length() > 0 ){
			shareTitle = goodsEntity.getName();
		}
		return shareTitle;
	}
	
	private String getShareContent(){
		// The share text is the same HTML content shown in the WebView.
		return goodsEntity.getContent();
	}
	
	private String getImageUrl(){
		// Builds the share thumbnail address from the base attachment address, the cover path and
		// a "/100x100" suffix.
		return ATTACHMENTURL + goodsEntity.getCoverImgUrl() + "/100x100";
	}
	
	/**
	 * A loading dialog stays up until the response is handled. A missing item, a parse failure or
	 * a network error all show the same "not found" toast and close the activity.
	 */
	private void getGiftDetail(){
		showLoadingProgressDialog();
		String url = String.format("http://www.babyshop.example/api/goods/get?id=%s&uid=%s", id, uid);
		BrisaniaHttpGet get = new BrisaniaHttpGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					// A default ObjectMapper fails on unknown JSON properties, and Jackson's parse
					// errors are IOExceptions, so such a response goes to the catch block below.
					giftDetailResponse = mapper.readValue(response, GiftDetailResponse.class);
					goodsEntity = giftDetailResponse.getGoods();
					if(goodsEntity == null){
						PromptTool.showBrisaniaCenterToast(context, "商品不存在");
						finish();
					}else{
						if(goodsEntity.getDetailImgUrl()!= null){
							pictruesUrl = goodsEntity.getDetailImgUrl();
						}else{
							pictruesUrl = new ArrayList<String>();
						}
						handleData();
						dismissProgressDialog();
					}
				} catch (IOException e) {
					dismissProgressDialog();
					e.printStackTrace();
					// An empty entity is left in place of null before the activity closes, so
					// later reads of goodsEntity do not hit a null reference.
					goodsEntity = new GoodsEntity();
					PromptTool.showBrisaniaCenterToast(context, "商品不存在");
					finish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				goodsEntity = new GoodsEntity();
				dismissProgressDialog();
				PromptTool.showBrisaniaCenterToast(context, "商品不存在");
				finish();
			}
		});
		
		BrisaniaVolley.addRequest(get);
	}
	
	/**
	 * Each call makes a new focusable, full-screen popup centered over the page. The empty bitmap
	 * background lets outside touches and the back key dismiss it on older platform versions.
	 */
	private void showPopWindow(View v) {
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		mPopupWindow.showAtLocation((View) findViewById(R.id.gift_detail_fragment), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Sends the form, trimmed, with quantity, buyer uid and source; source is one of "balance",
	 * "alipay" or "wxpay" and decides the next step.
	 */
	private void buyGift(final String source){
		
		BuyEntity buyEntity = new BuyEntity();
		buyEntity.setId(goodsEntity.getId());
		buyEntity.setCreatedBy(uid);
		buyEntity.setQty(giftNum);
		buyEntity.setRealName(receiveManEdit.getText().toString().trim());
		buyEntity.setTel(phoneNumberEdit.getText().toString().trim());
		buyEntity.setAddress(shippingAddressEdit.getText().toString().trim());
		buyEntity.setMemo(memoEdit.getText().toString().trim());
		buyEntity.setSource(source);
		
		String url = "https://www.babyshop.example/api/goods/buy";
		BrisaniaHttpPost post = new BrisaniaHttpPost(url,buyEntity, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// This mapper ignores unknown properties, so extra fields in the order reply
					// do not cause a failure.
					orderResponse = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response, Order.class);
					// Only an explicit false status counts as a refusal and shows the server
					// message; a null or true status goes on to payment.
					if(orderResponse.getStatus()!=null && !orderResponse.getStatus())
					{
						PromptTool.showBrisaniaCenterToast(context, orderResponse.getMsg());
					}else{
						switch (source) {
						case "balance":
							payState();
							break;
						case "alipay":
							aliPay(orderResponse);
							break;
						case "wxpay":
							wxPay(orderResponse);
							break;
						default:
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
				PromptTool.showNetWorkToast(context, R.string.bad_network);
			}
		});
		
		BrisaniaVolley.addRequest(post);
	}
	
	/**
	 * For balance payment the server's order reply is the final result: code 0 means paid, and
	 * anything else shows the server message.
	 */
	private void payState(){
		if (orderResponse.getCode() == 0) {
			showPayResultPopWindow(true);
			clearInput();
		}else{
			PromptTool.showBrisaniaCenterToast(context, orderResponse.getMsg());
		}
	}
	
	/**
	 * Hands the order's signed info string to PayTool and reports success or failure through the
	 * shared pay-result popup.
	 */
	private void aliPay(Order orderResponse){
		String sign = orderResponse.getSign();
		String infoParam = orderResponse.getInfoParam();
		payTool.aliPay(infoParam, sign);
		payTool.setAliPayListener(new PayTool.AliPayListener() {

			@Override
			public void onSuccess() {
				showPayResultPopWindow(true);
				clearInput();
			}

			@Override
			public void onFailure() {
				showPayResultPopWindow(false);
			}

			@Override
			public void onConfirm() {
			}
		});
	}
	
	/**
	 * Passes the five signed fields from the order to PayTool; the result listener is registered
	 * through a static method of PayTool rather than on this instance.
	 */
	private void wxPay(Order orderResponse){
		payTool.wxPay(orderResponse.getAppid(), orderResponse.getPrepayid(), orderResponse.getNoncestr(),
				orderResponse.getTimestamp(), orderResponse.getSign());
		PayTool.setWxPayListener(new PayTool.WxPayListener() {

			@Override
			public void onSuccess() {
				showPayResultPopWindow(true);
				clearInput();
			}

			@Override
			public void onFailure() {
				showPayResultPopWindow(false);
			}
		});
	}
	
	/**
	 * Hides the keyboard for each of the four input fields.
	 */
	private void clearAllEditTextFocus(){
		ViewHandleUtils.deleteKeyBoard(context, phoneNumberEdit);
		ViewHandleUtils.deleteKeyBoard(context, receiveManEdit);
		ViewHandleUtils.deleteKeyBoard(context, shippingAddressEdit);
		ViewHandleUtils.deleteKeyBoard(context, memoEdit);
	}
	
	/**
	 * The popup and its listener are created once; later calls only switch the success or failure
	 * flag, and every button except repay closes the activity.
	 */
	private void showPayResultPopWindow(boolean resultFlag) {
		if (payResultPopupWindow == null) {
			payResultPopupWindow = new PayResultPopupWindow(context, resultFlag);
			payResultPopupWindow
					.setOnResultListener(new PayResultPopupWindow.OnResultListener() {

						@Override
						public void topRightClick() {
							// 完成
							finish();
						}

						@Override
						public void topLeftClick() {
							finish();
						}

						@Override
						public void repayClick() {
							// Balance payment (PAY_TYPE 0) has no retry path, so repay does
							// nothing for it.
							if (PAY_TYPE == 1) {
								aliPay(orderResponse);
							} else if (PAY_TYPE == 2) {
								wxPay(orderResponse);
							}
						}

						@Override
						public void OrderClick() {
							Intent intentToOrder = new Intent(context, OrderActivity.class);
							startActivity(intentToOrder);
							finish();
						}
					});
		} else {
			payResultPopupWindow.setFlag(resultFlag);
		}
		payResultPopupWindow.showPopWindow(findViewById(R.id.top));
	}
	
	/**
	 * JavaScript is enabled because the page-finished hook runs injected script; zoom and file
	 * access are turned off.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setCustomClient(){
		WebSettings localWebSettings = giftDetailWv.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setBuiltInZoomControls(false);
		localWebSettings.setLightTouchEnabled(true);
		localWebSettings.setSupportZoom(false);
		localWebSettings.setAllowFileAccess(false);
		localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		giftDetailWv.setWebViewClient(new WebViewClient() {
			 
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// After each page load, the helper script is injected first and then setImage() is
				// called, so the function has to exist before it is invoked.
				view.loadUrl("javascript:" + BrisaniaHelper.jsHandleImage);
				view.loadUrl("javascript:setImage()");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// Links beginning with "imageclick:" open an image dialog with the rest of the
				// string; e.g. "imageclick:a.jpg" passes "a.jpg". Other links go to the default
				// handling.
				if (url.startsWith("imageclick:")) {
					Dialog	imageShowDialog = new ImageSeeDialogCreator().createDialog(context,url.substring("imageclick:".length(),url.length()));
					imageShowDialog.show();
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		
		giftDetailWv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	/**
	 * Saves the form before closing, so drafts survive every exit path, including the error
	 * handlers that call finish.
	 */
	@Override
	public void finish() {
		saveDraft();
		super.finish();
	}
	
	/**
	 * Also saves on pause, which covers leaving the screen without finish, such as switching to
	 * another app or the dialer.
	 */
	@Override
	protected void onPause() {
		saveDraft();
		super.onPause();
	}

	/**
	 * Dismisses any open popup and hides the keyboard before the views go away.
	 */
	@Override
	protected void onDestroy() {
		dismissPopWindow();
		clearAllEditTextFocus();
		super.onDestroy();
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Title bar opacity follows scroll offset over the first 500 pixels; e.g. y = 250 gives a
		// 0.5 bar and 0.5 circles, and y = 800 is clamped to a solid bar with hidden circles.
		if(observableScrollView == scrollView){
			float alpha = (float)y / 500;
			if (alpha > 1) {
				alpha = 1;
			}
			changeColorRL.setAlpha(alpha);
			leftCircle.setAlpha(1-alpha);
			rightCircle.setAlpha(1-alpha);
		}
	}
}
