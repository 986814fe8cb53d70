/*
 * Builds a search bar: a white rounded text field fills the width left of a cancel label pinned to
 * the right. Touch handling on the field turns a tap near its right edge into a clear action when
 * the field holds text. After enableTextChangedListener is called, a SearchWatcher swaps the
 * right-hand icon between search and cancel as the field empties or fills, deletes any
 * just-entered run that leaves the whole text outside the allowed character set, and passes each
 * accepted text to the OnInputFinishListener.
 */
package com.brisania.timeline.otherbaby.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchHeader extends RelativeLayout{
	private EditText mSearchEdit;
	private TextView mSearchCancel;
	private RelativeLayout.LayoutParams mSearchEditRLP;
	private RelativeLayout.LayoutParams mSearchCancelRLP;
	private OnInputFinishListener mInputFinishListener;
	public EditText getSearch() {
		return mSearchEdit;
	}
	
	public TextView getSearchCancel() {
		return mSearchCancel;
	}

	public SearchHeader(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Each call adds another watcher, so calling it twice runs the filter and the listener twice
	 * per edit.
	 */
	public void enableTextChangedListener(){
		getSearch().addTextChangedListener(new SearchWatcher());
	}
	public void setOnInputFinishListener(OnInputFinishListener inputFinishListener) {
        mInputFinishListener = inputFinishListener;
    }
	protected void initView(Context context){
		setGravity(RelativeLayout.CENTER_VERTICAL);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#CBCBCB", 2));
		// The right padding is zero so the cancel label reaches the bar's right edge.
		setPadding(BrisaniaHelper.px2dim(10.0f), BrisaniaHelper.px2dim(10.0f),BrisaniaHelper.px2dim(0.0f), BrisaniaHelper.px2dim(10.0f));

		mSearchCancelRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSearchCancelRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSearchCancelRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mSearchCancel = new TextView(context);
		mSearchCancel.setGravity(Gravity.CENTER);
		mSearchCancel.setId(ViewIdGenerator.getId());
		mSearchCancel.setText(R.string.text_cancel);
		mSearchCancel.setTextSize(BrisaniaHelper.px2sp(22.0f));
		mSearchCancel.setTextColor(Color.parseColor("#ffffff"));
		mSearchCancel.setPadding(BrisaniaHelper.px2dim(20.0f), BrisaniaHelper.px2dim(10.0f), BrisaniaHelper.px2dim(20.0f),BrisaniaHelper.px2dim(10.0f));
		// The cancel label is added and given an id first because the field below is placed
		// LEFT_OF it.
		addView(mSearchCancel, mSearchCancelRLP);
		
		mSearchEdit = new EditText(context);
		mSearchEdit.setGravity(Gravity.CENTER_VERTICAL);
		mSearchEdit.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 5));
		mSearchEdit.setHint(R.string.hint_baby_search);
		mSearchEdit.setId(ViewIdGenerator.getId());
		mSearchEdit.setTextSize(BrisaniaHelper.px2sp(22.0f));
		mSearchEdit.setPadding(BrisaniaHelper.px2dim(10.0f), BrisaniaHelper.px2dim(10.0f), BrisaniaHelper.px2dim(10.0f),BrisaniaHelper.px2dim(10.0f));
		mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.icon_search), null);	
		mSearchEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean tochClear = false;
				switch (event.getAction()) {
	            case MotionEvent.ACTION_UP:
	                 // With a 400-wide field, a 40-wide cancel icon and px2dim(10.0f) giving 10,
	                 // any lift at x above 350 counts as a tap on the icon.
	                 int curX = (int)event.getX();
	                 // touch on the right-hand icon clears the text
	                 if (curX > (v.getWidth() - getResources().getDrawable(R.drawable.icon_cancel)
	                         .getIntrinsicWidth() - BrisaniaHelper.px2dim(10.0f))) {
	                     if (!TextUtils.isEmpty(mSearchEdit.getText())) {
	                    	 mSearchEdit.setText("");
	                    	 mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.icon_search), null);
	                         // The input type is saved, set to TYPE_NULL while the event goes to
	                         // this header's own onTouchEvent, then restored unchanged.
	                         int input_type = mSearchEdit.getInputType();
	                         mSearchEdit.setInputType(InputType.TYPE_NULL);
	                         onTouchEvent(event);
	                         mSearchEdit.setInputType(input_type);
	                         tochClear = true;
	                     }
	                 }
	                 break;
				}
				
				// Returning true only after a clear consumes the touch so the field does not also
				// handle it; every other touch passes through to the field.
				return tochClear;
			}
			});
		
		mSearchEditRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSearchEditRLP.addRule(RelativeLayout.LEFT_OF, mSearchCancel.getId());
		mSearchEditRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mSearchEdit, mSearchEditRLP);
	}
	public class SearchWatcher implements TextWatcher {
        /**
         * Tracks whether the search icon is the one currently shown, so the drawable is swapped
         * only when the text crosses between empty and non-empty.
         */
        private boolean isnull = true;
        private int start;
        private int end;

        @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
        		// Records the range just inserted: typing "!" at position 2 gives start 2 and
        		// count 1, so end is 3.
        		this.start = start;
        		this.end = start+count;
				if (TextUtils.isEmpty(s)) {
		            if (!isnull) {
		            	mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.icon_search), null);
		                isnull = true;
		            }
				} else {
					if (isnull) {
						mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
						        getResources().getDrawable(R.drawable.icon_cancel), null);
		                isnull = false;
		            }
		        }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
            checkUserInput(s, start, end);
		}
		private void checkUserInput(Editable s, int start, int end) {
            String regex = "^[A-Za-z0-9_@#$%&*\u4e00-\u9fa5]+$";
            Pattern mPattern = Pattern.compile(regex);
            Matcher matcher = mPattern.matcher(s);
            // The pattern needs one or more allowed characters, so empty text fails too; clearing
            // the field gives start and end both 0, the delete removes nothing, and the listener
            // is not called. Otherwise "ab" plus "!" fails, delete(2, 3) restores "ab", which
            // re-enters the watcher and this time reports "ab" to the listener.
            if (!matcher.matches()) {
                s.delete(start, end);
            } else if (mInputFinishListener != null) {
                mInputFinishListener.onInputFinished(s.toString());
            }
		}
	}
	public static interface OnInputFinishListener {
		void onInputFinished(String content);
    }

}
