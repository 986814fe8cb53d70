/*
 * Lists a user's orders and lets each unpaid order be cancelled or paid again. Each row shows a
 * cover, a tagged title, the unit price, the quantity, the total paid including freight, and a
 * status whose value decides its colour and whether the repay/cancel row appears. Cancelling asks
 * for confirmation, posts a cancel request and updates the row locally on success. Repaying opens
 * a full-screen popup offering balance, Alipay or WeChat Pay. The chosen source is posted to the
 * repay endpoint, and the parsed Order is kept in orderResponse so that payState, aliPay or
 * genPayReq can finish the payment. Outcomes are reported by toast or dialog and announced with a
 * broadcast.
 */
package com.brisania.setting.adpater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.Navigation;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.pay.entity.Order;
import com.brisania.pay.tool.PayResult;
import com.brisania.setting.entities.OrderEntity;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class OrderInfoAdapter extends BrisaniaAdapter implements IWXAPIEventHandler {

    private Context context;
    private List<OrderEntity> orderList;

    private ImageLoader imageLoader;
    private RelativeLayout choosePayRL;
    private TextView balancePayTv, alipayTv, wxPayTv;
    private PopupWindow mPopupWindow;
    /**
     * Inflated again by initPopView on each repay tap, and it must be set before showPopWindow
     * uses it.
     */
    private View choosePayPop;
    /********
     * alipay变量*********
     */
    private Order orderResponse;
    /**
     * Copied from orderResponse in repay's Alipay branch, then read by aliPay to build the pay
     * string.
     */
    private String sign, infoParam;
    /**
     * The what-code that tags Alipay results posted from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 微信支付变量
     */
    final IWXAPI msgApi;
    /**
     * A single PayReq per adapter, overwritten field by field on every WeChat payment in
     * genPayReq.
     */
    PayReq req;

    public OrderInfoAdapter(Context context, List<OrderEntity> orderList) {
        super(context);
        this.context = context;
        this.orderList = orderList;
        imageLoader = ImageLoader.getInstance();
        // Creates the WeChat API object that genPayReq later uses to send the payment request.
        msgApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID");
        req = new PayReq();
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int i) {
        return orderList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_order, null);
            holder.tvFreight = (TextView) convertView.findViewById(R.id.tv_freight); // 邮费
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status); // 订单状态
            holder.tvCast = (TextView) convertView.findViewById(R.id.tv_cast); // 花费
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count); // 数量
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price); // 价格
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);  // 标题
            holder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel); // 取消订单
            holder.tvRepay = (TextView) convertView.findViewById(R.id.tv_repay); // 付款
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover); // 产品图
            holder.llRepayOrCancel = (LinearLayout) convertView.findViewById(R.id.ll_repay_or_cancel);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The pattern always gives two decimals and at least one integer digit, so 12.5 becomes
        // "12.50" and 0.5 becomes "0.50".
        DecimalFormat format = new DecimalFormat("######0.00");

        OrderEntity orderEntity = orderList.get(position);
        // A fixed /200x200 size suffix is appended to the cover URL before loading.
        imageLoader.displayImage(orderEntity.getGoodsCoverImgUrl() + "/200x200", holder.ivCover, BrisaniaApplication.getDefaultOptions());
        fixTitle(holder.tvTitle, orderEntity);
        holder.tvPrice.setText(String.format("￥%s", format.format(orderEntity.getGoodsPrice())));
        holder.tvCount.setText(String.format("x%s", orderEntity.getQty()));
        // The total paid is the order price plus freight, so 12.5 and 3 display as "实付:￥15.50".
        holder.tvCast.setText(String.format("实付:￥%s", format.format(orderEntity.getPrice() + orderEntity.getTranPrice())));

        // Zero freight shows the free-shipping text instead of a 0.00 amount.
        if (orderEntity.getTranPrice() == 0){
            holder.tvFreight.setText("免运费");
        }else {
            holder.tvFreight.setText(String.format("运费:￥%s", format.format(orderEntity.getTranPrice())));
        }
        holder.tvStatus.setText(orderEntity.getHistoryActionName());

        // Only "ordered" shows the repay/cancel row. "paid" and "sent" keep the rgb_255_54_0
        // status colour but hide the row. Every other action, including the "cancelled" set by
        // cancelOrder, hides the row and greys the status. Each branch sets both visibility and
        // colour, so a recycled row never keeps an earlier state.
        switch (orderEntity.getHistoryAction()){
            case "ordered":
                holder.llRepayOrCancel.setVisibility(View.VISIBLE);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.rgb_255_54_0));
                break;
            case "paid":
            case "sent":
                holder.llRepayOrCancel.setVisibility(View.GONE);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.rgb_255_54_0));
                break;
            default:
                holder.llRepayOrCancel.setVisibility(View.GONE);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.rgb_180_180_180));
                break;
        }

        // Listeners are reattached on every bind, so a recycled row acts on its current position,
        // which is captured as final.
        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSureDialog(OrderInfoAdapter.this.context, "亲，注意哦", "取消", "确定", "您确定要取消订单吗？", new OnSureClick() {
                    @Override
                    public void onClick(Boolean flag) {
                        // The cancel request is sent only when the dialog callback reports false.
                        // The user id is read from preferences as a long (0 when absent) and
                        // converted to an int through its string form.
                        if(!flag) {
                            OrderInfoAdapter.this.cancelOrder(position, orderList.get(position).getId(), Integer.parseInt(String.valueOf(PreferencesUtils.getLong(OrderInfoAdapter.this.context, "uid", 0L))));
                        }
                    }
                });
            }
        });
        holder.tvRepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initPopView must run before showPopWindow, because it inflates choosePayPop and
                // wires its buttons to this order's id.
                initPopView(orderList.get(position).getId());
                showPopWindow(choosePayPop);
            }
        });
        return convertView;
    }

    // 展示产品标题和标签
    private void fixTitle(TextView tvTitle, OrderEntity item) {
        // Clears recycled text, then appends each term with showTag set as "[name]" in its tag
        // colour, and finally the goods name. For example, a tag "New" with "#FF0000" and the name
        // "Milk" give a red "[New]" followed by "Milk".
        tvTitle.setText("");
        List<Navigation> navigations = item.getGoodsTerms();
        if (navigations != null && navigations.size() > 0) {
            for (Navigation n : navigations) {
                if (n.isShowTag()) {
                    String tag = String.format("[%s]", n.getName());
                    SpannableString bookSpan = new SpannableString(tag);
                    // Only a seven-character colour string such as "#FF0000" is used; a null value
                    // or any other length falls back to #333333.
                    bookSpan.setSpan(
                            new ForegroundColorSpan(Color.parseColor(n.getTagColor() != null && n.getTagColor().length() == 7 ? n.getTagColor() : "#333333")),
                            0,
                            bookSpan.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTitle.append(bookSpan);
                }
            }
        }
        tvTitle.append(item.getGoodsName());
    }

    /**
     * Sends an implicit broadcast with this action, so any receiver registered for it can react to
     * a completed or reported payment.
     */
    private void sendBroadcastToOrderList(){
        Intent intent = new Intent("com.brisania.action.order.list");
        context.sendBroadcast(intent);
    }

    // 取消订单
    private void cancelOrder(final int position, long oid, long userid) {
        // The request body carries the order id, the user recorded as the history's creator, and
        // uid.
        OrderEntity orderEntity = new OrderEntity();
        orderEntity.setId(oid);
        orderEntity.setHistoryCreatedBy(userid);
        orderEntity.setUid(uid);
        String httpUrl = "http://www.shop.example/api/transaction/order/cancelled";
        BrisaniaHttpPost brisaniaHttpPost = new BrisaniaHttpPost(httpUrl, orderEntity, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // A true status marks the local row "cancelled" and redraws it, so getView
                    // hides its repay/cancel row and greys the status without reloading the list.
                    // A false status shows a retry toast, and an unparsable response is only
                    // logged.
                    boolean flag = object.getBoolean("status");
                    if (flag) {
                        orderList.get(position).setHistoryAction("cancelled");
                        notifyDataSetChanged();
                        PromptTool.showFinishToast(context, R.string.order_have_cancel);
                    }else {
                        showBrisaniaCenterToast("订单取消失败，请重试");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any transport failure, such as a timeout or a server error, shows the
                // bad-network toast and leaves the row unchanged.
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            }
        });
        BrisaniaVolley.addRequest(brisaniaHttpPost);
    }

    // 支付
    private void repay(long oid, final String source){
        OrderEntity orderEntity = new OrderEntity();
        // Unlike cancelOrder, the order id goes into setOid, and the payment source travels with
        // it.
        orderEntity.setOid(oid);
        orderEntity.setSource(source);
        String httpUrl = "http://www.shop.example/api/transaction/order/repay";
        BrisaniaHttpPost brisaniaHttpPost = new BrisaniaHttpPost(httpUrl, orderEntity, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The parsed response is stored in orderResponse, shared state that payState,
                    // aliPay and genPayReq read afterwards. A source other than the three known
                    // values is parsed and then ignored, and parse errors are only logged.
                    orderResponse = mapper.readValue(s, Order.class);
                    if (source.equals("balance")){
                        payState();
                    }else {
                        if (source.equals("alipay")){
                            sign = orderResponse.getSign();
                            infoParam = orderResponse.getInfoParam();
                            aliPay();
                        }else {
                            if (source.equals("wxpay")){
                                genPayReq();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            }
        });
        BrisaniaVolley.addRequest(brisaniaHttpPost);
    }

    // 支付结果描述
    private void payState(){
        // Code 0 means success and also sends the broadcast. Codes 1 and 2 show the server's
        // message, and any other code shows nothing.
        switch (orderResponse.getCode()){
            case 0:
                PromptTool.showFinishToast(context, R.string.buy_success);
                sendBroadcastToOrderList();
                break;
            case 1:
                showBrisaniaCenterToast(orderResponse.getMsg());
                break;
            case 2:
                showBrisaniaCenterToast(orderResponse.getMsg());
                break;
        }
    }


    /******************************
     * alipay***********************************
     */
    /**
     * 支付宝操作
     */
    private void aliPay() {
        // Builds the string handed to PayTask. For example, infoParam "a=1" and sign "xyz" give
        // a=1&sign="xyz"&sign_type="RSA".
        final String payInfo = infoParam + "&sign=\"" + sign + "\"&" + getSignType();
        // PayTask.pay blocks until the user finishes, so it runs on its own thread and hands its
        // result back through mHandler instead of touching views. The context must be an Activity
        // for the PayTask cast.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口
                String result = alipay.pay(payInfo);

                // The raw result string travels as msg.obj, tagged with SDK_PAY_FLAG so
                // handleMessage can recognise it.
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

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 支付返回结果处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string, and only its resultStatus decides the
                    // toast. A success also sends the broadcast, while a pending result does not.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        sendBroadcastToOrderList();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他值视为支付失败
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /******微信支付操作***********************************/
    private void genPayReq() {
        // Fills the shared PayReq from the repay response. The partner id and the "Sign=WXPay"
        // package value are fixed, and the other fields come from the server.
        req.appId = orderResponse.getAppid();
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = orderResponse.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = orderResponse.getNoncestr();
        req.timeStamp = orderResponse.getTimestamp();
        req.sign = orderResponse.getSign();
        // When sendReq reports false, the user gets a toast suggesting a switch to Alipay.
        if (!msgApi.sendReq(req)) {
            PromptTool.showBrisaniaCenterToast(context, "微信支付失败，建议更换支付宝支付。");
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5：微信支付结果回调
        if (resp.getType() == 5) {
            // The dialog shows errStr and errCode together inside the pay_result_callback_msg
            // text, for example ending in ";code=0". The broadcast is sent whatever the code is.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_tip);
            builder.setMessage(context.getString(
                    R.string.pay_result_callback_msg, resp.errStr + ";code="
                            + String.valueOf(resp.errCode)));
            builder.show();

            sendBroadcastToOrderList();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    // 显示弹出窗口
    private void showPopWindow(View view) {
        // A focusable full-screen popup, so it takes touches away from the list while it is open.
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the content can dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // The context must be an Activity, and the anchor rl_list_with_navigation must exist in
        // its window, or the popup cannot be shown.
        View rootview = ((Activity) context).getWindow().getDecorView();
        mPopupWindow.showAtLocation((View) rootview.findViewById(R.id.rl_list_with_navigation), Gravity.CENTER, 0, 0);
    }

    private void initPopView(final long id) {
        choosePayPop = LayoutInflater.from(this.context).inflate(R.layout.popup_choose_pay, null);
        // choose_pay_rl is the popup's outer layout; tapping it dismisses the popup without
        // paying.
        choosePayRL = (RelativeLayout) choosePayPop.findViewById(R.id.choose_pay_rl);
        balancePayTv = (TextView) choosePayPop.findViewById(R.id.balance_pay_tv);
        alipayTv = (TextView) choosePayPop.findViewById(R.id.alipay_tv);
        wxPayTv = (TextView) choosePayPop.findViewById(R.id.wxpay_tv);

        choosePayRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        /**
         * 余额支付
         */
        balancePayTv.setOnClickListener(new View.OnClickListener() {
            // Starts the repay request and then dismisses. mPopupWindow has already been set by
            // showPopWindow before any of these buttons can be tapped.
            @Override
            public void onClick(View view) {
                repay(id, "balance");
                mPopupWindow.dismiss();
            }
        });
        alipayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repay(id, "alipay");
                mPopupWindow.dismiss();
            }
        });
        wxPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repay(id, "wxpay");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Holds the child views found once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        private TextView tvFreight;
        private TextView tvStatus;
        private TextView tvCast;
        private TextView tvCount;
        private TextView tvPrice;
        private TextView tvTitle;
        private TextView tvCancel;
        private TextView tvRepay;
        private ImageView ivCover;
        private LinearLayout llRepayOrCancel;
    }
}
