/*
 * Builds a profile screen entirely in code, with no layout file. The root is a grey vertical
 * column holding a title bar and a scroll view. The scroll view's single white column receives an
 * info row that holds an empty user icon. onCreate builds the tree from the outside in and passes
 * the root to setContentView as its final step, so every view must be attached before that call.
 */
package com.brisania.setting.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

public class BrisaniaMeFragment extends BrisaniaBase {

    private LinearLayout mainLinearLayout,mainBody;
    private BrisaniaTop mBrisaniaTop;
    private ScrollView mScrollBody;
    private Context mContext;
    private RelativeLayout.LayoutParams mBrisaniaTopRLP;
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class itself is the Context for every view it creates, which requires BrisaniaBase
        // to be a Context subclass.
        mContext = BrisaniaMeFragment.this;
        mainLinearLayout = new LinearLayout(mContext);
        mainLinearLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // The bar gets only a title string resource; the two null arguments go to BrisaniaTop as
        // they stand.
        mBrisaniaTop = new BrisaniaTop(mContext, null, R.string.text_family_dynamic_me, null);
        mBrisaniaTopRLP =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLinearLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
                
        mScrollBody = new ScrollView(mContext);
        // Left, top and right padding are each px2dim(15), and the bottom is 0, so the content
        // runs to the lower edge.
        mScrollBody.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), 0 );
        mScrollBody.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScrollBody.setFocusable(false);
        mScrollBody.setVerticalScrollBarEnabled(false);
        mainLinearLayout.addView(mScrollBody);
        
        mainBody = new LinearLayout(mContext);
        mainBody.setOrientation(LinearLayout.VERTICAL);
        mainBody.setGravity(Gravity.CENTER_HORIZONTAL);
        mainBody.setBackgroundColor(Color.WHITE);
        mainBody.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        // This call replaces the white color set two lines above, since both set the same
        // background, so the column shows the "#EEEEEE" shape built with second argument 0.
        mainBody.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE",0));
        mScrollBody.addView(mainBody);
        
        mScrollBody.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE",0));
        
        PreferencesUtils.getLong(mContext, "uid", 0);
        PreferencesUtils.getString(mContext, "nickname", "个人信息"); 
        
        RelativeLayout myInfoLayout = new RelativeLayout(mContext);
        myInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView userIcon = new ImageView(mContext);
        // The icon is a square of px2dim(50) on each side, and its margins come from px2dip: 30 on
        // the left and 20 above and below. The row uses WRAP_CONTENT, so its height is the icon
        // plus those two margins.
        RelativeLayout.LayoutParams uiconLLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(50),BrisaniaHelper.px2dim(50));
        uiconLLP.leftMargin = BrisaniaHelper.px2dip(30);
        uiconLLP.topMargin = BrisaniaHelper.px2dip(20);
        uiconLLP.bottomMargin = BrisaniaHelper.px2dip(20);
        // The icon goes in the info row inside mainBody, as a ScrollView takes only one direct child.
        myInfoLayout.addView(userIcon, uiconLLP);
        mainBody.addView(myInfoLayout);
        // Attaching the finished tree here, after every addView, shows the whole screen at once.
        setContentView(mainLinearLayout);
    }
    
}
