/*
 * Builds a white rounded-corner dialog body in code: a headline with a warning icon at the top, a
 * text field below it, and two buttons side by side under the field. Each constructor stores the
 * optional texts and the edit flag in fields, then calls addHeadline, addInput and addButton in
 * that order. Each later view is positioned BELOW the id of the one created before it, and each
 * add step reads the stored texts. Callers fetch the child views through the getters to attach
 * listeners, and can replace the texts later through the public setters.
 */
package com.brisania.widgets.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

/**
 * BrisaniaDialog widget
 */
public class BrisaniaDialogView extends RelativeLayout {
	/**
	 * inner structures
	 */
	TextView headline, leftBtn, rightBtn;

	/**
	 * Its enabled state starts from canEdit, setEditHint enables it and setEditText disables it,
	 * so the last of these to run decides.
	 */
	EditText input;

    /**
     * Read by addInput, so it must be assigned before addInput runs; constructors without a
     * Boolean leave it false, giving a disabled field unless a hint enables it.
     */
    private boolean canEdit = false;
	/**
	 * default values
	 */
	Object headlineText, leftBtnText, rightBtnText;

    /**
     * Set only by the constructor that takes an Object hint; addInput passes it to setEditHint, so
     * a null value leaves the enabled state as canEdit decided.
     */
    private Object editHintText;

    /**
     * Passes no texts, so setHeadline and setBtnText fall back to their built-in default strings;
     * a null Boolean fails when it is unboxed into canEdit.
     */
    public BrisaniaDialogView(Context context, Boolean canEdit){
        super(context);

        this.canEdit = canEdit;

        // The one-argument constructor passes 10 here instead of 20 as the rounding value.
        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", BrisaniaHelper.px2dim(20)));

        setPadding(0, 0, 0, BrisaniaHelper.px2dim(20));

        // Order matters: addInput anchors below headline's id and addButton below input's id, so
        // reversing the calls would reach a field that is still null.
        addHeadline();
        addInput();
        addButton();
    }

    public BrisaniaDialogView(Context context, Object headline, Object leftBtn, Object rightBtn, Boolean canEdit){
        super(context);

        // Texts are stored before the add steps because addHeadline and addButton read these
        // fields to set the initial text.
        this.headlineText = headline;
        this.leftBtnText = leftBtn;
        this.rightBtnText = rightBtn;

        this.canEdit = canEdit;

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", BrisaniaHelper.px2dim(20)));

        setPadding(0, 0, 0, BrisaniaHelper.px2dim(20));

        addHeadline();
        addInput();
        addButton();
    }

    /**
     * canEdit stays false here, but a non-null editHintText makes setEditHint enable the input
     * during addInput, so the field ends up editable; with a null hint it stays disabled.
     */
    public BrisaniaDialogView(Context context, Object headline, Object leftBtn, Object rightBtn, Object editHintText){
        super(context);

        this.headlineText = headline;
        this.leftBtnText = leftBtn;
        this.rightBtnText = rightBtn;
        this.editHintText = editHintText;

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", BrisaniaHelper.px2dim(20)));

        setPadding(0, 0, 0, BrisaniaHelper.px2dim(20));

        addHeadline();
        addInput();
        addButton();
    }

	/**
	 * Leaves every text field null, so the headline and both buttons show the default strings and
	 * the input stays disabled.
	 */
	public BrisaniaDialogView(Context context) {
		super(context);

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", BrisaniaHelper.px2dim(10)));

        setPadding(0, 0, 0, BrisaniaHelper.px2dim(20));

        addHeadline();
        addInput();
        addButton();
	}

    /**
     * Same as the edit-flag constructor without the flag: canEdit keeps its false initializer, so
     * the input is disabled unless a later setEditHint enables it.
     */
    public BrisaniaDialogView(Context context, Object headline, Object leftBtn, Object rightBtn) {
        super(context);

        this.headlineText = headline;
        this.leftBtnText = leftBtn;
        this.rightBtnText = rightBtn;

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", BrisaniaHelper.px2dim(20)));

        setPadding(0, 0, 0, BrisaniaHelper.px2dim(20));

        addHeadline();
        addInput();
        addButton();
    }

	public TextView getLeftBtn() {
		return leftBtn;
	}

	public TextView getRightBtn() {
		return rightBtn;
	}

    public TextView getHeadline() {
        return headline;
    }

    public EditText getInput() {
        return input;
    }

	/**
	 * input always exists here, because every constructor runs addInput.
	 */
	public String getText() {
        String text = input.getText().toString();
        if(text == null){
            text = "";
        }
		return text;
	}

