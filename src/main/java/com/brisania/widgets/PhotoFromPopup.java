/*
 * Shows a given menu view at the bottom of a full-screen, focusable popup with a translucent dark
 * background. A touch listener on the wrapping layout treats a release above the top of the child
 * tagged 33 as a tap outside the menu. It then notifies the popup's own OnDismissListener and
 * dismisses. That listener is this class's nested interface, separate from the one PopupWindow
 * offers, and it is called only from that touch path.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brisania.widgets.view.BrisaniaPopMenu;

/**
 * 自定义的popwindow
 * 
 */
public class PhotoFromPopup extends PopupWindow {
	private OnDismissListener onDismissListener;

	public PhotoFromPopup(Context context, BrisaniaPopMenu mPhotoFromMenu) {
		super(context);

		// 创建布局管理器
		final RelativeLayout mPhotoFromLayout = new RelativeLayout(context);
		// 设置布局管理器的对齐方式
		mPhotoFromLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		mPhotoFromLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
		// 清空原布局
		mPhotoFromLayout.removeAllViews();
		// 添加自定义的视图
		mPhotoFromLayout.addView(mPhotoFromMenu,params);
		// 设置布局
		setContentView(mPhotoFromLayout);
		// 设置宽度
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置高度
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置焦点
		setFocusable(true);
		// 设置背景色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		mPhotoFromLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 若点击的坐标在自己定义的区域之外则关闭弹出菜单
				View sub = mPhotoFromLayout.findViewWithTag(33);
				// Precondition: the menu must hold a view whose tag equals the Integer 33. Both
				// values are in the layout's coordinates, so with the menu top at 900, a release
				// at y 400 dismisses while one at 1000 does not.
				int height = sub.getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if (onDismissListener != null) {
							onDismissListener.OnDismiss();
						}
						dismiss();
					}
				}
				return true;
			}
		});
	}
	public OnDismissListener getOnDismissListener_2() {
		return onDismissListener;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	// 自定义接口
	public interface OnDismissListener {
		public abstract void OnDismiss();
	}
}
