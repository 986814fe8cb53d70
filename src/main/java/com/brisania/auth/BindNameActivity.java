/*
 * Shows the nickname-binding screen: a BindNameView filling a LinearLayout, with a click listener
 * on the view's register control that checks the typed nickname with isNameString. The back key is
 * intercepted so that leaving takes two presses within two seconds. The second press finishes the
 * activity and ends the process.
 */
package com.brisania.auth;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brisania.auth.view.BindNameView;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

/**
 * 绑定昵称
 * 
 */
public final class BindNameActivity extends BrisaniaBase {

	protected LinearLayout linearLayout;
	/**
	 * Time of the last back press that showed the quit toast. Starting at 0 makes the first press
	 * always take the toast branch.
	 */
	private long exitTime = 0;
	BindNameView loginView;
	private BrisaniaTop mBrisaniaTop;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.linearLayout = new LinearLayout(this);
		this.linearLayout.setOrientation(LinearLayout.VERTICAL);

		mBrisaniaTop = new BrisaniaTop(BindNameActivity.this,
				null,
				R.string.title_bindName,
				null);
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		loginView = new BindNameView(getApplicationContext());
		loginView.setLayoutParams(new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.linearLayout = new LinearLayout(getApplicationContext());

		this.linearLayout.addView(loginView);

		loginView.getmRegister().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNameString(loginView.getmNickName().getText().toString())) {
				}
			}
		});
		this.setContentView(linearLayout);
	}

	protected void loginViaPhone() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down half of a back press is handled, so each press is counted once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at time t shows the toast and sets exitTime to t. A press at t+1500
			// ms is within 2000, so the app exits. A press at t+2500 ms shows the toast again and
			// resets the clock.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.prompt_toast_quit, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// After finish, System.exit(0) ends the whole process, not just this screen.
				System.exit(0);
			}
			// Returning true consumes the key, so the default back handling does not also close
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
