/*
 * Builds a header of three stacked rows inside a RelativeLayout: a title row with the pic_pencil
 * icon and an editable title, a share row with an icon, a label and a checkbox that starts
 * checked, and a row holding one button. Each row gets a generated id before any BELOW rule names
 * it, because addRule stores the integer id at call time. The getters expose the title field, the
 * checkbox and the button, so a caller can read the title and the checkbox state and attach click
 * handling.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.DelEditText;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import static com.brisania.App.BrisaniaHelper.px2dim;
import static com.brisania.App.BrisaniaHelper.px2dip;
import static com.brisania.App.BrisaniaHelper.screenHeight;
import static com.brisania.App.BrisaniaHelper.screenWidth;

public class BrisaniaMakeTimeflowHeaderView extends RelativeLayout {

    private Context mContex;
    private CheckBox mCheckBox;
    private EditText mTitleText;
    private Button mChangeButton;
    /**
     * Takes the smaller of the two static screen sizes, so the value is the same in portrait and
     * landscape; for 1080 by 1920 it is px2dip(1080). The statics are read once, when the view is
     * created.
     */
    private int photoWith = px2dip(Math.min(screenWidth, screenHeight));

    public BrisaniaMakeTimeflowHeaderView(Context context) {
        super(context);
        mContex = context;
        mTitleLayout = new LinearLayout(context);
        mTitleLayout.setId(ViewIdGenerator.getId());
        mShareLayout = new RelativeLayout(context);
        mShareLayout.setId(ViewIdGenerator.getId());
        mChangeLayout = new LinearLayout(context);
        mChangeLayout.setId(ViewIdGenerator.getId());
        // 第一个

        RelativeLayout.LayoutParams titleLLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLLP.addRule(RelativeLayout.BELOW);
        titleLLP.topMargin = px2dip(30);
        titleLLP.rightMargin = px2dim(20);
        //标题
        addView(mTitleLayout, titleLLP);


        // 第二个
        RelativeLayout.LayoutParams shareLLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,px2dim(70));
        mShareLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
        shareLLP.addRule(RelativeLayout.BELOW, mTitleLayout.getId());
        //公开到热门
        addView(mShareLayout, shareLLP);


        // 第三个
        RelativeLayout.LayoutParams changeLLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        changeLLP.addRule(RelativeLayout.BELOW, mShareLayout.getId());
        changeLLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mChangeLayout, changeLLP);

        // 小图标
        ImageView titleIcon = new ImageView(mContex);
        titleIcon.setPadding(px2dim(20), px2dim(10),
                px2dim(10), px2dim(10));
        titleIcon.setImageResource(R.drawable.pic_pencil);
        titleIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so inside the horizontal LinearLayout the icon sits to the left of the
        // title field.
        mTitleLayout.addView(titleIcon);
        ImageView ShareIcon = new ImageView(mContex);
        ShareIcon.setImageResource(R.drawable.pic_shareicon);
        ShareIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams shareIconLP = new
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareIconLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shareIconLP.topMargin = px2dim(10);
        shareIconLP.leftMargin = px2dip(40);
        mShareLayout.addView(ShareIcon, shareIconLP);

        // 标题edittext
        mTitleText = new DelEditText(getContext(), R.drawable.icon_cancel, null);
        mTitleText.setTextColor(Color.BLACK);
        mTitleText.setPadding(px2dim(10), px2dim
                (10), px2dim(10), px2dim(10));
        //软键盘 回车键
        mTitleText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTitleText.setTextSize(BrisaniaHelper.
                px2sp(22));
        mTitleText.setHint("添加一个标题吧~");
        mTitleText.setHintTextColor(Color.LTGRAY);
        // This second setPadding replaces the earlier one, so the effective right padding is
        // px2dim(20) and the other sides px2dim(10).
        mTitleText.setPadding(px2dim(10), px2dim(10),
                px2dim(20),
                px2dim(10));
        // The LinearLayout converts these plain params into its own type, keeping width
        // MATCH_PARENT and height WRAP_CONTENT.
        ViewGroup.LayoutParams titleTextLLP = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTitleLayout.addView(mTitleText, titleTextLLP);

        // 公开到热门分享
        TextView ShareTextView = new TextView(mContex);
        ShareTextView.setText("公开到热门分享");
        ShareTextView.setTextColor(Color.BLACK);
        // Plain 16 is in sp, the setTextSize default unit, and does not pass through px2sp like
        // the other sizes.
        ShareTextView.setTextSize(16);
        RelativeLayout.LayoutParams shareTextLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, px2dim(50));
        shareTextLP.addRule(RelativeLayout.LEFT_OF, ShareIcon.getId());
        shareTextLP.topMargin = px2dim(10);
        shareTextLP.leftMargin = px2dim(70);
        mShareLayout.addView(ShareTextView, shareTextLP);
        // Checkbox
        mCheckBox = new CheckBox(mContex);
        mCheckBox.setChecked(true);
        mCheckBox.setButtonDrawable(R.drawable.selector_check_bg);
        mCheckBox.setHeight(px2dim(80));
        mCheckBox.setWidth(px2dim(30));
        mCheckBox.setPadding(0, 0, px2dim(10), 0);
        RelativeLayout.LayoutParams checkBoxLP = new
                RelativeLayout.LayoutParams(px2dim(80),
                px2dim(50));
        // ALIGN_PARENT_END puts the box at the row's end edge, the right side in left-to-right
        // layouts, px2dim(20) in from it.
        checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_END);
        checkBoxLP.rightMargin = px2dim(20);
        checkBoxLP.bottomMargin = px2dim(10);
        mShareLayout.addView(mCheckBox, checkBoxLP);



        // No text or click listener is set here; the caller reaches the button through
        // getmChangeButton.
        mChangeButton = new Button(context);
        mChangeButton.setBackgroundResource(R.drawable.btn_change_hd);
        mChangeButton.setTextSize(17);
        mChangeButton.setTextColor(getResources().getColor(R.color.top_bar_bg));
        mChangeButton.setClickable(true);
        //换一天
        mChangeLayout.addView(mChangeButton, changeLLP);
    }

    private LinearLayout mTitleLayout;
    private RelativeLayout mShareLayout;
    private LinearLayout mChangeLayout;

    public EditText getmTitleText() {
        return mTitleText;
    }

    public CheckBox getmCheckBox() {
        return mCheckBox;
    }

    public Button getmChangeButton() {
        return mChangeButton;
    }


}
