/*
 * Builds a one-row comment bar with an ImageButton showing the share icon on the left, an EditText
 * in the middle, a clear icon over the input's right edge and a comment Button on the right. Each
 * child gets an id from ViewIdGenerator before a later view's RelativeLayout rule refers to it.
 * The clear icon is shown or hidden from the input's key events and is hidden again when tapped.
 * Callers reach the input, the button and the share button through the getters to attach their own
 * behaviour.
 */
package com.brisania.temp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class InputCommentView extends RelativeLayout {
	private ImageButton favoraddBbCheckBox;
	private EditText input;
	private Button button;
	private TextLimit textLimit;
	private GradientDrawable shape;
	public EditText getInput() {
		// Reading the input also makes the whole bar visible, so callers can use this getter to
		// reveal the bar and then focus the field.
		setVisibility(View.VISIBLE);
		return input;
	}
	private ImageView bbImageView;
	public Button getButton() {
		return button;
	}
	public ImageButton getFavorBbCheckBox() {
		return favoraddBbCheckBox;
	}
	public InputCommentView(Context context,int type) {
		super(context);
		this.setGravity(Gravity.CENTER_VERTICAL);
		favoraddBbCheckBox = new ImageButton(context);
		shape = new GradientDrawable();
		shape.setCornerRadius(8);
		shape.setColor(Color.parseColor("#D0D0D0"));
		// The same GradientDrawable instance also becomes the comment button's background, so a
		// later change to shape shows on both views.
		favoraddBbCheckBox.setBackgroundDrawable(shape);
		
		favoraddBbCheckBox.setImageResource(R.drawable.icon_share);
		
		this.setPadding(BrisaniaHelper.px2dip(5),BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5),BrisaniaHelper.px2dip(5));
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		favoraddBbCheckBox.setLayoutParams(params);
		favoraddBbCheckBox.setId(ViewIdGenerator.getId());
		addView(favoraddBbCheckBox);
		// The constructor argument goes straight to setVisibility, so callers must pass
		// View.VISIBLE, View.INVISIBLE or View.GONE.
		favoraddBbCheckBox.setVisibility(type);
		input = new EditText(context);
		LayoutParams lpp2 = new LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// RIGHT_OF uses the check box's generated id; LEFT_OF still refers to the fixed id 40,
		// because the button is only created further down.
		lpp2.addRule(RelativeLayout.RIGHT_OF, favoraddBbCheckBox.getId());
		lpp2.addRule(RelativeLayout.LEFT_OF, 40);
		lpp2.addRule(RelativeLayout.CENTER_VERTICAL);
		input.setLayoutParams(lpp2);
		input.setPadding(BrisaniaHelper.px2dip(10),BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dip(10),BrisaniaHelper.px2dip(10));
		input.setId(ViewIdGenerator.getId());
		input.setHint(R.string.hint_comment);
		input.setLines(1);
		input.setFocusable(true);
		input.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// show the clear button only while there is text
				if(input.getText().toString().equalsIgnoreCase("")){
					bbImageView.setVisibility(View.GONE);
				}else{
					bbImageView.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the key unconsumed, so the EditText still handles it
				// normally.
				return false;
			}
		});
		addView(input);
		bbImageView = new ImageView(context);
		LayoutParams lpp3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bbImageView.setBackgroundResource(R.drawable.button_voice);
		// Aligns against the input's generated id.
		lpp3.addRule(RelativeLayout.ALIGN_RIGHT, input.getId());	
		lpp3.addRule(RelativeLayout.CENTER_VERTICAL);
		bbImageView.setLayoutParams(lpp3);
		bbImageView.setId(ViewIdGenerator.getId());
		bbImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the icon empties the field and hides the icon, matching the empty-text
				// case in the key listener.
				input.setText("");
				bbImageView.setVisibility(View.GONE);
				
			}
		});
		// The icon starts hidden because the field starts empty.
		bbImageView.setVisibility(View.GONE);
		addView(bbImageView);
		textLimit= new TextLimit(context,input,bbImageView);
	
		button = new Button(context);
		
		RelativeLayout.LayoutParams lpp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
		lpp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpp4.addRule(RelativeLayout.CENTER_VERTICAL);
		// The margins keep the button 20 units from the input and 25 units from the right edge.
		lpp4.leftMargin = BrisaniaHelper.dip2px(20);
        lpp4.rightMargin = BrisaniaHelper.dip2px(25);
        
		button.setLayoutParams(lpp4);
		button.setBackgroundDrawable(shape);
		button.setGravity(Gravity.CENTER);
		button.setText(R.string.text_comment);
		button.setId(ViewIdGenerator.getId());
		addView(button);
	}

}
