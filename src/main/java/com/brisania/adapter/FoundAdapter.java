/*
 * Feeds a list view with one combined feed: time flow entries first, then diary entries, each row
 * drawn from a recycled item layout. getView maps a list position onto one of the two lists,
 * copies author, text, pictures, sound, privacy label and counts into a cached holder, and binds
 * click handlers that open profile, institution, picture, posting and reward screens. Praise taps
 * pass through one shared canPraise flag, so at most one praise request runs at a time across all
 * rows. Time flow praises use a queued Volley POST and diary praises a background RestTemplate
 * GET, and each reply updates the item in place and calls notifyDataSetChanged to redraw.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.activity.ShareTimeFlowActivity;
import com.brisania.data.DiaryView;
import com.brisania.data.TimeFlowView;
import com.brisania.fragment.FoundFragment;
import com.brisania.give.activity.GiveActivity;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.popular.entities.PraiseResponse;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.tool.PromptTool;
import com.brisania.view.ImageViewGroup;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class FoundAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<TimeFlowView> timeFlowViews;
	private List<DiaryView> diaryViews;
	/**
	 * Labels for the privacy level, looked up at level + 1, so level -1 maps to the first entry
	 * and level 1 to the last.
	 */
	private String[] publicLevel = { "私密", "半公开", "公开" };
	/**
	 * Read once in the constructor. When true every row shows the reward amount and its click
	 * handler, otherwise the reward view is hidden; a later change in preferences only takes
	 * effect in a new adapter.
	 */
	private boolean switchFlag=false;
	/**
	 * Current user's id from preferences, 0 when absent; it is sent with both kinds of praise
	 * request.
	 */
	private long uid;
	/**
	 * Guard shared by every row: a praise tap clears it, and the request's reply, error or
	 * post-execute step sets it again, so further praise taps anywhere are ignored while one
	 * request is pending.
	 */
	private boolean canPraise=true;
	
	/**
	 * Keeps references to both lists without copying them; whoever changes them must call
	 * notifyDataSetChanged so getCount and getView see the new contents.
	 */
	public FoundAdapter(Context context, List<DiaryView> diaryViews, List<TimeFlowView> timeFlowViews) {
		super();
		this.context = context;
		this.timeFlowViews = timeFlowViews;
		this.diaryViews = diaryViews;
		
		switchFlag=PreferencesUtils.getBoolean(context, "switchFlag", false);
		uid=PreferencesUtils.getLong(context, "uid", 0);
	}

	/**
	 * Time flows occupy positions 0 to size-1 and diaries follow. Example: with 3 time flows and 5
	 * diaries, position 2 returns the last time flow and position 4 returns diary 1 (4 - 3). With
	 * no time flows the position indexes diaries directly.
	 */
	public Object getItem(int position) {
		if(timeFlowViews.size()>0){
			if (position <timeFlowViews.size()) {
				return timeFlowViews.get(position);
			} else {
				return diaryViews.get(position-timeFlowViews.size());
			}
		}else{
			return diaryViews.get(position);
		}
	}

	public long getItemId(int position) {
		// The position itself serves as id, so an item's id changes whenever items are added or
		// removed ahead of it.
		return position;
	}

	public int getCount() {
		// Total rows is the sum of both lists; neither list may be null.
		return diaryViews.size()+timeFlowViews.size();
	}

	/**
	 * Builds a row in one of three branches (time flow, diary after time flows, diary when there
	 * are no time flows). Each fills the same locals, which the shared tail then writes into the
	 * holder. Because rows are recycled, each branch sets visibility and listeners itself so the
	 * previous row's state does not show through.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the list's layout params are not applied at inflation
			// time.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_found, null);
			holder.userImg = (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.publishtime_tv);
			holder.permissionTv = (TextView) convertView.findViewById(R.id.permission_tv);
			holder.audioBtn = (BrisaniaAudioPlayer) convertView.findViewById(R.id.audio_btn);
			// The play and stop icons are given once, when the holder is created, not on every
			// bind.
			holder.audioBtn.addView(context, R.drawable.btn_voice, R.drawable.btn_stop);
			holder.deviceTv = (TextView) convertView.findViewById(R.id.device_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.giveTv=(TextView) convertView.findViewById(R.id.tv_give);
			
			holder.praiseNumTv = (TextView) convertView.findViewById(R.id.praise_tv);
			holder.commentNumTv = (TextView) convertView.findViewById(R.id.conmment_tv);
			holder.tvMore=(TextView) convertView.findViewById(R.id.tv_more);
			holder.vLine=convertView.findViewById(R.id.v_line);
			holder.imageViewGroup = (ImageViewGroup) convertView.findViewById(R.id.image_group);
			// Storing the holder on the view lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		String nickName;
		String time;
		int deviceId;
		String content;
		String avatarUrl = null;
		boolean isFavor = false;
		String praiseNum;
		String commentNum;
        // pictures feeds the image grid and pics is handed to the detail screen; both get the same
        // URLs in the same order. They start empty, so an item without pictures hides the grid.
        List<String> pictures=new ArrayList<String>();
        ArrayList<String> pics=new ArrayList<String>();
        // Final so the reward click handler can capture them.
        final long did;
        final long diaryUid;
        String rewardSum;

        // Tell the reward handler which static position field of FoundFragment to set and which
        // index to store there.
        final boolean isTimeflow;
        final int curPosition;
		if(timeFlowViews.size()>0){
			if (position <timeFlowViews.size()) {
				// the last time flow item shows the "more" entry
				if (position==timeFlowViews.size()-1) {
					holder.vLine.setVisibility(View.VISIBLE);
					holder.tvMore.setVisibility(View.VISIBLE);
					// A new listener is set on each bind; the view only shows on the last time
					// flow row.
					holder.tvMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!DoubleClickUtils.isFastDoubleClick()) {
								jumpToShareTimeFlow();
							}
						}
					});
				}else{
					holder.vLine.setVisibility(View.GONE);
					holder.tvMore.setVisibility(View.GONE);
				}
				// Final so the click handlers below capture this row's item rather than whatever
				// the recycled view shows later.
				final TimeFlowView timeFlowView = timeFlowViews.get(position);
				curPosition=position;
				isTimeflow=true;
				avatarUrl = timeFlowView.getUserAttachmentUrl();
				nickName = timeFlowView.getUserNickname();
                // new Date reads the created value as milliseconds since the epoch, while diaries
                // pass their date object directly.
                time = DateDifferent.dateFormat(new Date(timeFlowView.getCreatedDate()));
                deviceId = timeFlowView.getDeviceId();
                // Concatenating with an empty string turns a null content into the text null,
                // which the content check near the end hides.
                content = BrisaniaHelper.getHtmlText("" + timeFlowView.getDiaryContent());
                isFavor = timeFlowView.getIsFavor();
                praiseNum = "" + timeFlowView.getFavorCount();
                commentNum = "" + timeFlowView.getCommentCount();
                did=timeFlowView.getId();
                diaryUid=timeFlowView.getCreatedBy();
                rewardSum=""+timeFlowView.getRewardSum();
                
                // Time flow rows never show the privacy label or the sound button.
                holder.permissionTv.setVisibility(View.GONE);
	            holder.audioBtn.setVisibility(View.GONE);
				if (timeFlowView.getPictureUrls() != null) {
	                pictures.clear();
	                pics.clear();
	                // Each URL is added to both lists as it is.
	                for (int i=0;i<timeFlowView.getPictureUrls().size();i++) {
	                    if(timeFlowView.getPictureUrls().get(i).contains("file://")){
	                    	pics.add(timeFlowView.getPictureUrls().get(i));
	                		pictures.add(timeFlowView.getPictureUrls().get(i));
	                    }else{
	                    	pics.add(timeFlowView.getPictureUrls().get(i));
	                		pictures.add(timeFlowView.getPictureUrls().get(i));
	                    }
					}
	            } 
				
				//点赞
				holder.praiseNumTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both the fast-click check and the pending guard must pass before the
						// guard is cleared and the request sent.
						if (!DoubleClickUtils.isFastDoubleClick()&&canPraise) {
							canPraise=false;	
							// position is a time flow index here, since this branch only handles
							// positions below the time flow count.
							timeFlowsPraise(position);
						}
					
					}
				});
				
				//头像			
				holder.userImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DoubleClickUtils.isFastDoubleClick()) {
							Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
		                    // Opens the author's home page keyed by the time flow's user id.
		                    intent.putExtra("uid", timeFlowView.getUserId());
		                    context.startActivity(intent);	
						}
					}
				});
				
				holder.nameTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						if (!DoubleClickUtils.isFastDoubleClick()) {
							Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
		                    intent.putExtra("uid", timeFlowView.getUserId());
		                    context.startActivity(intent);
		                }
					}
				});
							
			} else {
				holder.tvMore.setVisibility(View.GONE);
				holder.vLine.setVisibility(View.GONE);
				// Example: with 2 time flows, list position 5 shows diary index 3.
				int index = position - timeFlowViews.size();
                final DiaryView diaryView = diaryViews.get(index);
                // curPosition holds the diary index, not the list position, for the reward
                // handler.
                curPosition=index;
                isTimeflow=false;
				// An institution id of 0 marks a personal diary: the avatar comes from the user's
				// attachment id and taps open the user's home page. Any other id shows the
				// institution's logo and name, and taps open its web page.
				if(diaryView.getInstitutionId()==0){
					avatarUrl ="http://www.babydiary.example/commons/ucenter/attachment/download/"+diaryView.getUserAttachmentId();
	                nickName = diaryView.getUserNickname();
	                //头像
	                holder.userImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!DoubleClickUtils.isFastDoubleClick()) {
								Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
			                    intent.putExtra("uid", diaryView.getUserId());
			                    context.startActivity(intent);		
							}
						}
					});
					//名字
				    holder.nameTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							if (!DoubleClickUtils.isFastDoubleClick()) {
								Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
			                    intent.putExtra("uid", diaryView.getUserId());
			                    context.startActivity(intent);
							}
						}
					});
				}else{
					avatarUrl =diaryView.getInstitutionLogoUrl();
					nickName=diaryView.getInstitutionName();
					
	                //头像
					holder.userImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!DoubleClickUtils.isFastDoubleClick()) {
								jumpToInsititution(diaryView.getInstitutionUrl());
							}
						}
					});
					//名字
					holder.nameTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!DoubleClickUtils.isFastDoubleClick()) {
								jumpToInsititution(diaryView.getInstitutionUrl());
							}
						}
					});
				}
				
	            
                if (diaryView.getPictureUrls() != null && diaryView.getPictureUrls().size() > 0) {
	                pictures.clear();
	                pics.clear();
	                for (String url : diaryView.getPictureUrls()) {
	                    if(diaryView.getSql()){
	                		pics.add(String.format("file://%s", url));
	                		pictures.add(String.format("file://%s", url));
	                	}
	                	else {
	                		pics.add(url);
	                		pictures.add(url);
	                	}
	                }
	            }
                
              //点赞
				holder.praiseNumTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DoubleClickUtils.isFastDoubleClick()&&canPraise) {
							canPraise=false;
		                    // The task gets the diary index, which it uses both to look up the
		                    // diary id and to store the new count.
		                    new BrisaniaOtherDiaryPraiseHttp().execute(index);	
						}  
					}
				});
				
                // Only the first sound is used. The server may send the text "null" as a value,
                // which is compared case-insensitively. An empty array is skipped.
                if (diaryView.getDiarySounds() != null && diaryView.getDiarySounds().length > 0 && !diaryView.getDiarySounds()[0].equalsIgnoreCase("null")) {
	                holder.audioBtn.setVisibility(View.VISIBLE);
	                holder.audioBtn.setRecource("http://www.babydiary.example/commons/attachment/download/" + diaryView.getDiarySounds()[0], false);
	            } else {
	                holder.audioBtn.setVisibility(View.GONE);
	            }
                
                // The level arrives as numeric text; text that is not a number would throw from
                // Integer.valueOf. Only -1, 0 and 1 pass, mapping to label indexes 0, 1 and 2, so
                // 0 selects the middle label. Any other value, or null, hides the label.
                if (diaryView.getPublicLevel() != null && Integer.valueOf(diaryView.getPublicLevel()) < 2 && Integer.valueOf(diaryView.getPublicLevel()) >= -1) {
	                holder.permissionTv.setText(publicLevel[Integer.valueOf(diaryView.getPublicLevel()) + 1]);
	                holder.permissionTv.setVisibility(View.VISIBLE);
	            } else {
	                holder.permissionTv.setVisibility(View.GONE);
	            }
				
                time = DateDifferent.dateFormat(diaryView.getDiaryDate());
                deviceId = diaryView.getDeviceId();
                content = BrisaniaHelper.getHtmlText("" + diaryView.getDiaryContent());
                isFavor = diaryView.getIsFavor();
                praiseNum = "" + diaryView.getFavorCount();
                commentNum = "" + diaryView.getCommentCount();
                did=diaryView.getId();
                // For diaries the owner is getUserId, while time flows use getCreatedBy.
                diaryUid=diaryView.getUserId();
                rewardSum=""+diaryView.getRewardSum();	
				  
			}
		}else{
			holder.tvMore.setVisibility(View.GONE);
			holder.vLine.setVisibility(View.GONE);
            // With no time flows the position is already a diary index.
            final DiaryView diaryView = diaryViews.get(position);
            curPosition = position;
            isTimeflow = false;
			if(diaryView.getInstitutionId()==0){
				avatarUrl ="http://www.babydiary.example/commons/ucenter/attachment/download/"+diaryView.getUserAttachmentId();
                nickName = diaryView.getUserNickname();
                //头像
                holder.userImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DoubleClickUtils.isFastDoubleClick()) {
							Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
		                    intent.putExtra("uid", diaryView.getUserId());
		                    context.startActivity(intent);		
						}
					}
				});
				//名字
			    holder.nameTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						if (!DoubleClickUtils.isFastDoubleClick()) {
							Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
		                    intent.putExtra("uid", diaryView.getUserId());
		                    context.startActivity(intent);
						}
					}
				});
			}else{
				avatarUrl =diaryView.getInstitutionLogoUrl();
				nickName=diaryView.getInstitutionName();
				
                //头像
				holder.userImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DoubleClickUtils.isFastDoubleClick()) {
							jumpToInsititution(diaryView.getInstitutionUrl());
						}
					}
				});
				//名字
				holder.nameTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DoubleClickUtils.isFastDoubleClick()) {
							jumpToInsititution(diaryView.getInstitutionUrl());
						}
					}
				});
			}
			
            
            if (diaryView.getPictureUrls() != null && diaryView.getPictureUrls().size() > 0) {
                pictures.clear();
                pics.clear();
                for (String url : diaryView.getPictureUrls()) {
                    if(diaryView.getSql()){
                		pics.add(String.format("file://%s", url));
                		pictures.add(String.format("file://%s", url));
                	}else {
                		pics.add(url);
                		pictures.add(url);
                	}
                }
            }
            
          //点赞
			holder.praiseNumTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!DoubleClickUtils.isFastDoubleClick()&&canPraise) {
						canPraise=false;
	                    // position equals the diary index here, because no time flows precede the
	                    // diaries.
	                    new BrisaniaOtherDiaryPraiseHttp().execute(position);	
					}  
				}
			});
			
            if (diaryView.getDiarySounds() != null && diaryView.getDiarySounds().length > 0 && !diaryView.getDiarySounds()[0].equalsIgnoreCase("null")) {
                holder.audioBtn.setVisibility(View.VISIBLE);
                holder.audioBtn.setRecource("http://www.babydiary.example/commons/attachment/download/" + diaryView.getDiarySounds()[0], false);
            } else {
                holder.audioBtn.setVisibility(View.GONE);
            }
            
            if (diaryView.getPublicLevel() != null && Integer.valueOf(diaryView.getPublicLevel()) < 2 && Integer.valueOf(diaryView.getPublicLevel()) >= -1) {
                holder.permissionTv.setText(publicLevel[Integer.valueOf(diaryView.getPublicLevel()) + 1]);
                holder.permissionTv.setVisibility(View.VISIBLE);
            } else {
                holder.permissionTv.setVisibility(View.GONE);
            }
			
            time = DateDifferent.dateFormat(diaryView.getDiaryDate());
            deviceId = diaryView.getDeviceId();
            content = BrisaniaHelper.getHtmlText("" + diaryView.getDiaryContent());
            isFavor = diaryView.getIsFavor();
            praiseNum = "" + diaryView.getFavorCount();
            commentNum = "" + diaryView.getCommentCount();
            did=diaryView.getId();
            diaryUid=diaryView.getUserId();
            rewardSum=""+diaryView.getRewardSum();							  
		}
		//图片
		if (pictures.size() == 0) {
		    holder.imageViewGroup.setVisibility(View.GONE);
		} else if (pictures.size() >= 1 && pictures.size() <= 9) {
			holder.imageViewGroup.setVisibility(View.VISIBLE);
		    holder.imageViewGroup.setColumnSize(3);
		    holder.imageViewGroup.setImages(pictures, true);
		} else if (pictures.size() > 9) {
			holder.imageViewGroup.setVisibility(View.VISIBLE);
		    holder.imageViewGroup.setColumnSize(4);
		    holder.imageViewGroup.setImages(pictures, true);
		}
		if (pictures.size() > 0) {
			// Set only when there are pictures; it opens the detail screen at the tapped index
			// with the full pics list.
			holder.imageViewGroup.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {
				@Override
				public void onItemListener(int index) {
					Intent intent = new Intent(context, PicDetailActivity.class);
					intent.putExtra("pics", pics);
					intent.putExtra("position", index);
					context.startActivity(intent);
				}
			});
		}
		
		holder.nameTv.setText(nickName);
		holder.timeTv.setText(time);
		getDevice(holder.deviceTv, deviceId);
		// Empty content or the literal text null, in any case, hides the content view.
		if (content != null && content.length() > 0 && !"null".equalsIgnoreCase(content)) {
            holder.contentTv.setText(content);
            holder.contentTv.setVisibility(View.VISIBLE);
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }
		
		// Avatar loading runs asynchronously with the application's default display options.
		imageLoader.displayImage(avatarUrl, holder.userImg, BrisaniaApplication.getDefaultOptions());
		// The praise icon shows whether the current user has already praised this item; the count
		// text is set just after.
		if (isFavor) {
			Drawable drawableFavors = context.getResources().getDrawable(R.drawable.btn_praise_click);
			holder.praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
		} else {
			Drawable drawableFavors = context.getResources().getDrawable(R.drawable.btn_praise);
			holder.praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
		}
		holder.praiseNumTv.setText(""+praiseNum);
		holder.commentNumTv.setText(""+commentNum);
		holder.commentNumTv.setFocusable(false);
		if(switchFlag){
			holder.giveTv.setVisibility(View.VISIBLE);
			 // Shows the reward sum after a currency sign.
			 holder.giveTv.setText("￥"+rewardSum);
			 holder.giveTv.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					if (!DoubleClickUtils.isFastDoubleClick()) {
						if(isTimeflow){
							// The index goes to a static field of FoundFragment before the reward
							// screen starts; time flow and diary indexes use separate fields.
							FoundFragment.timeflowGivePosition=curPosition;
						}else{
							FoundFragment.diaryGivePosition=curPosition;
						}
						showGive(did, diaryUid);
					}
				}
			});
		}else{
			holder.giveTv.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views; one is created per inflated layout and kept as the view's tag.
	 */
	private static class ViewHolder {
		private RoundedImageView userImg;
		private TextView nameTv;
		private TextView timeTv;
		private TextView permissionTv;
		private BrisaniaAudioPlayer audioBtn;
		private TextView deviceTv;
		private TextView contentTv;
		private TextView giveTv;
		private TextView praiseNumTv;
		private TextView commentNumTv;
		private ImageViewGroup imageViewGroup;
		private View vLine;
		private TextView tvMore;
	
}
	/**
	 * 改变设备 Id 成文字
	 * 
	 * @param tv
	 * @param mDeviceId
	 */
	private void getDevice(TextView tv, int mDeviceId) {
		// Writes the source label for device ids 1 to 5; any other id sets no text.
		switch (mDeviceId) {
	        case 1:
	            tv.setText("来自网页");
	            break;
	        case 2:
	            tv.setText("来自Android");
	            break;
	        case 3:
	            tv.setText("来自iPhone");
	            break;
	        case 4:
	            tv.setText("来自iPad");
	            break;
	        case 5:
	            tv.setText("来自教师端");
	            break;
			}
	}
	
	
	//跳转到机构详情界面
	private void jumpToInsititution(String url){
		 // Passes the page address and a fixed title to the web screen as extras.
		 Intent intent=new Intent(context,BrisaniaPushWebFragment.class);
		 intent.putExtra("url",url);
		 intent.putExtra("title","机构");
		 context.startActivity(intent);
	}
	
    //跳转到发布光阴
    private void jumpToShareTimeFlow(){
        Intent intent=new Intent(context,ShareTimeFlowActivity.class);
        context.startActivity(intent);
    }
    
    //打赏
	public void showGive(long did,long diaryUid) {
		// Passes the item id and its owner's id. The context is cast to BrisaniaBase so the result
		// comes back under FoundFragment.REQ_GIVE, which means the adapter must be built with such
		// an activity as its context.
		Intent intent=new Intent(context,GiveActivity.class);
		intent.putExtra("did", did);
		intent.putExtra("diaryUid", diaryUid);
		((BrisaniaBase) context).startActivityForResult(intent, FoundFragment.REQ_GIVE);
	}

	private void timeFlowsPraise(final int position) {
		// The request body carries the time flow id and the current user id, both as strings.
		PraiseResponse praiseResponse = new PraiseResponse();
		praiseResponse.setDid("" + timeFlowViews.get(position).getId());
		praiseResponse.setUid("" + uid);
		String url = "https://www.babydiary.example/api/diary/favor";
		BrisaniaHttpPost brisaniaHttpPost = new BrisaniaHttpPost(url, praiseResponse, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The guard is released before parsing, so a malformed reply still allows
						// another praise.
						canPraise=true;
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The reply gives the new count and optFlag, where 0 means the item is
							// no longer praised and any other value means it is; the model changes
							// in place and the list redraws.
							timeFlowViews.get(position).setFavorCount(jsonObject.getInt("count"));
							timeFlowViews.get(position).setIsFavor(jsonObject.getInt("optFlag")==0?false:true);
							FoundAdapter.this.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						canPraise=true;
					}
				});
		// The tag lets queued requests be cancelled as a group through Volley.
		brisaniaHttpPost.setTag("timeFlowsPraise");
		BrisaniaVolley.addRequest(brisaniaHttpPost);

	}
	
	/**
	 * Sends a diary praise off the main thread and applies the server's new count when it
	 * finishes. The diary index is kept in a field so onPostExecute updates the same diary that
	 * was sent.
	 */
	private class BrisaniaOtherDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer> {
        private int httpStatusCode;
        private int index;
        
        @Override
        protected void onPreExecute() {
      
        }

        @Override
        protected Integer doInBackground(Integer... param) {
            // Stays null when the call fails, in which case httpStatusCode is set to -1.
            Integer result = null;
            index=param[0];
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // uid and the diary id fill the two URI template variables in that order; the body
                // is read as an Integer.
                ResponseEntity<Integer> responseEntity = restTemplate.exchange("https://www.babydiary.example/mobile/diary/favor?uid={uid}&did={did}", HttpMethod.GET, requestEntity, Integer.class, uid,diaryViews.get(index).getId());
                httpStatusCode = responseEntity.getStatusCode().value();
                result = responseEntity.getBody();
            } catch (RestClientException e) {
                httpStatusCode = -1;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	canPraise=true;
            // A -1 status shows the bad-network toast. A 200 with a body replaces the count and
            // flips the praised flag locally, since the reply carries only the count; other
            // statuses change nothing besides releasing the guard.
            if (httpStatusCode == -1) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            } else if (httpStatusCode == 200 && result != null) {
            	diaryViews.get(index).setFavorCount(result);
            	diaryViews.get(index).setIsFavor(!diaryViews.get(index).getIsFavor());
                FoundAdapter.this.notifyDataSetChanged();
            }
        }

    }

}
