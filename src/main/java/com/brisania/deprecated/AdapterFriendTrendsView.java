/*
 * Binds a list of DiaryView entries to BrisaniaOtherDiary rows, filling in each row's date,
 * author, visibility label, device, photos, text, praise and comment counts, voice clip, avatar
 * and location. All the adapter's code reads the shared mDiaryView list: getView, the click
 * listeners it attaches, and the praise task. Row clicks either open another screen or start
 * BrisaniaOtherDiaryPraiseHttp. That task toggles the praise on the server, writes the returned
 * count and the flipped favor flag back into the list entry, and redraws the list. The fresh
 * overloads swap in a new list and redraw; the two-argument one also sorts the list newest first.
 */
package com.brisania.deprecated;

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
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.give.activity.GiveActivity;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.view.BrisaniaOtherDiary;
import com.brisania.popular.view.BrisaniaOtherListBottom;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class AdapterFriendTrendsView extends BrisaniaAdapter {

    /**
     * Labels are chosen by publicLevel + 1, so level -1 gives the first label, 0 the second and 1
     * the third.
     */
    private String[] mPublicLevel = { "私密", "半公开", "公开" };

    private Context mContext;
    private List<DiaryView> mDiaryView;
    /**
     * Formats each row's post time as month, day, hour and minute.
     */
    private final SimpleDateFormat dateformat;
    private final SimpleDateFormat timeformat;

    /**
     * Reassigned on every getView call, so it only points at the row being bound at that moment;
     * the listeners capture position, not this field.
     */
    ViewHolder holder;

    /**
     * Read once from preferences in the constructor, so a later change to the preference is not
     * seen by this adapter instance.
     */
    private boolean switchFlag = false;

    public AdapterFriendTrendsView(Context context, List<DiaryView> diaryView) {
        super(context);
        this.mContext = context;
        mDiaryView = diaryView;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
    }

    /**
     * Sorts the caller's list in place, newest first, but only when the first entry has a date. In
     * the comparator a null date counts as older than any real date. For example, dates Jan 1,
     * null and Jan 3 become Jan 3, Jan 1, null.
     */
    public void fresh(Context context, List<DiaryView> diaryView) {
        this.mContext = context;
        this.mDiaryView = diaryView;
        if (mDiaryView != null && mDiaryView.size() > 0
                && mDiaryView.get(0).getCreatedDate() != null) {
            Collections.sort(mDiaryView, new Comparator<DiaryView>() {
                @Override
                public int compare(DiaryView lhs, DiaryView rhs) {
                    if (lhs.getCreatedDate() == null) {
                        return (rhs.getCreatedDate() == null) ? 0 : 1;
                    }
                    if (rhs.getCreatedDate() == null) {
                        return -1;
                    }
                    return -1 * lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
                }

            });
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without sorting, so rows appear in the order given, and keeps the existing
     * context.
     */
    public void fresh(List<DiaryView> diaryView) {
        this.mDiaryView = diaryView;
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
        // A null list reports zero rows, so the list view never calls getItem or getView for it.
        return (mDiaryView == null) ? 0 : mDiaryView.size();
    }

    /**
     * Reuses a recycled row when one is given. A new row has its child views looked up once and
     * cached in a ViewHolder stored as the view's tag. Every field is then rebound from the entry
     * at position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BrisaniaOtherDiary(mContext);
            holder.mAvatar = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmAvatar();
            holder.mBirth = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmBirth();
            holder.mSayTime = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmSayTime();
            holder.mWhoSay = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
                    .getmWhoSay();
            holder.mDevice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmDevice();
            holder.mPermission = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
                    .getmPermission();
            holder.mVoice = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem().getmVoice();
            holder.mAudioPlayButton = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
                    .getmAudioPlayBtn();
            holder.mUserCirclePhoto = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem()
                    .getmUserCirclePhoto();

            holder.mBrisaniaPhotoItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaPhotoItem();

            holder.mBrisaniaStartItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaStartItem();
            holder.mBrisaniaListBottom = ((BrisaniaOtherDiary) convertView).getmBrisaniaListBottom();
            holder.mBrisaniaLocalItem = ((BrisaniaOtherDiary) convertView).getmBrisaniaLocalItem();

            holder.mDiary = ((BrisaniaOtherDiary) convertView).getmBrisaniaDiaryItem().getmDiary();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The baby's age text and the post time both derive from createdDate, so both are bound
        // only when that date exists.
        if (mDiaryView.get(position).getCreatedDate() != null) {
            holder.mBirth.setText(BrisaniaHelper.getBabyYMD(mDiaryView.get(position).getCreatedDate(), mDiaryView.get(position).getBirthdate(), false));
            holder.mSayTime.setText(dateformat.format(mDiaryView.get(position).getCreatedDate()));
        }
        holder.mWhoSay.setText(mDiaryView.get(position).getUserNickname());
        // publicLevel is a numeric string and is parsed before use. Only -1, 0 and 1 set a label;
        // for example, "1" gives index 2, the last label.
        if (mDiaryView.get(position).getPublicLevel() != null && Integer.valueOf(mDiaryView.get(position).getPublicLevel()) < 2 && Integer.valueOf(mDiaryView.get(position).getPublicLevel()) >= -1) {
            holder.mPermission.setText(mPublicLevel[Integer
                    .valueOf(mDiaryView.get(position).getPublicLevel()) + 1]);
        }

        // Device ids 1 to 4 map to web, Android, iPhone and iPad labels; any other id sets no
        // text.
        switch (mDiaryView.get(position).getDeviceId()) {
        case 1:
            holder.mDevice.setText("发自网页");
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
        holder.mBrisaniaPhotoItem.setImageResouce(mDiaryView.get(position).getDiaryPictures());

        String mDiaryText = mDiaryView.get(position).getDiaryContent();
        // Empty or missing text hides the body view, so no blank gap is left in the row.
        if(mDiaryText == null || mDiaryText.length() == 0) {
            holder.mDiary.setVisibility(View.GONE);
        }
        else {
            holder.mDiary.setText(mDiaryText);
            // The HTML in the entry is reduced to plain text by Html.fromHtml, then passed through
            // HtmlFliterReverse before display.
            holder.mDiary.setText(HtmlFliterReverse(Html.fromHtml(mDiaryText).toString()));
            holder.mDiary.setVisibility(View.VISIBLE);
        }        

        // The bottom bar's praise button is looked up by its view tag. Its icon shows whether the
        // current user has already praised this entry.
        holder.mPraise = (Button) holder.mBrisaniaListBottom.findViewWithTag("FBottom2");
        if (mDiaryView.get(position).getIsFavor()) {
            Drawable favors = mContext.getResources().getDrawable(R.drawable.btn_praise_click);
            holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(favors, null, null, null);
        } else {
            Drawable favors = mContext.getResources().getDrawable(R.drawable.btn_praise);
            holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(favors, null, null, null);
        }
        holder.mPraise.setText(mDiaryView.get(position).getFavorCount().toString());
        holder.mCommentNum = (Button) holder.mBrisaniaListBottom.findViewWithTag("FBottom3");
        holder.mCommentNum.setText(mDiaryView.get(position).getCommentCount().toString());

        // Only the first sound attachment id is used; the play button and a click on the voice
        // label both load it from the attachment download URL.
        if (mDiaryView.get(position).getDiarySounds() != null) {
            holder.mVoice.setVisibility(View.VISIBLE);
            holder.mAudioPlayButton.setVisibility(View.VISIBLE);
            holder.mAudioPlayButton.setRecource("http://www.babyapp.example/commons/attachment/download/"
                    + mDiaryView.get(position).getDiarySounds()[0], false);
            holder.mVoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list is read at click time, so the clip played is the one for whatever
                    // entry sits at this position then.
                    PlaySound("http://www.babyapp.example/commons/attachment/download/"
                            + mDiaryView.get(position).getDiarySounds()[0]);                    
                }
            });
        } else {
            holder.mVoice.setVisibility(View.GONE);
            holder.mAudioPlayButton.setVisibility(View.GONE);
        }

        // The avatar is fetched at 50x50 using the entry's timeline attachment id.
        imageLoader.displayImage("http://www.babyapp.example/commons/attachment/download/"
                + mDiaryView.get(position).getTimelineAttachmentId()
                + "/50x50", holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());
        convertView.setTag(holder);
        // A photo click opens the album viewer over every picture of every entry in the list, not
        // only this row's pictures. mAlbumNum counts the pictures in earlier rows so the viewer
        // starts on the clicked one. For example, if row 0 has 2 pictures and row 1 has 3,
        // clicking picture 2 in row 1 opens index 2 + 2 = 4 of 5 URLs.
        holder.mBrisaniaPhotoItem.setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener() {
            @Override
            public void onItemChanged(int id) {

                Intent intent = new Intent();
                int mAlbumNum = 0;
                ArrayList<String> mAlbumUrls = new ArrayList<String>();
                for(int i = 0; i < mDiaryView.size(); i++) {
                    if(mDiaryView.get(i).getDiaryPictures() != null) {
                        for(int j = 0; j < mDiaryView.get(i).getDiaryPictures().length; j++) {
                            // The album uses 500x500 versions of the pictures, larger than the
                            // row's own images.
                            mAlbumUrls.add("http://www.babyapp.example/commons/attachment/download/" + mDiaryView.get(i).getDiaryPictures()[j] + "/500x500");
                            if(i < position) {
                                mAlbumNum++;
                            }
                        }
                    }
                }
                intent.putExtra("mAlbumUrls",mAlbumUrls);
                intent.putExtra("position",id + mAlbumNum);
                intent.setClass(mContext, BrisaniaAlbumViewFragment.class);
                mContext.startActivity(intent);
                
                switch (id) {
                default:
                    break;
                }
            }
        });

        // Tapping the avatar opens the baby home page for this entry's timeline id, passed as
        // "tid".
        holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BabyHomePageActivity.class);
                intent.putExtra("tid", mDiaryView.get(position).getTimelineId());
                mContext.startActivity(intent);
            }
        });

        // A location is shown only when it is non-empty and is not the literal text "null" in any
        // letter case.
        if (mDiaryView.get(position).getLocal() == null
                || mDiaryView.get(position).getLocal().isEmpty()
                || mDiaryView.get(position).getLocal().equalsIgnoreCase("null")) {
            holder.mBrisaniaLocalItem.setVisibility(View.GONE);
        } else {
            holder.mBrisaniaLocalItem.setText(mDiaryView.get(position).getLocal());
            holder.mBrisaniaLocalItem.setVisibility(View.VISIBLE);
        }

        // Whether the give button appears depends on the switchFlag preference read at
        // construction.
        if (switchFlag) {
            holder.mBrisaniaListBottom.showGiveBtn();
        } else {
            holder.mBrisaniaListBottom.hideGiveBtn();
        }

        holder.mBrisaniaListBottom
                .setOnItemChangedListener(new BrisaniaOtherListBottom.OnItemChangedListener() {
                    @Override
                    public void onItemChanged(int id) {

                        // Bottom bar item 0 opens the give screen, 2 toggles praise through a
                        // background request, and 3 opens the diary detail; other ids only reach
                        // the debug log.
                        switch (id) {
                        case 0:
                            showGive(position);
                            break;
                        case 2:
                            new BrisaniaOtherDiaryPraiseHttp()
                                    .execute(new Integer[] {
                                        position
                                    });
                            break;
                        case 3:
                            showDetail(position);
                            break;
                        default:
                            break;
                        }
                        if (DebugConfig.debug)
                            Log.v("QiLog",
                                    "com.brisania.timeline.DyCommentAdapter.AdapterBookDiaryView.onItemChanged ~~~ "
                                            + position);
                    }
                });
        ((BrisaniaOtherDiary) convertView)
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return convertView;
    }

    /**
     * The whole DiaryView is passed as an extra, so DiaryView must be Serializable or Parcelable
     * for this putExtra call to compile.
     */
    public void showDetail(int position) {
        Intent intent = new Intent(mContext, BrisaniaDiaryDetailActivity.class);
        intent.putExtra("DiaryView", mDiaryView.get(position));
        mContext.startActivity(intent);
    }    
  
    /**
     * Each call creates its own MediaPlayer and prepares it asynchronously. The player starts from
     * the prepared callback and is released when playback completes. An error resets the player
     * and returns true, which marks the error as handled, so the completion listener does not run.
     * A failure from setDataSource is caught and only logged when debugging.
     */
    public void PlaySound(String path) {
        if(DebugConfig.debug) Log.v("QiLog","com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ " + path);
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.prepareAsync();
    
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
    
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
    
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    return true;
                }
            });
        }catch(Exception e) {
            if(DebugConfig.debug) Log.v("QiLog","com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ " + e.toString());
        }
    }

    /**
     * Caches the child views of one row so rebinding skips repeated lookups; getView stores it as
     * the row view's tag.
     */
    public static class ViewHolder {
        private TextView mAvatar;
        private TextView mBirth;
        private TextView mSayTime;
        private TextView mWhoSay;
        private TextView mDevice;
        private TextView mPermission;
        private TextView mVoice;

        public TextView mDiary;

        private RoundedImageView mBabyCirclePhoto;
        private RoundedImageView mUserCirclePhoto;

        private TextView mBrisaniaLocalItem;

        private BrisaniaStartItem mBrisaniaStartItem;
        private BrisaniaPhotoItem mBrisaniaPhotoItem;
        private BrisaniaOtherListBottom mBrisaniaListBottom;

        private BrisaniaAudioPlayer mAudioPlayButton;

        protected String[] imageResouce;
        protected List<ImageView> imageViews;
        List<LinearLayout> layouts;
        private Button mPraise;
        private Button mCommentNum;

    }

    /**
     * The give screen receives the diary id as "did" and the author's user id as "diaryUid".
     */
    public void showGive(int position) {
        Intent intent = new Intent(mContext, GiveActivity.class);
        intent.putExtra("did", mDiaryView.get(position).getId());
        intent.putExtra("diaryUid", mDiaryView.get(position).getUserId());
        mContext.startActivity(intent);
    }

    /**
     * Sends the praise toggle off the UI thread. doInBackground records the position and the HTTP
     * status, and onPostExecute applies the result on the UI thread.
     */
    class BrisaniaOtherDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer> {

        int position;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Kept in a field because onPostExecute only receives the result, not the parameters.
            position = params[0];
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();

                // Add the String and JSON message converters
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                // The JSON converter is what lets the response body be read as an Integer, the
                // entry's new favor count.
                restTemplate.getMessageConverters().add(
                        new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter());
                // Make the HTTP GET request, marshaling the response to an
                // Integer

                ResponseEntity<Integer> response = restTemplate.exchange("http://www.babyapp.example"
                        + "/mobile/diary/favor?uid={uid}&did={did}", HttpMethod.GET,
                        requestEntity, Integer.class, uid, mDiaryView.get(position)
                                .getId());
                // RestTemplate's default error handling throws RestClientException for 4xx and 5xx
                // replies. Those replies therefore skip this line and end with the status set to
                // -1, the same as a network failure.
                mHttpStatusCode = response.getStatusCode().value();

                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ "
                                    + response.getStatusCode());
                }

                return response.getBody();
            } catch (RestClientException e) {
                if (DebugConfig.debug) {
                    Log.v("QiLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
            }
            mHttpStatusCode = -1;
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // -1 shows the bad-network message. A 200 with a body stores the new count and flips
            // the favor flag; for example, an unpraised entry with 4 praises that gets 5 back
            // becomes praised with 5. Any other outcome changes nothing.
            if (mHttpStatusCode == -1) {
                showCryFace(mContext.getString(R.string.bad_network));
            } else if (mHttpStatusCode == 200 && result != null) {
                // 赞操作返回成功
                if (DebugConfig.debug) {
                    Log.v("QiLog", "BrisaniaOtherDiaryDetailFragment.onSendSuccess ~~~ "
                            + result);
                }

                mDiaryView.get(position)
                        .setFavorCount(result);
                mDiaryView.get(position).setIsFavor(
                        !mDiaryView.get(position).getIsFavor());
                // The message follows the flag after the flip: now praised gives a smile face, now
                // unpraised gives a cry face.
                if (mDiaryView.get(position).getIsFavor()) {
                    showSmileface("已赞");
                } else {
                    showCryFace("已取消");
                }
                // Redrawing makes getView pick up the new count and praise icon from the updated
                // entry.
                notifyDataSetChanged();

            } else if (mHttpStatusCode == 200) {

            }
        }
    }

}
