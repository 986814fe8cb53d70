/*
 * Backs a list that mixes two kinds of rows. When more than two time-flow entries exist, rows 0
 * and 1 show the first two time-flow entries in a BrisaniaShareTimeFlow, and every later row shows
 * the diary at position - 2 in a BrisaniaOtherDiary. Otherwise every row is a diary at the same
 * position. getCount, getItem, getView, showDetail and showGive all apply this same mapping.
 * getView builds or reuses the row view, fills it from the model, and wires its bottom bar to
 * give, praise and detail actions. A praise goes out as an AsyncTask GET for diaries or as a
 * Volley POST for time-flow entries; both share the praiseable gate, update the model and then
 * call notifyDataSetChanged.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.data.DiaryView;
import com.brisania.data.TimeFlowView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.give.activity.GiveActivity;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.entities.PraiseResponse;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.popular.view.BrisaniaOtherDiary;
import com.brisania.popular.view.BrisaniaOtherListBottom;
import com.brisania.popular.view.BrisaniaShareTimeFlow;
import com.brisania.popular.view.BrisaniaTimeflowPhotoItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The give and detail actions cast the context to BrisaniaMainActivity, so this adapter must be
 * built with that activity as its context.
 */
@Deprecated
public class AdapterPopularDiaryView extends BrisaniaAdapter{

	/**
	 * Held by reference, so it is the caller's list; getView, click callbacks and the praise task
	 * all index into it at the time they run.
	 */
	private List<DiaryView> mDiaryView;
	/**
	 * Only the first two entries are ever shown, and only when the list holds more than two: a
	 * size of 3 gives two time-flow rows, while a size of 2 gives none.
	 */
	private List<TimeFlowView> mTimeFlowView;
	private Context mContext;
	/**
	 * One gate shared by both praise paths. It goes false when a request starts and true again in
	 * each response and error handler, so praise taps during a request are ignored.
	 */
	private boolean praiseable = true;
	private final SimpleDateFormat dateformat;
	private final SimpleDateFormat timeformat;

	/**
	 * Labels indexed by publicLevel + 1, so levels -1, 0 and 1 map to indexes 0, 1 and 2.
	 */
	private String[] mPublicLevel = { "私密", "半公开", "公开" };
	
	/**
	 * Read once in the constructor; it decides whether bottom bars show the give button, and later
	 * changes to the preference are not seen by this adapter.
	 */
	private boolean switchFlag = false;
	
    /**
     * Both holders are adapter fields reset on each getView call; after view setup only the one
     * matching the row kind is non-null.
     */
    ViewHolder holder;
    ViewHolder_timeflow viewHolder_timeflow;
	public AdapterPopularDiaryView(Context context, List<DiaryView> diaryView,List<TimeFlowView> timeFlowView) {
		super(context);
		mContext = context;
		mDiaryView = diaryView;
		mTimeFlowView = timeFlowView;
		dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
	    timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
	    switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
	}

	@Override
	public Object getItem(int position) {
	    // Example with 3 time-flow entries: position 1 returns time-flow entry 1, and position 4
	    // returns diary 2.
	    if(mTimeFlowView != null && mTimeFlowView.size()>2){
	    	if (position<2) {
				return mTimeFlowView.get(position);
			}else{
				return mDiaryView.get(position-2);
			}
	    }else{
	        return mDiaryView.get(position);
	    }
		
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the lists change.
		return position;
	}

