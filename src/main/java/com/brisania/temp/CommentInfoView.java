/*
 * Shows one comment header row: a single text line made from a name and an optional addressee,
 * followed by a time label aligned right. The name and toUserName views are never added to the
 * layout. They only store the two parts, and every setText on either one rebuilds the visible
 * textView by joining them. Callers fill the parts through getName, getToUserName and getTime.
 */
package com.brisania.temp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommentInfoView extends LinearLayout{

	private TextView name;
	private TextView toUserName;
	private TextView time;
	private TextView textView;
	public TextView getName() {
		return name;
	}
	public TextView getTime() {
		return time;
	}
	public TextView getToUserName() {
		return toUserName;
	}
	public CommentInfoView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		name=new TextView(context){
			@Override
			public void setText(CharSequence text, BufferType type) {
				super.setText(text, type);
				try {
					textView.setText(name.getText().toString()+toUserName.getText().toString());
					textView.invalidate();
				} catch (Exception e) {
					// fields are still null while the views are being constructed
				}
			}
		};
		name.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		toUserName=new TextView(context){
			@Override
			public void setText(CharSequence text, BufferType type) {
				// A null, empty or literal "null" addressee becomes one space; any other value
				// gets "@" in front. For example, name "A" with addressee "B" shows "A@B", and
				// with addressee "" it shows "A ".
				if(text==null||text.equals("null")||text.equals("")){
					super.setText(" ", type);
				}else{
					super.setText("@"+text, type);
				}
				try {
					textView.setText(name.getText().toString()+toUserName.getText().toString());
					textView.invalidate();
				} catch (Exception e) {
					// fields are still null while the views are being constructed
				}
				
			}
		};
		toUserName.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		textView=new TextView(context);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		// Does the first join here, because the setText calls made while the two holder views were
		// being built ran before textView existed.
		textView.setText(name.getText().toString()+toUserName.getText().toString());
		addView(textView);
		LinearLayout locatLayout=new LinearLayout(context);
		locatLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		locatLayout.setOrientation(HORIZONTAL);
		locatLayout.setGravity(Gravity.RIGHT);
		addView(locatLayout);
		time=new TextView(context){};
		time.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		locatLayout.addView(time);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
}
