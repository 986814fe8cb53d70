/*
 * Binds a list of DiaryView entries to timeline rows built from BrisaniaOtherDiary views. Each row
 * shows author, time, visibility, device, pictures, text, audio, location and favor and comment
 * counts. fresh replaces the list, sorts it newest first and redraws. getView fills a cached
 * ViewHolder per row and wires taps that open the album, the author's homepage, the give screen or
 * the diary detail. A favor tap runs BrisaniaDiaryPraiseHttp in the background, which writes the
 * server's new count and the toggled favor flag back into the shared list and redraws.
 */
package com.brisania.timeline.otherbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.give.activity.GiveActivity;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.view.BrisaniaOtherDiary;
import com.brisania.popular.view.BrisaniaOtherListBottom;
import com.brisania.timeline.otherbaby.view.BrisaniaOtherDiaryItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
    *
    * 日记时间轴的数据适配器
    */
@Deprecated
public class AdapterOtherDiaryView extends BrisaniaAdapter{
    private Context mContext;
    /**
     * Every position used by getView, the click listeners and the favor task indexes into this
     * list, so replacing it through fresh changes what those later reads see.
     */
    private List<DiaryView> mDiaryView;
    private final SimpleDateFormat dateformat;
    private final SimpleDateFormat timeformat;
    /**
     * Indexed by publicLevel + 1, so level -1 maps to index 0, 0 to 1 and 1 to 2; getView only
     * reads it after checking that the level is in that range.
     */
    private String[] mPublicLevel = new String[]{"私密","半公开","公开"};
    /**
     * Read once from preferences, with 0 when nothing is stored, and sent as the uid parameter of
     * every favor request.
     */
    private long uid;
    /**
     * Shared by all rows, so while one favor request is running, favor taps on any row are ignored
     * until onPostExecute sets it back to true.
     */
    private boolean isPraiseable = true;//防止点击多次发送多次请求
    private boolean isCommentable = true;//防止点击多次去到多个页面
	/**
	 * Read once in the constructor, so a later change to the stored preference only takes effect
	 * for a new adapter.
	 */
	private boolean switchFlag = false;
    /**
     * The given list is used in its passed order; it is sorted only when fresh is called.
     */
    public AdapterOtherDiaryView(Context context, ImageLoader imageLoader,
			List<DiaryView> list) {
		super(context);
		mContext = context;
		mDiaryView = list;
        this.imageLoader = imageLoader;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        this.uid = PreferencesUtils.getLong(context, "uid", 0);
		switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
	}
    
    /**
     * Sorts the passed list in place, so the caller's list object is reordered as well, and then
     * asks the list view to rebind every row.
     */
    public void fresh(Context context, List<DiaryView> list) {
        mContext = context;
        mDiaryView = list;
        if(mDiaryView != null){
        	Collections.sort(mDiaryView, new Comparator<DiaryView>(){
                @Override
                public int compare(DiaryView lhs, DiaryView rhs) {
                	// Entries without a creation date sort after all dated ones, and two undated
                	// entries compare as equal.
                	if (lhs.getCreatedDate() == null) {
                		return rhs.getCreatedDate() == null ? 0 : 1;
                	}
                	if (rhs.getCreatedDate() == null) {
                		return -1;
                	}
                	// Negating the natural date order gives newest first: an entry created later
                	// compares as smaller and so comes earlier.
                	return -lhs.getCreatedDate().compareTo(rhs.getCreatedDate());	
                }

        	});
        }
        
        notifyDataSetChanged();
    }
    
	@Override
	public Object getItem(int position) {
		return mDiaryView.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return (mDiaryView == null) ? 0 : mDiaryView.size();
	}

	/**
	 * A single field reused by every getView call; it is cleared at the start of each call and
	 * then points at the holder of the row being bound.
	 */
	ViewHolder holder;
	public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;

