/*
 * Lays out another diary detail page in code, using fixed view ids from 10 to 70 instead of
 * generated ones. The constructor adds the top bar and a rounded #EEEEEE background. It then calls
 * setVactorLayout to build a header row holding the avatar, InterView and time-and-place widget,
 * and setContentView to add a content layout and an audio player, both anchored below that row.
 * The three header widgets must exist before setVactorLayout runs, because it only positions them;
 * the content-side views are created inside setContentView.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.temp.CommentInfoView;
import com.brisania.temp.InterView;
import com.brisania.temp.TimeAndPlaceWidget;
import com.brisania.temp.VisitorView;
import com.brisania.timeline.view.BrisaniaVPhotoItem;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class BrisaniaDiaryDetailMain extends RelativeLayout {
	
	/**
	 * These constants serve directly as RelativeLayout anchors, so each must stay unique among the
	 * children of the parent whose rules name it.
	 */
	protected static final int ID_VACTOR = 10;
	protected static final int ID_LOCAL = 20;
	protected static final int ID_INTER = 30;
	protected static final int ID_PICTURE = 40;
	protected static final int ID_CONTENT = 50;
	protected static final int ID_VISITOR = 60;
	protected static final int ID_LAYOUT = 70;

	private TimeAndPlaceWidget timeAndPlaceWidget;
	private RoundedImageView mAvatar;

	private TextView content;
	private InterView interView;
	private Context mContext;
	private BrisaniaTop toplayout;
	private VisitorView visitorView;
	private BrisaniaVPhotoItem pictureView ;
	private TextView contentView ;
	private GradientDrawable shape;
	private ListView listView;
	
	private RelativeLayout layout;

	private BrisaniaAudioPlayer play;

	private CommentInfoView infoView;

	public TimeAndPlaceWidget getTimeAndPlaceWidget() {
		return timeAndPlaceWidget;
	}

	public CommentInfoView getInfoView() {
		return infoView;
	}

	public RoundedImageView getmAvatar() {
		return mAvatar;
	}

	public BrisaniaTop getToplayout() {
		return toplayout;
	}

	public InterView getInterView() {
		return interView;
	}

	public VisitorView getVisitorView() {
		return visitorView;
	}

	public TextView getContentView() {
		return contentView;
	}

	public BrisaniaVPhotoItem getPictureView() {
		return pictureView;
	}

	public ListView getListView() {
		return listView;
	}

	public TextView getContent() {
		return content;
	}

	public BrisaniaAudioPlayer getPlay() {
		return play;
	}

	public BrisaniaDiaryDetailMain(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		/**
		 * 顶部布局
		 */
		toplayout = new BrisaniaTop(mContext, R.drawable.icon_return, mContext.getString(R.string.title_comment_diary), null);
		
		toplayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(toplayout);
		/**
		 * 主布局
		 */
		shape= new GradientDrawable();
		// The corner radius is in raw pixels, since GradientDrawable takes pixel values.
		shape.setCornerRadius(5);
		shape.setColor(Color.parseColor("#EEEEEE"));
		setBackgroundDrawable(shape);
		/**
		 * 头像，计时，标题
		 */
		mAvatar = new RoundedImageView(mContext);
		interView = new InterView(mContext);
		timeAndPlaceWidget = new TimeAndPlaceWidget(mContext);
		// The header widgets are created just above because setVactorLayout sets their params and
		// ids and adds them. Calling it first would hit null fields.
		setVactorLayout();
		/**
		 * 正文，访问者
		 */
		setContentView();
		
	}
	
	private void setContentView() {
		layout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The content layout goes under the header row. The rule names the constant, so it does
		// not matter that the header's id is set in another method.
		layoutParams.addRule(RelativeLayout.BELOW,ID_LAYOUT);
		layout.setLayoutParams(layoutParams);
		// This cast works because RelativeLayout.LayoutParams extends MarginLayoutParams. It
		// reaches the same object set one line earlier, so the top margin takes effect.
		RelativeLayout.MarginLayoutParams mlp=(MarginLayoutParams) layout.getLayoutParams();
		mlp.topMargin=BrisaniaHelper.px2dip(12);
		layout.setClipToPadding(false);
		// With clipping off, children may draw outside this layout's bounds and padding.
		layout.setClipChildren(false);
		addView(layout);
		
		pictureView = new BrisaniaVPhotoItem(mContext);
		contentView = new TextView(mContext);
		visitorView = new VisitorView(mContext);
		play = new BrisaniaAudioPlayer(mContext, R.drawable.btn_voice, R.drawable.btn_stop);
		pictureView.setId(ID_PICTURE);
		contentView.setId(ID_CONTENT);
		visitorView.setId(ID_VISITOR);
		addPicture();
		addContent();
		addVisitor();
		addPlay();
		
	}
	
	private void addPicture() {
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = BrisaniaHelper.px2dip(10);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pictureView.setLayoutParams(lp);
		layout.addView(pictureView);
	}
	
	private void addContent() {

		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = BrisaniaHelper.px2dip(10);
		lp.addRule(RelativeLayout.ABOVE, 10);
		lp.addRule(RelativeLayout.BELOW, ID_PICTURE);
		contentView.setLayoutParams(lp);
		// The view starts hidden. While it is GONE, RelativeLayout follows its own BELOW rule for
		// any view anchored to it, so the visitor view then sits directly below the picture.
		contentView.setVisibility(View.GONE);
		layout.addView(contentView);
	}
	
	protected void addVisitor() {
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = BrisaniaHelper.px2dip(20);
		lp.addRule(RelativeLayout.BELOW, ID_CONTENT);
		visitorView.setLayoutParams(lp);
		layout.addView(visitorView);
	}
	
	protected void addPlay() {
		RelativeLayout.LayoutParams lp = new LayoutParams(BrisaniaHelper.px2dip(110),
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW,ID_LAYOUT);
		// The player's top equals the header's bottom plus the header's bottom margin (px2dip(12))
		// plus this px2dip(-20). That puts it px2dip(8) up into the header's lower edge.
		lp.topMargin=BrisaniaHelper.px2dip(-20);
		play.setLayoutParams(lp);
		addView(play);
		// Hidden until a caller shows it; made focusable so it can take focus once visible.
		play.setVisibility(View.GONE);
		play.setFocusable(true);
	}
	
	
	protected void setVactorLayout() {
		// This local variable shadows the layout field, so the header row is reachable only
		// through its id ID_LAYOUT.
		RelativeLayout layout=new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		MarginLayoutParams mlp=(MarginLayoutParams) layout.getLayoutParams();
		mlp.setMargins(0, 0, 0, BrisaniaHelper.px2dip(12));
		layout.setId(ID_LAYOUT);
		addView(layout);
		
		// The avatar is 100×100 raw pixels, unlike the other sizes, which pass through
		// BrisaniaHelper.
		RelativeLayout.LayoutParams params=new LayoutParams(100, 100);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin=BrisaniaHelper.px2dip(20);
		mAvatar.setLayoutParams(params);
		layout.addView(mAvatar);
		mAvatar.setId(ID_VACTOR);
		
		RelativeLayout.LayoutParams lpinter = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpinter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// InterView sits at the right edge, with its bottom lined up with the avatar's bottom.
		lpinter.addRule(RelativeLayout.ALIGN_BOTTOM,ID_VACTOR);
		interView.setLayoutParams(lpinter);
		interView.setId(ID_INTER);
		layout.addView(interView);
		
		RelativeLayout.LayoutParams lptime=new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lptime.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The time-and-place widget starts at the top, right of the avatar. Its time field is
		// hidden, and name and place hold a single space until a caller sets them.
		lptime.addRule(RelativeLayout.RIGHT_OF, ID_VACTOR);
		timeAndPlaceWidget.setId(ID_LOCAL);
		timeAndPlaceWidget.setLayoutParams(lptime);
		timeAndPlaceWidget.getTime().setVisibility(View.GONE);
		timeAndPlaceWidget.getName().setText(" ");
		timeAndPlaceWidget.getLocal().setText(" ");
		layout.addView(timeAndPlaceWidget);
	}
	
	
	
}
