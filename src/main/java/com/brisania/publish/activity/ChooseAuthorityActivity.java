/*
 * Screen for picking a diary's visibility: public (1), protected (0) or private (-1). The starting
 * value comes from the "statu" extra, and the matching check mark is shown. Tapping a row moves
 * the mark and updates AUTORITY_STATUS locally. Tapping done does one of two things. In edit mode
 * ("modify" extra) it posts the value to the server and finishes once a response arrives.
 * Otherwise it hands the value straight back to the caller under result code 2.
 */
package com.brisania.publish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.data.DiaryView;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.json.JSONException;
import org.json.JSONObject;

//选择日记的访问权限
public class ChooseAuthorityActivity extends BrisaniaBase implements View.OnClickListener{
    private TextView titleTv;//标题
    private TextView leftTv;//返回
    private TextView rightTv;//完成
    private RelativeLayout checkPublicRL;
    private RelativeLayout checkProtectedRL;
    private RelativeLayout checkPrivateRL;
    private ImageView checkPublicImg;
    private ImageView checkProtectedImg;
    private ImageView checkPrivateImg;
    /**
     * Only -1, 0 and 1 are ever assigned by clicks. The default 0 (protected) applies when the
     * caller passes no "statu" extra.
     */
    private int AUTORITY_STATUS=0;  //1公开，0保护，-1私密
    /**
     * Chooses the done path: true sends the change to the server first, false just returns the
     * choice to the caller.
     */
    private boolean modify=false;  //标记是否是编辑状态
    /**
     * did comes from the intent and uid from preferences. Both fall back to 0 when absent, and
     * both are sent only in the server request.
     */
    private long did,uid;
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_authority);
		initView();
		initData();
		initEvent();
	}
	//初始化VIEW
    private void initView() {
        titleTv=(TextView)findViewById(R.id.tv_title);
        leftTv=(TextView)findViewById(R.id.tv_left);
        rightTv=(TextView)findViewById(R.id.tv_right);
        checkPublicImg=(ImageView)findViewById(R.id.check_public_img);
        checkProtectedImg=(ImageView)findViewById(R.id.check_protected_img);
        checkPrivateImg=(ImageView)findViewById(R.id.check_private_img);
        checkPublicRL = (RelativeLayout) findViewById(R.id.check_public_rl);
        checkProtectedRL = (RelativeLayout) findViewById(R.id.check_protected_rl);
        checkPrivateRL = (RelativeLayout) findViewById(R.id.check_private_rl);
    }
    //初始化数据
    private void initData() {
        titleTv.setText("权限");
        rightTv.setText("完成");
        uid=PreferencesUtils.getLong(this,"uid",0L);
        Intent intent=getIntent();
        AUTORITY_STATUS=intent.getIntExtra("statu",0);
        modify=intent.getBooleanExtra("modify",false);
        did=intent.getLongExtra("did",0L);
        // Only the mark for the incoming value is made visible. A value outside -1..1 matches no
        // case, so no mark is shown until the user taps a row.
        switch (AUTORITY_STATUS){
            case 1:
                checkPublicImg.setVisibility(View.VISIBLE);
                break;
            case 0:
                checkProtectedImg.setVisibility(View.VISIBLE);
                break;
            case -1:
                checkPrivateImg.setVisibility(View.VISIBLE);
                break;
        }
    }
    //初始化点击事件
    private void initEvent() {
        titleTv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        checkPublicRL.setOnClickListener(this);
        checkProtectedRL.setOnClickListener(this);
        checkPrivateRL.setOnClickListener(this);
    }

    /**
     * Hides all three marks so each row click can then show exactly one, keeping a single visible
     * selection.
     */
    private void cleanCheckStation(){
        checkPublicImg.setVisibility(View.INVISIBLE);
        checkProtectedImg.setVisibility(View.INVISIBLE);
        checkPrivateImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends uid, did and the chosen status through Volley. The activity finishes only after a
     * successful HTTP response, and returns RESULT_OK only if the body's "status" is true. A
     * network error shows a toast and leaves the screen open, so the user can tap done again.
     */
    private void changeAuthority(){
        String url="http://www.babydiary.example/api/diary/modify/authority";
        DiaryView dv=new DiaryView();
        dv.setUid(uid);
        dv.setDid(did);
        dv.setPublicDiary(AUTORITY_STATUS);
        BrisaniaHttpPost post=new BrisaniaHttpPost(url, dv, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // flag stays false if the body is not valid JSON, so a malformed reply finishes
                // without setting a result.
                boolean flag=false;
                try {
                    // optBoolean yields false when "status" is missing or not a boolean.
                    flag=new JSONObject(response).optBoolean("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(flag){
                    Intent data=new Intent();
                    // In this path the status is put as a String, e.g. -1 becomes "-1". The
                    // non-edit path below puts an int.
                    data.putExtra("statu",""+AUTORITY_STATUS);
                    setResult(RESULT_OK,data);
                }
                // Runs whether or not the update succeeded. On failure no result is set, so the
                // caller gets the activity's default result.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                PromptTool.showNetWorkToast(ChooseAuthorityActivity.this, R.string.bad_network);
            }
        });
        // Only queues the request. The listeners above run later, when the response or error
        // arrives.
        BrisaniaVolley.addRequest(post);

    }
	@Override
	public void onClick(View v) {
		// The three row cases change only local state. Nothing leaves this screen until tv_right
		// is tapped.
		switch (v.getId()) {
            case R.id.check_private_rl:
                cleanCheckStation();
                checkPrivateImg.setVisibility(View.VISIBLE);
                AUTORITY_STATUS=-1;
                break;
            case R.id.check_protected_rl:
                cleanCheckStation();
                checkProtectedImg.setVisibility(View.VISIBLE);
                AUTORITY_STATUS=0;
                break;
            case R.id.check_public_rl:
                cleanCheckStation();
                checkPublicImg.setVisibility(View.VISIBLE);
                AUTORITY_STATUS=1;
                break;
            // Finishes without setResult, so the caller receives the default cancelled result and
            // the selection is dropped.
            case R.id.tv_left:
                finish();
			    break;
            case R.id.tv_right:
                if(modify){
                    // Edit mode defers finish() to the response listener.
                    changeAuthority();
                }else {
                    Intent data = new Intent();
                    // Hands back the int status with result code 2, e.g. tapping the private row
                    // and then done returns statu = -1.
                    data.putExtra("statu", AUTORITY_STATUS);
                    setResult(2, data);
                    finish();
                }
			    break;
		}

	}

}
