package com.brisania.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brisania.entity.BabyBookTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 宝贝书模板选择：在锚点上方弹出一排模板（封面缩略图和名称），当前模板（isDefault）加蓝框；
 * 点击某个模板回调 OnChooseListener.onChoose(位置)，由调用方决定是否 dismiss。
 */
public class TemplatePopupWindow extends PopupWindow {

	public interface OnChooseListener {
		public void onChoose(int position);
	}

	private final Context context;
	private final float density;
	private final List<BabyBookTheme> themes;
	private final LinearLayout row;
	private OnChooseListener onChooseListener;

	public TemplatePopupWindow(Context context, List<BabyBookTheme> themes) {
		super(context);
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		this.themes = themes;

		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(dp(10), dp(10), dp(10), dp(10));
		scrollView.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private int dp(float value) {
		return (int) (value * density);
	}

	/** 按当前模板列表重建各项，当前模板加框 */
	private void fillThemes() {
		row.removeAllViews();
		if (themes == null) {
			return;
		}
		for (int i = 0; i < themes.size(); i++) {
			final int position = i;
			BabyBookTheme theme = themes.get(i);

			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(dp(3), dp(3), dp(3), dp(3));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.TRANSPARENT);
			bg.setCornerRadius(dp(3));
			if (theme.isDefault()) {
				bg.setStroke(dp(2), Color.parseColor("#3399FE"));
			}
			item.setBackgroundDrawable(bg);

			ImageView cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cover.setBackgroundColor(Color.parseColor("#DDDDDD"));
			if (theme.getFrontCoverUrl() != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(theme.getFrontCoverUrl(), cover);
			}
			item.addView(cover, new LinearLayout.LayoutParams(dp(60), dp(80)));

			TextView name = new TextView(context);
			name.setText(theme.getDescription());
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			name.setTextColor(theme.isDefault() ? Color.parseColor("#3399FE") : Color.parseColor("#333333"));
			name.setGravity(Gravity.CENTER);
			name.setSingleLine(true);
			item.addView(name, new LinearLayout.LayoutParams(dp(60), LinearLayout.LayoutParams.WRAP_CONTENT));

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onChooseListener != null) {
						onChooseListener.onChoose(position);
					}
				}
			});
			LinearLayout.LayoutParams itemLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLLP.rightMargin = dp(8);
			row.addView(item, itemLLP);
		}
	}

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		this.onChooseListener = onChooseListener;
	}

	/** 在 anchor 正上方弹出 */
	public void showPopWindow(TextView anchor) {
		fillThemes();
		View content = getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - content.getMeasuredHeight());
	}
}
