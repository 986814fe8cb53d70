package com.brisania.auth.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

/**
 * Text view whose text is cut at the start, so the end of a long entry stays visible; padding is
 * 10 on every side.
 */
public class AutoCompleteTextViewItem extends TextView {

	public AutoCompleteTextViewItem(Context context) {
		super(context);
		this.setEllipsize(TextUtils.TruncateAt.START);
		this.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		// First color for the default state, second for the selected or pressed state, going by
		// BrisaniaColorList's parameter order.
		this.setTextColor(BrisaniaHelper.BrisaniaColorList("#EEEEEE", "#3399FE"));
	}
}
