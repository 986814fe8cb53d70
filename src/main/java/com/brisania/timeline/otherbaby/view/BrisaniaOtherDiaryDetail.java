/*
 * Lays out the detail screen for another user's diary entry: a top bar, a comment input bar pinned
 * to the bottom, and between them a ScrollView holding one RelativeLayout. Inside that container
 * the children are chained with BELOW rules: start item, photo item, diary item, a hidden local
 * item, a white strip with a horizontal visitor list, and the comment list. Nothing is filled in
 * here; callers reach each child through the getters and populate it. The comment list overrides
 * measuring so that it takes its full height inside the scroll view.
 */
package com.brisania.timeline.otherbaby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.diarydetail.view.BrisaniaDetailStartItem;
import com.brisania.timeline.view.BrisaniaDiaryItem;
import com.brisania.timeline.view.BrisaniaLocalItem;
import com.brisania.timeline.view.BrisaniaVPhotoItem;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

public class BrisaniaOtherDiaryDetail extends RelativeLayout {

    /**
     * The ScrollView holds scrollViewMain as its only child, since a ScrollView takes a single
     * direct child.
     */
    private ScrollView mainScrollView;
    private RelativeLayout scrollViewMain;

    private RelativeLayout.LayoutParams mainScrollViewRLP, inputViewRLP,
            mBrisaniaDetailStartItemRLP, mBrisaniaVPhotoItemRLP,
            mBrisaniaDiaryItemRLP;
    private final RelativeLayout.LayoutParams mBrisaniaLocalItemRLP;

    private BrisaniaOtherCommInputView inputView;

    private BrisaniaTop mBrisaniaTop;

    private TextView textView;

    private BrisaniaDetailStartItem mBrisaniaDetailStartItem;

    private final BrisaniaVPhotoItem mBrisaniaVPhotoItem;

    /**
     * Declared as TextView but assigned a BrisaniaLocalItem, so callers of its getter see only
     * TextView methods.
     */
    private TextView mBrisaniaLocalItem, mVoice;
    private final RelativeLayout.LayoutParams mVoiceRLP;

    private final BrisaniaDiaryItem mBrisaniaDiaryItem;
    private HListView BrisaniaVisitorList;
    private RelativeLayout.LayoutParams BrisaniaVisitorListRLP;

    private RelativeLayout.LayoutParams commListViewRLP;
    private ListView commListView;

    /**
     * The getters return the children built in the constructor so callers can fill and wire them;
     * none of them creates or resets a view.
     */
    public TextView getmBrisaniaLocalItem() {
        return mBrisaniaLocalItem;
    }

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

    public BrisaniaOtherCommInputView getInputView() {
        return inputView;
    }

    public ScrollView getMainScrollView() {
        return mainScrollView;
    }

    public TextView getmVoice() {
        return mVoice;
    }

