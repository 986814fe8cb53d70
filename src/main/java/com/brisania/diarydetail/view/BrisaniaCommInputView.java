/*
 * Builds a comment-entry bar: a single-row RelativeLayout with a comment button pinned to the
 * right, an edit field filling the space to its left, and a clear icon laid over the field's right
 * edge. All children are created and wired in the constructor. Callers reach the field through
 * getInput, which also makes the bar visible, and the button through getCommBtn. The clear icon's
 * visibility follows the field's text through a key listener and through its own click handler,
 * and both field and icon are handed to a TextLimit kept in a field.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.temp.TextLimit;
import com.brisania.widgets.BrisaniaEditText;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class BrisaniaCommInputView extends RelativeLayout {

	
	private GradientDrawable shape;
    private TextView commBtn;
    private ImageView iconCancel;
    private BrisaniaEditText input;
    private final RelativeLayout.LayoutParams commBtnRLP;
    private final RelativeLayout.LayoutParams iconCancelRLP;
    private final RelativeLayout.LayoutParams inputRLP;
    /**
     * Built last in the constructor, because it is given both the field and the clear icon and so
     * needs both to exist first.
     */
    private TextLimit textLimit;

    /**
     * Showing the bar is a side effect of fetching the field, so any caller that fetches it to
     * focus or fill it also reveals the whole bar.
     */
    public BrisaniaEditText getInput() {
        this.setVisibility(VISIBLE);
        return input;
    }

    public TextView getCommBtn() {
        return commBtn;
    }

    public BrisaniaCommInputView(final Context context, int commInputPadding) {
        super(context);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00C65E", 0));

        commBtn = new TextView(context);
        // The button is built and given its id before the field, because the field's LEFT_OF rule
        // below reads that id with getId(); a rule built from an unset id would have nothing to
        // anchor to.
        commBtnRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        commBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        commBtnRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        commBtn.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
        commBtn.setGravity(Gravity.CENTER);
        commBtn.setText(R.string.text_comment);
        commBtn.setTextSize(BrisaniaHelper.px2sp(28));
        commBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE", "#FFFFFF"));
        commBtn.setId(ViewIdGenerator.getId());
        this.addView(commBtn, commBtnRLP);

        // 输入框
        input = new BrisaniaEditText(context);
        shape=new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.parseColor("#FFFFFF"));
        input.setBackgroundDrawable(shape);
        // FILL_PARENT width combined with LEFT_OF makes the field stretch from its left margin up
        // to the button's left edge.
        inputRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputRLP.leftMargin = BrisaniaHelper.px2dim(10);
        inputRLP.addRule(RelativeLayout.LEFT_OF, commBtn.getId());
        inputRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        input.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is three times the other sides so typed text stops short of the spot
        // where the clear icon sits over the field.
        input.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(10));
        input.setId(ViewIdGenerator.getId());
        input.setHint(R.string.hint_comment);
        input.setMaxLines(2);
        input.setFocusable(true);
        // The listener reads iconCancel, which is only assigned further down; this works because
        // key events can only arrive after the constructor has returned. It checks the text on
        // each key event and returns false so the field still handles the key normally; text
        // changes that come with no key event do not update the icon here.
        input.setOnKeyListener(new View.OnKeyListener() {

          @Override
           public boolean onKey(View v, int arg1, KeyEvent event) {
              if (input.getText().toString().equalsIgnoreCase("")){
            	  iconCancel.setVisibility(View.GONE);
              }
              else{
            	  iconCancel.setVisibility(View.VISIBLE);
              }
              return false;
          }
       });
        this.addView(input, inputRLP);

        // RIcon
        iconCancel = new ImageView(context);
        iconCancelRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconCancel.setBackgroundResource(R.drawable.icon_cancel);
        // ALIGN_RIGHT on the field plus this right margin places the icon over the field's padded
        // right end rather than beside it; it is added after the field, so it draws on top.
        iconCancelRLP.addRule(RelativeLayout.ALIGN_RIGHT, input.getId());
        iconCancelRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        iconCancelRLP.rightMargin = BrisaniaHelper.px2dip(20);

        iconCancel.setLayoutParams(iconCancelRLP);
        iconCancel.setId(ViewIdGenerator.getId());
        iconCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                input.setText("");
                iconCancel.setVisibility(View.GONE);
            }
        });
        // Starts hidden because the field starts empty.
        iconCancel.setVisibility(View.GONE);
        this.addView(iconCancel);
        textLimit=new TextLimit(context, input, iconCancel);
    }
}
