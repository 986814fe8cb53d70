/*
 * Builds a diary detail screen in code. A top bar sits at the top, a comment input is pinned to
 * the bottom, and a ScrollView fills the space between them. Inside the scroll area, one padded
 * RelativeLayout stacks the start item, diary text, photos, praise bar, a horizontal visitor list
 * and a comment list, each placed BELOW the one before it by its generated id. Every view is
 * created and positioned once in the constructor. Callers reach the children through the getters
 * to fill in data and attach adapters and listeners.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.timeline.view.BrisaniaDiaryItem;
import com.brisania.timeline.view.BrisaniaLocalItem;
import com.brisania.timeline.view.BrisaniaVPhotoItem;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

public class BrisaniaDiaryDetail extends RelativeLayout {

	private TextView textView;


	/**
	 * This is the only child of mainScrollView, because a ScrollView takes a single child, so all
	 * scrolling content is added here.
	 */
	private RelativeLayout	scrollViewMain;

	private BrisaniaTop mBrisaniaTop;
	private BrisaniaCommInputView	inputView;
	private ScrollView			mainScrollView;
	private RelativeLayout.LayoutParams	mainScrollViewRLP;
	private RelativeLayout.LayoutParams	inputViewRLP;

	private BrisaniaDetailStartItem mBrisaniaDetailStartItem;
	private LayoutParams mBrisaniaDetailStartItemRLP;
	private final BrisaniaDiaryItem mBrisaniaDiaryItem;
	private RelativeLayout.LayoutParams mBrisaniaDiaryItemRLP;
	private final BrisaniaVPhotoItem mBrisaniaVPhotoItem;
	private RelativeLayout.LayoutParams mBrisaniaVPhotoItemRLP;
	private TextView mVoice;
	private final RelativeLayout.LayoutParams mVoiceRLP;
	private BrisaniaDiaryPraiseItem mBrisaniaDiaryPraiseItem;
	private RelativeLayout.LayoutParams mBrisaniaDiaryPraiseItemRLP;
	private TextView mBrisaniaLocalItem;
	private RelativeLayout.LayoutParams mBrisaniaLocalItemRLP;
	private HListView BrisaniaVisitorList;
	private RelativeLayout.LayoutParams BrisaniaVisitorListRLP;

	private ListView commListView;
	private RelativeLayout.LayoutParams commListViewRLP;

	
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
	public BrisaniaDiaryPraiseItem getmBrisaniaDiaryPraiseItem() {
		return mBrisaniaDiaryPraiseItem;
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

	public BrisaniaDiaryDetail(Context context) {
		super(context);




		// Left indent shared by the diary text and the photo item; it is applied as left padding
		// so both start at the same offset.
		int paddingLeft = BrisaniaHelper.px2dim(55)+BrisaniaHelper.px2dip(20);


		scrollViewMain = new RelativeLayout(context);
		scrollViewMain.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper
				.px2dim(10), BrisaniaHelper.px2dim(10));



		//顶部标题
		{
			mBrisaniaTop = new BrisaniaTop(context, R.drawable.icon_return, context.getString(
					R.string.title_comment_diary), null);
			/**
			 * 此页面 不需要右按钮
			 */
			mBrisaniaTop.getmRightBtn().setCompoundDrawables(null,null,null,null);

			// LinearLayout params are not RelativeLayout params, so addView converts them and
			// keeps the width and height. With no rules, the bar sits at the top of this layout.
			mBrisaniaTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mBrisaniaTop.setId(ViewIdGenerator.getId());
			addView(mBrisaniaTop);
		}

		//评论框
		{
			// The id is set here, before the scroll view is built, because addRule(ABOVE,
			// inputView.getId()) copies the id at call time. Set later, the rule would hold
			// View.NO_ID.
			inputView = new BrisaniaCommInputView(context, 1);
			inputView.setId(ViewIdGenerator.getId());
		}

		//主滑动布局
		{
			mainScrollView = new ScrollView(context);
			mainScrollViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// The scroll view is bounded both BELOW the top bar and ABOVE the input, so it neither
			// covers nor is covered by them. The input can be added afterwards because
			// RelativeLayout resolves ids at layout time.
			mainScrollViewRLP.addRule(RelativeLayout.BELOW,mBrisaniaTop.getId());
			mainScrollViewRLP.addRule(RelativeLayout.ABOVE, inputView.getId());
			addView(mainScrollView, mainScrollViewRLP);
			mainScrollView.addView(scrollViewMain);
		}

		{
			inputViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			inputViewRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(inputView, inputViewRLP);
		}

		{
			//标题下方的 自定义 视图
			mBrisaniaDetailStartItem = new BrisaniaDetailStartItem(context);
			mBrisaniaDetailStartItem.setId(ViewIdGenerator.getId());
			mBrisaniaDetailStartItemRLP = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			mBrisaniaDetailStartItemRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			scrollViewMain.addView(mBrisaniaDetailStartItem,mBrisaniaDetailStartItemRLP);
		}




		//日志 内容
		mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);
		mBrisaniaDiaryItem.setId(ViewIdGenerator.getId());
		mBrisaniaDiaryItem.setPadding(paddingLeft,0,0,0);
		mBrisaniaDiaryItemRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Chain inside the scroll content: start item, diary item, photos, praise bar, visitor
		// strip, comment list. Changing one anchor id shifts every item after it.
		mBrisaniaDiaryItemRLP.addRule(RelativeLayout.BELOW,mBrisaniaDetailStartItem.getId());
		scrollViewMain.addView(mBrisaniaDiaryItem, mBrisaniaDiaryItemRLP);

		//日志图片
		mBrisaniaVPhotoItem = new BrisaniaVPhotoItem(context);
		mBrisaniaVPhotoItem.setId(ViewIdGenerator.getId());
		mBrisaniaVPhotoItem.setPadding(paddingLeft,0,0,0);

		mBrisaniaVPhotoItemRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaVPhotoItemRLP.addRule(RelativeLayout.BELOW, mBrisaniaDiaryItem.getId());
		scrollViewMain.addView(mBrisaniaVPhotoItem, mBrisaniaVPhotoItemRLP);

		//声音
		{
			mVoice = new TextView(context);
			// This view is centered horizontally and has no vertical rule, so it sits at the top
			// of scrollViewMain. No rule in this file names its id, which is why setting the id
			// after addView changes nothing.
			mVoiceRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mVoiceRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			scrollViewMain.addView(mVoice, mVoiceRLP);
			mVoice.setId(ViewIdGenerator.getId());
		}


		//标记点赞
		{
			mBrisaniaDiaryPraiseItem = new BrisaniaDiaryPraiseItem(context);
			mBrisaniaDiaryPraiseItem.setId(ViewIdGenerator.getId());
			mBrisaniaDiaryPraiseItemRLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mBrisaniaDiaryPraiseItemRLP.addRule(RelativeLayout.BELOW, mBrisaniaVPhotoItem.getId());
			scrollViewMain.addView(mBrisaniaDiaryPraiseItem,mBrisaniaDiaryPraiseItemRLP);
		}

		//地图
		{
			mBrisaniaLocalItem = new BrisaniaLocalItem(context);
			mBrisaniaLocalItem.setId(ViewIdGenerator.getId());
			// Hidden at start, and anchored BELOW the diary item, the same anchor the photo item
			// uses.
			mBrisaniaLocalItem.setVisibility(View.GONE);
			mBrisaniaLocalItemRLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mBrisaniaLocalItemRLP.addRule(RelativeLayout.BELOW, mBrisaniaDiaryItem.getId());
			scrollViewMain.addView(mBrisaniaLocalItem,mBrisaniaLocalItemRLP);
		}

		//访问者
		BrisaniaVisitorList = new HListView(context);
		// The HListView is wrapped in a white, padded LinearLayout. The id goes on the wrapper,
		// not the list, because the comment list is anchored below the wrapper.
		LinearLayout HListViewLayout = new LinearLayout(context){

		};
		HListViewLayout.addView(BrisaniaVisitorList);
		HListViewLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		HListViewLayout.setId(ViewIdGenerator.getId());
		HListViewLayout.setPadding(BrisaniaHelper.px2dip(100),BrisaniaHelper.px2dip(20),BrisaniaHelper.px2dip
				(20),BrisaniaHelper.px2dip(20));
		BrisaniaVisitorListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		BrisaniaVisitorListRLP.addRule(RelativeLayout.BELOW, mBrisaniaDiaryPraiseItem.getId());
		scrollViewMain.addView(HListViewLayout, BrisaniaVisitorListRLP);


		setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));

		{
			// Inside a ScrollView, a ListView would be measured with an unbounded height and show
			// only about one row. This override measures every row, so the whole list scrolls with
			// the page.
			commListView = new ListView(context){
				@Override
			    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			        // MeasureSpec keeps the mode in the top two bits and the size in the low 30,
			        // so the size must fit in 30 bits. Integer.MAX_VALUE >> 2 is 536870911 (2^29 −
			        // 1), which fits. AT_MOST with that size lets the list grow to the full height
			        // of its rows.
			        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
			                MeasureSpec.AT_MOST);
			        super.onMeasure(widthMeasureSpec, expandSpec);
			    }
			};
			commListView.setDivider(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
			// Dividers are 1 pixel tall and drawn with the same #EEEEEE shape as the page
			// background.
			commListView.setDividerHeight(1);
			commListViewRLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			commListViewRLP.addRule(RelativeLayout.BELOW, HListViewLayout.getId());
			commListViewRLP.topMargin = BrisaniaHelper.px2dip(20);
			scrollViewMain.addView(commListView,commListViewRLP);
		}

	}

}
