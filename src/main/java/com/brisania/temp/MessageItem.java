/*
 * Builds a message row in code. It has a 60dp rounded avatar at top left, a bold time label at top
 * right, and a blue action label beside the avatar's bottom edge. Below the avatar come a photo
 * item, then text content, then a 2px separator. Each child gets a fixed id so RelativeLayout
 * rules can place it relative to the others. The second constructor hides the text content and
 * puts a DailyItem below the photo instead. Getters expose the children so callers can fill them.
 */
package com.brisania.temp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.message.other.MessageAction;
import com.brisania.message.view.DailyItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.makeramen.RoundedImageView;

public class MessageItem extends RelativeLayout {

	/**
	 * These ids serve only as anchors for RelativeLayout rules inside this row, so they must stay
	 * distinct from one another.
	 */
	private static final int ID_VACTOR = 10;
	private static final int ID_TIME = 20;
	private static final int ID_ACTION = 30;
	private static final int ID_PICTURE = 40;
	private static final int ID_CONTENT = 50;
	private Context context;
	protected RoundedImageView vactor;
	private TextView time;
	private MessageAction action;
	private TextView content;
	private BrisaniaPhotoItem pictureView;
	
	
	
	public RoundedImageView getVactor() {
		return vactor;
	}



	public TextView getTime() {
		return time;
	}



	public MessageAction getAction() {
		return action;
	}



	public BrisaniaPhotoItem getPictureView() {
		return pictureView;
	}



	public TextView getContent() {
		return content;
	}
	
	/**
	 * Ids are assigned before any add method runs, so every rule that names ID_VACTOR, ID_PICTURE
	 * or ID_CONTENT refers to an id already set.
	 */
	public MessageItem(Context context) {
		super(context);
		// Top padding is 5dp and bottom padding 12dp; turning off clip-to-padding lets children
		// draw into that padding.
		this.setPadding(0, BrisaniaHelper.dip2px(5), 0, BrisaniaHelper.dip2px(12));
		this.setClipToPadding(false);
		
		this.vactor = new RoundedImageView(context);
		this.time = new TextView(context);
		
		this.action = new MessageAction(context);
		this.pictureView = new BrisaniaPhotoItem(context);
		this.content = new TextView(context);
		
		
		this.vactor.setId(ID_VACTOR);
		this.time.setId(ID_TIME);
		this.action.setId(ID_ACTION);
		this.pictureView.setId(ID_PICTURE);
		this.content.setId(ID_CONTENT);
		
		addVactor();
		addTime();
		addAction();
		addPictureView();
		addContent();
		addLine();
	}
	
	DailyItem dailyItem;
	public DailyItem getDailyItem() {
		return dailyItem;
	}


	/**
	 * Runs the full base construction first, then hides the text content and adds the DailyItem in
	 * its place below the photo.
	 */
	public MessageItem(Context context, int type) {
		this(context);
		this.content.setVisibility(GONE);
		dailyItem = new DailyItem(context);
		addDailyItem();
	}
	private void addDailyItem() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_PICTURE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		dailyItem.setLayoutParams(lp);
		
		this.addView(dailyItem);
	}



	private TextView nonContent;


	// thin separator below the content
	private void addLine() {
		View v = new View(this.getContext());
		// The height is 2 raw pixels, not converted from dp, so the line is thinner on denser
		// screens.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		lp.addRule(RelativeLayout.BELOW, ID_CONTENT);
		v.setLayoutParams(lp);
		this.addView(v);
	}
	
	/**
	 * Places nonContent below the photo with a 15dp bottom margin and 22dp text; the field must be
	 * assigned before this runs.
	 */
	private void addNoneContent() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_PICTURE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.bottomMargin = BrisaniaHelper.dip2px(15);
		
		this.nonContent.setLayoutParams(lp);
		this.nonContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrisaniaHelper.dip2px(22));
		this.addView(nonContent);
	}

	private void addContent() {
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the side margins of 25dp match those of the
		// photo above.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
		lp.addRule(RelativeLayout.BELOW, ID_PICTURE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.bottomMargin = BrisaniaHelper.dip2px(15);
		lp.topMargin = BrisaniaHelper.dip2px(10);
		lp.leftMargin = BrisaniaHelper.dip2px(25);
		lp.rightMargin = BrisaniaHelper.dip2px(25);
		
		this.content.setLayoutParams(lp);
		this.addView(content);
		// The size is given in pixels converted from 22dp, so the text follows screen density but
		// not the user's font scale.
		this.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrisaniaHelper.dip2px(22));
	}

	private void addPictureView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The 20dp bottom margin on the avatar is the gap between it and the photo.
		lp.addRule(RelativeLayout.BELOW, ID_VACTOR);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = BrisaniaHelper.dip2px(10);
		
		lp.leftMargin = BrisaniaHelper.dip2px(25);
		lp.rightMargin = BrisaniaHelper.dip2px(25);
		this.pictureView.setLayoutParams(lp);
		this.addView(pictureView);
	}
	
	private void addAction() {
		// Anchored to the avatar's right side and bottom edge, so the action text sits level with
		// the avatar's base.
		LayoutParams lp = new LayoutParams(-2, -2);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_VACTOR);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_VACTOR);
		
		
		lp.leftMargin = BrisaniaHelper.dip2px(8);
		lp.rightMargin = BrisaniaHelper.dip2px(25);
		this.action.setLayoutParams(lp);
		this.action.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrisaniaHelper.dip2px(22));
		this.action.setTextColor(Color.BLUE);
		// The bottom margin is set after setLayoutParams, yet it still applies, because the view
		// keeps this same params object and reads it at layout time.
		lp.bottomMargin = BrisaniaHelper.dip2px(10);
		this.addView(action);
	}

	private void addTime() {
		LayoutParams lp = new LayoutParams(-2, -2);
		// Aligned to the avatar's top and the parent's right edge; the fake-bold paint flag
		// thickens the text without needing a bold typeface.
		lp.addRule(RelativeLayout.ALIGN_TOP, ID_VACTOR);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.leftMargin = BrisaniaHelper.dip2px(34);
		lp.rightMargin = BrisaniaHelper.dip2px(25);
		this.time.setLayoutParams(lp);
		this.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrisaniaHelper.dip2px(22));
		TextPaint tp = time.getPaint(); 
		tp.setFakeBoldText(true);
		this.addView(time);
	}

	private void addVactor() {
		// A 60dp square with margins of 25dp left, 5dp top and 20dp bottom; it is the anchor for
		// the time, action and photo views.
		LayoutParams lp = new RelativeLayout.LayoutParams(BrisaniaHelper.dip2px(60), BrisaniaHelper.dip2px(60));
		

		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.setMargins(BrisaniaHelper.dip2px(25), BrisaniaHelper.dip2px(5), 0, BrisaniaHelper.dip2px(20));
		
		this.vactor.setLayoutParams(lp);
		this.addView(vactor);
	}

}