	@Override
	public int getCount() {
		// Examples: 5 time-flow and 10 diaries give 12 rows; 2 time-flow and 10 diaries give 10; 5
		// time-flow and no diary list give 2; both null give 0.
		if (mTimeFlowView != null || mDiaryView != null) {
			if(mTimeFlowView != null){
				if (mTimeFlowView.size()>2) {
					if (mDiaryView != null) {
						return 2+mDiaryView.size();
					}else {
						return 2;
					}
				}else{
					if (mDiaryView != null) {
						return mDiaryView.size();
					}else {
						return 0;
					}
				}
			}else{
				if (mDiaryView != null) {
					return mDiaryView.size();
				}else {
					return 0;
				}
			}
			
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// uid is re-read from preferences on every bind, so praise requests made later use the id
		// current at the last bind.
		uid = PreferencesUtils.getLong(mContext, "uid", 0L);
        holder = null;
        viewHolder_timeflow = null;
        if (convertView == null) {
        	// Time-flow rows get a BrisaniaShareTimeFlow and every other row a BrisaniaOtherDiary;
        	// the holder caches child views reached through the getter chains so rebinding skips
        	// those lookups.
        	if (mTimeFlowView != null && mTimeFlowView.size()>2 && position < 2) {
        		viewHolder_timeflow = new ViewHolder_timeflow();
        		convertView = new BrisaniaShareTimeFlow(mContext);
        		viewHolder_timeflow.mWhoSay = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem().getmWhoSay();
        		viewHolder_timeflow.mSayTime = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem().getmSayTime();
        		viewHolder_timeflow.mContent = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaOtherDiaryItem().getmDiary();
        		viewHolder_timeflow.mBrisaniaTimeflowPhotoItem = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaTimeflowPhotoItem();
        		viewHolder_timeflow.mBrisaniaStartItem = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem();
        		viewHolder_timeflow.mBrisaniaTimeflowListBottom = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaListBottom();
        		viewHolder_timeflow.mUserCirclePhoto = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem().getmUserCirclePhoto();
        		convertView.setTag(viewHolder_timeflow);
        	}else {
                holder = new ViewHolder();
                convertView = new BrisaniaOtherDiary(mContext);
                holder.mAvatar = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmAvatar();
                holder.mBirth = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmBirth();
				holder.mSayTime = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmSayTime();
                holder.mWhoSay = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmWhoSay();
                holder.mDevice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmDevice();
                holder.mPermission = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmPermission();
                holder.mVoice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmVoice();
                holder.mAudioPlayButton = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmAudioPlayBtn();
				holder.mUserCirclePhoto = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmUserCirclePhoto();
				holder.mBrisaniaPhotoItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaPhotoItem();
				holder.mBrisaniaStartItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem();
				holder.mBrisaniaListBottom = ((BrisaniaOtherDiary) convertView).getmBrisaniaListBottom();
				holder.mBrisaniaLocalItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaLocalItem();
				holder.mDiary = ((BrisaniaOtherDiary) convertView).getmBrisaniaDiaryItem().getmDiary();
                convertView.setTag(holder);
        	}
        	
            
        } else {
        	// A recycled view can be of the other row kind, so its class is checked. On a match
        	// the tagged holder is reused; otherwise a fresh view and holder are built exactly as
        	// above.
        	if (mTimeFlowView != null && mTimeFlowView.size()>2 && position < 2) {
        		// The match is by simple class name, so a subclass of BrisaniaShareTimeFlow would
        		// not match and would be rebuilt.
        		if (convertView.getClass().getSimpleName().equals("BrisaniaShareTimeFlow")) {
					viewHolder_timeflow = (ViewHolder_timeflow)convertView.getTag();
				}else {
            		viewHolder_timeflow = new ViewHolder_timeflow();
            		convertView = new BrisaniaShareTimeFlow(mContext);
            		viewHolder_timeflow.mWhoSay = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem().getmWhoSay();
            		viewHolder_timeflow.mSayTime = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem().getmSayTime();
            		viewHolder_timeflow.mContent = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaOtherDiaryItem().getmDiary();
            		viewHolder_timeflow.mBrisaniaTimeflowPhotoItem = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaTimeflowPhotoItem();
            		viewHolder_timeflow.mBrisaniaStartItem = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem();
            		viewHolder_timeflow.mBrisaniaTimeflowListBottom = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaListBottom();
            		viewHolder_timeflow.mUserCirclePhoto = ((BrisaniaShareTimeFlow)convertView).getmBrisaniaStartItem().getmUserCirclePhoto();
            		convertView.setTag(viewHolder_timeflow);
				}
        		
        	}else {
        		// Same check for diary rows; a recycled time-flow view is replaced here by a new
        		// BrisaniaOtherDiary.
        		if (convertView.getClass().getSimpleName().equals("BrisaniaOtherDiary")) {
            		holder = (ViewHolder)convertView.getTag();
            	}else {
	                holder = new ViewHolder();
	                convertView = new BrisaniaOtherDiary(mContext);
	                holder.mAvatar = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmAvatar();
	                holder.mBirth = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmBirth();
					holder.mSayTime = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmSayTime();
	                holder.mWhoSay = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmWhoSay();
	                holder.mDevice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmDevice();
	                holder.mPermission = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmPermission();
	                holder.mVoice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmVoice();
	                holder.mAudioPlayButton = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmAudioPlayBtn();
					holder.mUserCirclePhoto = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmUserCirclePhoto();
					holder.mBrisaniaPhotoItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaPhotoItem();
					holder.mBrisaniaStartItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem();
					holder.mBrisaniaListBottom = ((BrisaniaOtherDiary) convertView).getmBrisaniaListBottom();
					holder.mBrisaniaLocalItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaLocalItem();
					holder.mDiary = ((BrisaniaOtherDiary) convertView).getmBrisaniaDiaryItem().getmDiary();
	                convertView.setTag(holder);
            	}
        		
        	} 
        	
        	
        }
        
        if (mTimeFlowView != null && mTimeFlowView.size()>2 && position < 2) {
        	// mSayTime takes the nickname and mWhoSay the date, the same pairing the diary branch
        	// uses below.
        	if (mTimeFlowView.get(position).getUserNickname() != null) {
				viewHolder_timeflow.mSayTime.setText(mTimeFlowView.get(position).getUserNickname());
			}
			
			if (mTimeFlowView.get(position).getCreatedDate() != null) {
				// The created date is a millisecond timestamp, wrapped in a Date before
				// DateDifferent formats it.
				viewHolder_timeflow.mWhoSay.setText(DateDifferent.dateFormat(new Date(mTimeFlowView.get(position).getCreatedDate())));
			}
			
			if (mTimeFlowView.get(position).getDiaryContent() != null) {
				// Html.fromHtml turns the stored HTML into plain text before HtmlFliterReverse
				// runs; null content clears the text so a recycled row keeps none from its earlier
				// item.
				viewHolder_timeflow.mContent.setText(HtmlFliterReverse(Html.fromHtml(mTimeFlowView.get(position).getDiaryContent()).toString()));
			} else {
				viewHolder_timeflow.mContent.setText("");
			}
			
			imageLoader.displayImage(mTimeFlowView.get(position).getUserAttachmentUrl(), viewHolder_timeflow.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());
        	convertView.setTag(viewHolder_timeflow);
        	// The photo item takes a fixed array of 12 slots; unused slots stay null. URLs past
        	// the twelfth are not copied.
        	String[] pictures = new String[12];
			if (mTimeFlowView.get(position).getPictureUrls() != null) {
				for (int i = 0; i < mTimeFlowView.get(position).getPictureUrls().size() && i < pictures.length; i++) {
					pictures[i] = mTimeFlowView.get(position).getPictureUrls().get(i);
				}
			}
			
			viewHolder_timeflow.mBrisaniaTimeflowPhotoItem.setImageResouce(pictures);
			
			// The bottom bar buttons are found by tag; time-flow and diary rows both use the
			// "FBottom" tags of BrisaniaOtherListBottom.
			viewHolder_timeflow.mPraise = (Button)viewHolder_timeflow.mBrisaniaTimeflowListBottom.findViewWithTag("FBottom2");
			// The praise icon shows the clicked drawable when the current user already favors the
			// entry, else the plain one.
			if (mTimeFlowView.get(position).getIsFavor()) {
				Drawable drawableFavors = mContext.getResources().getDrawable(R.drawable.btn_praise_click);
				viewHolder_timeflow.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
			} else {
				Drawable drawableFavors = mContext.getResources().getDrawable(R.drawable.btn_praise);
				viewHolder_timeflow.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
			}
			
			viewHolder_timeflow.mPraise.setText(mTimeFlowView.get(position).getFavorCount()+"");
			viewHolder_timeflow.mCommentNum = (Button)viewHolder_timeflow.mBrisaniaTimeflowListBottom.findViewWithTag("FBottom3");
			viewHolder_timeflow.mCommentNum.setText(mTimeFlowView.get(position).getCommentCount()+"");
			
			// The give button shows only when switchFlag was true at construction.
			if (switchFlag) {
				viewHolder_timeflow.mBrisaniaTimeflowListBottom.showGiveBtn();
			} else {
				viewHolder_timeflow.mBrisaniaTimeflowListBottom.hideGiveBtn();
			}
			// Bottom bar indexes: 0 gives, 2 praises, 3 opens detail; any other index does
			// nothing. showGive and showDetail take the adapter position and map it themselves,
			// while timeflowsPraise can use position directly because time-flow rows are rows 0
			// and 1.
			viewHolder_timeflow.mBrisaniaTimeflowListBottom.setOnItemChangedListener(new BrisaniaOtherListBottom.OnItemChangedListener(){
				@Override
				public void onItemChanged(int index) {
					switch (index) {
					case 0:
						showGive(position);
						break;
					case 2:
						// Clearing the gate before the request starts keeps a second tap from
						// sending a duplicate praise.
						if (praiseable) {
							praiseable = false;
							timeflowsPraise(position);
						}
						break;
					case 3:
						showDetail(position);
						break;
					}
				}
				
			});
			
			// Avatar and nickname both open the author's homepage with the entry's user id.
			viewHolder_timeflow.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent();
	                intent.putExtra("uid", mTimeFlowView.get(position).getUserId());
	                intent.setClass(mContext, BrisaniaHomepageActivity.class);
	                mContext.startActivity(intent);
	            }
	        });
			