    public BrisaniaOtherDiaryDetail(Context context) {
        super(context);

        scrollViewMain = new RelativeLayout(context);

        // Padding of 10 on every side around all scrolled content.
        scrollViewMain.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
                BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));

        mBrisaniaTop = new BrisaniaTop(context, R.drawable.icon_return,
                context.getString(R.string.title_comment_diary), null);

        mBrisaniaTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The top bar's id has to be set before the scroll view's BELOW rule refers to it.
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        addView(mBrisaniaTop);

        // Built and given an id before the scroll view, because the scroll view's ABOVE rule needs
        // that id.
        inputView = new BrisaniaOtherCommInputView(context, 1);
        inputView.setId(ViewIdGenerator.getId());

        mainScrollView = new ScrollView(context);

        mainScrollViewRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainScrollViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        // Placed between the top bar and the input bar, so the scrolled content never runs under
        // the fixed bottom bar.
        mainScrollViewRLP.addRule(RelativeLayout.ABOVE, inputView.getId());

        addView(mainScrollView, mainScrollViewRLP);

        mainScrollView.addView(scrollViewMain);

        inputViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of this layout, so the bar stays in place while the content
        // scrolls.
        inputViewRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(inputView, inputViewRLP);

        mBrisaniaDetailStartItem = new BrisaniaDetailStartItem(context);

        mBrisaniaDetailStartItem.setId(ViewIdGenerator.getId());

        mBrisaniaDetailStartItemRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // First link of the BELOW chain inside the scrolled container; each following child
        // anchors to the id of the one added before it.
        mBrisaniaDetailStartItemRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        scrollViewMain.addView(mBrisaniaDetailStartItem,
                mBrisaniaDetailStartItemRLP);

        mBrisaniaVPhotoItem = new BrisaniaVPhotoItem(context);
        mBrisaniaVPhotoItem.setId(ViewIdGenerator.getId());

        mBrisaniaVPhotoItemRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mBrisaniaVPhotoItemRLP.addRule(RelativeLayout.BELOW,
                mBrisaniaDetailStartItem.getId());

        scrollViewMain.addView(mBrisaniaVPhotoItem, mBrisaniaVPhotoItemRLP);


        mVoice = new TextView(context);
        mVoiceRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mVoiceRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        scrollViewMain.addView(mVoice, mVoiceRLP);
        mVoice.setId(ViewIdGenerator.getId());

        mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);

        mBrisaniaDiaryItem.setId(ViewIdGenerator.getId());

        mBrisaniaDiaryItemRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mBrisaniaDiaryItemRLP.addRule(RelativeLayout.BELOW,
                mBrisaniaVPhotoItem.getId());

        scrollViewMain.addView(mBrisaniaDiaryItem, mBrisaniaDiaryItemRLP);

        mBrisaniaLocalItem = new BrisaniaLocalItem(context);
        mBrisaniaLocalItem.setId(ViewIdGenerator.getId());
        // Hidden until a caller shows it; the visitor strip still anchors to its id.
        mBrisaniaLocalItem.setVisibility(View.GONE);

        mBrisaniaLocalItemRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mBrisaniaLocalItemRLP.addRule(RelativeLayout.BELOW,
                mBrisaniaDiaryItem.getId());

        scrollViewMain.addView(mBrisaniaLocalItem, mBrisaniaLocalItemRLP);

        BrisaniaVisitorList = new HListView(context);

        // A wrapper that draws a 3 pixel #D0D0D0 line along its top edge before its children are
        // drawn, separating the visitor list from the content above.
        LinearLayout HListViewLayout = new LinearLayout(context) {

            private Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Color.parseColor("#D0D0D0"));
                paint.setStrokeWidth(3);
                // The line runs at y 0 across the full width; the paint colour and width are set
                // on every draw.
                canvas.drawLine(0, 0, getWidth(), 0, paint);
                super.onDraw(canvas);
            }
        };

        HListViewLayout.addView(BrisaniaVisitorList);
        // Setting a background also makes the layout draw itself, which lets the onDraw override
        // above run.
        HListViewLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HListViewLayout.setId(ViewIdGenerator.getId());

        HListViewLayout.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20)
                , BrisaniaHelper.px2dip(20));

        BrisaniaVisitorListRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        BrisaniaVisitorListRLP.addRule(RelativeLayout.BELOW, mBrisaniaLocalItem.getId());

        scrollViewMain.addView(HListViewLayout, BrisaniaVisitorListRLP);

        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));


        // Last link of the scroll chain, anchored below the visitor strip.
        commListView = new ListView(context) {

            // measure with an unbounded height so every row shows inside the scroll view
            @Override
            protected void onMeasure(int widthMeasureSpec,
                    int heightMeasureSpec) {
                // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by
                // two to fit the remaining bits; under AT_MOST the list may grow up to that
                // height, which is enough for all of its rows.
                int expandSpec = MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
            }
        };

        // The divider is a #EEEEEE shape 1 pixel high, matching this layout's background.
        commListView.setDivider(BrisaniaHelper
                .BrisaniaRoundShape("#EEEEEE", 0));

        commListView.setDividerHeight(1);

        commListViewRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        commListViewRLP.addRule(RelativeLayout.BELOW, HListViewLayout.getId());

        // Leaves a gap of px2dip(20) between the visitor strip and the comments.
        commListViewRLP.topMargin = BrisaniaHelper.px2dip(20);

        scrollViewMain.addView(commListView, commListViewRLP);

    }

}
