/*
 * Builds a full-screen guide dialog that plays a hand animation when its content is tapped.
 * createDialog inflates the view and creates the dialog, sets the window and content, then wires
 * the tap and the animation listener. The first animation start hides the two texts and the
 * background and shows the hand. Each animation end replays the animation until a count is
 * reached, then dismisses the dialog.
 */
package com.brisania.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.log.CustomLog;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

/**
 * 亲子成册引导提示dialog
 */
public class BabyBookGenerationGuideDialogCreator implements View.OnClickListener {
    private static final String TAG = "BabyBookGenerationGuideDialogCreator";
    /**
     * Stays 0 here, so a tap on the content takes the case that starts the animation; a value
     * above 0 would dismiss the dialog instead.
     */
    private int curStep = 0;
    private Context context;
    private Dialog dialog;
    private View view;
    private TextView tvGeneration;
    private TextView tvGenerationTips;
    private ImageView ivRightHand;
    private Animation anim;
    /**
     * Counts the replays that follow the first run.
     */
    private int animCount = 0;

    public Dialog createDialog(Context context) {
        this.context = context;
        initView();
        initData();
        initEvent();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.rl_guid:
                    if (curStep > 0) {//最后一步
                        dialog.dismiss();
                    } else {
                        switch (curStep) {
                            case 0:
                                ivRightHand.startAnimation(anim);
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_baby_book_generation_guide, null);
        tvGeneration = (TextView) view.findViewById(R.id.tv_generation);
        tvGenerationTips = (TextView) view.findViewById(R.id.tv_generation_tips);
        ivRightHand = (ImageView) view.findViewById(R.id.iv_right_hand);
        // The dialog is created here so that initData can style its window; the view becomes the
        // content only after the window attributes are set.
        dialog = new Dialog(context, R.style.Theme_DataSheet);
    }

    private void initData() {
        anim = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        Window window = dialog.getWindow();
        //设置顶级View的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Light 0.2 dim with the content centred.
        lp.dimAmount = 0.2f;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
    }


    private void initEvent() {
        // The listener is on the root view, so a tap anywhere on the content reaches onClick.
        view.setOnClickListener(this);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Acts only while the hand is still invisible, so the swap happens once; later
                // restarts find the hand visible and skip it.
                if (View.INVISIBLE == ivRightHand.getVisibility()) {
                    view.setBackgroundResource(R.color.transparent);
                    tvGenerationTips.setVisibility(View.INVISIBLE);
                    tvGeneration.setVisibility(View.INVISIBLE);
                    ivRightHand.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CustomLog.e(TAG, "count: " + animCount);
                //默认动画5次
                if (animCount < 4) {
                    ivRightHand.startAnimation(anim);
                    animCount++;
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