			viewHolder_timeflow.mSayTime.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent();
	                intent.putExtra("uid", mTimeFlowView.get(position).getUserId());
	                intent.setClass(mContext, BrisaniaHomepageActivity.class);
	                mContext.startActivity(intent);
	            }
	        });

	        ((BrisaniaShareTimeFlow)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        	
        }else {
        	// Maps the row to a diary index. With 3 time-flow entries, position 5 becomes diary 3;
        	// without the time-flow rows it stays 5.
        	final int _idx = (mTimeFlowView != null && mTimeFlowView.size()>2) ? position-2 : position;
			if (mDiaryView.get(_idx).getCreatedDate() != null) {
				// The birth line shows the age label BrisaniaHelper.getBabyYMD derives from the
				// created date and the birthdate.
				holder.mBirth.setText(BrisaniaHelper.getBabyYMD(mDiaryView.get(_idx).getCreatedDate(), mDiaryView.get(_idx).getBirthdate(), false));
			}
			
			if (mDiaryView.get(_idx).getDiaryDate() != null) {
				// Set only when the diary date is present; otherwise a recycled row keeps its
				// previous date text.
				holder.mWhoSay.setText(DateDifferent.dateFormat(mDiaryView.get(_idx).getDiaryDate()));
			}
			
			// institutionId  == 0 判断是否是机构帐号
			if (mDiaryView.get(_idx).getInstitutionId() == 0) {
				holder.mSayTime.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// The institution id is checked again at click time, so the listener
		            	// follows the entry's value when tapped, not when bound.
		            	if (mDiaryView.get(_idx).getInstitutionId() == 0) {
			                Intent intent = new Intent();
			                intent.putExtra("uid", mDiaryView.get(_idx).getUserId());
			                intent.setClass(mContext, BrisaniaHomepageActivity.class);
			                mContext.startActivity(intent);
		            	}else{
		            		jumpToInsititution(mDiaryView.get(_idx).getInstitutionUrl());
		            	}
		            }
		        });
				holder.mSayTime.setText(mDiaryView.get(_idx).getUserNickname());
				
				// Personal accounts load the avatar from the attachment id at 100x100 size.
				imageLoader.displayImage("http://www.diaryapp.example/commons/ucenter/attachment/download/" + mDiaryView.get(_idx).getUserAttachmentId() + "/100x100", holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());
				
			}else {
				// Institution entries show the institution's name and logo, and the nickname opens
				// the institution URL captured at bind time.
				holder.mSayTime.setText(mDiaryView.get(_idx).getInstitutionName());
				imageLoader.displayImage(mDiaryView.get(_idx).getInstitutionLogoUrl(), holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());
				final String url = mDiaryView.get(_idx).getInstitutionUrl();
				holder.mSayTime.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	jumpToInsititution(url);
		            }
		        });
			}
			
			
			
			
			// publicLevel is a numeric string parsed by Integer.valueOf, and a non-numeric value
			// throws NumberFormatException. Only -1 to 1 pass; for example, "1" picks index 2.
			// Values outside that range leave the text as it was.
			if (mDiaryView.get(_idx).getPublicLevel() != null && Integer.valueOf(mDiaryView.get(_idx).getPublicLevel()) < 2 && Integer.valueOf(mDiaryView.get(_idx).getPublicLevel()) >= -1) {
				holder.mPermission.setText("-" + mPublicLevel[Integer.valueOf(mDiaryView
						.get(_idx).getPublicLevel()) + 1]);
			}

			// Device ids 1 to 4 pick a source label; any other id leaves the text unchanged.
			switch (mDiaryView.get(_idx).getDeviceId()) {
			case 1:
				holder.mDevice.setText("来自网页");
				break;
			case 2:
				holder.mDevice.setText("来自Android");
				break;
			case 3:
				holder.mDevice.setText("来自iPhone");
				break;
			case 4:
				holder.mDevice.setText("来自iPad");
				break;
			}

				holder.mBrisaniaPhotoItem.setImageResouce(
						mDiaryView.get(_idx).getDiaryPictures(),
						mDiaryView.get(_idx).getDiaryPictureViews());

				// The raw text is set first and then replaced by the filtered plain text. Null or
				// empty content hides the diary view entirely.
				String mDiaryText = mDiaryView.get(_idx).getDiaryContent();
				if (mDiaryText != null && mDiaryText.length() != 0) {
					holder.mDiary.setText(mDiaryText);
					holder.mDiary.setText(HtmlFliterReverse(
							Html.fromHtml(mDiaryText).toString()));
					holder.mDiary.setVisibility(View.VISIBLE);
				} else {
					holder.mDiary.setVisibility(View.GONE);
				}
				

				// The buttons are found by tag on each bind rather than cached when the row is
				// created.
				holder.mPraise = (Button) holder.mBrisaniaListBottom
						.findViewWithTag("FBottom2");
				if (mDiaryView.get(_idx).getIsFavor()) {
					Drawable drawableFavors = mContext.getResources()
							.getDrawable(R.drawable.btn_praise_click);
					holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(
							drawableFavors, null, null, null);
				} else {
					Drawable drawableFavors = mContext.getResources()
							.getDrawable(R.drawable.btn_praise);
					holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(
							drawableFavors, null, null, null);
				}

				// Both counts are objects turned to text with toString, so each must be non-null.
				holder.mPraise.setText((mDiaryView.get(_idx).getFavorCount())
						.toString());
				holder.mCommentNum = (Button) holder.mBrisaniaListBottom
						.findViewWithTag("FBottom3");
				holder.mCommentNum.setText((mDiaryView.get(_idx)
						.getCommentCount()).toString());

				// Only the first sound id is used; it is appended to the download path both for
				// the play button and for PlaySound.
				if (mDiaryView.get(_idx).getDiarySounds() != null) {
					holder.mAudioPlayButton.setVisibility(View.VISIBLE);
					holder.mAudioPlayButton
							.setRecource(
									"http://www.diaryapp.example/commons/attachment/download/"
											+ mDiaryView.get(_idx)
													.getDiarySounds()[0],
									false);
					
					final int index = _idx;
					holder.mVoice.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							PlaySound("http://www.diaryapp.example/commons/attachment/download/"
									+ mDiaryView.get(index)
											.getDiarySounds()[0]);
							
						}
						
					});
					
				} else {
					// Without sounds, both the voice label and the play button are hidden.
					holder.mVoice.setVisibility(View.GONE);
					holder.mAudioPlayButton.setVisibility(View.GONE);
				}

				convertView.setTag(holder);

				// Copies the diary index into a final local so the album callback below can
				// capture it.
				final int mposition = _idx;
				holder.mBrisaniaPhotoItem
						.setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener() {
							@Override
							public void onItemChanged(int index) {
								Intent intent = new Intent();
								int mAlbumNum = 0;
								ArrayList<String> mAlbumUrls = new ArrayList<>();
								// Walks the whole diary list, not just this row, so the album
								// position counts across all diaries.
								for (int i = 0; i < mDiaryView.size(); i++) {
									if (mDiaryView.get(i).getDiaryPictures() != null) {
										for (int j = 0; j < mDiaryView.get(i)
												.getDiaryPictures().length; j++) {
											mAlbumUrls.add("http://www.diaryapp.example/commons/attachment/download/"
													+ mDiaryView.get(i)
															.getDiaryPictures()[j]
													+ "/500x500");
											if (i < mposition) {
												mAlbumNum++;
											}
										}
									}

								}
								intent.putExtra("mAlbumUrls", mAlbumUrls);
								intent.putExtra("position", index+mAlbumNum);
								intent.setClass(mContext,
										BrisaniaAlbumViewFragment.class);
								mContext.startActivity(intent);
							}
						});

				holder.mUserCirclePhoto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same rule as the nickname: personal accounts open the homepage,
								// institutions open their web page.
								if (mDiaryView.get(_idx).getInstitutionId() == 0) {
									Intent intent = new Intent();
									intent.putExtra("uid", mDiaryView.get(_idx)
											.getUserId());
									intent.setClass(mContext,
											BrisaniaHomepageActivity.class);
									mContext.startActivity(intent);
								} else {
									jumpToInsititution(mDiaryView.get(_idx)
											.getInstitutionUrl());
								}
							}
						});
				
				// The location shows only when it is non-null, non-empty and not the literal text
				// "null" in any letter case.
				if (mDiaryView.get(_idx).getLocal() != null
						&& !mDiaryView.get(_idx).getLocal().isEmpty()
						&& !mDiaryView.get(_idx).getLocal()
								.equalsIgnoreCase("null")) {
					holder.mBrisaniaLocalItem.setText(mDiaryView
							.get(_idx).getLocal());
					holder.mBrisaniaLocalItem.setVisibility(View.VISIBLE);
				} else {
					holder.mBrisaniaLocalItem.setVisibility(View.GONE);
				}
				
				if (switchFlag) {
					 holder.mBrisaniaListBottom.showGiveBtn();
				} else {
					holder.mBrisaniaListBottom.hideGiveBtn();
				}

				// Diary praise passes the diary index _idx to the task, while give and detail pass
				// the adapter position for those methods to map.
				holder.mBrisaniaListBottom.setOnItemChangedListener(new BrisaniaOtherListBottom.OnItemChangedListener(){
					@Override
					public void onItemChanged(int index) {
						switch (index) {
						case 0:
							showGive(position);
							break;
						case 2:
							if (praiseable) {
								praiseable = false;
								new BrisaniaOtherDiaryPraiseHttp().execute(new Integer[]{_idx});
							}
							
							break;
						case 3:
							showDetail(position);
							break;
						}
					}
					
				});
				
			((BrisaniaOtherDiary)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
		
		
        
		
        return convertView;
	}

	/**
	 * Sends a diary praise off the UI thread and reports back on it. doInBackground stores the
	 * HTTP status in the inherited mHttpStatusCode, or -1 on RestClientException. onPostExecute
	 * always reopens the praise gate. It shows a network error on -1; on 200 with a body, it
	 * stores the returned count, flips isFavor locally, shows feedback and refreshes the list. Any
	 * other status only reopens the gate.
	 */
	class BrisaniaOtherDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Holds a diary index, not an adapter position; onPostExecute uses it to update the same
		 * diary.
		 */
		int position;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = null;
			position = params[0];
			try {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						BrisaniaHelper.requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// Adds string and Jackson JSON converters so the Integer body can be read from the
				// response.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				// The {uid} and {did} template variables are filled in order from the inherited
				// uid and the diary's id.
				ResponseEntity<Integer> responseEntity = restTemplate.exchange(
						"https://www.diaryapp.example/mobile/diary/favor?uid={uid}&did={did}",
						HttpMethod.GET, requestEntity, Integer.class, uid,
						mDiaryView.get(position).getId());
				mHttpStatusCode = responseEntity.getStatusCode().value();
				result = responseEntity.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			praiseable = true;
			if (mHttpStatusCode == -1) {
				showCryFace(mContext.getString(R.string.bad_network));
			} else if (mHttpStatusCode == 200) {
				if (result != null) {
					mDiaryView.get(position).setFavorCount(result);
					// The server returns only the new count, so the favored flag is toggled
					// locally from its previous value.
					mDiaryView.get(position).setIsFavor(
							!mDiaryView.get(position).getIsFavor());
					if (mDiaryView.get(position).getIsFavor()) {
						showSmileface("已赞");
					} else {
						showCryFace("已取消");
					}
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Opens the institution page in BrisaniaPushWebFragment, passing the URL and a fixed title as
	 * extras.
	 */
	private void jumpToInsititution(String url) {
		Intent intent = new Intent(mContext,
				BrisaniaPushWebFragment.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "机构");
		mContext.startActivity(intent);
	}
	
	/**
	 * Caches the child views of a BrisaniaOtherDiary row; mPraise and mCommentNum are filled
	 * during binding by tag lookup, not when the row is created.
	 */
	public static class ViewHolder {
		private RoundedImageView mUserCirclePhoto;
		private RoundedImageView mBabyCirclePhoto;
		protected String[] imageResouce;
		private BrisaniaAudioPlayer mAudioPlayButton;
		protected List<ImageView> imageViews;
		private TextView mAvatar;
		private TextView mBirth;
		private TextView mSayTime;
		private TextView mWhoSay;
		private TextView mDevice;
		private TextView mPermission;
		private TextView mBrisaniaLocalItem;
		private TextView mVoice;
		private Button mPraise;
		private Button mCommentNum;
		public TextView mDiary;
		List<LinearLayout> layouts;
		private BrisaniaPhotoItem mBrisaniaPhotoItem;
		private BrisaniaStartItem mBrisaniaStartItem;
		private BrisaniaOtherListBottom mBrisaniaListBottom;
	}

	/**
	 * Opens detail for the entry at the list position, mapping positions the same way as getItem.
	 * The context must be a BrisaniaMainActivity or the cast throws ClassCastException.
	 */
	public void showDetail(int position) {
		int _position = position;
		Intent intent = null;
		// Time-flow rows pass the whole entry as an extra, which requires TimeFlowView to be
		// serializable or parcelable, and use request code 234; diary rows send only the id with
		// 233.
		intent = new Intent(mContext,
				BrisaniaDiaryDetailActivity.class);
		int requestCode = 233;
		if (mTimeFlowView != null && mTimeFlowView.size()>2 && _position < 2) {
			intent.putExtra("timeFlowsFlag", 1);
			intent.putExtra("timeflowView", mTimeFlowView.get(_position));
			intent.putExtra("did", mTimeFlowView.get(_position).getId());
			requestCode = 234;
		} else {
			if (mTimeFlowView != null && mTimeFlowView.size()>2) {
				// Diary rows are shifted by two only when the time-flow rows are shown, matching
				// getItem.
				_position = position-2;
			}
			intent.putExtra("did", mDiaryView.get(_position).getId());
		}
		((BrisaniaMainActivity) mContext).startActivityForResult(intent,
				requestCode);
	}

	/**
	 * With more than two time-flow entries, rows 0 and 1 give for the time-flow entry and later
	 * rows for diary position - 2; otherwise rows give for the diary at the same position. The
	 * context must be a BrisaniaMainActivity.
	 */
	public void showGive(int position) {
		int _position = position;
		if (mTimeFlowView != null && mTimeFlowView.size()>2) {
			if (position < 2) {
				Intent intent = new Intent(mContext, GiveActivity.class);
				intent.putExtra("did", mTimeFlowView.get(_position).getId());
				// Time-flow entries give the author as getCreatedBy, while diary entries below use
				// getUserId.
				intent.putExtra("diaryUid", mTimeFlowView.get(_position).getCreatedBy());
				((BrisaniaMainActivity) mContext).startActivityForResult(intent,
						233);
			} else {
				_position = position-2;
				Intent intent = new Intent(mContext, GiveActivity.class);
				intent.putExtra("did", mDiaryView.get(_position).getId());
				intent.putExtra("diaryUid", mDiaryView.get(_position).getUserId());
				((BrisaniaMainActivity) mContext).startActivityForResult(intent,
						233);
			}
			
		} else {
			Intent intent = new Intent(mContext, GiveActivity.class);
			intent.putExtra("did", mDiaryView.get(_position).getId());
			intent.putExtra("diaryUid", mDiaryView.get(_position).getUserId());
			((BrisaniaMainActivity) mContext).startActivityForResult(intent,
					233);
		}

	}
	
	/**
	 * Caches the child views of a BrisaniaShareTimeFlow row; the praise and comment buttons are
	 * looked up by tag during binding.
	 */
	public static class ViewHolder_timeflow {
		private RoundedImageView mUserCirclePhoto;
		protected String[] imageResouce;
		protected List<ImageView> imageViews;
		private TextView mSayTime;
		private TextView mWhoSay;
		private TextView mContent;
		private Button mPraise;
		private Button mCommentNum;
		private BrisaniaTimeflowPhotoItem mBrisaniaTimeflowPhotoItem;
		private BrisaniaStartItem mBrisaniaStartItem;
		private BrisaniaOtherListBottom mBrisaniaTimeflowListBottom;
	}
	
	/**
	 * Posts a time-flow praise through Volley with the entry id and the current uid as strings.
	 * The JSON reply carries count and optFlag: an optFlag of 0 marks the entry as not favored,
	 * and any other value marks it favored. On a JSONException the model stays unchanged and the
	 * list is not refreshed, though the gate is already reopened; a Volley error only reopens it.
	 */
	private void timeflowsPraise(final int position) {
		PraiseResponse praise = new PraiseResponse();
		praise.setDid(mTimeFlowView.get(position).getId()+"");
		praise.setUid(uid+"");
		String url = "https://www.diaryapp.example/api/diary/favor";
		BrisaniaHttpPost favorPost = new BrisaniaHttpPost(url, praise,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The gate reopens before parsing, so a malformed reply still leaves
						// praise usable.
						praiseable = true;
						try {
							JSONObject object = new JSONObject(s);
							mTimeFlowView.get(position).setFavorCount(object.getInt("count"));
								mTimeFlowView.get(position).setIsFavor(
										object.getInt("optFlag") == 0 ? 
												false
												: true);
							
							
							if (mTimeFlowView.get(position).getIsFavor()) {
								showSmileface("已赞");
							} else {
								showCryFace("已取消");
							}
							notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						praiseable = true;
					}
				});
		// The tag marks this request in the Volley queue so it can be found later, for example
		// when cancelling by tag.
		favorPost.setTag("timeflowsPraise");
		BrisaniaVolley.addRequest(favorPost);
	}

	/**
	 * Each call creates a new MediaPlayer that streams the URL. prepareAsync returns at once and
	 * playback starts in the prepared callback. The player is released when playback completes,
	 * and exceptions from setup are caught and printed.
	 */
	public void PlaySound(String url){
		try
		{
			MediaPlayer mp=new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(url);
			mp.prepareAsync();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				public void onPrepared(MediaPlayer mp){
					mp.start();
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){
					mp.release();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				// Returning true tells MediaPlayer the error was handled, so it does not also call
				// the completion listener.
				public boolean onError(MediaPlayer mp,int what,int extra){
					mp.reset();//可以用作播放网络音频出错等异常时处理
					return true;//用于停止播放
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
