/*
 * Wraps a BaseAlertView in a Dialog styled with R.style.Dialog, pinned to the bottom of the screen
 * at full width and cancelled by a touch outside it. Each builder method forwards to the alertView
 * and returns this, so calls can be chained before show. The class is marked deprecated.
 */
package com.brisania.widgets.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.brisania.temp.BaseAlertView;
import com.meet.baby.R;

/**
 * @deprecated
 */
@Deprecated
public class BrisaniaAlert extends Dialog {

    /**
     * Created once in the constructor. Each method that returns BrisaniaAlert writes into this
     * view rather than into the dialog window.
     */
    BaseAlertView alertView;

    public BrisaniaAlert(Context context) {
        super(context, R.style.Dialog);
        alertView = new BaseAlertView(context);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        onWindowAttributesChanged(lp);

        getWindow().setContentView(alertView);

        // Bottom gravity is only the default; setGravity below can replace it at any time.
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // Full width, with the height following the content of alertView.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 
     * 功能描述：设置LanbaooAlert的位置.
     * @param gravity 位置枚举
     */
    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public BrisaniaAlert addButton(String buttonText) {
        alertView.addButton(buttonText);
        return this;
    }

    public BrisaniaAlert addButton(String buttonText, int buttonId) {
        alertView.addButton(buttonText, buttonId);
        return this;
    }

    public BrisaniaAlert addButton(String buttonText, int buttonId, View.OnClickListener onClickListener) {
        alertView.addButton(buttonText, buttonId, onClickListener);
        return this;
    }

    public BrisaniaAlert addIcon(int iconId) {
        alertView.addIcon(iconId);
        return this;
    }

    public BrisaniaAlert addTitle(String title) {
        alertView.addTitle(title);
        return this;
    }

    public BrisaniaAlert addContent(String contentStr) {
        alertView.addContent(contentStr);
        return this;
    }

    public BrisaniaAlert setView(View view) {
        alertView.setView(view);
        return this;
    }

    /**
     * The three background setters change alertView itself, so the window background from the
     * dialog style stays as it is.
     */
    public BrisaniaAlert setBg(int resid) {
        alertView.setBackgroundResource(resid);
        return this;
    }

    public BrisaniaAlert setBg(Drawable drawable) {
        alertView.setBackgroundDrawable(drawable);
        return this;
    }

    public BrisaniaAlert setBgColor(int color) {
        alertView.setBackgroundColor(color);
        return this;
    }

    /**
     * Forwards to setWheelView on alertView, passing the header text, id string, view and click
     * listener through unchanged.
     */
    public BrisaniaAlert setWheelAlert(String headTile, String viewId, View view, View.OnClickListener onClickListener) {
        alertView.setWheelView(headTile, viewId, view, onClickListener);
        return this;
    }

    public BrisaniaAlert setTwoWheelView(View leftView, View rightView) {
        alertView.setTwoWheelView(leftView, rightView);
        return this;
    }
    
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
