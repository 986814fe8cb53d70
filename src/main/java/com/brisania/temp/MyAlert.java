/*
 * A dialog anchored to the bottom of the screen that wraps a BaseAlertView. Most builder-style
 * calls pass straight to that view and return the dialog for chaining. The constructor sets a
 * full-width, wrap-height window, and a touch outside the dialog cancels it. Two listener setters
 * reach into the BaseAlertView's button and wheel layouts by child position, so they must run
 * after the add or set calls that create those children.
 */
package com.brisania.temp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

/***
 * MyAlert 弹出框
 */

@Deprecated
public class MyAlert extends Dialog {
	
	
	BaseAlertView alertView;
    
	public MyAlert(Context context) {
        // The dialog is built on BrisaniaHelper.CurrentActivity, not on the context passed in, so
        // that activity must be set and alive. The passed context only builds the content view.
        super(BrisaniaHelper.CurrentActivity, R.style.Dialog);
        
        this.alertView = new BaseAlertView(context);
        
       
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
       
        // Passes the window's current attributes straight back through the dialog's
        // attribute-change hook, leaving them unchanged.
        onWindowAttributesChanged(lp);       
        
        getWindow().setContentView(alertView);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // -1 and -2 make the window match the screen width and wrap its content height.
        getWindow().setLayout(-1, -2);
    }
    
    public void setGravity(int gravity) {
    		getWindow().setGravity(gravity);
    }

	public MyAlert addButton(String name) {
		alertView.addButton(name);
        return this;
	}

    public MyAlert addButton(String name, int color) {
        alertView.addButton(name, color);
        return this;
    }
    
    public MyAlert addButton(String name, int color, View.OnClickListener listener) {
        this.alertView.addButton(name, color, listener);
        return this;
    }

    public MyAlert addIcon(int id) {
        alertView.addIcon(id);
        return this;
    }
    
    public MyAlert addTitle(String title) {
        alertView.addTitle(title);
        return this;
    }
    
    public MyAlert addContent(String content) {
        alertView.addContent(content);
        return this;
    }
    
    /**
     * index counts buttons in the order they were added. Only emptiness is checked, so an index
     * past the last button finds no view.
     */
    public MyAlert setButtonClickLisenter(int index, View.OnClickListener listener) {
    	if(this.alertView.buttonLayout.getChildCount() != 0){
    		View view = this.alertView.buttonLayout.getChildAt(index);
    		view.setOnClickListener(listener);
    	}
    	return this;
    }

	/**
	 * Expects the wheel layout's first child to be a ViewGroup whose first child is the finish
	 * button. If either is empty, no listener is set.
	 */
	public MyAlert setWheelFinishListener(View.OnClickListener listener) {
    	if(this.alertView.wheelLayout.getChildCount() != 0){
    		ViewGroup linear = (ViewGroup)this.alertView.wheelLayout.getChildAt(0);
    		if(linear.getChildCount() != 0){
    			View button = linear.getChildAt(0);
    			button.setOnClickListener(listener);
    		}
    	}
    	return this;
					
	}
	
	public MyAlert setView(View view) {
		this.alertView.setView(view);
		return this;
	}

	public MyAlert setBg(int resid) {
		this.alertView.setBackgroundResource(resid);
		return this;
	}

	public MyAlert setBg(Drawable d) {
		this.alertView.setBackgroundDrawable(d);
		return this;
	}
	
	public MyAlert setBgColor(int color) {
		this.alertView.setBackgroundColor(color);
		return this;
	}
	
	public MyAlert setWheelAlert(String title, String buttonName,View view, View.OnClickListener listener) {
		this.alertView.setWheelView(title, buttonName,view,listener);
		return this;
	}

	public MyAlert setTwoWheelView(View leftView, View rightView) {
		this.alertView.setTwoWheelView(leftView, rightView);
		return this;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	

}