		// A new row view is built and its child views looked up only when the list has no recycled
		// view; otherwise the holder stored as the view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = new BrisaniaOtherDiary(mContext);
			holder.mAvatar = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmAvatar();
			holder.mBirth = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmBirth();
			holder.mSayTime = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmSayTime();
			holder.mWhoSay = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmWhoSay();
			holder.mDevice = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmDevice();
			holder.mPermission = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmPermission();
			holder.mVoice = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaStartItem().getmVoice();
			holder.mAudioPlayButton = ((BrisaniaOtherDiary)convertView).
					getmBrisaniaStartItem().getmAudioPlayBtn();
			holder.mBabyCirclePhoto = ((BrisaniaOtherDiary)convertView).
					getmBrisaniaStartItem().getmBabyCirclePhoto();
			holder.mUserCirclePhoto = ((BrisaniaOtherDiary)convertView).
					getmBrisaniaStartItem().getmUserCirclePhoto();
			holder.mBrisaniaDiaryItem = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaDiaryItem();
			holder.mBrisaniaPhotoItem = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaPhotoItem();
			holder.mBrisaniaStartItem = ((BrisaniaOtherDiary)convertView).
					getmBrisaniaStartItem();
			holder.mBrisaniaListBottom = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaListBottom();
			holder.mBrisaniaLocalItem = ((BrisaniaOtherDiary)convertView)
					.getmBrisaniaLocalItem();
			holder.mDiary = ((BrisaniaOtherDiary) convertView)
					.getmBrisaniaDiaryItem().getmDiary();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        DiaryView diaryView = mDiaryView.get(position);

		if (mDiaryView.get(position).getCreatedDate() != null) {
			holder.mSayTime.setText(dateformat.format(diaryView
					.getCreatedDate()));
		}
		holder.mWhoSay.setText(diaryView.getUserNickname());
		// The level string is parsed and range-checked before indexing, so a value such as 2
		// leaves the permission text unchanged. For example, "0" gives index 1 and shows the
		// half-public label.
		if (diaryView.getPublicLevel() != null && Integer.valueOf(diaryView.getPublicLevel())<2 && Integer.valueOf(mDiaryView.get(position).getPublicLevel())>=-1) {
			holder.mPermission.setText(mPublicLevel[Integer.valueOf(diaryView
					.getPublicLevel()) + 1]);
		}
		int mDeviceId = mDiaryView.get(position).getDeviceId();
		// Device ids 1 to 4 select the web, Android, iPhone or iPad label.
		switch(mDeviceId){
			case 1:
				holder.mDevice.setText("发自网页");break;
			case 2:
				holder.mDevice.setText("来自Android");break;
			case 3:
				holder.mDevice.setText("来自iPhone");break;
			case 4:
				holder.mDevice.setText("来自iPad");break;
		}

		holder.mBrisaniaPhotoItem.setImageResouce(diaryView.getDiaryPictures());
		String mDiaryText = diaryView.getDiaryContent();
		// Empty or missing text hides the text view. Otherwise the HTML is rendered to plain text
		// with Html.fromHtml and then passed through HtmlFliterReverse before display.
		if (mDiaryText == null || mDiaryText.length() == 0) {
			holder.mDiary.setVisibility(View.GONE);
		} else {
			holder.mDiary.setText(mDiaryText);
			holder.mDiary.setText(HtmlFliterReverse(Html.fromHtml(mDiaryText).toString()));
			holder.mDiary.setVisibility(View.VISIBLE);
		}
		// The favor and comment buttons are found by their tags FBottom2 and FBottom3 inside the
		// bottom bar on every bind.
		holder.mPraise = (Button) holder.mBrisaniaListBottom
				.findViewWithTag("FBottom2");

