/*
 * Builds one comment entry as a horizontal row: a 50dp rounded avatar, a column with a
 * CommentInfoView header above the comment text, and a ListView after that column. setContentView
 * creates every child once, and the getters expose them so a caller can fill them.
 */
package com.brisania.temp;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.makeramen.RoundedImageView;

public class DyCommentView extends LinearLayout{
	private RoundedImageView vactor;
	private TextView content;
	private CommentInfoView infoView;
	private ListView listView;
	private LinearLayout layout;
	public LinearLayout getLayout() {
		return layout;
	}
	public ListView getListView() {
		return listView;
	}
	public RoundedImageView getVactor() {
		return vactor;
	}
	public CommentInfoView getInfoView() {
		return infoView;
	}
	public TextView getContent() {
		return content;
	}
	private Context context;
	public DyCommentView(Context context) {
		super(context);
		this.context=context;
		setContentView();
	}
	private void setContentView() {
		Context context=this.context;
		layout=new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(layout);
		{
			vactor=new RoundedImageView(context);
			vactor.setLayoutParams(new LayoutParams(BrisaniaHelper.dip2px(50),BrisaniaHelper.dip2px(50)));
			layout.addView(vactor);
			LinearLayout layout2=new LinearLayout(context);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			layout2.setOrientation(VERTICAL);
			{
				infoView=new CommentInfoView(context);
				infoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				// Adding layout2 here, after the avatar, puts the column right of the avatar and
				// before the list.
				layout.addView(layout2);
				{
					layout2.addView(infoView);
					content=new TextView(context);
					content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					layout2.addView(content);
				}
			}
			listView=new ListView(context){

				// measures all rows so the list can sit inside a scrolling parent
				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {

					// MeasureSpec keeps its mode in the top two bits of an int, so
					// Integer.MAX_VALUE >> 2 is the largest size that fits. With AT_MOST the list
					// takes the total height of its rows instead of the height of a single row.
					int expandSpec = MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
					
					super.onMeasure(widthMeasureSpec, expandSpec);
				}
				
			};
			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			layout.addView(listView);
		}
	}
	
}
