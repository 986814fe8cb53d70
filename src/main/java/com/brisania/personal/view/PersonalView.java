/*
 * Lays out a profile screen in code. A top bar comes first, then a user photo with a name label to
 * its right and a record text under the name. Below the photo sit two HorizontalBabyScrollView
 * rows stacked one under the other, each titled from a string resource. Children are placed by
 * RelativeLayout rules that point at the fixed ids 1 to 4, so those ids must stay unique within
 * this layout. Getters expose every child, so callers fill in images, texts and baby lists after
 * construction.
 */
package com.brisania.personal.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.HorizontalBabyScrollView;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

/**
 * 该类主要对应个人中心的view 层
 * 
 */
public final class PersonalView extends RelativeLayout {
    private BrisaniaTop toplayout;
    private RoundedImageView userRoundedImage;
    private TextView userName;
    private TextView recordInfo;
    private HorizontalBabyScrollView ownBaby;
    private HorizontalBabyScrollView attentionBaby;

    public BrisaniaTop getToplayout() {
        return toplayout;
    }

    public RoundedImageView getUserRoundedImage() {
        return userRoundedImage;
    }

    public TextView getUserName() {
        return userName;
    }

    public TextView getRecordInfo() {
        return recordInfo;
    }

    public HorizontalBabyScrollView getOwnBaby() {
        return ownBaby;
    }

    public HorizontalBabyScrollView getAttentionBaby() {
        return attentionBaby;
    }

    public PersonalView(Context context) {
        super(context);
        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
        // 绑定头部信息
        toplayout = new BrisaniaTop(context, R.drawable.icon_return,
                context.getString(R.string.title_personalHome), null);
        // Id 1 is what the photo and the name use in their BELOW rules to sit under the bar.
        toplayout.setId(1);
        RelativeLayout.LayoutParams toplayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        toplayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(toplayout, toplayoutRLP);

        // 绑定用户头像信息
        userRoundedImage = new RoundedImageView(context);
        userRoundedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userRoundedImage.setCornerRadius((float) BrisaniaHelper.px2dim(3));
        userRoundedImage.setBorderWidth((float) BrisaniaHelper.px2dip(12));
        userRoundedImage.setBorderColor(BrisaniaHelper.BrisaniaColorList("#3399FE", "#00000000"));
        userRoundedImage.mutateBackground(true);
        // Id 2 anchors the name through RIGHT_OF and the own-baby row through BELOW.
        userRoundedImage.setId(2);
        RelativeLayout.LayoutParams userRoundedImageRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(100),
                BrisaniaHelper.px2dim(100));
        userRoundedImageRLP.topMargin = BrisaniaHelper.px2dim(10);
        userRoundedImageRLP.leftMargin = BrisaniaHelper.px2dim(10);
        // The photo sits under the top bar, inset from the left and top by px2dim(10).
        userRoundedImageRLP.addRule(RelativeLayout.BELOW, 1);
        this.addView(userRoundedImage, userRoundedImageRLP);

        userName = new TextView(context);
        userName.setTextColor(Color.parseColor("#5FA863"));
        // Id 3 lets recordInfo line up under the name and share its left edge.
        userName.setId(3);
        userName.setTextSize(BrisaniaHelper.px2sp(25));
        RelativeLayout.LayoutParams userNameRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both rules are needed. With RIGHT_OF alone, the name would sit at the top of this layout
        // and overlap the bar.
        userNameRLP.addRule(RelativeLayout.RIGHT_OF, 2);
        userNameRLP.addRule(RelativeLayout.BELOW, 1);
        userNameRLP.leftMargin = BrisaniaHelper.px2dim(30);
        userNameRLP.topMargin = BrisaniaHelper.px2dim(20);
        this.addView(userName, userNameRLP);

        recordInfo = new TextView(context);
        recordInfo.setTextSize(BrisaniaHelper.px2sp(20));
        RelativeLayout.LayoutParams recordInfoRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        recordInfoRLP.addRule(RelativeLayout.BELOW, 3);
        // recordInfo gets no id because no sibling rule refers to it.
        recordInfoRLP.addRule(RelativeLayout.ALIGN_LEFT, 3);
        recordInfoRLP.topMargin = BrisaniaHelper.px2dim(20);
        this.addView(recordInfo, recordInfoRLP);

        ownBaby = new HorizontalBabyScrollView(context);
        // Id 4 is the anchor for the attention row's BELOW rule, which stacks the two baby rows.
        ownBaby.setId(4);
        RelativeLayout.LayoutParams ownBabyRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ownBabyRLP.setMargins(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10));
        // The own-baby row is anchored below the photo (id 2), not below the record text.
        ownBabyRLP.addRule(RelativeLayout.BELOW, 2);
        ownBaby.setTopTab(context.getString(R.string.text_personal_hisBaby));
        this.addView(ownBaby, ownBabyRLP);
        attentionBaby = new HorizontalBabyScrollView(context);
        attentionBaby.setTopTab(context.getString(R.string.text_personal_hisAttentionBaby));
        RelativeLayout.LayoutParams attentionBabyRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The attention row needs no id of its own, since nothing is placed relative to it.
        attentionBabyRLP.addRule(RelativeLayout.BELOW, 4);
        attentionBabyRLP.setMargins(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10));
        this.addView(attentionBaby, attentionBabyRLP);

    }

}
