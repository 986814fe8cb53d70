/*
 * Builds a green bottom bar for writing a comment: an EditText stretching from the left edge up to
 * a comment button on the right, with a clear icon laid over the input's right end. The input's
 * key listener shows or hides the clear icon, and a click on the icon empties the text and hides
 * the icon again. A TextLimit instance receives the input and the icon. Callers take the input,
 * comment button and share view through the getters, and getInput also makes the bar visible.
 */
package com.brisania.timeline.otherbaby.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.temp.TextLimit;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class BrisaniaOtherCommInputView extends RelativeLayout {

    private TextView commBtn;

    private EditText input;
    private GradientDrawable shape;

    /**
     * Final, so each is assigned exactly once in the constructor.
     */
    private final RelativeLayout.LayoutParams inputRLP, commBtnRLP, iconCancelRLP;

    private ImageView iconCancel;

    private TextLimit textLimit;

    private TextView shareBtn;

    public TextView getShareBtn() {
        return shareBtn;
    }

    public EditText getInput() {
        // Side effect: asking for the input makes this bar visible, so callers that fetch it to
        // focus or fill it also reveal the bar.
        setVisibility(View.VISIBLE);
        return input;
    }

    public TextView getCommBtn() {
        return commBtn;
    }

    public BrisaniaOtherCommInputView(Context context, int type) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#5FA863", 0));

        shareBtn = new TextView(context);
        shareBtn.setText(R.string.share);
        setPadding(BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5), 0, BrisaniaHelper.px2dim(5));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        shareBtn.setLayoutParams(params);
        shareBtn.setId(ViewIdGenerator.getId());
        shareBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE",
                "#FFFFFF"));
        shareBtn.setTextSize(BrisaniaHelper.px2sp(28));
        shareBtn.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(5),
                BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(5));


        commBtn = new TextView(context);
        // Pinned to the right and centred vertically; the button gets its id before the input's
        // LEFT_OF rule refers to it.
        commBtnRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        commBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        commBtnRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        commBtn.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper
                .px2dim(15), BrisaniaHelper.px2dim(15));
        commBtn.setGravity(Gravity.CENTER);
        commBtn.setText(R.string.text_comment);
        commBtn.setTextSize(BrisaniaHelper.px2sp(28));
        commBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE", "#FFFFFF"));
        commBtn.setId(ViewIdGenerator.getId());

        addView(commBtn, commBtnRLP);

        input = new EditText(context);
        shape = new GradientDrawable();
        // A white background with a corner radius of 8 pixels, held in the shape field.
        shape.setCornerRadius(8.0f);
        shape.setColor(Color.parseColor("#FFFFFF"));
        input.setBackgroundDrawable(shape);

        inputRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        inputRLP.leftMargin = BrisaniaHelper.px2dip(20);
        inputRLP.addRule(RelativeLayout.LEFT_OF, commBtn.getId());
        inputRLP.addRule(RelativeLayout.CENTER_VERTICAL);

        input.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding of 30 is wider than the other sides, which keeps typed text clear of
        // the icon overlaid on that end.
        input.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(10));
        input.setId(ViewIdGenerator.getId());
        input.setHint(R.string.hint_comment);

        // Caps the input's height at two lines.
        input.setMaxLines(2);

        input.setFocusable(true);

        // iconCancel is assigned further down, but the listener reads it only when a key arrives
        // after construction; returning false lets the EditText still handle the key.
        input.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Empty text hides the clear icon; any other text shows it.
                if (input.getText().toString().equalsIgnoreCase("")) {
                    iconCancel.setVisibility(GONE);
                } else {
                    iconCancel.setVisibility(VISIBLE);

                }

                return false;
            }
        });

        addView(input, inputRLP);

        iconCancel = new ImageView(context);
        iconCancelRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconCancel.setBackgroundResource(R.drawable.icon_cancel);
        // Aligning to the input's right edge with a margin of 20 places the icon inside the
        // input's area instead of beside it.
        iconCancelRLP.addRule(RelativeLayout.ALIGN_RIGHT, input.getId());
        iconCancelRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        iconCancelRLP.rightMargin = BrisaniaHelper.px2dip(20);
        iconCancel.setLayoutParams(iconCancelRLP);
        iconCancel.setId(ViewIdGenerator.getId());

        iconCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                input.setText("");
                iconCancel.setVisibility(GONE);
            }
        });

        // Starts hidden because the input starts empty.
        iconCancel.setVisibility(View.GONE);

        // Added after the input, so it is drawn on top of it.
        addView(iconCancel);

        // Created last, once both the input and the icon it receives exist.
        textLimit = new TextLimit(context, input, iconCancel);

    }
}
