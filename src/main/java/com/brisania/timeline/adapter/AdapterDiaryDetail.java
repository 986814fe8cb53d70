/*
 * Feeds a diary detail list whose rows come in four kinds, picked by each DiaryViewBean's type.
 * Type 0 is a header with author, device, visibility, favor and comment counts and avatar; 1 is a
 * single photo; 2 is a horizontal visitor strip; 3 is a nested comment list. getViewTypeCount
 * returns 4, so the list view keeps a separate recycling pool per type, and that is what lets each
 * branch of getView cast convertView's tag to its own holder class. Images load through the
 * inherited imageLoader from attachment ids, and fresh replaces the backing list and redraws.
 */
package com.brisania.timeline.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryViewBean;
import com.brisania.diarydetail.adapter.CommentAdapter;
import com.brisania.diarydetail.adapter.VisitorAdapter;
import com.brisania.diarydetail.view.BrisaniaCommListItem;
import com.brisania.diarydetail.view.BrisaniaDetailStartItem;
import com.brisania.diarydetail.view.BrisaniaPhotoItem;
import com.brisania.diarydetail.view.BrisaniaVisitorListItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class AdapterDiaryDetail extends BrisaniaAdapter {
    private Context mContext;
    private SpannableString mCommentSpannableString;
    private ForegroundColorSpan foregroundColorSpan;
    private List<DiaryViewBean> mDiaryViewBean;
    /**
     * Like the other holder fields, reassigned inside getView for the row being bound and not kept
     * between rows.
     */
    private PhotoHolder photoHolder;
    private StartHolder startHolder;
    private VisitorHolder visitorHolder;
    private CommHolder commHolder;
    private int photoTag = 0;
  
	/**
	 * Leaves the list null; getCount then returns zero and getItemViewType falls back to the
	 * superclass.
	 */
	public AdapterDiaryDetail(Context context) {
		super(context);
		this.mContext = context;
	}

    public AdapterDiaryDetail(Context context, List<DiaryViewBean> DiaryViewBean) {
        super(context);

        this.mContext = context;
        mDiaryViewBean = DiaryViewBean;
    }

    public void fresh(Context context, List<DiaryViewBean> DiaryViewBean) {
        mContext = context;
        mDiaryViewBean = DiaryViewBean;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mDiaryViewBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDiaryViewBean != null ? mDiaryViewBean.size() : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Each bean's type must lie between 0 and 3, as the list view requires under
        // getViewTypeCount. An out-of-range position or a null list defers to the superclass.
        return (mDiaryViewBean != null && position < mDiaryViewBean.size()) ? mDiaryViewBean.get(position).getType() : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of cases in getView; one recycling pool per row kind.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
          final int type = getItemViewType(position);
          if (DebugConfig.debug) {
        	Log.v("AppLog", "com.brisania.timeline.adapter.AdapterDiaryDetail.getView type ~~~ " + type);
          }       
		switch (type) {
              case 0:  
            	startHolder = null;
            	if (convertView == null){
            		startHolder = new StartHolder();
                    convertView = new BrisaniaDetailStartItem(mContext);
                    startHolder.mWhoSay = ((BrisaniaDetailStartItem) convertView).getmWhoSay();
                    startHolder.mDevice = ((BrisaniaDetailStartItem) convertView).getmDevice();
                    startHolder.mPermission = ((BrisaniaDetailStartItem) convertView).getmPermission();
                    startHolder.mPraise = ((BrisaniaDetailStartItem) convertView).getmPraise();
                    // Saves the left compound drawable as the view has it at creation, before any
                    // favor state is applied. A recycled header can then go back to it when the
                    // diary shown is not favored.
                    startHolder.mPraiseDefault = startHolder.mPraise.getCompoundDrawables()[0];
                    startHolder.mCommentNum = ((BrisaniaDetailStartItem) convertView).getmCommentNum();
                    startHolder.mAudioPlayButton = ((BrisaniaDetailStartItem) convertView).getmAudioPlayBtn();
                    startHolder.mUserCirclePhoto = ((BrisaniaDetailStartItem) convertView).getmUserCirclePhoto();
                    convertView.setTag(startHolder);
            	}else {
                    startHolder = (StartHolder) convertView.getTag();
            	}
            	// Indexed by public level + 1, so level -1 maps to 私密, 0 to 半公开 and 1 to 公开.
            	String[] mPublicLevel = new String[] { "私密","半公开","公开"};
            	
                if (mDiaryViewBean.get(position).getDiaryView().getUserNickname() != null){
                	if (DebugConfig.debug) {
                		Log.v("AppLog", "com.brisania.timeline.adapter.AdapterDiaryDetail.getView ~~~ " + mDiaryViewBean.get(position).getDiaryView().getUserNickname());
                    }       
                	startHolder.mWhoSay.setText(mDiaryViewBean.get(position).getDiaryView().getUserNickname());
                }
                if (mDiaryViewBean.get(position).getDiaryView().getCreatedDate() != null){
                }
                // Only levels -1, 0 and 1 pass; for example "0" picks index 1. A null or other
                // level leaves the label as it was, which may be a recycled row's text, and a
                // non-numeric string makes Integer.valueOf throw NumberFormatException.
                if (mDiaryViewBean.get(position).getDiaryView().getPublicLevel() != null && (Integer.valueOf(mDiaryViewBean.get(position).getDiaryView().getPublicLevel()) < 2 && Integer.valueOf(mDiaryViewBean.get(position).getDiaryView().getPublicLevel()) >= -1)){
                		startHolder.mPermission.setText(mPublicLevel[Integer.valueOf(mDiaryViewBean.get(position).getDiaryView().getPublicLevel()) + 1]);
                }
            	
                		final int mDeviceId = mDiaryViewBean.get(position).getDiaryView().getDeviceId();
                		// Device ids 1 to 4 each set a source label; any other id leaves the label
                		// unchanged.
                		switch(mDeviceId ){
                        case 1:
                        	startHolder.mDevice.setText("发自网页");
                				break;
                        case 2:
                        	startHolder.mDevice.setText("来自Android");
                        		break;
                        case 3:
                        	startHolder.mDevice.setText("来自iPhone");
                        		break;
                        case 4:
                        	startHolder.mDevice.setText("来自iPad"); 
                        		break;
                		}
                	// Both counts must be non-null, because toString is called on them directly.
                	startHolder.mPraise.setText(mDiaryViewBean.get(position).getDiaryView().getFavorCount().toString());
                	startHolder.mCommentNum.setText(mDiaryViewBean.get(position).getDiaryView().getCommentCount().toString());
                	// The favored state sets the clicked icon; otherwise the row's original icon
                	// is restored.
                	if (mDiaryViewBean.get(position).getDiaryView().getIsFavor() == true){
                		Drawable drawableFavors= mContext.getResources().getDrawable(R.drawable.btn_praise_click);
                		startHolder.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
                	} else {
                		startHolder.mPraise.setCompoundDrawablesWithIntrinsicBounds(startHolder.mPraiseDefault, null, null, null);
                	}
                
                // The avatar is requested at 100x100 by the author's attachment id, with no
                // display options, unlike the photo row.
                imageLoader.displayImage("http://www.babydiary.example/commons/ucenter/attachment/"
                		+ "download/"
                		+ mDiaryViewBean.get(position).getDiaryView().getUserAttachmentId() 
                		+ "/100x100",
                		startHolder.mUserCirclePhoto); 
            	
	              break;
              case 1:
            	    photoHolder = null;   
                if (convertView == null) {            	
                	photoHolder = new PhotoHolder();
                    convertView = new BrisaniaPhotoItem(mContext);
                    	photoHolder.mImageView = ((BrisaniaPhotoItem) convertView).getmPhoto();
                        convertView.setTag(photoHolder);
                    } else {
                    	photoHolder = (PhotoHolder) convertView.getTag();
                    }
                	// Requests the photo at 300x300 by its attachment id, using the application's
                	// default display options.
                	imageLoader.displayImage("http://www.babydiary.example/commons/attachment/"
                    		+ "download/"
                    		+ mDiaryViewBean.get(position).getDiaryPhotoId() 
                    		+ "/300x300",
                    		photoHolder.mImageView,BrisaniaApplication.getDefaultOptions());
	              break;
              case 2:
                  visitorHolder = null;
                  if (convertView == null) {
                	  visitorHolder = new VisitorHolder();
                    convertView = new BrisaniaVisitorListItem(mContext);
                    visitorHolder.mBrisaniaVisitorList = ((BrisaniaVisitorListItem) convertView).getmBrisaniaVisitorList();
                    convertView.setTag(visitorHolder);
                  } else {
                	  visitorHolder = (VisitorHolder) convertView.getTag();
                  }
           
                  // A new VisitorAdapter is made on every bind, so a recycled strip always shows
                  // this diary's visitors.
                  VisitorAdapter visitorAdaper= new VisitorAdapter(mContext,mDiaryViewBean.get(position).getDiaryVisitView());
                  visitorHolder.mBrisaniaVisitorList.setAdapter(visitorAdaper);
                  visitorAdaper.notifyDataSetChanged();
                  
	              break;
              case 3:
                  commHolder = null;
                if (convertView == null) {
                	commHolder = new CommHolder();
                    convertView = new BrisaniaCommListItem(mContext);
                    commHolder.mBrisaniaCommListItem = (BrisaniaCommListItem) convertView;
                    convertView.setTag(commHolder);
                } else { 
                	commHolder = (CommHolder) convertView.getTag();
                }

                // As with visitors, a new CommentAdapter is built from this bean's comments each
                // time the row is bound.
                CommentAdapter commentAdaper= new CommentAdapter(mContext,mDiaryViewBean.get(position).getDiaryCommentView());
                commHolder.mBrisaniaCommListItem.setAdapter(commentAdaper);
                commentAdaper.notifyDataSetChanged();
              
                break;
               
        }	
		// A type outside 0 to 3 matches no case, so the view passed in comes back unchanged, even
		// when it is null.
		return convertView;
    }
	
    public static class ViewHolder {
        public TextView mCommentContent;
        public TextView mCommentTime;
    }
	/**
	 * Case 0 fills only the name, device, visibility, favor, saved favor icon, comment count,
	 * audio button and avatar fields.
	 */
	public static class StartHolder {
		 private TextView mWhoSay;
		 private TextView mSayTime;
		 private BrisaniaAudioPlayer mAudioPlayButton;
		 private TextView mDiary;
		 private TextView mVoice;
		 private TextView mPraise;
		 private Drawable mPraiseDefault;
		 private TextView mBirth;
		 private TextView mPermission;
		 private TextView mCommentNum;
		 private TextView mDevice;
		 private TextView mAvatar;
		 private RoundedImageView mUserCirclePhoto;
	}
	public static class PhotoHolder {
		public ImageView mImageView;
	}
	public static class VisitorHolder {
		public HListView mBrisaniaVisitorList;
	}
	public static class CommHolder {
		private BrisaniaCommListItem mBrisaniaCommListItem;
	}
}
