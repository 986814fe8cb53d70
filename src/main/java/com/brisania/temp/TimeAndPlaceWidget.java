/*
 * Stacks three full-width rows built once in the constructor: a name text, a TimeView and a place
 * text. Callers fill the rows through the getters, which hand back the child views themselves.
 */
package com.brisania.temp;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.message.view.TimeView;

public class TimeAndPlaceWidget extends LinearLayout {

	private TimeView time;

	private TextView local;

	private TextView name;

	public TimeView getTime() {
		return time;
	}

	public TextView getLocal() {
		return local;
	}

	public TextView getName() {
		return name;
	}

	public TimeAndPlaceWidget(Context context) {
		super(context);
		// With vertical orientation, children appear top to bottom in the order they are added:
		// name, then time, then place.
		setOrientation(LinearLayout.VERTICAL);

		name = new TextView(context);
		name.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(name);

		time = new TimeView(context);
		time.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(time);

		local = new TextView(context);
		// The place row starts with empty text until a caller sets one through getLocal.
		local.setText("");
		local.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(local);

	}

}
