/*
 * Shows the user's profile and menu screen. It reads cached user data from preferences, inflates
 * its layout once and wires each menu row to open another activity. When the stored switchFlag is
 * on, it also fetches the wallet balance and the unpaid count from the server and shows them. A
 * private broadcast receiver is registered on the first resume and removed in onDestroy; it
 * listens for avatar changes and updates the header image and the saved attachment id. onCreate
 * must run before onCreateView, because initView reads the UAttachmentId and switchFlag values
 * that onCreate loads.
 */
package com.brisania.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaUserInfoActivity;
import com.brisania.activity.MyCareBabyActivity;
import com.brisania.activity.OrderActivity;
import com.brisania.give.activity.GiveRecordActivity;
import com.brisania.give.activity.MyWalletActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaFragment;
import com.brisania.setting.activity.BabyListActivity;
import com.brisania.setting.activity.FamilyMemberActivity;
import com.brisania.setting.activity.SettingActivity;
import com.brisania.setting.view.SettingItem;
import com.brisania.tool.PromptTool;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.widgets.PhotoFromPopup;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentSetting extends BrisaniaFragment  implements View.OnClickListener{
private ImageView noChangeIvatarImg;
    private PopupWindow mPopupWindow;
    private long BAttachmentId;
    private long UAttachmentId;
    private LinearLayout mainBody,mainLinearLayout;
    private ScrollView mScrollBody;
    private Context mContext;
    private BrisaniaTop mBrisaniaTop;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    private BrisaniaPopMenu mPhotoFromMenu;
    private PhotoFromPopup mPhotoFromPopup;
    private BrisaniaSettingReceiver mBrisaniaSettingReceiver;
    private LinearLayout.LayoutParams morellp;
    private SettingItem personInfoItem,wealthItem,babyInfoItem,callUsItem,upModeItem,upQualityItem,cleanItem,updateItem,logoutItem,eventItem,loveItem,qrcodeLogin,modifyPwdItem,balanceItem;
    private View line;
    private View mainLayoutView;
    private long uid;
    private RoundedImageView userHeadImg;
    private TextView userNameTv,balanceNumTv,unpayTv;
    private RelativeLayout rlAvatarTips;
    private RelativeLayout userInfoRL,babyRL,walletRL,careRL,familyRL,orderRL,settingRL,giveRL;
    private int balanceNum,unpay;
    /**
     * Read once in onCreate, this flag controls wallet taps, the balance fetch in onResume, and
     * whether the give and order rows open their screens.
     */
    private boolean switchFlag=false;
    String version,upversion,description;
    TextView logout;
    private static final String URL = "http://www.babyhome.example/app/download ";
    

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid =PreferencesUtils.getLong(getActivity(), "uid", 0);
       
        
        // With the default 0, the receiver also ignores a baby avatar id of 0.
        BAttachmentId = PreferencesUtils.getLong(getActivity(), "BAttachmentId", 0);
        // The default 1 matters: initView and the receiver both treat 1 as "no user avatar",
        // showing the default image and the tips row instead of loading an image.
        UAttachmentId = PreferencesUtils.getLong(getActivity(), "UAttachmentId", 1);
        mContext = getActivity();
        
       switchFlag=PreferencesUtils.getBoolean(mContext, "switchFlag", false);
       
        
    }

    /**
     * Returns two entries, exit and then cancel, each a map with only a "text" key. A new map is
     * made for the second entry so that the first one is not overwritten.
     */
    protected List<Map<String, Object>> getPhotoFromMenu() {
        List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("text", "退出");
        menuList.add(map);
        map = new HashMap<String, Object>();
        map.put("text", "取消");
        menuList.add(map);
        return menuList;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nowhere to attach, so the method creates no view.
        if (container == null) {
            return null;
        }

        // The inflated view is kept and reused on later calls, while initView and initData run
        // every time to rebind the fields and refresh the nickname.
        if (mainLayoutView == null) {
            mainLayoutView = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        initView();
        initData();

 
        return mainLayoutView;
    }
    
    private void getBalanceNum() {
        // uid comes from preferences with a default of 0, so a missing uid is sent as "uid=0".
        String url = String.format("http://www.babyhome.example/api/user/get/balance?uid=%s", uid);
        BrisaniaHttpGet httpGet = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleBalanceNum(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
            }
        });
        // Volley can cancel requests as a group by tag, and this request carries the tag
        // "balance".
        httpGet.setTag("balance");
        BrisaniaVolley.addRequest(httpGet);
    }

    private void handleBalanceNum(String response) {
        // A null or empty response skips parsing, but the views are still updated from the fields.
        // These start at 0 and otherwise keep the last values that parsed.
        if(response!=null&&!response.isEmpty()){
            try {
                JSONObject json = new JSONObject(response);
                // optInt gives 0 for a missing key. For example, {"balance":12,"unPay":2} shows
                // "12元" and a visible "2笔待付款", while {"balance":5} gives unpay 0 and hides the
                // label.
                balanceNum=json.optInt("balance");
                unpay=json.optInt("unPay");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        balanceNumTv.setText(balanceNum+"元");
        if(unpay==0){
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // when a count appears.
            unpayTv.setVisibility(View.INVISIBLE);
        }else{
            unpayTv.setVisibility(View.VISIBLE);
            unpayTv.setText(unpay+"笔待付款");
        }
    }
    
    public void initView() {
        rlAvatarTips = (RelativeLayout)mainLayoutView.findViewById(R.id.rl_avatar_tips);
        userHeadImg=(RoundedImageView)mainLayoutView.findViewById(R.id.setting_head_img);
        userNameTv=(TextView)mainLayoutView.findViewById(R.id.setting_username_tv);
        balanceNumTv=(TextView)mainLayoutView.findViewById(R.id.balance_num_tv);
        unpayTv=(TextView)mainLayoutView.findViewById(R.id.setting_unpay_tv);
        noChangeIvatarImg = (ImageView) mainLayoutView.findViewById(R.id.iv_no_avatar_tips);
        if(UAttachmentId==1){
            userHeadImg.setImageResource(R.drawable.avatar_default);
            rlAvatarTips.setVisibility(View.VISIBLE);
        }else{
            rlAvatarTips.setVisibility(View.GONE);
            setUserAvatar(UAttachmentId);
        }
        
        userInfoRL=(RelativeLayout)mainLayoutView.findViewById(R.id.user_info_rl);
        babyRL=(RelativeLayout)mainLayoutView.findViewById(R.id.baby_rl);
        walletRL=(RelativeLayout)mainLayoutView.findViewById(R.id.wallet_rl);
        careRL=(RelativeLayout)mainLayoutView.findViewById(R.id.care_rl);
        familyRL=(RelativeLayout)mainLayoutView.findViewById(R.id.family_rl);
        giveRL=(RelativeLayout)mainLayoutView.findViewById(R.id.give_rl);
        orderRL=(RelativeLayout)mainLayoutView.findViewById(R.id.order_rl);
        settingRL=(RelativeLayout)mainLayoutView.findViewById(R.id.setting_rl);
        
        
        babyRL.setOnClickListener(this);
        userInfoRL.setOnClickListener(this);
        // With the flag off, the wallet row has no listener, so tapping it does nothing.
        if(switchFlag){
            walletRL.setOnClickListener(this);
        }else{
            walletRL.setOnClickListener(null);
        }
        careRL.setOnClickListener(this);
        familyRL.setOnClickListener(this);
        giveRL.setOnClickListener(this);
        orderRL.setOnClickListener(this);
        settingRL.setOnClickListener(this);
        rlAvatarTips.setOnClickListener(this);
       
    }
    public void initData(){
        String userName=PreferencesUtils.getString(mContext, "nickname", "个人信息");
    	userNameTv.setText(userName);
    	
    }
    /**
     * Starts the activity through mContext, the host activity stored in onCreate.
     */
    public void setClass(Class<?> mClass)
    {
    	Intent intent = new Intent(mContext, mClass);
        mContext.startActivity(intent);
    } 
    
   

	@Override
    public void onResume() {
        super.onResume();
        // The receiver is created and registered only on the first resume and unregistered in
        // onDestroy, so the registration pairs with onDestroy and not with onPause.
        if (mBrisaniaSettingReceiver == null) {

            mBrisaniaSettingReceiver = new BrisaniaSettingReceiver();
            IntentFilter mActionFilter = new IntentFilter("BrisaniaSettingFragment");
            // Registering with BROADCAST_PERMISSION means only senders that hold that permission
            // can reach the receiver, and the filter admits only the action
            // "BrisaniaSettingFragment".
            getActivity().registerReceiver(mBrisaniaSettingReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
        // Fetching on each resume while the flag is on shows fresh values after returning from
        // another screen.
        if(switchFlag){
        	getBalanceNum();    	
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while getActivity still returns the
        // host. Setting the field to null lets a later resume register it again.
        if (mBrisaniaSettingReceiver != null) {
            getActivity().unregisterReceiver(mBrisaniaSettingReceiver);
            mBrisaniaSettingReceiver = null;
        }
        super.onDestroy();
    }

    @Override
	public void onClick(View view) {
		// Taps that the helper reports as fast double clicks are dropped, so one quick double tap
		// does not open a screen twice.
		if(!DoubleClickUtils.isFastDoubleClick()){
			switch (view.getId()) {
			case R.id.baby_rl:
				setClass(BabyListActivity.class);
				break;
			case R.id.wallet_rl:
				setClass(MyWalletActivity.class);
				break;
			case R.id.care_rl:
				setClass(MyCareBabyActivity.class);
				break;
			case R.id.family_rl:
				setClass(FamilyMemberActivity.class);
				break;
			case R.id.give_rl:
			    // With the flag off, the row stays clickable but shows the "稍后推出~" toast instead
			    // of opening the screen.
			    if(switchFlag){
			        setClass(GiveRecordActivity.class);
			    }else{
			        showBrisaniaCenterToast("稍后推出~");
			    }
				
				break;
			case R.id.order_rl:
			    if(switchFlag){
                    setClass(OrderActivity.class);
                }else{
                    showBrisaniaCenterToast("稍后推出~");
                }
				
				break;
			case R.id.setting_rl:
				setClass(SettingActivity.class);
				break;
			// Both rows open the same activity. Only the avatar tips row adds the extra
			// "flag"="avatar" and starts the activity through the fragment itself.
			case R.id.rl_avatar_tips:
			case R.id.user_info_rl:
			    if(R.id.rl_avatar_tips==view.getId()){
	                Intent intent = new Intent(mContext, BrisaniaUserInfoActivity.class);
	                intent.putExtra("flag","avatar");
	                startActivity(intent);
	            }else{
	                setClass(BrisaniaUserInfoActivity.class);
	            }
			    
				break;
			default:
				break;
			}
		}
	}   
    public void setBabyAvatar(Long avatarId) {
    }

    public void setUserAvatar(Long avatarId) {
        // Loads the 100x100 image for the id into the header through the inherited imageLoader,
        // using the application's default options. For example, id 42 produces the path
        // ".../download/42/100x100".
        imageLoader.displayImage("http://www.babyhome.example/commons/ucenter/attachment/download/" + avatarId + "/100x100", userHeadImg, BrisaniaApplication.getDefaultOptions());
    }
    private void showPopWindow(View popupView) {
        // The popup is focusable and sized to its content. A background drawable is set so that
        // outside taps can dismiss it, and it appears 10 px right of and 110 px below the avatar's
        // lower-left corner.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.showAsDropDown(userHeadImg, 10, 110);
    }

    /**
     * Receives broadcasts with the action "BrisaniaSettingFragment" and acts on the "Option"
     * extra.
     */
    private class BrisaniaSettingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // Intents without an "Option" extra are ignored.
            if (paramIntent.getStringExtra("Option") != null) {
                String mOption = paramIntent.getStringExtra("Option");
                if (mOption.equals("BAvatar")) {
                    // A baby avatar id of 0 means none was supplied, so the broadcast is dropped.
                    if (paramIntent.getLongExtra("BAttachmentId", 0) == 0)
                        return;
                    setBabyAvatar(paramIntent.getLongExtra("BAttachmentId", 0));
                }
                if (mOption.equals("UAvatar")) {
                    // An id of 1 is the no-avatar value, so it is dropped. Any other id is saved
                    // to preferences for the next onCreate, then loaded into the header, and the
                    // tips row is hidden.
                    if (paramIntent.getLongExtra("UAttachmentId",1) == 1)
                        return;
                    PreferencesUtils.putLong(getActivity(), "UAttachmentId",
                            paramIntent.getLongExtra("UAttachmentId", 1));
                    setUserAvatar(paramIntent.getLongExtra("UAttachmentId", 1));
                    rlAvatarTips.setVisibility(View.GONE);
                }

            }
        }
    }

	
}
