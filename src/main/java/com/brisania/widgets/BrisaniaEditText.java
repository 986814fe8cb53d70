/*
 * Enter reaches onKeyDown, but Back is caught in onKeyPreIme, which runs before the input method
 * can consume it, so Back is seen while the keyboard is still up. When a callback is set, either
 * key is reported to it, with true for Enter and false for Back, and the method returns true so
 * the key goes no further. Without a callback, both keys fall back to the view's normal handling.
 */
package com.brisania.widgets;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brisania.common.DebugConfig;
import com.brisania.interfaces.OnBrisaniaKeyboardChange;

/**
 * EditText that hands Enter and Back-while-the-keyboard-is-up to an OnBrisaniaKeyboardChange
 * callback, when one is set.
 */
public class BrisaniaEditText extends EditText{

	private OnBrisaniaKeyboardChange onKeyboardChange;

	public OnBrisaniaKeyboardChange getOnKeyboardChange() {
		return onKeyboardChange;
	}

	public void setOnKeyboardChange(OnBrisaniaKeyboardChange onKeyboardChange) {
		this.onKeyboardChange = onKeyboardChange;
	}

	public BrisaniaEditText(Context context) {
		super(context);
		
		// Lets a touch give this field focus, so it can receive keys.
		setFocusableInTouchMode(true);
		setFocusable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			if(onKeyboardChange!= null) {
				onKeyboardChange.onClick(true);
				flag = true;
			}
			else {
				if(DebugConfig.debug) {
					Log.v("QiLog", 
							"com.brisania.widgets.BrisaniaEditText.onKeyDown ~~~ 软键盘弹出");
				}
				flag = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		
		return flag;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(DebugConfig.debug) {
			Log.v("QiLog", 
					"com.brisania.widgets.BrisaniaEditText.onKeyPreIme keyCode ~~~ "
					+ keyCode);
		}
		
		boolean flag = false;
		// Only the down event of Back is reported; the matching up event goes to the else branch.
		if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
			if(DebugConfig.debug) {
				Log.v("QiLog", 
						"com.brisania.widgets.BrisaniaEditText.onKeyPreIme ~~~ 软键盘退出" + this.getTop());
			}
			if(onKeyboardChange != null) {
				flag = true;
				onKeyboardChange.onClick(false);
			}
			else {
				// Hands the event to normal dispatch instead of consuming it.
				flag = super.dispatchKeyEvent(event);
			}			
		}else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	
	
}
