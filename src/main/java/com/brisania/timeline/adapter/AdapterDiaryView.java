/*
 * Binds a list of DiaryView entries to timeline rows built as BrisaniaDiary views, filling in
 * author name and avatar, visibility level, device label, photos, text, praise and comment counts,
 * location and audio controls. getView reuses rows through a ViewHolder kept in each row's tag,
 * and wires click listeners that open a user homepage, an institution web page, the album viewer
 * or the give screen. A praise tap runs BrisaniaDiaryPraiseHttp off the UI thread, which updates
 * the entry, writes the list to the application cache under "DiaryView" plus tid, and refreshes
 * the rows. BrisaniaDiaryShareHttp fetches a share link for an entry and opens a chooser of share
 * targets. Both tasks look entries up again by position when they finish, so the list should keep
 * its order while a request runs.
 */
package com.brisania.timeline.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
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
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryView;
import com.brisania.data.OpenUrl;
import com.brisania.give.activity.GiveActivity;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.timeline.view.BrisaniaDiary;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.brisania.widgets.BrisaniaListBottom;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Adapter over a list of diaries that it holds by reference, so changes another owner makes to
 * that list appear after the next notifyDataSetChanged.
 */
@Deprecated
public class AdapterDiaryView extends BrisaniaAdapter
{
    /**
     * Read once from preferences (default 0) and used only to build the cache key "DiaryView" +
     * tid, which fresh(int) and the praise task both write.
     */
    private long tid;

    /**
     * Caches the subviews of one BrisaniaDiary row so that a recycled row skips the getter chain;
     * stored as the row's tag.
     */
    public static class ViewHolder
    {

        private TextView mSayTime;

        private TextView mAvatar;

        private TextView mBirth;

        private TextView mWhoSay;

        private TextView mVoice;

        public TextView mDiary;

        private TextView mDevice;

        private TextView mPermission;

        private TextView mBrisaniaLocalItem;

        public BrisaniaStartItem mBrisaniaStartItem;

        public BrisaniaPhotoItem mBrisaniaPhotoItem;

        public BrisaniaListBottom mBrisaniaListBottom;

        private BrisaniaAudioPlayer mAudioPlayButton;

        /**
         * Looked up again by the tag "Bottom3" on every bind, not when the row is created.
         */
        public Button mCommentNum;

        /**
         * Looked up again by the tag "Bottom2" on every bind, not when the row is created.
         */
        public Button mPraise;

        private RoundedImageView mUserCirclePhoto;

        protected String[] imageResouce;

        protected List<ImageView> imageViews;

        List<LinearLayout> layouts;

    }

    /**
     * Reassigned at the start of every getView call, so it holds the holder of the row bound most
     * recently; any later reader, such as a click listener, sees that row's views.
     */
    ViewHolder holder;

    private final int REQ_TO_DETAIL = 88;

    private Context mContext;

    /**
     * Set by fresh(int) to the index of the entry it removes.
     */
    private int mPosition;

    /**
     * Backing list; getCount treats null as empty, but getItem, getView and both tasks index it
     * directly.
     */
    private List<DiaryView> mDiaryView;

    private static final String TAG = "AdapterDiaryView";

    /**
     * Universal Image Loader's shared singleton; loads avatars, logos and the picture used for
     * sharing.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Null until PlaySound first runs; each call replaces it with a new MediaPlayer.
     */
    private MediaPlayer player;

    /**
     * True from the start of PlaySound until that playback completes, reports an error or fails
     * during setup.
     */
    private boolean isPlaying = false;

    /**
     * Set back to true when the share task finishes.
     */
    private boolean isShareable = true;

    /**
     * One guard for all rows: it is cleared before a praise request starts and restored in
     * onPostExecute whatever the result, so only one praise request runs at a time.
     */
    private boolean isPraiseable = true;

    private boolean isCommentable = true;

    /**
     * Read once in the constructor; it decides whether every row shows the give button.
     */
    private boolean switchFlag = false;