		// The favor icon reflects whether the current user has already favored this diary, and the
		// count comes straight from the entry.
		if (diaryView.getIsFavor()) {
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
		holder.mPraise.setText(diaryView.getFavorCount().toString());

		holder.mCommentNum = (Button) holder.mBrisaniaListBottom
				.findViewWithTag("FBottom3");

		holder.mCommentNum.setText(diaryView.getCommentCount().toString());

		// Only the first sound attachment id is given to the audio button; when there are no
		// sounds, both audio views are hidden.
		if(diaryView.getDiarySounds() != null){
			holder.mAudioPlayButton.setVisibility(View.VISIBLE);
			holder.mAudioPlayButton.setRecource("http://www.diary-app.example/commons/attachment/download/"
					+ diaryView.getDiarySounds()[0],false);
			holder.mVoice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder.mVoice.setVisibility(View.GONE);
			holder.mAudioPlayButton.setVisibility(View.GONE);
		}


		// The author's avatar is requested at 100x100 through the inherited imageLoader.
		imageLoader.displayImage("http://www.diary-app.example"
				+ "/commons/ucenter/attachment/download/"
				+ diaryView.getUserAttachmentId() + "/" + 100 + "x" + 100,
				holder.mUserCirclePhoto);

		holder.mVoice.setVisibility(View.GONE);
		convertView.setTag(holder);
		// Opens the album viewer with every picture of every loaded diary, starting at the tapped
		// picture.
		holder.mBrisaniaPhotoItem
				.setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener() {

					@Override
					public void onItemChanged(int _position) {
						Intent intent = new Intent();
						int mAlbumNum = 0;
						ArrayList<String> mAlbumUrls = new ArrayList<String>();
						// mAlbumNum counts the pictures in diaries before this row. For example,
						// if row 0 has 2 pictures and this is row 1, tapping its second picture
						// (_position 1) opens the album at index 2 + 1 = 3.
						for(int i = 0;i<mDiaryView.size();i++){
							if(mDiaryView.get(i).getDiaryPictures()!=null){
								for(int j = 0;j<mDiaryView.get(i).getDiaryPictures().length;j++){
									mAlbumUrls.add("http://www.diary-app.example/commons/attachment/download/"+ mDiaryView.get(i).getDiaryPictures()[j]+"/500x500");
									if(i<position){
										mAlbumNum++;
									}
								}
							}
						}
						intent.putExtra("mAlbumUrls", mAlbumUrls);
						intent.putExtra("position",_position+mAlbumNum);
						intent.setClass(mContext,BrisaniaAlbumViewFragment.class);
						mContext.startActivity(intent);

						switch (_position) {
						default:
							if (DebugConfig.debug == true) {
								Log.v("QiLog",
										"com.brisania.timeline.DyCommentAdapter.AdapterBookDiaryView.onItemChanged mBrisaniaPhotoItem ~~~ "
												+ position);
							}
							break;
						}

					}
				});

