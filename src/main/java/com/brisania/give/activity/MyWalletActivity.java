/*
 * Wallet screen that shows the user's balance, passes a recharge amount on to PayActivity, and
 * switches between IncomeFragment and PayFragment tabs. The balance comes from a Volley GET built
 * with the uid stored in preferences, is kept in balanceNum, and is fetched again whenever a
 * started activity returns. The tabs work like the giving record screen: reset both tab styles,
 * hide every existing fragment, then highlight one tab and show or add its fragment in a single
 * transaction. The screen always opens on tab 0.
 */
package com.brisania.give.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.give.fragment.IncomeFragment;
import com.brisania.give.fragment.PayFragment;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.pay.activity.PayActivity;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.json.JSONObject;

public class MyWalletActivity extends BrisaniaBase implements View.OnClickListener {
    private TextView titleTv, incomeTv, payTv, backTv, balanceNumTv;
    private EditText rechargeEt;
    private Button rechargeBtn;
    /**
     * The last balance parsed from the server, which is passed to PayActivity. It keeps its old
     * value when a reply is empty or cannot be parsed.
     */
    private int balanceNum;
    private IncomeFragment incomeFragment;
    private PayFragment payFragment;
    private FragmentManager fragmentManager;
    /**
     * Read from preferences under the key "uid" in initData and used to build the balance URL.
     */
    private long uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_mywallet);
        initView();
        initData();
        fragmentManager = getSupportFragmentManager();
        // Recovering the restored fragments by tag keeps setTabSelection from adding duplicates
        // after recreation.
        if (savedInstanceState != null) {
            incomeFragment = (IncomeFragment) fragmentManager.findFragmentByTag("income");
            payFragment = (PayFragment) fragmentManager.findFragmentByTag("pay");
        }
        setTabSelection(0);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        backTv = (TextView) findViewById(R.id.tv_left);
        balanceNumTv = (TextView) findViewById(R.id.balance_num_tv);
        rechargeEt = (EditText) findViewById(R.id.recharge_edit);
        rechargeBtn = (Button) findViewById(R.id.recharge_btn);
        incomeTv = (TextView) findViewById(R.id.income_tv);
        payTv = (TextView) findViewById(R.id.pay_tv);

        backTv.setOnClickListener(this);
        rechargeEt.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        incomeTv.setOnClickListener(this);
        payTv.setOnClickListener(this);
    }

    private void initData() {
        uid = PreferencesUtils.getLong(this, "uid");
        titleTv.setText(R.string.setting_wallet);
        getBalanceNum();
    }

    @Override
    public void onClick(View v) {
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.income_tv:
                    setTabSelection(0);
                    break;
                case R.id.pay_tv:
                    setTabSelection(1);
                    break;
                case R.id.recharge_btn:
                    // Parsing runs before the empty check. Empty or non-numeric input throws
                    // NumberFormatException and becomes 0, so "abc" and "0" both end in the toast.
                    // Input such as "12.5" opens PayActivity with the raw text "12.5", not the
                    // parsed float.
                    float money;
                    try {
                        money = Float.parseFloat(rechargeEt.getText().toString());
                    } catch (NumberFormatException e) {
                        money = 0;
                    }
                    if (rechargeEt.getText().toString().equals("")) {
                        showBrisaniaCenterToast("请输入至少一元钱");
                    } else if (money != 0) {
                        Intent rechargeIntent = new Intent(this, PayActivity.class);
                        rechargeIntent.putExtra("recharge", rechargeEt.getText().toString());
                        rechargeIntent.putExtra("balance", balanceNum);
                        rechargeIntent.putExtra("type", PayActivity.TYPE_RECHARGE);
                        // Request code 1 is not checked on return, because onActivityResult
                        // refreshes the balance for any result.
                        startActivityForResult(rechargeIntent, 1);
                    } else {
                        showBrisaniaCenterToast("请输入至少一元钱");
                    }
                    break;
            }
        }
    }

    /**
     * i chooses the tab: 0 for income, 1 for pay. Both tabs are reset and all fragments hidden
     * before one is shown.
     */
    private void setTabSelection(int i) {
        clearSelection();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (i) {
            case 0:
                incomeTv.setBackgroundResource(R.drawable.left_give_bg1);
                incomeTv.setTextColor(Color.WHITE);
                if (incomeFragment == null) {
                    incomeFragment = new IncomeFragment();
                    ft.add(R.id.content, incomeFragment, "income");
                } else {
                    ft.show(incomeFragment);
                }
                break;
            case 1:
                payTv.setBackgroundResource(R.drawable.right_receive_bg1);
                payTv.setTextColor(Color.WHITE);
                if (payFragment == null) {
                    payFragment = new PayFragment();
                    ft.add(R.id.content, payFragment, "pay");
                } else {
                    ft.show(payFragment);
                }
                break;
        }
        ft.commit();
    }

    private void clearSelection() {
        incomeTv.setBackgroundResource(R.drawable.left_give_bg0);
        incomeTv.setTextColor(getResources().getColor(R.color.rgb_91_92_93));
        payTv.setBackgroundResource(R.drawable.right_receive_bg0);
        payTv.setTextColor(getResources().getColor(R.color.rgb_91_92_93));
    }

    private void hideFragments(FragmentTransaction ft) {
        if (incomeFragment != null) {
            ft.hide(incomeFragment);
        }
        if (payFragment != null) {
            ft.hide(payFragment);
        }
    }

    /**
     * Shows a progress dialog that both the success and the error listener dismiss, so every
     * outcome closes it.
     */
    private void getBalanceNum() {
        showLoadingProgressDialog();
        // %s formats the long uid as its decimal digits.
        String url= String.format("http://www.wallet-service.example/api/user/get/balance?uid=%s",uid);
        BrisaniaHttpGet request=new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when "balance" is missing, so a reply without that key
                        // shows 0 instead of the previous balance.
                        balanceNum = jsonObject.optInt("balance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This runs even for an empty reply or a parse failure, in which case it shows the
                // previous balanceNum, for example 0 before any successful fetch.
                balanceNumTv.setText(balanceNum + "元");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // On a network error the balance text is left unchanged.
                PromptTool.showNetWorkToast(MyWalletActivity.this,R.string.bad_network);
            }
        });
        request.setTag("balance");
        BrisaniaVolley.addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the balance whatever the request and result codes are, so returning from
        // PayActivity, whether or not payment went through, reloads it.
        getBalanceNum();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