    /**
     * Preference values are read only here, so later changes to them are seen only by a newly
     * built adapter.
     */
    public AdapterDiaryView(Context context, List<DiaryView> DiaryViews) {
        super(context);
        this.mContext = context;
        mDiaryView = DiaryViews;
        // dateformat and timeformat are inherited fields; they are given fixed patterns here.
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        // Avatar attachment used for personal entries whose own attachment id is 0; defaults to 1
        // when the preference is missing.
        UAttachmentId = PreferencesUtils.getLong(mContext, "UAttachmentId", 1);
        tid = PreferencesUtils.getLong(mContext, "tid", 0);
        switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
    }

    /**
     * Replaces both the context and the list; later intents and listeners use the new context.
     */
    public void fresh(Context context, List<DiaryView> DiaryViews) {
        this.mContext = context;
        mDiaryView = DiaryViews;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {

        // Indexes the list directly, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mDiaryView.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever fresh(int) removes an entry.
        return position;
    }

    @Override
    public int getCount() {
        return mDiaryView == null ? 0 : mDiaryView.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Row creation: the BrisaniaDiary is built in code, not inflated, and parent is not used;
        // its parts are collected once into a new holder.
        holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = new BrisaniaDiary(mContext);
            holder.mBirth = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmBirth();
            holder.mSayTime = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmSayTime();
            holder.mWhoSay = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmWhoSay();
            holder.mDevice = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmDevice();
            holder.mPermission = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmPermission();
            holder.mVoice = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmVoice();
            holder.mAudioPlayButton = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmAudioPlayBtn();
            holder.mUserCirclePhoto = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmUserCirclePhoto();
            holder.mBrisaniaStartItem = ((BrisaniaDiary) convertView).getmBrisaniaStartItem();
            holder.mBrisaniaPhotoItem = ((BrisaniaDiary) convertView).getmBrisaniaPhotoItem();
            holder.mBrisaniaListBottom = ((BrisaniaDiary) convertView).getmBrisaniaListBottom();
            holder.mBrisaniaLocalItem = ((BrisaniaDiary) convertView).getmBrisaniaLocalItem();
            holder.mDiary = ((BrisaniaDiary) convertView).getmBrisaniaDiaryItem().getmDiary();
            // The tag lets the else branch below recover the same holder when the view is
            // recycled.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Final so that the click listeners created below can capture the entry bound to this row.
        final DiaryView diaryView = mDiaryView.get(position);

        // mWhoSay receives the formatted diary date; with a null date the recycled row keeps its
        // previous text.
        if (diaryView.getDiaryDate() != null)
        {
            this.holder.mWhoSay.setText(DateDifferent.dateFormat(diaryView.getDiaryDate()));
        }

        Log.d(TAG, "institutionId " + diaryView.getInstitutionId());
        // institutionId 0 marks a personal entry (nickname and user avatar); any other value marks
        // an institution entry (institution name and logo).
        if (diaryView.getInstitutionId() == 0) {
            this.holder.mSayTime.setText(diaryView.getUserNickname());
            // An attachment id of 0 falls back to UAttachmentId with no size suffix; otherwise the
            // URL asks for the "/100x100" form of the user's own attachment.
            if (diaryView.getUserAttachmentId() == 0) {
                imageLoader.displayImage(
                        "http://www.babyjournal.example/commons/ucenter/attachment/download/" + UAttachmentId,
                        this.holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());
            } else {
                imageLoader.displayImage(
                        "http://www.babyjournal.example/commons/ucenter/attachment/download/" + diaryView.getUserAttachmentId()
                        + "/100x100", this.holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());
            }

            // Reads the entry's institution id again when clicked, so the choice between homepage
            // and institution page follows the entry's value at click time.
            this.holder.mSayTime.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    if (diaryView.getInstitutionId() == 0)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("uid", diaryView.getUserId());
                        intent.setClass(mContext, BrisaniaHomepageActivity.class);
                        mContext.startActivity(intent);
                    } else
                    {
                        jumpToInsititution(diaryView.getInstitutionUrl());
                    }
                }
            });

        } else {
            this.holder.mSayTime.setText(diaryView.getInstitutionName());
            imageLoader.displayImage(
                    diaryView.getInstitutionLogoUrl(), this.holder.mUserCirclePhoto,
                    BrisaniaApplication.getDefaultOptions());
            // The institution URL is captured at bind time here, while the personal branch reads
            // the entry when the click happens.
            final String url = mDiaryView.get(position).getInstitutionUrl();
            this.holder.mSayTime.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    jumpToInsititution(url);
                }
            });
        }
        // publicLevel is a numeric string; only -1, 0 and 1 pass, shifted by one to index
        // mPublicLevel, e.g. "-1" gives mPublicLevel[0] and "1" gives mPublicLevel[2]. A
        // non-numeric string makes Integer.valueOf throw NumberFormatException, and an
        // out-of-range value leaves the recycled row's text in place.
        if (diaryView.getPublicLevel() != null && Integer.valueOf(diaryView.getPublicLevel()) < 2
                && Integer.valueOf(diaryView.getPublicLevel()) >= -1)
            this.holder.mPermission.setText("-" + mPublicLevel[Integer.valueOf(diaryView.getPublicLevel()) + 1]);
        // Device ids 1 to 4 map to fixed labels; any other id leaves mDevice as the recycled row
        // had it.
        switch (diaryView.getDeviceId())
        {
            case 1:
                this.holder.mDevice.setText("发自网页");
                break;
            case 2:
                this.holder.mDevice.setText("来自Android");
                break;
            case 3:
                this.holder.mDevice.setText("来自iPhone");
                break;
            case 4:
                this.holder.mDevice.setText("来自iPad");
                break;
        }

        // getSql marks an entry held locally; such entries pass only picture paths, while server
        // entries also pass their picture views.
        if (diaryView.getSql())
        {
            this.holder.mBrisaniaPhotoItem.setImageResouce(diaryView.getDiaryPictures());
        } else
        {
            this.holder.mBrisaniaPhotoItem.setImageResouce(diaryView.getDiaryPictures(),
                    diaryView.getDiaryPictureViews());
        }
        // Local entries are labelled offline and lose the bottom bar, so praise, comment and give
        // cannot be reached for them; server entries get the bar back, which matters for recycled
        // rows.
        if (diaryView.getSql())
        {
            this.holder.mDevice.setText("离线");
            this.holder.mBrisaniaListBottom.setVisibility(View.GONE);
        } else
            this.holder.mBrisaniaListBottom.setVisibility(View.VISIBLE);

        String mDiaryText = diaryView.getDiaryContent();
        if (mDiaryText != null && mDiaryText.length() != 0)
        {
            this.holder.mDiary.setText(mDiaryText);
            // This second setText replaces the first: Html.fromHtml turns the markup into plain
            // text, and HtmlFliterReverse is then applied to that text.
            this.holder.mDiary.setText(HtmlFliterReverse(Html.fromHtml(mDiaryText).toString()));
            this.holder.mDiary.setVisibility(View.VISIBLE);
        } else
        {
            this.holder.mDiary.setVisibility(View.GONE);
        }

        // Favor state picks the icon: btn_praise_click when the entry is favored, btn_praise
        // otherwise.
        this.holder.mPraise = (Button) this.holder.mBrisaniaListBottom.findViewWithTag("Bottom2");
        if (diaryView.getIsFavor())
        {
            Drawable drawable_praise = mContext.getResources().getDrawable(R.drawable.btn_praise_click);
            this.holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawable_praise, null, null, null);
        } else
        {
            Drawable drawable_praise = mContext.getResources().getDrawable(R.drawable.btn_praise);
            this.holder.mPraise.setCompoundDrawablesWithIntrinsicBounds(drawable_praise, null, null, null);
        }
        // getFavorCount and getCommentCount must be non-null, since toString is called on them
        // directly.
        this.holder.mPraise.setText(diaryView.getFavorCount().toString());

        this.holder.mCommentNum = (Button) this.holder.mBrisaniaListBottom.findViewWithTag("Bottom3");
        this.holder.mCommentNum.setText(diaryView.getCommentCount().toString());
        // Keeps the button from taking focus, so a tap on the list row still reaches the row.
        this.holder.mCommentNum.setFocusable(false);
        // Server entries prefer a server sound, using only the first id in getDiarySounds; false
        // tells setRecource that the value is a URL, not a local path.
        if (!diaryView.getSql())
        {
            if (diaryView.getDiarySounds() != null)
            {
                this.holder.mVoice.setVisibility(View.VISIBLE);
                this.holder.mAudioPlayButton.setVisibility(View.VISIBLE);
                this.holder.mAudioPlayButton.setTag(diaryView.getDiarySounds()[0]);
                this.holder.mAudioPlayButton.setRecource(
                        "http://www.babyjournal.example/commons/attachment/download/" + diaryView.getDiarySounds()[0], false);
                this.holder.mVoice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if (!isPlaying)
                        {
                        }
                        holder.mAudioPlayButton.setClickable(true);
                    }
                });
            } else if (diaryView.getDiarySoundsPath() != null && !diaryView.getDiarySoundsPath().isEmpty())
            {
                this.holder.mAudioPlayButton.setVisibility(View.VISIBLE);
                this.holder.mAudioPlayButton.setRecource(diaryView.getDiarySoundsPath(), true);

            } else
            {
                this.holder.mVoice.setVisibility(View.GONE);
                this.holder.mAudioPlayButton.setVisibility(View.GONE);
            }
            // Whatever branch ran above, mVoice ends hidden and without animation, so only
            // mAudioPlayButton can stay visible for server entries.
            this.holder.mVoice.setVisibility(View.GONE);
            holder.mVoice.clearAnimation();
        } else
        {

            // Local entries can play only a recorded file; the mVoice listener sends its path to
            // PlaySound.
            if (diaryView.getDiarySoundsPath() != null && !diaryView.getDiarySoundsPath().isEmpty()) // 录音
            {

                this.holder.mAudioPlayButton.setVisibility(View.VISIBLE);
                this.holder.mAudioPlayButton.setRecource(diaryView.getDiarySoundsPath(), true);
                this.holder.mVoice.setVisibility(View.VISIBLE);
                holder.mVoice.setTag(diaryView.getDiarySoundsPath());
                holder.mVoice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        PlaySound(diaryView.getDiarySoundsPath());
                    }
                });
            } else
            {
                this.holder.mAudioPlayButton.setVisibility(View.GONE);
                this.holder.mVoice.setVisibility(View.GONE);
                holder.mVoice.clearAnimation();
            }
            // As for server entries, mVoice is hidden after either branch, so the play button is
            // the visible control.
            this.holder.mVoice.setVisibility(View.GONE);

        }
        convertView.setTag(holder);
        // A picture tap opens the album with every picture of every entry as one flat list.
        // picturesBefore counts pictures in earlier rows, e.g. rows 0 and 1 with 3 and 2 pictures
        // and a tap on picture 1 of row 2 give 3 + 2 + 1 = 6. Taps on local rows do nothing.
        holder.mBrisaniaPhotoItem.setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener()
        {
            @Override
            public void onItemChanged(int pictureIndex) {
                if (!diaryView.getSql())
                {
                    Intent intent = new Intent();
                    int picturesBefore = 0;
                    ArrayList<String> mAlbumUrls = new ArrayList<String>();

                    for (int i = 0; i < mDiaryView.size(); i++)
                    {
                        // Entries with a null picture array add nothing to the list or the offset.
                        if (mDiaryView.get(i).getDiaryPictures() != null)
                        {
                            for (int j = 0; j < mDiaryView.get(i).getDiaryPictures().length; j++)
                            {
                                if (mDiaryView.get(i).getSql())
                                {
                                    mAlbumUrls.add("file://" + mDiaryView.get(i).getDiaryPictures()[j]);
                                } else
                                {
                                    mAlbumUrls.add("http://www.babyjournal.example/commons/attachment/download/"
                                            + mDiaryView.get(i).getDiaryPictures()[j]);
                                }
                                if (i < position)
                                {
                                    picturesBefore++;
                                }
                            }
                        }
                    }
                    intent.putExtra("mAlbumUrls", mAlbumUrls);
                    intent.putExtra("position", pictureIndex + picturesBefore);
                    intent.setClass(mContext, BrisaniaAlbumViewFragment.class);
                    mContext.startActivity(intent);
                }

            }

        });

        // The avatar behaves like the name: homepage for personal entries, institution page
        // otherwise.
        this.holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (diaryView.getInstitutionId() == 0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("uid", diaryView.getUserId());
                    intent.setClass(mContext, BrisaniaHomepageActivity.class);
                    mContext.startActivity(intent);
                } else
                {
                    jumpToInsititution(diaryView.getInstitutionUrl());
                }
            }
        });
        // The location is shown unless it is null, empty, or the literal text "null" in any letter
        // case.
        if (diaryView.getLocal() != null && !diaryView.getLocal().isEmpty()
                && !diaryView.getLocal().equalsIgnoreCase("null"))
        {
            this.holder.mBrisaniaLocalItem.setText(diaryView.getLocal());
            this.holder.mBrisaniaLocalItem.setVisibility(View.VISIBLE);
        } else
        {
            this.holder.mBrisaniaLocalItem.setVisibility(View.GONE);
        }

        if (switchFlag)
            this.holder.mBrisaniaListBottom.showGiveBtn();
        else
            this.holder.mBrisaniaListBottom.hideGiveBtn();

        // Bottom bar index 0 opens the give screen and index 2 starts a praise request; any other
        // index is ignored here.
        this.holder.mBrisaniaListBottom.setOnItemChangedListener(new BrisaniaListBottom.OnItemChangedListener()
        {

            @Override
            public void onItemChanged(int index)
            {
                switch (index)
                {
                    case 0:
                        showGive(position);
                        break;
                    case 2:
                        // Clearing the flag before execute means further taps on any row are
                        // ignored until this request's onPostExecute sets it back.
                        if (isPraiseable)
                        {
                            isPraiseable = false;
                            new BrisaniaDiaryPraiseHttp().execute(new Integer[]
                            {
                                position
                            });
                        }
                        break;

                }
            }
        });
        // children must not take focus so the row itself stays clickable
        ((BrisaniaDiary) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }

    /**
     * Opens BrisaniaPushWebFragment with the institution URL and a fixed title.
     */
    private void jumpToInsititution(String url)
    {
        Intent intent = new Intent(mContext, BrisaniaPushWebFragment.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "机构");
        mContext.startActivity(intent);
    }

    /**
     * Passes the diary id and its author's user id; position must be a valid index into the list.
     */
    public void showGive(int position)
    {
        Intent i = new Intent(mContext, GiveActivity.class);
        i.putExtra("did", mDiaryView.get(position).getId());
        i.putExtra("diaryUid", mDiaryView.get(position).getUserId());
        mContext.startActivity(i);
    }

    /** Removes the row at position, the diary that was deleted, and caches the list. */
    public void fresh(int position)
    {
        mPosition = position;
        // remove shifts every later entry down by one, and an out-of-range position throws
        // IndexOutOfBoundsException.
        mDiaryView.remove(mPosition);
        // Stores the list under the same key the praise task writes, so both paths leave the cache
        // holding the current list.
        BrisaniaApplication.getCache().put("DiaryView" + tid, mDiaryView);
        notifyDataSetChanged();

    }

    /**
     * Fetches a share link for the entry at the given position, then builds a chooser: with
     * pictures it shares the first picture plus text, without pictures it shares text only.
     */
    private class BrisaniaDiaryShareHttp extends AsyncTask<Integer, Void, OpenUrl>
    {

        int position;

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected OpenUrl doInBackground(Integer... params) {

            OpenUrl response = null;
            // Kept in a field because onPostExecute must find the same entry after the request
            // returns.
            position = params[0];
            try
            {
                final String serviceUrl = "http://www.babyjournal.example/mobile/diary/openurl";
                // exchange fills the template variables in order: did with the diary id and uid
                // with the diary author's id.
                String mRequestUrl = serviceUrl + "?did={did}&uid={uid}";

                HttpEntity<?> request = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);
                RestTemplate rest = new RestTemplate();
                // These converters are appended to RestTemplate's defaults, and the JSON converter
                // maps the body to OpenUrl.
                rest.getMessageConverters().add(new StringHttpMessageConverter());
                rest.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                ResponseEntity<OpenUrl> responseEntity = rest.exchange(mRequestUrl, HttpMethod.GET, request,
                        OpenUrl.class, mDiaryView.get(position).getId(), mDiaryView.get(position).getUserId());

                // mHttpStatusCode is inherited and shared with the praise task.
                mHttpStatusCode = responseEntity.getStatusCode().value();

                if (DebugConfig.debug)
                {
                    Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground "
                            + "response.getStatusCode () ~~~ " + responseEntity.getStatusCode());
                }

                response = responseEntity.getBody();
            }
            catch (RestClientException e)
            {
                // RestTemplate's default error handler throws on 4xx and 5xx, so network and HTTP
                // errors both end here as -1, and onPostExecute then only dismisses the dialog and
                // resets the flag.
                mHttpStatusCode = -1;
            }

            return response;
        }

        @Override
        protected void onPostExecute(final OpenUrl result) {
            dismissProgressDialog();
            isShareable = true;
            if (mHttpStatusCode != -1)
            {

                // A 200 response with a body is needed before anything is shared.
                if (mHttpStatusCode == 200 && result != null)
                {

                    if (DebugConfig.debug)
                    {
                        Log.v("QiLog", "BrisaniaDiaryDetailFragment.onSendSuccess ~~~ " + result);
                    }

                    if (mDiaryView.get(position).getDiaryPictures() != null
                            && mDiaryView.get(position).getDiaryPictures().length > 0)
                    {
                        // Asks for a square version of the first picture at screen width, e.g. a
                        // width of 720 gives ".../<id>/720x720".
                        String url = "http://www.babyjournal.example/commons/attachment/download/"
                                + mDiaryView.get(position).getDiaryPictures()[0] + "/" + BrisaniaHelper.screenWidth
                                + "x" + BrisaniaHelper.screenWidth;
                        final String finalOpenurl = result.getOpenurl();
                        imageLoader.loadImage(url, new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                try
                                {
                                    // Writes the image as "Img" + picture id + ".jpg" in the app's
                                    // file area, opened world-readable so other apps can read it
                                    // through a file Uri.
                                    FileOutputStream out = mContext.openFileOutput(
                                            "Img" + mDiaryView.get(position).getDiaryPictures()[0] + ".jpg",
                                            Context.MODE_WORLD_READABLE);
                                    // JPEG at quality 100; the bitmap is recycled once written and
                                    // is not touched again.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                    bitmap.recycle();
                                    File file = mContext.getFileStreamPath(
                                            "Img" + mDiaryView.get(position).getDiaryPictures()[0] + ".jpg");
                                    Uri uri = Uri.fromFile(file);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/*");
                                    List<ResolveInfo> resInfo = mContext.getPackageManager()
                                            .queryIntentActivities(intent, 0);
                                    if (!resInfo.isEmpty())
                                    {
                                        List<Intent> targetedShareIntents = new ArrayList<Intent>();
                                        for (ResolveInfo info : resInfo)
                                        {
                                            Intent targeted = new Intent(Intent.ACTION_SEND);
                                            targeted.setType("image/*");

                                            ActivityInfo activityInfo = info.activityInfo;
                                            // With addShare set, only targets whose package or
                                            // class name matches the shareType pattern get an
                                            // intent, carrying the image and formatted text.
                                            if (BrisaniaHelper.addShare)
                                            {
                                                Pattern pattern = Pattern.compile(BrisaniaHelper.shareType);
                                                if (pattern.matcher(activityInfo.packageName).find()
                                                        || pattern.matcher(activityInfo.name).find())
                                                {
                                                    if (uri != null)
                                                    {
                                                        targeted.putExtra(Intent.EXTRA_STREAM, uri);
                                                        targeted.putExtra("sms_body",
                                                                mContext.getString(
                                                                        R.string.app_share,
                                                                        mDiaryView.get(position).getUserNickname(),
                                                                        mDiaryView.get(position).getDiaryContent())
                                                                        + "\n" + finalOpenurl);
                                                    }
                                                    targeted.putExtra(Intent.EXTRA_TEXT,
                                                            mContext.getString(
                                                                    R.string.app_share,
                                                                    mDiaryView.get(position).getUserNickname(),
                                                                    mDiaryView.get(position).getDiaryContent())
                                                                    + "\n" + finalOpenurl);
                                                    targeted.setPackage(activityInfo.applicationInfo.packageName);
                                                    targeted.setClassName(activityInfo.applicationInfo.packageName,
                                                            activityInfo.name);
                                                    targetedShareIntents.add(targeted);

                                                }
                                            } else
                                            {
                                                // Without addShare, the filter inverts to targets
                                                // that do not match, and they get text only, with
                                                // app_share used unformatted and nickname and
                                                // content appended after it.
                                                Pattern pattern = Pattern.compile(BrisaniaHelper.shareType);
                                                if (!pattern.matcher(activityInfo.packageName).find()
                                                        && !pattern.matcher(activityInfo.name).find())
                                                {
                                                    targeted.putExtra(Intent.EXTRA_TEXT,
                                                            mContext.getString(
                                                                    R.string.app_share)
                                                                    + mDiaryView.get(position).getUserNickname()
                                                                    + mDiaryView.get(position).getDiaryContent()
                                                                    + "\n" + finalOpenurl);
                                                    targeted.setPackage(activityInfo.applicationInfo.packageName);
                                                    targeted.setClassName(activityInfo.applicationInfo.packageName,
                                                            activityInfo.applicationInfo.className);
                                                    targetedShareIntents.add(targeted);
                                                    if (DebugConfig.debug)
                                                    {
                                                        Log.v("QiLog", "DynamicActivity.onLoadImage ~~~ " + finalOpenurl);
                                                    }
                                                }
                                            }

                                        }
                                        // The first targeted intent becomes the chooser's main
                                        // intent and the rest go in EXTRA_INITIAL_INTENTS; if no
                                        // target passed the filter, remove(0) throws and the
                                        // surrounding catch only prints the stack trace.
                                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                                                mContext.getString(R.string.comment_share_subject));
                                        if (chooserIntent != null)
                                        {
                                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                                    targetedShareIntents
                                                            .toArray(new Parcelable[] { }));
                                            try
                                            {
                                                mContext.startActivity(chooserIntent);
                                            }
                                            catch (ActivityNotFoundException ex)
                                            {
                                                // no activity can handle the share
                                            }
                                        }

                                    }

                                }
                                catch (Exception e)
                                {
                                    // Any failure while writing the file or building the chooser
                                    // is printed and the share is dropped.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } else
                    {
                        // Without pictures, plain text is shared to every text/plain handler whose
                        // package or class name does not match notShareWith.
                        final String finalOpenurl = result.getOpenurl();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        List<ResolveInfo> resInfo = mContext.getPackageManager()
                                .queryIntentActivities(intent, 0);
                        if (!resInfo.isEmpty())
                        {
                            List<Intent> targetedShareIntents = new ArrayList<Intent>();
                            for (ResolveInfo info : resInfo)
                            {
                                Intent targeted = new Intent(Intent.ACTION_SEND);
                                targeted.setType("text/plain");

                                ActivityInfo activityInfo = info.activityInfo;
                                Pattern pattern = Pattern.compile(BrisaniaHelper.notShareWith);

                                if (!pattern.matcher(activityInfo.packageName).find()
                                        && !pattern.matcher(activityInfo.name).find())
                                {
                                    // sms_body and EXTRA_TEXT carry the same text, so a messaging
                                    // target and other targets both receive it.
                                    targeted.putExtra("sms_body",
                                            mContext.getString(R.string.app_share,
                                                    mDiaryView.get(position).getUserNickname(),
                                                    mDiaryView.get(position).getDiaryContent())
                                                    + "\n" + finalOpenurl);
                                    if (DebugConfig.debug)
                                        Log.v("QiLog", "DynamicActivity ~~~ " + activityInfo.packageName + "+++"
                                                + activityInfo.name);

                                    targeted.putExtra(Intent.EXTRA_TEXT,
                                            mContext.getString(R.string.app_share,
                                                    mDiaryView.get(position).getUserNickname(),
                                                    mDiaryView.get(position).getDiaryContent())
                                                    + "\n" + finalOpenurl);
                                    targeted.setPackage(activityInfo.applicationInfo.packageName);
                                    targeted.setClassName(activityInfo.applicationInfo.packageName,
                                            activityInfo.applicationInfo.packageName);
                                    targetedShareIntents.add(targeted);
                                }

                            }
                            // Built as in the image branch: the first targeted intent is the main
                            // one and the others are extra choices.
                            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                                    mContext.getString(R.string.comment_share_subject));
                            if (chooserIntent != null)
                            {
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                        targetedShareIntents
                                                .toArray(new Parcelable[] { }));
                                try
                                {
                                    mContext.startActivity(chooserIntent);
                                }
                                catch (ActivityNotFoundException ex)
                                {
                                    // no activity can handle the share
                                }
                            }

                        }
                    }

                } else if (mHttpStatusCode == 200)
                {
                    // A 200 response with no body dismisses the dialog again and shares nothing.
                    dismissProgressDialog();
                }
            }
        }
    }

    /**
     * Toggles praise on the entry at the given position; the server answers with the new favor
     * count as an Integer.
     */
    private class BrisaniaDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer>
    {

        int position;

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            Integer response = null;
            position = params[0];
            try
            {
                final String serviceUrl = "https://www.babyjournal.example/mobile/diary/favor";
                // uid is an inherited field filled in as the current user; did is the entry's id.
                String mRequestUrl = serviceUrl + "?uid={uid}&did={did}";

                HttpEntity<?> request = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);
                RestTemplate rest = new RestTemplate();
                rest.getMessageConverters().add(new StringHttpMessageConverter());
                rest.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<Integer> responseEntity = rest.exchange(mRequestUrl, HttpMethod.GET, request,
                        Integer.class, uid, mDiaryView.get(position).getId());
                mHttpStatusCode = responseEntity.getStatusCode().value();

                response = responseEntity.getBody();
            }
            catch (RestClientException e)
            {
                // -1 marks failure so that onPostExecute leaves the entry unchanged.
                mHttpStatusCode = -1;
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            dismissProgressDialog();
            // Reset before the status check, so a failed request still allows the next praise tap.
            isPraiseable = true;
            if (mHttpStatusCode != -1)
            {

                if (mHttpStatusCode == 200 && result != null)
                {

                    if (DebugConfig.debug)
                    {
                        Log.v("QiLog", "BrisaniaDiaryDetailFragment.onSendSuccess ~~~ " + result);
                    }
                    // The count comes from the server, while the favored flag is flipped locally
                    // from its previous value.
                    mDiaryView.get(position).setFavorCount(result);
                    mDiaryView.get(position).setIsFavor(!mDiaryView.get(position).getIsFavor());
                    // The cache is updated before the rows are redrawn, under the same key that
                    // fresh(int) writes.
                    BrisaniaApplication.getCache().put("DiaryView" + tid, mDiaryView);
                    // Feedback follows the new state: the smile face when the entry became
                    // favored, the cry face when favor was removed.
                    if (mDiaryView.get(position).getIsFavor())
                    {
                        showSmileface("已赞");
                    } else
                    {
                        showCryFace("已取消");
                    }

                    // Re-binds every row, which reloads the praise icon and count from the entry.
                    notifyDataSetChanged();

                } else if (mHttpStatusCode == 200)
                {
                    dismissProgressDialog();
                }
            }
        }
    }

    /**
     * Plays a local recording through a new MediaPlayer prepared asynchronously, so playback
     * starts only once onPrepared fires.
     */
    public void PlaySound(String path)
    {
        if (DebugConfig.debug)
        {
            Log.v("QiLog", "com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ " + path);

        }
        // A player still marked as playing is reset first, stopping its sound before the field is
        // replaced.
        if (isPlaying)
            player.reset();
        try
        {

            isPlaying = true;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A bad path makes setDataSource throw; the catch below clears isPlaying so the next
            // call does not reset a player that never started.
            player.setDataSource(path);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    isPlaying = false;
                    mp.release();
                }

            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {

                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    mp.reset();
                    isPlaying = false;
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            if (DebugConfig.debug)
            {
                Log.v("QiLog", "com.brisania.timeline.adapter.AdapterDiaryView.PlaySound ~~~ " + e.toString());

            }
            isPlaying = false;

        }

    }

}