		// Opens the homepage of the diary's author, passing the author's user id as "uid".
		holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("uid", mDiaryView.get(position).getUserId());
				intent.setClass(mContext, BrisaniaHomepageActivity.class);
				mContext.startActivity(intent);
			}
		});

		// A location that is missing, empty or the literal text "null" in any letter case hides
		// the location view.
		if(diaryView.getLocal()==null || diaryView.getLocal().isEmpty()|| diaryView.getLocal().equalsIgnoreCase("null")){
			holder.mBrisaniaLocalItem.setVisibility(View.GONE);
		}else{
			holder.mBrisaniaLocalItem.setText(diaryView.getLocal());
			holder.mBrisaniaLocalItem.setVisibility(View.VISIBLE);
		}
		// The give button shows only when the preference read in the constructor is set.
		if(switchFlag == true){
			holder.mBrisaniaListBottom.showGiveBtn();
		}else{
			holder.mBrisaniaListBottom.hideGiveBtn();
		}
		// Slot 0 opens the give screen, 2 toggles the favor and 3 opens the diary detail; other
		// slots only log.
		holder.mBrisaniaListBottom
				.setOnItemChangedListener(new BrisaniaOtherListBottom.OnItemChangedListener() {

					@Override
					public void onItemChanged(int _position) {
						switch (_position) {
						case 0:// 打赏
							showGive(position);
							break;
                            case 2:// 点赞
                                // The flag is cleared before the task starts, so a second tap made
                                // before the response arrives sends no second request.
                                if(isPraiseable){
                                    isPraiseable = false;
                                    BrisaniaDiaryPraiseHttp brisaniaDiaryPraiseHttp = new BrisaniaDiaryPraiseHttp();
                                    brisaniaDiaryPraiseHttp.execute(position);
                                }
                                break;
                            case 3:// 进入更多的评论页面
                                if(isCommentable){
                                    isCommentable = false;
                                    showDetail(position);
                                }
                                break;
                            default:
                                break;
						}

						if (DebugConfig.debug == true) {
							Log.v("QiLog",
									"com.brisania.timeline.DyCommentAdapter.AdapterBookDiaryView.onItemChanged ~~~ "
											+ position);
						}
					}
				});

		((BrisaniaOtherDiary) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // 设置前面的所有或者说绝大部分的控件失去焦点，这样就避免了抢焦点		
		return convertView;
	}

    /**
     * isCommentable is set back to true before the detail screen is started.
     */
    public void showDetail(int position) {

        isCommentable = true;

        Intent intent = new Intent(mContext, BrisaniaDiaryDetailActivity.class);

        // The detail screen gets the diary id under "did".
        intent.putExtra("did", mDiaryView.get(position).getId());
        mContext.startActivity(intent);
    }

	/**
	 * Opens the give screen for this row's diary, passing both the diary id and its author's user
	 * id.
	 */
	public void showGive(int position) {
		Intent intent = new Intent(mContext, GiveActivity.class);
		intent.putExtra("did", mDiaryView.get(position).getId());
		intent.putExtra("diaryUid", mDiaryView.get(position).getUserId());
		mContext.startActivity(intent);
	}

	/**
	 * Streams the URL through a new MediaPlayer that starts itself once prepared and releases
	 * itself when playback ends. Any exception during setup is only logged.
	 */
	public void PlaySound(String url){
		if (DebugConfig.debug == true) {
			Log.v("QiLog", "com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ "+url);
		}
		try {
			MediaPlayer player = new MediaPlayer();
			//这是设置播放器音频流类型,直接关系到声音的输出
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			// Preparation runs asynchronously, so playback begins from the prepared listener
			// rather than here.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener; the player is only reset, not released.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					return true;
				}
			});
		} catch (Exception e) {
			if (DebugConfig.debug == true) {
				Log.v("QiLog",
						"com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ "
								+ e.toString());
			}
		}

	}

    /**
     * Sends one favor toggle for the row index passed to execute and applies the server's answer
     * on the UI thread.
     */
    class BrisaniaDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer> {
        int position;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Kept in a field so onPostExecute updates the same row that the request was made for.
            this.position = params[0];
            Integer result = null;
            try {
                HttpEntity<?> header = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);
                RestTemplate mRestTemplate = new RestTemplate();
                // 设置成JSON消息方式
                mRestTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                mRestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // The uid and did placeholders are filled in order from the last two arguments,
                // here the stored user id and the row's diary id.
                ResponseEntity<Integer> get = mRestTemplate.exchange(
                        "https://www.diary-app.example/mobile/diary/favor?uid={uid}&did={did}",
                        HttpMethod.GET,
                        header,
                        Integer.class,
                        uid,mDiaryView.get(position).getId());
                mHttpStatusCode = get.getStatusCode().value();
                if (DebugConfig.debug == true) {
                    Log.v("QiLog",
                            "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                    + get.getStatusCode());
                }

                result = get.getBody();
            }catch (RestClientException e) {
                if (DebugConfig.debug == true) {
                    Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ "+ e.getMessage());
                }
                // -1 marks a request that failed before any status arrived, which onPostExecute
                // reports as a network problem.
                mHttpStatusCode = -1;
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Re-enables favor taps whatever the outcome, including failure.
            isPraiseable = true;
            if (mHttpStatusCode == -1) {
                showCryFace(mContext.getString(R.string.bad_network));
            } else if (mHttpStatusCode == 200 && result != null) {
                if (DebugConfig.debug == true) {
                    Log.v("QiLog",
                            "BrisaniaDiaryDetailFragment.onSendSuccess ~~~ "
                                    + result);
                }

                // On a 200 status with a body, the count is replaced by the server's value and the
                // favor flag is flipped locally, so the flag's new value decides which message is
                // shown. A 200 with no body changes nothing.
                mDiaryView.get(position).setFavorCount(result);
                mDiaryView.get(position).setIsFavor(!mDiaryView.get(position).getIsFavor());
                if(mDiaryView.get(position).getIsFavor()){
                	showSmileface("已赞");
                }else{
                	showCryFace("已取消");
                }
                notifyDataSetChanged();
            } else if (mHttpStatusCode == 200) {
            }

        }
    }
    
    /**
     * Caches the child views of one row view; it is stored as that view's tag so a recycled row
     * skips the lookups.
     */
    public static class ViewHolder {
        protected String[] imageResouce;
        protected List<ImageView> imageViews;
        List<LinearLayout> layouts;
        private TextView mAvatar;
        private TextView mBirth;
        private TextView mSayTime;
        private TextView mWhoSay;
        private TextView mDevice;
        private TextView mPermission;
        private BrisaniaAudioPlayer mAudioPlayButton;
        private TextView mVoice;
        private RoundedImageView mBabyCirclePhoto;
        private RoundedImageView mUserCirclePhoto;
        public BrisaniaOtherDiaryItem mBrisaniaDiaryItem;
        public BrisaniaPhotoItem mBrisaniaPhotoItem;
        public BrisaniaStartItem mBrisaniaStartItem;
        public BrisaniaOtherListBottom mBrisaniaListBottom;
        private TextView mBrisaniaLocalItem;
        public TextView mDiary;
        public Button mPraise;
        public Button mCommentNum;
    }
	
}
