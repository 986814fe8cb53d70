/*
 * Lays out a day label followed by a single-line month label in a horizontal row, exposed through
 * getNow and getAgo. The setters only hide the view when given null and never show it again.
 */
package com.brisania.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.xutils.DateDifferent;

import java.util.Date;

public class TimeView extends LinearLayout {

	private TextView month;
	private TextView day;


	
	private DateDifferent dateDifferent;
	

	public TextView getNow(){

		return day;
	}
	public TextView getAgo(){
		return month;
	}
	
	public TimeView(Context context) {
		super(context);
		
		setGravity(Gravity.BOTTOM);
		
		// Only this gravity stays in effect, since setGravity replaces the previous one.
		setGravity(Gravity.CENTER_HORIZONTAL);
		
	
		
		dateDifferent = new DateDifferent();
		
		day = new TextView(context);
		LayoutParams lp_day = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(day, lp_day);
		
		month = new TextView(context);

		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		month.setLayoutParams(lp);
		// Long month text is cut to one line with an ellipsis at the end.
		month.setSingleLine(true);
		month.setEllipsize(TextUtils.TruncateAt.END);
		addView(month);

	}

	public void setDate(Date date){

		// The day label gets fixed text whatever date is passed.
		day.setText("TimeView");
		if(date == null){
			setVisibility(View.GONE);
		}
	}
	
	public void setMonthAndYear(Date date){
	
		if(date == null){
			setVisibility(View.GONE);
		}
	}
}
