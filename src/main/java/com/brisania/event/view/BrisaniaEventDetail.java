/*
 * Builds an event detail screen in code: a title bar at the top, a ScrollView under it, and inside
 * the scroll view one RelativeLayout that stacks a photo item, a voice label and a diary item. It
 * also builds a comment input bar, a start item, a hidden location item, a visitor strip (an
 * HListView in a white container with a top divider) and a comment ListView. Each of these gets
 * its own layout params. Each view whose id is read by a positioning rule gets a generated id
 * before that rule is built. The getters hand these views to callers to fill in.
 */
package com.brisania.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.diarydetail.view.BrisaniaCommInputView;
import com.brisania.diarydetail.view.BrisaniaDetailStartItem;
import com.brisania.timeline.view.BrisaniaDiaryItem;
import com.brisania.timeline.view.BrisaniaLocalItem;
import com.brisania.timeline.view.BrisaniaVPhotoItem;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

public class BrisaniaEventDetail extends RelativeLayout {

	/**
	 * Comment input bar; the scroll view's params read its generated id to end above it.
	 */
	private BrisaniaCommInputView inputView;
	private ScrollView mainScrollView;
	private RelativeLayout scrollViewMain;
	private RelativeLayout.LayoutParams inputViewRLP;
	private RelativeLayout.LayoutParams mainScrollViewRLP;
	private TextView textView;
	private BrisaniaTop mBrisaniaTop;

	private ListView commListView;
	private RelativeLayout.LayoutParams commListViewRLP;
	private BrisaniaDetailStartItem mBrisaniaDetailStartItem;
	private RelativeLayout.LayoutParams mBrisaniaDetailStartItemRLP;
	private RelativeLayout.LayoutParams mBrisaniaVPhotoItemRLP;
	private final BrisaniaVPhotoItem mBrisaniaVPhotoItem;
	private TextView mVoice;
	private final RelativeLayout.LayoutParams mVoiceRLP;
	private final BrisaniaDiaryItem mBrisaniaDiaryItem;
	private RelativeLayout.LayoutParams mBrisaniaDiaryItemRLP;
	private TextView mBrisaniaLocalItem;
	private RelativeLayout.LayoutParams mBrisaniaLocalItemRLP;
	/**
	 * Horizontal list held inside an anonymous LinearLayout that draws a divider; the getter
	 * returns the list itself, not that container.
	 */
	private HListView BrisaniaVisitorList;
	private RelativeLayout.LayoutParams BrisaniaVisitorListRLP;

	public HListView getBrisaniaVisitorList() {
		return BrisaniaVisitorList;
	}

	public BrisaniaDiaryItem getmBrisaniaDiaryItem() {
		return mBrisaniaDiaryItem;
	}

	public BrisaniaVPhotoItem getmBrisaniaVPhotoItem() {
		return mBrisaniaVPhotoItem;
	}

	public BrisaniaDetailStartItem getmBrisaniaDetailStartItem() {
		return mBrisaniaDetailStartItem;
	}

	public TextView getTextView() {
		return textView;
	}

	public BrisaniaTop getmBrisaniaTop() {
		return mBrisaniaTop;
	}

	public ListView getCommListView() {
		return commListView;
	}

	public BrisaniaCommInputView getInputView() {
		return inputView;
	}

	public ScrollView getMainScrollView() {
		return mainScrollView;
	}

	public TextView getmVoice() {
		return mVoice;
	}

	public TextView getmBrisaniaLocalItem() {
		return mBrisaniaLocalItem;
	}

