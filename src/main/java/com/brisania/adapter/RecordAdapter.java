/*
 * Builds the list rows for diary entries. Each row shows an author or institution avatar and name,
 * a time, a device label, a visibility label, optional audio, HTML-derived text, a picture grid,
 * and praise and comment counts, plus a reward amount when a stored flag is on. The constructor
 * reads three preferences once, so later changes only appear in a new adapter. getView reuses rows
 * through ViewHolder and rebinds every field and listener for each position. Tapping the praise
 * count starts BrisaniaOtherDiaryPraiseHttp, which calls the favor endpoint, writes the returned
 * count into the list item, flips its favor flag and refreshes the list, with canPraise gating
 * that flow.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.data.DiaryView;
import com.brisania.give.activity.GiveActivity;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.tool.PromptTool;
import com.brisania.view.ImageViewGroup;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RecordAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference rather than copied. The praise task mutates items in this list by index
     * and then calls notifyDataSetChanged.
     */
    private List<DiaryView> diaryViews;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Indexed by publicLevel + 1, so levels -1, 0 and 1 map to indexes 0, 1 and 2; for example,
     * level "0" selects the middle label.
     */
    private String[] publicLevel = { "私密", "半公开", "公开" };

    /**
     * When true, every row shows the reward sum and a button that opens the reward screen.
     */
    private boolean switchFlag = false;

    /**
     * Fallback avatar attachment for user diaries whose own attachment id is 0; it is 1 if the
     * preference is absent.
     */
    private long uAttachmentId;

    /**
     * Current user's id, sent as the uid parameter of the praise request; it is 0 if the
     * preference is absent.
     */
    private long uid;

    /**
     * A single flag for the whole adapter, not per row. It is cleared when a praise request starts
     * and set back in onPostExecute whatever the outcome, so praise taps on any row are ignored
     * while a request is in flight.
     */
    private boolean canPraise = true;

    public RecordAdapter(Context context, List<DiaryView> diaryViews) {
        this.context = context;
        this.diaryViews = diaryViews;
        switchFlag = PreferencesUtils.getBoolean(context, "switchFlag", false);
        uAttachmentId = PreferencesUtils.getLong(context, "UAttachmentId", 1);
        uid = PreferencesUtils.getLong(context, "uid", 0);
    }

    @Override
    public Object getItem(int position) {

        return diaryViews.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the row position, not the diary id.
        return position;
    }

    @Override
    public int getCount() {

        return diaryViews.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates and looks up child views only when there is no recycled view; otherwise the
        // cached holder comes from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            holder.userImg = (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.publishtime_tv);
            holder.permissionTv = (TextView) convertView.findViewById(R.id.permission_tv);
            holder.audioBtn = (BrisaniaAudioPlayer) convertView.findViewById(R.id.audio_btn);
            // Runs once per inflated row, not on each rebind of a recycled row.
            holder.audioBtn.addView(context, R.drawable.btn_voice, R.drawable.btn_stop);
            holder.deviceTv = (TextView) convertView.findViewById(R.id.device_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.llBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            holder.giveTv = (TextView) convertView.findViewById(R.id.tv_give);
            holder.praiseNumTv = (TextView) convertView.findViewById(R.id.praise_tv);
            holder.commentNumTv = (TextView) convertView.findViewById(R.id.conmment_tv);
            holder.imageViewGroup = (ImageViewGroup) convertView.findViewById(R.id.image_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These defaults stay in place for offline rows, which therefore get empty counts, no
        // favor icon and ids of 0.
        String userUrl = "";
        String name;
        List<String> pictures = new ArrayList<String>();
        ArrayList<String> pics = new ArrayList<String>();
        boolean isFavor = false;
        long did = 0;
        long diaryUid = 0;
        final DiaryView diaryView = diaryViews.get(position);
        // An institution id of 0 marks a user-authored diary. Avatar and name then open that
        // user's homepage; otherwise the institution's logo and name are shown and both open its
        // URL.
        if (diaryView.getInstitutionId() == 0) {
            if (diaryView.getUserAttachmentId() == 0) {
                userUrl = "http://www.babyapp.example/commons/ucenter/attachment/download/" + uAttachmentId;
            } else {
                userUrl =
                        "http://www.babyapp.example/commons/ucenter/attachment/download/"
                                + diaryView.getUserAttachmentId();
            }
            name = diaryView.getUserNickname();
            // Listeners are set again on every bind because a recycled view still carries the
            // previous row's listener; each captures this row's final diaryView.
            holder.userImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
                        intent.putExtra("uid", diaryView.getUserId());
                        context.startActivity(intent);
                    }
                }
            });
            holder.nameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(context, BrisaniaHomepageActivity.class);
                        intent.putExtra("uid", diaryView.getUserId());
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            userUrl = diaryView.getInstitutionLogoUrl();
            name = diaryView.getInstitutionName();
            holder.userImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        jumpToInsititution(diaryView.getInstitutionUrl());
                    }
                }
            });
            holder.nameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        jumpToInsititution(diaryView.getInstitutionUrl());
                    }
                }
            });
        }
        if ((diaryView.getPictureUrls() != null) && (diaryView.getPictureUrls().size() > 0)) {
            pictures.clear();
            pics.clear();
            for (String url : diaryView.getPictureUrls()) {
                if (diaryView.getSql()) {
                    holder.imageViewGroup.setIsCrop(false);
                    pics.add(String.format("file://%s", url));
                    pictures.add(String.format("file://%s", url));
                } else {
                    holder.imageViewGroup.setIsCrop(true);
                    pics.add(url);
                    pictures.add(url);
                }
            }
        }
        // Passes the row position. The task looks the item up in diaryViews at that index both in
        // the background and when it finishes.
        holder.praiseNumTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    if (canPraise) {
                        canPraise = false;
                        new BrisaniaOtherDiaryPraiseHttp().execute(position);
                    }
                }
            }
        });
        // Only the first sound entry is used. A literal "null" string is treated the same as a
        // missing array. An empty array is treated the same way.
        if ((diaryView.getDiarySounds() == null) || (diaryView.getDiarySounds().length == 0)
                || (diaryView.getDiarySounds()[0].equalsIgnoreCase("null"))) {
            holder.audioBtn.setVisibility(View.GONE);
        } else {
            holder.audioBtn.setVisibility(View.VISIBLE);
            holder.audioBtn.setRecource(
                    "http://www.babyapp.example/commons/attachment/download/" + diaryView.getDiarySounds()[0], false);
        }
        String time = DateDifferent.dateFormat(diaryView.getDiaryDate());
        int deviceId = diaryView.getDeviceId();

        // Concatenating with "" turns a null content into the text "null", which the check further
        // down hides.
        String content = BrisaniaHelper.getHtmlText("" + diaryView.getDiaryContent());
        String praiseNum = "";
        String commentNum = "";
        // A local entry or one with id 0 is treated as offline. The bottom bar is hidden and a
        // fixed offline label takes the permission slot.
        if (diaryView.getSql() || diaryView.getId() == 0) {
            holder.llBottom.setVisibility(View.GONE);
            holder.permissionTv.setText("离线日志");
            holder.permissionTv.setVisibility(View.VISIBLE);
        } else {
            holder.llBottom.setVisibility(View.VISIBLE);
            isFavor = diaryView.getIsFavor();
            praiseNum = diaryView.getFavorCount() + "";
            commentNum = diaryView.getCommentCount() + "";
            did = diaryView.getId();
            diaryUid = diaryView.getUserId();
            // The level is a string parsed as an integer; only -1 to 1 are shown. For example, "1"
            // selects index 2, while "2" or a null level hides the label.
            if ((diaryView.getPublicLevel() != null) && (Integer.valueOf(diaryView.getPublicLevel()) < 2)
                    && (Integer.valueOf(diaryView.getPublicLevel()) >= -1)) {
                holder.permissionTv.setText(publicLevel[Integer.valueOf(diaryView.getPublicLevel()) + 1]);
                holder.permissionTv.setVisibility(View.VISIBLE);
            } else {
                holder.permissionTv.setVisibility(View.GONE);
            }
        }
        // Up to 9 pictures use 3 columns and more than 9 use 4; for example, 10 pictures give 4
        // columns.
        if (pictures.size() == 0) {
            holder.imageViewGroup.setVisibility(View.GONE);
        } else if ((pictures.size() >= 1) && (pictures.size() <= 9)) {
            holder.imageViewGroup.setVisibility(View.VISIBLE);
            holder.imageViewGroup.setColumnSize(3);
            holder.imageViewGroup.setImages(pictures, true);
        } else if (pictures.size() > 9) {
            holder.imageViewGroup.setVisibility(View.VISIBLE);
            holder.imageViewGroup.setColumnSize(4);
            holder.imageViewGroup.setImages(pictures, true);
        }
        // The listener is set only when pictures exist. On a recycled row without pictures the old
        // listener remains, but the group is hidden. The callback's position is the tapped image
        // index, which shadows the row position.
        if ((pictures.size() > 0)) {
            holder.imageViewGroup.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {
                @Override
                public void onItemListener(int position) {
                    Intent intent = new Intent(context, PicDetailActivity.class);
                    intent.putExtra("pics", pics);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }

        holder.nameTv.setText(name);
        holder.timeTv.setText(time);
        // For device ids outside 1 to 5 the text is not set, so the view keeps whatever it showed
        // before.
        getDevice(holder.deviceTv, deviceId);

        if ((content != null) && (content.length() > 0) && (!"null".equalsIgnoreCase(content))) {
            holder.contentTv.setText(content);
            holder.contentTv.setVisibility(View.VISIBLE);
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }
        imageLoader.displayImage(userUrl, holder.userImg, BrisaniaApplication.getDefaultOptions());
        // isFavor is still false for offline rows, so they always get the unpraised icon.
        if (isFavor) {
            Drawable drawableFavors = context.getResources().getDrawable(R.drawable.btn_praise_click);
            holder.praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
        } else {
            Drawable drawableFavors = context.getResources().getDrawable(R.drawable.btn_praise);
            holder.praiseNumTv.setCompoundDrawablesWithIntrinsicBounds(drawableFavors, null, null, null);
        }
        holder.praiseNumTv.setText("" + praiseNum);
        holder.commentNumTv.setText("" + commentNum);
        holder.commentNumTv.setFocusable(false);
        // The copies are needed because the anonymous listener can only capture final locals. For
        // offline rows both ids are 0.
        if (switchFlag) {
            holder.giveTv.setVisibility(View.VISIBLE);
            holder.giveTv.setText("￥" + diaryView.getRewardSum());
            final long finalDid = did;
            final long finalDiaryUid = diaryUid;
            holder.giveTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        showGive(finalDid, finalDiaryUid);
                    }
                }
            });
        } else {
            holder.giveTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; it is stored with setTag and reused whenever Android hands
     * back a recycled row.
     */
    private static class ViewHolder {

        private RoundedImageView userImg;

        private TextView nameTv;

        private TextView timeTv;

        private TextView permissionTv;

        private BrisaniaAudioPlayer audioBtn;

        private TextView deviceTv;

        private TextView contentTv;

        private LinearLayout llBottom;

        private TextView giveTv;

        private TextView praiseNumTv;

        private TextView commentNumTv;

        private ImageViewGroup imageViewGroup;
    }

    /**
     * Maps device ids 1 to 5 to source labels; any other id leaves the text as it was.
     */
    private void getDevice(TextView deviceTv, int mDeviceId) {

        switch (mDeviceId) {
            case 1:
                deviceTv.setText("来自网页");
                break;
            case 2:
                deviceTv.setText("来自Android");
                break;
            case 3:
                deviceTv.setText("来自iPhone");
                break;
            case 4:
                deviceTv.setText("来自iPad");
                break;
            case 5:
                deviceTv.setText("来自教师端");
                break;
        }
    }

    /**
     * Starts the target with the institution URL and a fixed title as extras.
     */
    private void jumpToInsititution(String url) {
        Intent intent = new Intent(context, BrisaniaPushWebFragment.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "机构");
        context.startActivity(intent);
    }

    /**
     * Opens the reward screen for one diary, passing the diary id and its author's id.
     */
    public void showGive(long did, long diaryUid) {
        Intent intent = new Intent(context, GiveActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("diaryUid", diaryUid);
        context.startActivity(intent);
    }

    /**
     * Sends one praise toggle. doInBackground runs off the main thread and records index and
     * httpStatusCode in fields, which onPostExecute then reads on the main thread; -1 marks a
     * failed request.
     */
    private class BrisaniaOtherDiaryPraiseHttp extends AsyncTask<Integer, Void, Integer> {
        private int index;

        private int httpStatusCode;

        @Override
        protected Integer doInBackground(Integer... params) {
            Integer result;
            // Kept in a field so onPostExecute updates the same list item that was requested.
            index = params[0];
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);

                // A new RestTemplate is built per request, with string and Jackson converters
                // appended. The body is read as an Integer, the new favor count.
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // uid and the diary id fill the {uid} and {did} placeholders in that order.
                ResponseEntity<Integer> responseEntity =
                        restTemplate.exchange("https://www.babyapp.example/mobile/diary/favor?uid={uid}&did={did}",
                                HttpMethod.GET, requestEntity, Integer.class, uid, diaryViews.get(index).getId());

                // With RestTemplate's default error handler, 4xx and 5xx responses throw
                // RestClientException subclasses, so they also end in the catch with -1.
                httpStatusCode = responseEntity.getStatusCode().value();
                result = responseEntity.getBody();
            } catch (RestClientException e) {
                httpStatusCode = -1;
                result = null;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Reset before anything else so the next praise tap is accepted on every outcome.
            canPraise = true;
            if (httpStatusCode == -1) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            } else if (httpStatusCode == 200) {
                // Only a 200 response with a body changes data. The count comes from the server,
                // while the favor flag is flipped locally; notifyDataSetChanged then rebinds the
                // visible rows to show both. Other status codes show nothing.
                if (result != null) {
                    diaryViews.get(index).setFavorCount(result);
                    diaryViews.get(index).setIsFavor(!diaryViews.get(index).getIsFavor());
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
