/*
 * Feeds a list view with family members followed by babies, drawing each row into a
 * BrisaniaFamilyMemberItem whose child views are cached in a ViewHolder. The refresh overloads set
 * the two lists. Positions below the member count map to members and the rest map to babies. While
 * edit(true) is active, a member row can show a delete button, and its label depends on whether
 * the current user founded the family and whose row it is. Confirming that button runs a
 * background GET; when it succeeds, the member is removed and GetTid reloads the baby timelines,
 * stores the selected one in preferences and broadcasts it. The uid read in the constructor and
 * the isFounder flag read by refresh(List) drive these choices.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.interfaces.OnSureClick;
import com.brisania.loved.view.BrisaniaFamilyMemberItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.widgets.BrisaniaDialog;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class FamilyMemberAdapter extends BrisaniaAdapter {

    /**
     * Holder of the row being bound; getView reassigns it on every call, so it only refers to the
     * current row during that call.
     */
    private ViewHolder holder;
    /**
     * Member rows, shown first; a null list counts as empty in getCount.
     */
    private List<FamilyView> mFamilyViews;
    /**
     * Baby rows, shown after all members.
     */
    private List<AllBabyView> mAllBabyViews;
    /**
     * Edit-mode switch set through edit(); while it is false, getView hides the delete button on
     * every row.
     */
    private Boolean canEdit = false;
    /**
     * Member count recomputed on each getView call and used to turn a position into a baby index.
     */
    private int memberSize = 0;
    /**
     * Whether the current user founded the family; only refresh(List) reloads it from preferences,
     * so the other refresh overloads keep the last value, which starts as false.
     */
    private boolean isFounder;
    private TextView lastDelete;
    private float ux;
    private float x;
    /**
     * Gesture pair: the detector passes down, fling, scroll and tap callbacks to this listener.
     */
    private final FlingListener listener = new FlingListener();
    private final GestureDetector detector = new GestureDetector(listener);
    Context mContext;

    /**
     * Reads the current user id from preferences once, with 0 when absent, and sets the yyyy-MM-dd
     * format used for birthdates; both are fields inherited from the base adapter.
     */
    public FamilyMemberAdapter(Context context) {
        super(context);
        mContext = context;
        uid = PreferencesUtils.getLong(mContext, "uid", 0);
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Replaces only the member list; the baby list and the founder flag keep their previous
     * values.
     */
    public void refresh(ArrayList<FamilyView> mFamilyView) {
        mFamilyViews = mFamilyView;
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists at once; either may be null.
     */
    public void refresh(List<FamilyView> mFamilyViews, List<AllBabyView> mAllBabyViews) {
        this.mFamilyViews = mFamilyViews;
        this.mAllBabyViews = mAllBabyViews;
        notifyDataSetChanged();
    }

    public List<FamilyView> getmFamilyViews() {
        return mFamilyViews;
    }

    /**
     * Replaces the member list and re-reads isFounder from preferences, so use this overload when
     * the founder state may have changed.
     */
    public void refresh(List<FamilyView> datas) {
        this.mFamilyViews = datas;
        isFounder = PreferencesUtils.getBoolean(mContext, "isFounder", false);
        notifyDataSetChanged();
    }

    /**
     * Counts members plus babies and treats a null list as empty: 4 members and 2 babies give 6
     * rows, with rows 0-3 as members and rows 4-5 as babies.
     */
    @Override
    public int getCount() {
        if (mFamilyViews != null && mAllBabyViews != null) {
            return mFamilyViews.size() + mAllBabyViews.size();
        } else if (mFamilyViews != null && mAllBabyViews == null) {
            return mFamilyViews.size();
        } else if (mFamilyViews == null && mAllBabyViews != null) {
            return mAllBabyViews.size();
        } else {
            return 0;
        }
    }

    /**
     * Uses the same split as getCount: position 5 with 4 members returns baby 1. It reads the
     * member list's size first, so that list must be non-null here.
     */
    @Override
    public Object getItem(int position) {
        if (position < mFamilyViews.size()) {

            return mFamilyViews.get(position);
        } else {

            return mAllBabyViews.get(position - mFamilyViews.size());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row gets its child views looked up once and stored in a ViewHolder as the view's
        // tag, so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BrisaniaFamilyMemberItem(mContext);
            holder.mWho = ((BrisaniaFamilyMemberItem) convertView).getmWho();
            holder.mCareBaby = ((BrisaniaFamilyMemberItem) convertView).getmCareBaby();
            holder.mBirth = ((BrisaniaFamilyMemberItem) convertView).getmBirth();
            holder.mRole = ((BrisaniaFamilyMemberItem) convertView).getmRole();
            holder.mDelete = ((BrisaniaFamilyMemberItem) convertView).getmDelete();
            holder.mUserCirclePhoto = ((BrisaniaFamilyMemberItem) convertView).getmUserCirclePhoto();
            holder.familyMemberItem = (BrisaniaFamilyMemberItem) convertView;
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        memberSize = (mFamilyViews == null) ? 0 : mFamilyViews.size();
        // Member branch; a null member list or a position past its end falls through to the baby
        // branch.
        if (mFamilyViews != null && position < mFamilyViews.size()) {

            if (mFamilyViews.get(position).getUserAttachmentId() == null) {

                if (mFamilyViews.get(position).getGender() == 0) {
                } else {
                }
            } else {
            }

            // Founders get a founder suffix, enabled members get their plain name, and everyone
            // else gets a pending-approval suffix. The span greys only the suffix, from the end of
            // the name to the end of the combined text: a 4-character name plus the 5-character
            // founder suffix greys characters 4 to 9.
            if (mFamilyViews.get(position).isFounder()) {

                SpannableString content = new SpannableString(mFamilyViews.get(position).getUserName() + "(创建者)");

                content.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), mFamilyViews.get(position).getUserName().length(), (mFamilyViews.get(position).getUserName() + "(创建者)").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mWho.setText(content);
            } else {
                if (mFamilyViews.get(position).isEnabled()) {

                    holder.mWho.setText(mFamilyViews.get(position).getUserName());
                } else {

                    SpannableString content = new SpannableString(mFamilyViews.get(position).getUserName() + "(等待同意)");

                    content.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), mFamilyViews.get(position).getUserName().length(), (mFamilyViews.get(position).getUserName() + "(等待同意)").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.mWho.setText(content);
                }
            }

            // Shown again explicitly because baby rows hide this view on the same recycled item.
            holder.mCareBaby.setVisibility(View.VISIBLE);
            holder.mCareBaby.setText("关心了" + mFamilyViews.get(position).getAttentionTimelineNum() + "个宝贝");
            // A missing birthdate hides the field, so a recycled row keeps no old date.
            if (mFamilyViews.get(position).getUserBirthdate() != null) {

                holder.mBirth.setVisibility(View.VISIBLE);
                holder.mBirth.setText(dateformat.format(mFamilyViews.get(position).getUserBirthdate()));
            } else {

                holder.mBirth.setVisibility(View.GONE);
            }
            holder.mRole.setText(mFamilyViews.get(position).getRoleName());
            // Loads a 100x100 avatar selected by the member's attachment id into the round image,
            // using the app's default display options.
            imageLoader.displayImage("http://www.brisania.com/commons/ucenter/attachment/download/" + mFamilyViews.get(position).getUserAttachmentId() + "/100x100", holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());

            // Edit-mode rules for the delete button. A founder sees a disband label on their own
            // founder row and a remove label on every other member. A non-founder sees a leave
            // label only on the row whose user id equals uid. Outside edit mode the button is
            // hidden.
            if (canEdit) {

                if (isFounder) {

                    if (DebugConfig.debug) {
                        Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.getView isFounder ~~~ " + isFounder);
                    }

                    if (mFamilyViews.get(position).isFounder()) {

                        holder.mDelete.setVisibility(View.VISIBLE);
                        holder.mDelete.setText("解散\n家庭");
                    } else {

                        holder.mDelete.setVisibility(View.VISIBLE);
                        holder.mDelete.setText("移出\n家庭");
                    }
                } else { // not the founder

                    if (DebugConfig.debug) {
                        Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.onTouch mFamilyViews.get (position).getUserId () ~~~ " + mFamilyViews.get(position).getUserId());
                    }

                    if (DebugConfig.debug) {
                        Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.onTouch ~~~ " + uid);
                    }

                    // Unboxes the member's user id for a numeric comparison with the stored uid.
                    if (mFamilyViews.get(position).getUserId().longValue() == uid) {

                        if (DebugConfig.debug) {
                            Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.getView mFamilyViews.get (position).getUserId () == uid ~~~ " + mFamilyViews.get(position).getUserId() + "@" + uid);
                        }

                        holder.mDelete.setVisibility(View.VISIBLE);
                        holder.mDelete.setText("退出\n家庭");
                    } else {

                        holder.mDelete.setVisibility(View.GONE);
                    }
                }
            } else {

                holder.mDelete.setVisibility(View.GONE);
            }

            // Stores the row position on the button as its tag.
            holder.mDelete.setTag(position);
        } else {
            // Baby rows: with 3 members, position 5 gives idx 2. The care count and the delete
            // button are hidden, and the role column shows a fixed baby label.
            final int idx = position - memberSize;

            holder.mCareBaby.setVisibility(View.GONE);
            // Shows the baby's name when its user name is set; otherwise it clears the text so a
            // recycled row keeps no old name.
            if (mAllBabyViews.get(idx).getUserName() != null) {

                holder.mWho.setText(mAllBabyViews.get(idx).getName());
            } else {

                holder.mWho.setText("");
            }
            if (mAllBabyViews.get(idx).getBirthdate() != null) {

                holder.mBirth.setVisibility(View.VISIBLE);
                holder.mBirth.setText(dateformat.format(mAllBabyViews.get(idx).getBirthdate()));
            } else {

                holder.mBirth.setVisibility(View.GONE);
            }
            holder.mRole.setText("宝贝");
            // Loads the baby's picture, selected by its attachment id, at 100x100 into the same
            // round image view.
            imageLoader.displayImage("http://www.brisania.com/commons/attachment/download/" + mAllBabyViews.get(idx).getAttachmentId() + "/100x100", holder.mUserCirclePhoto, BrisaniaApplication.getDefaultOptions());

            holder.mDelete.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and captures this call's position. It asks for
        // confirmation and then starts the removal task with that member's id as a string.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a true answer from the confirmation dialog starts the request.
                BrisaniaHelper.ShowSureDialog(mContext, R.string.prompt_dlg_note, R.string.DialogOk,
                        R.string.DialogCancel, R.string.prompt_dlg_sureToRelease, new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        if (sure) {
                            new BrisaniaIgnoreLovedHttp().execute(mFamilyViews.get(position).getId().toString());
                        }
                    }
                });
                BrisaniaDialog babyDialog = BrisaniaDialog.newDialog(R.string.prompt_dlg_note, R.string.prompt_dlg_sureToRelease, new BrisaniaDialog.BrisaniaDialogListener() {

                    @Override
                    public void onPositiveButtonClicked(DialogFragment dialogFragment) {

                        new BrisaniaIgnoreLovedHttp().execute(mFamilyViews.get(position).getId().toString());
                    }

                    @Override
                    public void onNegativeButtonClicked(DialogFragment dialogFragment) {

                    }
                });
            }

            // Removal request. It shows a progress dialog, runs a blocking GET off the UI thread
            // with the shared request headers and the member id as fid, and handles the result
            // back on the UI thread.
            class BrisaniaIgnoreLovedHttp extends AsyncTask<String, Void, Boolean> {
                String fid;

                @Override
                protected void onPreExecute() {
                    showLoadingProgressDialog();
                }

                @Override
                protected Boolean doInBackground(String... params) {

                    this.fid = params[0];
                    Boolean isIgnore = null;
                    try {
                        // A fresh RestTemplate is built per call; the string and Jackson
                        // converters are appended so that a JSON boolean body can be read as
                        // Boolean.class.
                        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                        RestTemplate restTemplate = new RestTemplate();
                        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                        ResponseEntity<Boolean> response = restTemplate.exchange("https://www.brisania.com/mobile/family/ignore?fid={fid}",
                                HttpMethod.GET, requestEntity, Boolean.class, fid);
                        // The status goes into the adapter-wide mHttpStatusCode, which
                        // onPostExecute reads afterwards. RestTemplate's default error handling
                        // throws on 4xx and 5xx replies, so those also end up as -1 through the
                        // catch below.
                        mHttpStatusCode = response.getStatusCode().value();

                        if (DebugConfig.debug) {
                            Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());
                        }

                        // Stays null when the reply has no body.
                        isIgnore = response.getBody();
                    } catch (RestClientException e) {
                        mHttpStatusCode = -1;
                    }
                    return isIgnore;
                }

                @Override
                protected void onPostExecute(Boolean isIgnore) {

                    // Only -1 and 200 are handled. On -1 the progress dialog closes and a network
                    // message appears. On 200 with a non-null body the dialog closes, and a true
                    // body also removes the member and reloads the timelines.
                    if (mHttpStatusCode == -1) {

                        dismissProgressDialog();
                        showCryFace("网络不给力哦~");
                    } else if (mHttpStatusCode == 200) {

                        if (isIgnore != null) {
                            dismissProgressDialog();
                            if (isIgnore) {
                                showSmileface("已删除");

                                // Removes by the position captured at bind time. Later entries
                                // shift down by one, and notifyDataSetChanged rebinds them with
                                // their new positions.
                                mFamilyViews.remove(position);
                                notifyDataSetChanged();

                                // The family changed, so the baby timelines are fetched again for
                                // the current uid.
                                GetTid(uid);
                            }
                        }
                    }
                }

            }
        });

        ((BrisaniaFamilyMemberItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }

    /**
     * Fetches the user's timeline menu with a Volley GET, caches the raw JSON in preferences under
     * TimelineViews, and parses it back into baby views. It then picks the current baby and
     * broadcasts the result on the BrisaniaDiaryFragment action.
     */
    private void GetTid(Long uid) {

        String url = "http://www.brisania.com" + String.format("/mobile/timeline/menu/?uid=%s", uid);

        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, BrisaniaApi.volleyHeaders, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();

                try {
                    // The response is stored first and then read back from preferences for
                    // parsing, so the cache holds the text that was parsed.
                    PreferencesUtils.putString(mContext, "TimelineViews", response);
                    ArrayList<AllBabyView> mAllBabyViews = null;
                    mAllBabyViews = (ArrayList) new ObjectMapper().readValue(
                            PreferencesUtils.getString(mContext, "TimelineViews"),
                            new TypeReference<List<AllBabyView>>() {
                            });
                    // With no babies, it clears the stored selection by setting the url and view
                    // to null and the ids to 0, then broadcasts NOBABY.
                    if (mAllBabyViews == null || mAllBabyViews.size() == 0) {

                        PreferencesUtils.putString(mContext, "BAttachmentUrl", null);
                        PreferencesUtils.putLong(mContext, "BAttachmentId", 0L);
                        PreferencesUtils.putString(mContext, "TimelineView", null);
                        PreferencesUtils.putLong(mContext, "tid", 0L);

                        Intent intent = new Intent("BrisaniaDiaryFragment");
                        intent.putExtra("Option", "NOBABY");
                        mContext.sendBroadcast(intent);
                    } else {
                        // The previous tid is read before it is overwritten. The first baby is
                        // stored as the default, and the loop replaces it with any baby whose id
                        // matches the old tid. For example, an old tid of 42 with babies [7, 42]
                        // ends with 42 selected, while an old tid of 99 keeps 7.
                        long tid = PreferencesUtils.getLong(mContext, "tid", 0L);
                        PreferencesUtils.putLong(mContext, "BAttachmentId", mAllBabyViews.get(0).getAttachmentId());
                        PreferencesUtils.putString(mContext, "BAttachmentUrl", mAllBabyViews.get(0).getTimelineAttachmentUrl());
                        PreferencesUtils.putString(mContext, "TimelineView", BrisaniaHelper.getJsonString(mAllBabyViews.get(0)));
                        PreferencesUtils.putLong(mContext, "tid", mAllBabyViews.get(0).getId());

                        // keep the previously selected baby if it is still in the list
                        AllBabyView mAllBabyView = mAllBabyViews.get(0);
                        for (int i = 0; i < mAllBabyViews.size(); i++) {
                            long sub = mAllBabyViews.get(i).getId();
                            if (sub == tid) {
                                PreferencesUtils.putLong(mContext, "BAttachmentId", mAllBabyViews.get(i).getAttachmentId());
                                PreferencesUtils.putString(mContext, "BAttachmentUrl", mAllBabyViews.get(i).getTimelineAttachmentUrl());
                                PreferencesUtils.putString(mContext, "TimelineView", BrisaniaHelper.getJsonString(mAllBabyViews.get(i)));
                                PreferencesUtils.putLong(mContext, "tid", mAllBabyViews.get(i).getId());

                                mAllBabyView = mAllBabyViews.get(i);
                            }
                        }


                        // BABYINFO carries the whole list and the chosen baby as extras, which
                        // putExtra accepts only because both are Serializable or Parcelable.
                        Intent intent = new Intent("BrisaniaDiaryFragment");
                        intent.putExtra("Option", "BABYINFO");
                        intent.putExtra("TimelineViews", mAllBabyViews);
                        intent.putExtra("AllBabyView", mAllBabyView);
                        mContext.sendBroadcast(intent);

                    }
                } catch (IOException e) {
                    // A parse failure only closes the progress dialog; the raw response stays
                    // cached and the stored selection is left unchanged.
                    dismissProgressDialog();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error closes the progress dialog and shows the bad-network face.
                dismissProgressDialog();
                showCryFace(R.string.bad_network);
            }
        });

        // The tag lets this request be cancelled as a group through Volley's cancel-by-tag.
        httpRequest.setTag("getTids");

        BrisaniaVolley.addRequest(httpRequest);
    }

    /**
     * Switches edit mode and redraws the list so the delete buttons follow the new setting.
     */
    public void edit(Boolean canEdit) {

        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    /**
     * Click handler bound to one member and its position. It asks for confirmation in a dialog
     * and, when confirmed, sends a request to drop the attention entry for that member's id.
     */
    private class OnIgnoreListener implements View.OnClickListener {
        private FamilyView data;
        private int position;

        private OnIgnoreListener(FamilyView data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            BrisaniaDialog babyDialog = BrisaniaDialog.newDialog(R.string.prompt_dlg_note, R.string.prompt_dlg_sureToCancel, new BrisaniaDialog.BrisaniaDialogListener() {

                @Override
                public void onPositiveButtonClicked(DialogFragment dialogFragment) {

                    new BrisaniaIgnoreAttentionHttp().execute(data.getId().toString());
                }

                @Override
                public void onNegativeButtonClicked(DialogFragment dialogFragment) {

                }
            });

            // The context must be a BrisaniaBase activity, because its support fragment manager is
            // used to show the dialog; any other context fails the cast.
            babyDialog.show(((BrisaniaBase) mContext).getSupportFragmentManager(), "");
        }

        /**
         * Background request that sends the member id as the aid parameter, with the same
         * RestTemplate setup and status handling as the removal task.
         */
        class BrisaniaIgnoreAttentionHttp extends AsyncTask<String, Void, Boolean> {
            String uid;

            @Override
            protected void onPreExecute() {
                showLoadingProgressDialog();
            }

            @Override
            protected Boolean doInBackground(String... params) {

                // Holds params[0], the member id sent as aid.
                this.uid = params[0];
                Boolean isIgnore = null;
                try {
                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                    RestTemplate restTemplate = new RestTemplate();
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                    ResponseEntity<Boolean> response = restTemplate.exchange("http://www.brisania.com/mobile/attention/ignore?aid={aid}",
                            HttpMethod.GET, requestEntity, Boolean.class, uid);
                    // Written to the shared mHttpStatusCode, with -1 set in the catch for client
                    // or transport errors.
                    mHttpStatusCode = response.getStatusCode().value();

                    if (DebugConfig.debug) {
                        Log.v("QiLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());
                    }

                    isIgnore = response.getBody();
                } catch (RestClientException e) {
                    mHttpStatusCode = -1;
                }
                return isIgnore;
            }

            @Override
            protected void onPostExecute(Boolean isIgnore) {

                // A true body on a 200 reply removes the bound position and refreshes the list.
                // Unlike the removal task, it does not reload timelines.
                if (mHttpStatusCode == -1) {

                    dismissProgressDialog();
                    showCryFace("网络不给力哦~");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                        }
                    }, 5000);
                } else if (mHttpStatusCode == 200) {

                    if (isIgnore != null) {

                        dismissProgressDialog();

                        if (isIgnore) {

                            mFamilyViews.remove(position);
                            notifyDataSetChanged();
                        }

                        dismissProgressDialog();
                    }
                }
            }

        }
    }

    /**
     * Swipe handling for one row view passed through setView. A rightward fling of more than 10dp
     * slides the delete button in and shows it; a leftward fling of more than 10dp hides it.
     * setView must run before any fling, because itemView starts as null.
     */
    class FlingListener implements GestureDetector.OnGestureListener {

        /**
         * Row number shown in the tap toast; set through setNum.
         */
        private int num;

        BrisaniaFamilyMemberItem itemView;
        FamilyView item;

        public FamilyView getItem() {
            return item;
        }

        public void setItem(FamilyView item) {
            this.item = item;
        }

        public void setNum(int item) {

            num = item;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true, so the detector reports the down event as handled.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            AnimationSet animationSet = new AnimationSet(true);
            // Moves from one full own width to the right back to the view's place, so the button
            // slides in from the right over 500 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.f,
                    Animation.RELATIVE_TO_SELF, 0.f,
                    Animation.RELATIVE_TO_SELF, 0.f,
                    Animation.RELATIVE_TO_SELF, 0.f);
            translateAnimation.setDuration(500);

            // The 10dp threshold is converted to pixels. Only horizontal travel between the two
            // events is compared; velocity and vertical movement are ignored.
            if (e2.getX() - e1.getX() > BrisaniaHelper.dip2px(10)) {

                animationSet.addAnimation(translateAnimation);
                itemView.getmDelete().startAnimation(animationSet);
                itemView.getmDelete().setVisibility(View.VISIBLE);
            } else if (e1.getX() - e2.getX() > BrisaniaHelper.dip2px(10)) {

                itemView.getmDelete().setVisibility(View.GONE);
            }

            // Returns false, so the fling is not reported as consumed.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onScroll ~~~ ");
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onShowPress ~~~ ");
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (DebugConfig.debug) {
                Log.v("QiLog", "com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onSingleTapUp ~~~ ");
            }

            Toast.makeText(mContext, "点击item" + num, 3000).show();
            return true;
        }

        /**
         * The view must be a BrisaniaFamilyMemberItem, because the cast here is needed to reach
         * its delete button.
         */
        public void setView(View v) {

            itemView = (BrisaniaFamilyMemberItem) v;
        }
    }

    /*
    * 利用ViewHolder复用已经改变图片的控件
    *
    */
    public static class ViewHolder {

        private TextView mWho;
        private TextView mCareBaby;
        private TextView mBirth;
        private TextView mRole;
        /**
         * The delete button, also given the row position as its tag.
         */
        public TextView mDelete;
        private TextView mPermission;
        private TextView mAvatar;
        private RoundedImageView mUserCirclePhoto;
        private TextView mRecordNo;

        /**
         * The row item itself, kept alongside its child views.
         */
        private BrisaniaFamilyMemberItem familyMemberItem;

        public TextView mDiary;

        public BrisaniaPhotoItem mBrisaniaPhotoItem;
        public ListView mCommListView;

        protected String[] imageResouce;
        protected List<ImageView> imageViews;
        List<LinearLayout> layouts;
    }
}