	/**
	 * Creates the headline centred at the top with a warning icon on its left, adds it, then
	 * applies headlineText through setHeadline.
	 */
	private void addHeadline() {

        headline = new TextView(getContext());
        // A generated id is needed because addInput places the input BELOW this id.
        headline.setId(ViewIdGenerator.getId());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        headline.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning), null, null, null);
        headline.setCompoundDrawablePadding(BrisaniaHelper.px2dim(10));
        headline.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));

        addView(headline, params);

        // setHeadline writes into this.headline, so it can only run after the TextView above has
        // been created.
        setHeadline(headlineText);

        headline.setGravity(1);
        headline.setTextSize(BrisaniaHelper.px2sp(28));
        headline.setTextColor(Color.parseColor("#333333"));
	}

    /**
     * setEnabled(canEdit) runs first and setEditHint runs after it, so a non-null hint overrides a
     * false canEdit by enabling the field.
     */
    private void addInput() {
        input = new EditText(getContext());
        input.setTextColor(Color.parseColor("#333333"));
        input.setId(ViewIdGenerator.getId());
        input.setEnabled(canEdit);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        input.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));

        input.setBackgroundColor(getResources().getColor(R.color.white));

        input.setTextSize(BrisaniaHelper.px2sp(28));

        // Example: editHintText "abc" with canEdit false gives setEnabled(false), then setEditHint
        // enables the field and puts abc into it.
        setEditHint(editHintText);

        RelativeLayout.LayoutParams inputRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Requires headline to exist already, since its id anchors the field beneath the headline.
        inputRLP.addRule(RelativeLayout.BELOW, headline.getId());
        inputRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inputRLP.setMargins(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(30));

        addView(input, inputRLP);
    }

	/**
	 * Creates both buttons in one row under the input, the left one aligned to the parent's left
	 * edge and the right one to its right edge, then sets their texts last.
	 */
	private void addButton() {

        leftBtn = new TextView(getContext());
        rightBtn = new TextView(getContext());

        leftBtn.setId(ViewIdGenerator.getId());
        rightBtn.setId(ViewIdGenerator.getId());

		// Layout of the left button
		RelativeLayout.LayoutParams rightBtnRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Both buttons are placed BELOW input's id, so addInput must have run first; the outer
        // margin is 40 and the inner margin 20, mirrored on the right button.
        rightBtnRLP.addRule(RelativeLayout.BELOW, input.getId());
        rightBtnRLP.setMargins(BrisaniaHelper.px2dim(40), BrisaniaHelper.px2dim(0), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(0));

        leftBtn.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));
        leftBtn.setTextSize(BrisaniaHelper.px2sp(25));

        leftBtn.setBackgroundResource(R.drawable.btn_cancel_bg);
        // Both buttons share the first colour passed to BrisaniaColorList, and each button has its
        // own second colour.
        leftBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#333333", "#ff5c33"));

        addView(leftBtn, rightBtnRLP);

        RelativeLayout.LayoutParams rightBtnBtnRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightBtnBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightBtnBtnRLP.addRule(RelativeLayout.BELOW, input.getId());
		rightBtnBtnRLP.setMargins(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(0), BrisaniaHelper.px2dim(40), BrisaniaHelper.px2dim(0));

        rightBtn.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(10));
        rightBtn.setTextSize(BrisaniaHelper.px2sp(25));

        rightBtn.setBackgroundResource(R.drawable.btn_send_bg);
        rightBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#333333", "#febb1a"));

		addView(rightBtn, rightBtnBtnRLP);
		
		// Runs after both buttons exist because setBtnText writes into leftBtn and rightBtn
		// directly.
		setBtnText(leftBtnText, rightBtnText);
	}

	/**
	 * Set headline
	 */
	public void setHeadline(Object headline){
        // Accepts an Integer, which TextView.setText(int) treats as a string resource id, or any
        // CharSequence; values of other types leave the text unchanged, and null shows a fixed
        // default headline.
        if(headline != null){
            if(headline instanceof Integer){
                this.headline.setText((int)headline);
            }
            if(headline instanceof String){
                this.headline.setText((String)headline);
            }else if(headline instanceof CharSequence){
                this.headline.setText((CharSequence)headline);
            }
        }else{
            this.headline.setText("亲，注意哦");
        }
    }

	/**
	 * Applies the setHeadline rules to each button on its own: an Integer is a resource id, a
	 * CharSequence is text, other types are ignored, and null gives that button's fixed default
	 * label.
	 */
	public void setBtnText(Object leftBtnText, Object rightBtnText){
        if(leftBtnText != null){
            if(leftBtnText instanceof Integer){
                this.leftBtn.setText((int)leftBtnText);
            }
            if(leftBtnText instanceof String){
                this.leftBtn.setText((String)leftBtnText);
            }else if(leftBtnText instanceof CharSequence){
                this.leftBtn.setText((CharSequence)leftBtnText);
            }
        }else{
            this.leftBtn.setText("好的");
        }
        if(rightBtnText != null){
            if(rightBtnText instanceof Integer){
                this.rightBtn.setText((int)rightBtnText);
            }
            if(rightBtnText instanceof String){
                this.rightBtn.setText((String)rightBtnText);
            }else if(rightBtnText instanceof CharSequence){
                this.rightBtn.setText((CharSequence)rightBtnText);
            }
        }else{
            this.rightBtn.setText("取消");
        }
    }

	/**
	 * Null does nothing; any non-null value first disables the input, then writes the value into
	 * it by the Integer-or-CharSequence rules, so the user cannot edit it until setEditHint
	 * enables the field again.
	 */
	public void setEditText(Object editText){
        if(editText != null){
            this.input.setEnabled(false);
            if(editText instanceof Integer){
                this.input.setText((int)editText);
            }
            if(editText instanceof String){
                this.input.setText((String)editText);
            }else if(editText instanceof CharSequence){
                this.input.setText((CharSequence)editText);
            }
        }
    }

    /**
     * Null does nothing; any non-null value enables the input and writes the value into the
     * field's text by the same Integer-or-CharSequence rules, so calling it after setEditText
     * makes the field editable again.
     */
    public void setEditHint(Object editHintText){
        if(editHintText != null){
            this.input.setEnabled(true);
            if(editHintText instanceof Integer){
                this.input.setText((int)editHintText);
            }
            if(editHintText instanceof String){
                this.input.setText((String)editHintText);
            }else if(editHintText instanceof CharSequence){
                this.input.setText((CharSequence)editHintText);
            }
        }
    }
}
