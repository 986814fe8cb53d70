/*
 * Collects free-text feedback plus an optional contact number and posts it, with device and
 * app-version details, as a FeedBackReq. onCreate binds the views, reads the stored uid and wires
 * the title-bar buttons to onClick. The right button runs judgeToSend, which validates the input
 * and only then calls launchFeedBack. That method shows a loading dialog and queues a tagged
 * Volley request. Its listeners dismiss the dialog and either close the screen on success or show
 * a toast.
 */
package com.brisania.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.entity.FeedBackReq;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BrisaniaBase implements View.OnClickListener{

    private TextView tvLeft;

    private TextView tvTitle;

    private TextView tvRight;

    private EditText etContact;

    private EditText etContent;

    /**
     * Read once in initData from preferences, defaulting to 0 when nothing is stored, and sent as
     * the createdBy string.
     */
    private Long uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initView must run first, since initData and initEvent dereference the views it looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView(){
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        etContact = (EditText) findViewById(R.id.et_contact);
        etContent = (EditText) findViewById(R.id.et_content);
    }

    private void initData(){
        tvTitle.setText("用户反馈");
        tvRight.setVisibility(View.VISIBLE);
        uid = PreferencesUtils.getLong(this,"uid",0L);
    }

    private void initEvent(){
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils reports as fast repeats are ignored for both buttons.
        if(!DoubleClickUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.tv_left:
                    this.finish();
                    break;
                case R.id.tv_right:
                    judgeToSend();
                    break;
            }
        }
    }

    private void judgeToSend(){
        String content = etContent.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only content counts as empty and blocks
        // sending.
        if(content.equals("")){
            showBrisaniaCenterToast("内容不能为空！");
        }else{
            // Contact is optional: an empty value is sent as-is, while a non-empty one must pass
            // isMobileNumber or a toast is shown and nothing is queued.
            if(contact.equals("")){
                launchFeedBack(content,contact);
            }else if(BrisaniaHelper.isMobileNumber(contact)){
                launchFeedBack(content,contact);
            }else{
                showBrisaniaCenterToast("请输入正确的联系方式");
            }
        }
    }

    private void launchFeedBack(String content, String contact){
        showLoadingProgressDialog();
        FeedBackReq req = new FeedBackReq();
        req.setContent(content);
        req.setCreatedBy(uid+"");
        req.setContact(contact);
        // For example, brand "acme", model "X1" and release "10" produce "acme-X1_android10".
        req.setOs(android.os.Build.BRAND + "-" +android.os.Build.MODEL + "_android"+android.os.Build.VERSION.RELEASE);
        // May be null when the package lookup fails, as getVersionName returns null in that case.
        req.setVersion(getVersionName());
        BrisaniaHttpPost post = new BrisaniaHttpPost("http://www.babyhome.example/api/feedback/save", req
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject object = new JSONObject(resp);
                    // Success needs a "status" key holding true. A missing key or false shows the
                    // failure toast and keeps the screen open so the user can retry. A non-JSON
                    // body falls into the catch and shows the network toast.
                    if(object.has("status") && object.getBoolean("status")){
                        showBrisaniaCenterToast("保存成功");
                        FeedbackActivity.this.finish();
                    }else{
                        showBrisaniaCenterToast("保存失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    PromptTool.showNetWorkToast(FeedbackActivity.this, R.string.bad_network);
                    e.printStackTrace();
                }
                // Runs after the success, failure and parse-error paths alike, so the loading
                // dialog is always closed once a response arrives.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                PromptTool.showNetWorkToast(FeedbackActivity.this, R.string.bad_network);
                error.printStackTrace();
            }
        });
        post.setTag("launchFeedBack");
        BrisaniaVolley.addRequest(post);
    }

    public String getVersionName() {
        // Stays null if the package lookup throws NameNotFoundException.
        String version = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