	public BrisaniaEventDetail(Context context) {
		super(context);
		// A ScrollView accepts only one direct child, so scrollViewMain is that child and every
		// scrolling item is added to it rather than to the ScrollView.
		scrollViewMain = new RelativeLayout(context);
		scrollViewMain.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));

		mBrisaniaTop = new BrisaniaTop(context, R.drawable.icon_return,
				context.getString(R.string.title_comment_event),
				R.string.text_edit);
		// Clears all four compound drawables of the right button, so no icon is drawn beside it.
		mBrisaniaTop.getmRightBtn().setCompoundDrawables(null, null, null, null);
		// RelativeLayout converts these LinearLayout params into its own when the bar is added.
		// With no rules, the bar lies full width along the top.
		mBrisaniaTop.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mBrisaniaTop.setId(ViewIdGenerator.getId());

		this.addView(mBrisaniaTop);

		inputView = new BrisaniaCommInputView(context, 1);

		inputView.setId(ViewIdGenerator.getId());

		mainScrollView = new ScrollView(context);

		mainScrollViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// BELOW the title bar and ABOVE the input view bound the scroll area between them. Both
		// ids are generated earlier because getId is read here.
		mainScrollViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mainScrollViewRLP.addRule(RelativeLayout.ABOVE, inputView.getId());

		this.addView(mainScrollView, mainScrollViewRLP);
		mainScrollView.addView(scrollViewMain);

		inputViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		inputViewRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mBrisaniaDetailStartItem = new BrisaniaDetailStartItem(context);
		mBrisaniaDetailStartItem.setId(ViewIdGenerator.getId());
		mBrisaniaDetailStartItemRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the top of its parent. The photo item's BELOW rule names this item's id, which
		// is why the id is set first.
		mBrisaniaDetailStartItemRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mBrisaniaVPhotoItem = new BrisaniaVPhotoItem(context);
		mBrisaniaVPhotoItem.setId(ViewIdGenerator.getId());
		mBrisaniaVPhotoItemRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBrisaniaVPhotoItemRLP.addRule(RelativeLayout.BELOW,
				mBrisaniaDetailStartItem.getId());
		scrollViewMain.addView(mBrisaniaVPhotoItem, mBrisaniaVPhotoItemRLP);

		mVoice = new TextView(context);
		mVoiceRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only centred across. No vertical rule is given, so the label is placed at the top edge
		// of scrollViewMain.
		mVoiceRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollViewMain.addView(mVoice, mVoiceRLP);
		// The id is set after the view is added; no rule in this class reads it.
		mVoice.setId(ViewIdGenerator.getId());

		mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);
		mBrisaniaDiaryItem.setId(ViewIdGenerator.getId());

		mBrisaniaDiaryItemRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mBrisaniaDiaryItemRLP.addRule(RelativeLayout.BELOW,
				mBrisaniaVPhotoItem.getId());
		// BELOW, ALIGN_PARENT_BOTTOM and a MATCH_PARENT height together stretch the diary item
		// from under the photo item to the bottom edge of scrollViewMain.
		mBrisaniaDiaryItemRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		scrollViewMain.addView(mBrisaniaDiaryItem, mBrisaniaDiaryItemRLP);

		mBrisaniaLocalItem = new BrisaniaLocalItem(context);
		mBrisaniaLocalItem.setId(ViewIdGenerator.getId());
		// GONE hides the item and takes up no space. Its params place it under the diary item.
		mBrisaniaLocalItem.setVisibility(GONE);
		mBrisaniaLocalItemRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mBrisaniaLocalItemRLP.addRule(RelativeLayout.BELOW,
				mBrisaniaDiaryItem.getId());

		BrisaniaVisitorList = new HListView(context);
		// Container that draws a divider line along its top edge
		LinearLayout HListViewLayout = new LinearLayout(context) {
			private Paint paint = new Paint();

			@Override
			protected void onDraw(Canvas canvas) {
				// Colour and width are set again on every draw. The 3 px line runs from x 0 to the
				// full width at y 0, and it is drawn before super.onDraw and before the children,
				// which dispatchDraw paints afterwards.
				paint.setColor(Color.parseColor("#D0D0D0"));
				paint.setStrokeWidth(3);
				canvas.drawLine(0, 0, getWidth(), 0, paint);
				super.onDraw(canvas);
			}
		};
		HListViewLayout.addView(BrisaniaVisitorList);
		// Setting a background also clears the view group's will-not-draw flag. That flag is what
		// lets the onDraw override above run for a LinearLayout.
		HListViewLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		HListViewLayout.setId(ViewIdGenerator.getId());
		HListViewLayout.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20));

		BrisaniaVisitorListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		BrisaniaVisitorListRLP.addRule(RelativeLayout.BELOW,
				mBrisaniaDiaryItem.getId());
		
		this.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE",0));

		// Measure with an AT_MOST height so the list shows all rows inside the scroll view
		commListView = new ListView(context){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// MeasureSpec keeps the mode in the top two bits, so a size must fit in 30 bits.
				// Integer.MAX_VALUE >> 2 is 536870911, which fits and is large enough that
				// ListView measures every row and returns their summed height. The incoming
				// heightMeasureSpec is discarded.
				int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
			}
		};
		// Rows are separated by the same #EEEEEE shape as the screen background, drawn 1 px tall.
		commListView.setDivider(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE",0));
		commListView.setDividerHeight(1);
		commListViewRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchored under the visitor container rather than the diary item, with a top margin from
		// px2dip(20).
		commListViewRLP.addRule(RelativeLayout.BELOW, HListViewLayout.getId());
		commListViewRLP.topMargin = BrisaniaHelper.px2dip(20);
	}

}
