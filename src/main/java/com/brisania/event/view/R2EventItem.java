/*
 * Builds, in code, one horizontal row for an event list: a date badge with month over day and the
 * year below, a vertical bar with a small square marker, a picture frame and a bold content text.
 * The constructor adds these four parts in a fixed order, and that order sets their left-to-right
 * position. Each add method creates its views and keeps the ones callers fill in as fields.
 * Callers then set text and images through the getters, and showImage makes the picture frame
 * visible when it is not already.
 */
package com.brisania.event.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class R2EventItem extends LinearLayout
{
	private TextView	    mMonth;
	private TextView	    mDay;
	private TextView	    mYear;
	private TextView	    mContent;
	private ImageView	    mImageView;
	/**
	 * Frame that holds mImageView; it is created in addPictureHolder and switched to VISIBLE by
	 * showImage.
	 */
	private LinearLayout       pictureLayout;

	public LinearLayout getPictureLayout()
	{
		return pictureLayout;
	}
	public void showImage(String pictureId, boolean isSql)
	{	
	    if (pictureLayout.getVisibility() != View.VISIBLE)
	    {
	        pictureLayout.setVisibility(View.VISIBLE);
	    }
	   
	}
	
	public ImageView getImageView()
    {
        return mImageView;
    }
	
	public TextView getMonth()
    {
        return mMonth;
    }

    public TextView getDay()
    {
        return mDay;
    }

    public TextView getYear()
    {
        return mYear;
    }

    public TextView getContent()
    {
        return mContent;
    }

    /**
     * The order of the add calls is the left-to-right order of the children in this horizontal
     * layout. TOP gravity aligns all four parts on the row's top edge, even though they differ in
     * height.
     */
    public R2EventItem(Context context)
	{
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.TOP);
		addDateLayout(context);
		addVerticalBar(context);
		addPictureHolder(context);
		addContentTextLayout(context);
	}

	/**
	 * Month and day are nested in dateBg so they stack as one badge, while the year sits as a
	 * separate line below the badge inside dateLayout.
	 */
	private void addDateLayout(Context context)
	{
		LinearLayout dateLayout = new LinearLayout(context);
		dateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dateLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout dateBg = new LinearLayout(context);
		dateBg.setOrientation(LinearLayout.VERTICAL);
		dateBg.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mMonth = new TextView(context);
		mMonth.setGravity(Gravity.CENTER);
		mMonth.setTextColor(Color.parseColor("#FFFFFF"));
		mMonth.setPadding(BrisaniaHelper.px2dim(10.0f), BrisaniaHelper.px2dim(2.0f), BrisaniaHelper.px2dim(10.0f), BrisaniaHelper.px2dim(2.0f));
		// Month and day use complementary corner radii (5,5,0,0 against 0,0,5,5), so stacked
		// together they form one rounded badge. The day also draws a stroke in the same color as
		// the month's fill.
		mMonth.setBackgroundDrawable(BrisaniaHelper.BrisaniaSimpleRadiiShape("#5FA863",BrisaniaHelper.px2dim(5.0f),BrisaniaHelper.px2dim(5.0f), 0.0f, 0.0f));
		mMonth.setTextSize(BrisaniaHelper.px2sp(18.0f));
		
		mDay = new TextView(context);
		mDay.setGravity(Gravity.CENTER);
		mDay.setTextColor(Color.parseColor("#5FA863"));
		mDay.setBackgroundDrawable(BrisaniaHelper.BrisaniaSimpleRadiiShapeStroke("#FFFFFF", 0.0f, 0.0f,BrisaniaHelper.px2dim(5.0f),BrisaniaHelper.px2dim(5.0f), "#5FA863", BrisaniaHelper.px2dim(2.0f)));
		mDay.setTextSize(BrisaniaHelper.px2sp(35.0f));
		
		// MATCH_PARENT width inside the wrap-content dateBg gives month and day the same width, so
		// the wider of the two texts sets the badge width.
		LayoutParams lp_month = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dateBg.addView(mMonth, lp_month);
		
		LayoutParams lp_day = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dateBg.addView(mDay, lp_day);
		
		LayoutParams lp_datebg = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dateLayout.addView(dateBg,lp_datebg);
		
		mYear = new TextView(context);
		mYear.setTextSize(BrisaniaHelper.px2sp(22.0f));
		mYear.setTextColor(Color.parseColor("#333333"));
		LayoutParams lp_year = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_year.setMargins(0, 5, 0, 0);
		dateLayout.addView(mYear,lp_year);
		
		LayoutParams lp_date = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixel values, unlike the sizes passed through BrisaniaHelper, so
		// they are the same on every screen density.
		lp_date.setMargins(16, 16, 0, 0);
		addView(dateLayout,lp_date);
	}

	/**
	 * A RelativeLayout lets the marker overlay the full-height bar image instead of sitting beside
	 * it.
	 */
	private void addVerticalBar(Context context)
	{
		//创建一个RelativeLayout，用来放置垂直棒和小圆点的.
		RelativeLayout verticalBar = new RelativeLayout(context);
		//垂直棒的布局
		LayoutParams lp_vertical = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp_vertical.setMargins(5, 0, 10, 0);
		//垂直棒的背景.
		ImageView bar = new ImageView(context);
		bar.setBackgroundResource(R.drawable.r2_event_vertical_bar);
		RelativeLayout.LayoutParams lp_bar = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp_bar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		//垂直棒的背景放置.
		verticalBar.addView(bar, lp_bar);
		//小圆点的背景.
		TextView dot = new TextView(context);
		dot.setBackgroundColor(Color.parseColor("#5FA863"));
		RelativeLayout.LayoutParams lp_dot = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		// The marker has no horizontal rule, so it sits at the container's left edge; topMargin 44
		// is in raw pixels.
		lp_dot.topMargin = 44;
		verticalBar.addView(dot,lp_dot);
		//垂直棒的布局放置.
		addView(verticalBar, lp_vertical);
	}

	/**
	 * The frame is a fixed 162 by 158 pixels. CENTER_CROP fills it with the image cropped to the
	 * frame's proportions, and the image is made non-focusable so it does not take focus from the
	 * row.
	 */
	public void addPictureHolder(Context context)
	{
		pictureLayout = new LinearLayout (context);
		pictureLayout.setGravity(Gravity.CENTER);
		pictureLayout.setBackgroundResource(R.drawable.event_picture_hold);
		pictureLayout.setPadding(16, 12, 10, 12);
		
		mImageView = new ImageView(context);
		mImageView.setFocusable(false);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pictureLayout.addView(mImageView, lp_image);
		LayoutParams lp_pic = new LayoutParams(162,
				158);
		lp_pic.setMargins(0, 16, 10, 4);
		addView(pictureLayout, lp_pic);
	}

	/**
	 * The content text is added last, so it takes the space left of the row after the fixed-size
	 * parts.
	 */
	private void addContentTextLayout(Context context)
	{
		mContent = new TextView(context);
		mContent.setTextSize(BrisaniaHelper.px2sp(22));
		mContent.setTextColor(Color.parseColor("#202020"));
		// Fake bold thickens the drawn glyphs through the paint rather than switching to a bold
		// typeface.
		mContent.getPaint().setFakeBoldText(true);
		LayoutParams lp_content = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_content.setMargins(0, 16, 20, 4);
		addView(mContent, lp_content);
	}
}
