/*
 * Lays out a horizontal header of five text views: a main text centred horizontally, with two
 * texts chained outward on each side of it. Inner and outer side texts are positioned with LEFT_OF
 * or RIGHT_OF against their neighbour, with a px2dim(100) gap between each. The four side texts
 * share a size and colour from initTextView, while the main text is styled on its own. Callers set
 * the content through the getters.
 */
package com.brisania.mbook.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaTVHelper;
import com.brisania.xutils.ViewIdGenerator;

public class TopItem extends RelativeLayout
{
    Context mContext;
    private TextView mMainText;
    private TextView mLLeftText;
    private TextView mLeftText;
    private TextView mRightText;
    private TextView mRRightText;

    private LayoutParams mMainTextRLP;
    private LayoutParams mLeftTextRLP;
    private LayoutParams mLLeftTextRLP;
    private LayoutParams mRightTextRLP;
    private LayoutParams mRRightTextRLP;

    public TextView getmMainText()
    {
        return mMainText;
    }

    public TextView getmLLeftText()
    {
        return mLLeftText;
    }

    public TextView getmLeftText()
    {
        return mLeftText;
    }

    public TextView getmRightText()
    {
        return mRightText;
    }

    public TextView getmRRightText()
    {
        return mRRightText;
    }

    public TopItem(Context context)
    {
        super(context);
        mContext = context;
        // The four side texts are made by initTextView and so share one style. Only the main text
        // is created and styled directly.
        mLLeftText = initTextView(context);
        mLeftText = initTextView(context);
        mMainText = new TextView(context);
        mRightText = initTextView(context);
        mRRightText = initTextView(context);

        mMainText.setTextSize(BrisaniaTVHelper.px2sp(30));
        mMainText.setTextColor(Color.parseColor("#FFFFFF"));
        mMainTextRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mMainTextRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The main text's id is set before any side view's params are built, because both inner
        // neighbours refer to it.
        mMainText.setId(ViewIdGenerator.getId());
        addView(mMainText, mMainTextRLP);

        mLeftTextRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // LEFT_OF makes this view end at the main text's left edge. The rightMargin then opens the
        // gap between them.
        mLeftTextRLP.addRule(RelativeLayout.LEFT_OF, mMainText.getId());
        mLeftTextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mLeftTextRLP.rightMargin = BrisaniaTVHelper.px2dim(100);
        mLeftText.setId(ViewIdGenerator.getId());
        addView(mLeftText, mLeftTextRLP);

        mLLeftTextRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mLLeftTextRLP.addRule(RelativeLayout.LEFT_OF, mLeftText.getId());
        mLLeftTextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mLLeftTextRLP.rightMargin = BrisaniaTVHelper.px2dim(100);
        // The outermost left text gets no id because no sibling positions itself against it. The
        // outermost right text is handled the same way.
        addView(mLLeftText, mLLeftTextRLP);

        mRightTextRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRightTextRLP.addRule(RelativeLayout.RIGHT_OF, mMainText.getId());
        mRightTextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightTextRLP.leftMargin = BrisaniaTVHelper.px2dim(100);
        mRightText.setId(ViewIdGenerator.getId());
        addView(mRightText, mRightTextRLP);

        mRRightTextRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRRightTextRLP.addRule(RelativeLayout.RIGHT_OF, mRightText.getId());
        mRRightTextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mRRightTextRLP.leftMargin = BrisaniaTVHelper.px2dim(100);
        addView(mRRightText, mRRightTextRLP);

    }

    /**
     * Each call returns a new, unattached TextView with the shared side style. The constructor
     * calls it four times, once for each side slot.
     */
    private TextView initTextView(Context context)
    {
        TextView tv = new TextView(context);
        tv.setTextSize(BrisaniaTVHelper.px2sp(24));
        tv.setTextColor(Color.parseColor("#0099FF"));
        return tv;
    }

}
