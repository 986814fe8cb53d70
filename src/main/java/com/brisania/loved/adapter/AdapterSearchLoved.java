/*
 * Binds a list of UserView search results to rows that show an avatar and nickname, and lets the
 * user send a listed user an attention invite under a chosen family role. Tapping a row's
 * attention view stores that user's id in the shared fuid field, then fills a centered popup with
 * role names, either from the comma-joined "RoleName" preference or after loading roles from the
 * server with Volley and caching their nicknames. Picking a role starts an AsyncTask that posts an
 * ApplyAttention built from the stored uid, fuid and the picked role. Background tasks report
 * through the inherited mHttpStatusCode, where -1 marks a RestClientException. The host context is
 * cast to SearchLovedFragment or BrisaniaMainActivity for popups, dialogs and results.
 */
package com.brisania.loved.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.adapter.PopChooseListAdapter;
import com.brisania.common.DebugConfig;
import com.brisania.data.ApplyAttention;
import com.brisania.data.CareState;
import com.brisania.data.FamilyRoleView;
import com.brisania.data.FamilyView;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.loved.fragment.SearchLovedFragment;
import com.brisania.loved.view.SearchLovedItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaDialog;
import com.brisania.widgets.view.BrisaniaAlert;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * List adapter whose rows are SearchLovedItem views; dateformat, requestHeaders, mHttpStatusCode
 * and the progress and message helpers used by its tasks are not declared here, so they come from
 * the superclass.
 */
@Deprecated
public class AdapterSearchLoved extends BrisaniaAdapter {

    /**
     * Host used for inflation, preferences and toasts; the popup and result calls cast it to
     * SearchLovedFragment, so on those paths it must be one or a ClassCastException follows.
     */
    Context mContext;

    /**
     * Holder of the row bound most recently; getView reassigns it on every call, so it describes
     * the current row only during that call.
     */
    private ViewHolder holder;

    private ImageLoader imageLoader;

    /**
     * Rows shown by the list; it stays null until a refresh method is called, and getCount returns
     * 0 meanwhile.
     */
    private List<UserView> mUserViews;

    /**
     * Current user id read once from preferences, 0 when none is stored; it becomes the uid of
     * every ApplyAttention sent.
     */
    private final long uid;

    private boolean isFirst = true;

    /**
     * Read by the check task's result handler, which compares its tempPosition with the list size.
     */
    private Struct tempData;

    private BrisaniaAlert mBrisaniaAlert;
    private PopChooseListAdapter popChooseListAdapter;
    private RelativeLayout popBgRL;
    /**
     * Popup views are overwritten by each getView call, so showChooseRoleList always works on the
     * popup inflated by the most recent getView call.
     */
    private View popView;
    /**
     * Role names shown in the popup, refilled by showChooseRoleList before it calls
     * notifyDataSetChanged.
     */
    private List<String> popChooseList;
    private ListView popChooseLv;
    private TextView popCancleTv;

    public AdapterSearchLoved(Context context, ImageLoader imageLoader,
            List<UserView> mUserViews) {
        super(context);
        this.mContext = context;
        this.imageLoader = imageLoader;
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        uid = PreferencesUtils.getLong(context, "uid", 0L);
    }

    /**
     * Chosen over the List overload when the argument's static type is ArrayList; both replace the
     * list reference and redraw.
     */
    public void refresh(ArrayList<UserView> mTimelineView) {
        this.mUserViews = mTimelineView;
        notifyDataSetChanged();
    }

    public List<UserView> getmUserViews() {
        return mUserViews;
    }

    /**
     * Caches a row's child views in the row's tag so reused rows skip the lookups; getView fills
     * only mSayTime, mWho, mAttention and mBabyCirclePhoto.
     */
    public static class ViewHolder {
        private RoundedImageView mBabyCirclePhoto;
        private RoundedImageView mUserCirclePhoto;

        private TextView mAvatar;

        private TextView mMessage;

        private TextView mRecordNo;

        protected String[] imageResouce;

        protected List<ImageView> imageViews;

        public BrisaniaPhotoItem mBrisaniaPhotoItem;

        public ListView mCommListView;

        public TextView mDiary;

        public TextView mAttention;

        private TextView mWho;

        private TextView mBirth;

        private TextView mPermission;

        private TextView mSayTime;

        List<LinearLayout> layouts;
    }

    /**
     * Stores the reference itself, so later changes to datas appear after the next
     * notifyDataSetChanged.
     */
    public void refresh(List<UserView> datas) {
        this.mUserViews = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (DebugConfig.debug) {
            Log.v("QiLog",
                    "com.brisania.loved.adapter.AdapterSearchBaby.getCount ~~~ ");
        }
        if (mUserViews != null) {
            if (DebugConfig.debug) {
                Log.v("QiLog",
                        "com.brisania.loved.adapter.AdapterSearchBaby.getCount @@@@@ ~~~ "
                                + mUserViews.size());
            }
            return mUserViews.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // No null or bounds check: the list view asks only for positions below getCount, which is
        // 0 while the list is null.
        return mUserViews.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserView data = mUserViews.get(position);

        // A null convertView means no recycled row is available, so a new SearchLovedItem is built
        // and its child views stored in a fresh holder; otherwise the tag's holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new SearchLovedItem(mContext);
            holder.mSayTime = ((SearchLovedItem) convertView).getmSayTime();
            holder.mWho = ((SearchLovedItem) convertView).getmWho();
            holder.mAttention = ((SearchLovedItem) convertView)
                    .getmAttention();
            holder.mBabyCirclePhoto = ((SearchLovedItem) convertView)
                    .getmBabyCirclePhoto();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The popup is inflated anew for every bound row, with a new empty name list and adapter,
        // replacing the shared popup fields.
        popView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_list, null);
        popBgRL = (RelativeLayout) popView.findViewById(R.id.pop_list_main);
        popChooseLv = (ListView) popView.findViewById(R.id.pop_choose_List);
        popCancleTv = (TextView) popView.findViewById(R.id.pop_cancel_tv);

        popChooseList = new ArrayList<String>();
        popChooseListAdapter = new PopChooseListAdapter(mContext, popChooseList);
        popChooseLv.setAdapter(popChooseListAdapter);

        // The attachment URL gets a size suffix, so a URL u is requested as u/100x100.
        imageLoader.displayImage(data.getAttachmentUrl() + "/100x100",
                holder.mBabyCirclePhoto, BrisaniaApplication.getDefaultOptions());

        holder.mWho.setText(data.getNickname());

        // Each bind attaches a new listener carrying this row's position, user id and row view,
        // replacing the one from the row's earlier use.
        holder.mAttention.setOnClickListener(new ApplyListener(position, data.getId(), convertView));
        // Tapping the popup background or the cancel text closes the popup through the host
        // fragment.
        popBgRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchLovedFragment) mContext).dismissPopWindow();
            }
        });
        popCancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchLovedFragment) mContext).dismissPopWindow();
            }
        });
        // The picked popup index is also used to index roleViews, so the names shown and roleViews
        // must be in the same order; this position parameter shadows the row position.
        popChooseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // From API 11 AsyncTask.execute runs tasks one after another on a shared thread,
                // so a new single-thread executor lets this task start without waiting behind
                // others; older versions use execute.
                if(Build.VERSION.SDK_INT >= 11){
                    // The role code is passed first and the role id second; doInBackground stores
                    // them as nickname and roleId.
                    new BrisaniaHttpApplyAttention().executeOnExecutor(Executors.newSingleThreadExecutor(),
                            roleViews.get(position)
                                    .getRoleCode() + "",
                            roleViews.get(position)
                                    .getId() + "");
                }else{
                    new BrisaniaHttpApplyAttention().execute(roleViews.get(position)
                            .getRoleCode() + "",
                            roleViews.get(position)
                                    .getId() + "");
                }
                ((SearchLovedFragment) mContext).dismissPopWindow();
            }

        });

        return convertView;
    }

    /**
     * Splits the cached names on commas; String.split drops trailing empty strings, so "Mom,Dad,"
     * yields the two names Mom and Dad. The preference must be non-null here or split throws.
     */
    private void showChooseRoleList(View parent){
        String[] roleNames = PreferencesUtils.getString(mContext, "RoleName")
                .split(",");
        popChooseList.clear();
        Collections.addAll(popChooseList, roleNames);
        popChooseListAdapter.notifyDataSetChanged();
        ((SearchLovedFragment) mContext).showCenterPopWindow(popView, parent);
    }

    /**
     * Maps each member's user name to its role name; a repeated user name keeps the role of its
     * last entry, and an empty list gives an empty map.
     */
    private HashMap<String, String> getRoleNameData(List<FamilyView> familyViews) {
        HashMap<String, String> mRoles = new HashMap<String, String>();
        int s = familyViews.size();
        if (s > 0) {
            for (int i = 0; i < s; i++) {
                mRoles.put(familyViews.get(i).getUserName(), familyViews.get(i)
                        .getRoleName());
            }
        }
        return mRoles;
    }

    /**
     * Collects role nicknames in list order, so index i of the result matches index i of the
     * input; an empty list gives an empty array.
     */
    private String[] getRoleName(ArrayList<FamilyRoleView> familyViews) {
        int s = familyViews.size();
        String[] mRoles = new String[s];
        if (s > 0) {
            for (int i = 0; i < s; i++) {
                mRoles[i] = familyViews.get(i).getNickname();
            }
        }
        return mRoles;
    }

    /**
     * Roles behind the popup, set by the server response or the cached parse; the item click
     * indexes it by popup position.
     */
    private ArrayList<FamilyRoleView> roleViews;

    /**
     * Id of the user whose attention view was tapped last; the apply task reads it when it runs,
     * so tapping another row before picking a role changes the target.
     */
    private long fuid;
    private float ux;
    private float x;
    private TextView lastDelete;

    /**
     * Loads the role list with Volley, caches the nicknames and opens the popup anchored to
     * parent; both listeners dismiss the progress dialog first.
     */
    private void BrisaniaHttpFamilyRoles(final View parent) {
        BrisaniaHttpGet getRequest = new BrisaniaHttpGet(
                "http://www.service.example/mobile/family/role", BrisaniaApi.volleyHeaders,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // Jackson builds an ArrayList for a List target by default, which the
                            // cast relies on.
                            roleViews = (ArrayList<FamilyRoleView>) mapper
                                    .readValue(
                                            response,
                                            new TypeReference<List<FamilyRoleView>>() {
                                            });
                            String[] mRoleNames = getRoleName(roleViews);
                            // Appends a comma after each nickname, so Mom and Dad become
                            // "Mom,Dad,"; showChooseRoleList reads this value back.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < mRoleNames.length; i++) {
                                sb.append(mRoleNames[i]).append(",");
                            }
                            PreferencesUtils.putString(mContext, "RoleName",
                                    sb.toString());
                            showChooseRoleList(parent);
                        } catch (IOException e) {
                            // On a parse failure only the stack trace is printed; no popup opens
                            // and roleViews keeps its earlier value.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        if (DebugConfig.debug) {
                            Log.v("QiLog",
                                    "com.brisania.Brisania.onErrorResponse ~~~ "
                                            + error);
                        }
                        PromptTool
                                .showNetWorkToast(mContext, R.string.bad_network);
                    }

                });
        // Nothing is sent until the request is queued here; Volley delivers both callbacks later
        // on the main thread.
        BrisaniaVolley.addRequest(getRequest);
    }

    /**
     * Click handler for a row's attention view, built on each bind with that row's user id.
     */
    public class ApplyListener implements View.OnClickListener {

        private long fid;
        private int positionx;
        private View parent;

        /**
         * The Long id is unboxed into fid, so a user view whose id is null throws a
         * NullPointerException here.
         */
        public ApplyListener(int position, Long id, View parent) {
            fid = id;
            positionx = position;
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            // Stores the target before a role is chosen, so the apply task started from the popup
            // sends to this user.
            fuid = fid;
            // A missing RoleName preference means no roles are cached yet, so they are fetched
            // behind a progress dialog.
            if (PreferencesUtils.getString(mContext, "RoleName") == null) {
                showLoadingProgressDialog();
                BrisaniaHttpFamilyRoles(parent);
            } else {
                // Otherwise the cached string is parsed as a JSON list of FamilyRoleView to fill
                // roleViews before the popup opens.
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    roleViews = (ArrayList<FamilyRoleView>) mapper
                            .readValue(
                                    PreferencesUtils.getString(mContext,
                                            "RoleName"),
                                    new TypeReference<List<FamilyRoleView>>() {
                                    });
                    showChooseRoleList(parent);
                } catch (IOException e1) {
                    // cached roles unreadable: load them from the server
                    BrisaniaHttpFamilyRoles(parent);
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Ids of zero or below are skipped; otherwise the current uid and tid are passed as the task's
     * first two parameters.
     */
    public void check(long tid) {
        if (tid > 0) {
            new BrisaniaHttpCheckAttention().execute(uid + "", tid + "");
        }
    }

    /**
     * Sends the invite for the picked role to the user in fuid and reports the server's answer.
     */
    private class BrisaniaHttpApplyAttention extends
            AsyncTask<String, Void, UserView> {
        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected UserView doInBackground(String... params) {
            UserView view = null;
            ApplyAttention mApplyAttention = new ApplyAttention();
            mApplyAttention.setUid(uid);
            mApplyAttention.setFuid(fuid);
            mApplyAttention.setNickname(params[0]);
            // Integer.valueOf throws NumberFormatException when the role id is not an int in
            // range; the catch below handles only RestClientException.
            mApplyAttention.setRoleId(Integer.valueOf(params[1]));
            if (DebugConfig.debug) {
                Log.v("QiLog",
                        "com.brisania.loved.adapter.AdapterSearchLoved.BrisaniaHttpApplyAttention.doInBackground ~~~ "
                                + getJson(mApplyAttention));
            }
            try {

                HttpEntity<ApplyAttention> requestEntity = new HttpEntity<ApplyAttention>(
                        mApplyAttention, requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                // Adds a Jackson converter so the JSON reply can be read into UserView.
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                ResponseEntity<UserView> response = restTemplate.exchange(
                        "http://www.service.example/mobile/family/invite2", HttpMethod.POST,
                        requestEntity, UserView.class);
                mHttpStatusCode = response.getStatusCode().value();
                view = response.getBody();
            } catch (RestClientException e) {
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.brisania.loved.adapter.AdapterSearchLoved.BrisaniaHttpApplyAttention.doInBackground ~~~ "
                                    + e.toString());
                }
                // Any RestClientException, including the 4xx and 5xx replies that RestTemplate's
                // default error handler throws, leaves the status at -1, which onPostExecute
                // reports as a network failure.
                mHttpStatusCode = -1;
            }
            return view;
        }

        @Override
        protected void onPostExecute(UserView result) {
            dismissProgressDialog();
            // Only a 200 reply with a body is acted on: error code "0", compared ignoring case,
            // means success and sets RESULT_OK on the host fragment; any other code shows the
            // server's reason. Other statuses only close the dialog.
            if (mHttpStatusCode == -1) {
                showMsg("网络不给力哦~", 2);
            } else if (mHttpStatusCode == 200) {
                if (result != null) {
                    if (result.getErrorCode().equalsIgnoreCase("0")) {
                        PromptTool.showFinishToast(mContext,
                                R.string.send_invite_success);
                        ((SearchLovedFragment) mContext).setResult(
                                Activity.RESULT_OK);
                    } else {
                        showBrisaniaCenterToast(result.getErrorReason());
                    }
                }

            }
        }
    }

    /**
     * Queries an attention state; on completion it dismisses the progress dialog, and a 200 reply
     * with a body leads to a bounds check of tempData's position against mUserViews.
     */
    private class BrisaniaHttpCheckAttention extends
            AsyncTask<String, Void, CareState> {

        int positionx;

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected CareState doInBackground(String... params) {
            CareState state = null;
            positionx = Integer.valueOf(params[3]);
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(
                        requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                ResponseEntity<CareState> response = restTemplate.exchange(
                        "/mobile/user/profile?uid={uid}", HttpMethod.GET,
                        requestEntity, CareState.class, params[0], params[1]);
                mHttpStatusCode = response.getStatusCode().value();
                state = response.getBody();
            } catch (RestClientException e) {
                mHttpStatusCode = -1;
            }
            return state;
        }

        @Override
        protected void onPostExecute(CareState result) {
            dismissProgressDialog();
            if (mHttpStatusCode == -1) {
            } else if (mHttpStatusCode == 200) {
                if (result != null) {
                    Struct temp = tempData;
                    if (temp != null && mUserViews != null
                            && mUserViews.size() > temp.tempPosition) {
                    }
                }
            }
        }
    }

    /**
     * Confirms with a dialog, then asks the server to ignore the attention with the given id.
     * mContext must be a BrisaniaMainActivity, because its fragment manager hosts the dialog.
     */
    private class OnIgnoreListener implements View.OnClickListener {
        private UserView data;
        private int position;

        private OnIgnoreListener(UserView data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The positive button starts the ignore request with this row's user id as the
            // attention id; the negative button's handler is empty.
            BrisaniaDialog babyDialog = BrisaniaDialog
                    .newDialog(
                            R.string.prompt_dlg_note,
                            R.string.prompt_dlg_sureToCancel,
                            new BrisaniaDialog.BrisaniaDialogListener() {
                                @Override
                                public void onPositiveButtonClicked(
                                        DialogFragment fragment) {
                                    new BrisaniaIgnoreAttentionHttp()
                                            .execute(data.getId().toString());
                                }

                                @Override
                                public void onNegativeButtonClicked(
                                        DialogFragment fragment) {
                                }
                            });
            // Shown with an empty tag through the activity's support fragment manager, which is
            // why mContext is cast to BrisaniaMainActivity.
            babyDialog
                    .show(((BrisaniaMainActivity) mContext)
                            .getSupportFragmentManager(), "");

        }

        class BrisaniaIgnoreAttentionHttp extends
                AsyncTask<String, Void, Boolean> {

            /**
             * Holds the id passed as the first parameter; it fills the aid placeholder of the
             * ignore URL.
             */
            String uid;

            @Override
            protected void onPreExecute() {
                showLoadingProgressDialog();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean o = null;
                uid = params[0];
                try {
                    HttpEntity<?> requestEntity = new HttpEntity<Object>(
                            requestHeaders);
                    RestTemplate restTemplate = new RestTemplate();
                    restTemplate.getMessageConverters().add(
                            new StringHttpMessageConverter());
                    restTemplate.getMessageConverters().add(
                            new MappingJackson2HttpMessageConverter());
                    ResponseEntity<Boolean> response = restTemplate.exchange(
                            "http://www.service.example/mobile/attention/ignore?aid={aid}", HttpMethod.GET,
                            requestEntity, Boolean.class, uid);
                    mHttpStatusCode = response.getStatusCode().value();
                    if (DebugConfig.debug) {
                        Log.v("QiLog",
                                "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground "
                                        + "response.getStatusCode () ~~~ "
                                        + response.getStatusCode());
                    }

                    o = (Boolean) response.getBody();
                } catch (RestClientException e) {
                    mHttpStatusCode = -1;
                }
                return o;
            }

            /**
             * The progress dialog is closed on every outcome; only a -1 status, meaning a
             * RestClientException, also shows the bad-network toast.
             */
            @Override
            protected void onPostExecute(Boolean result) {
                if (mHttpStatusCode == -1) {
                    dismissProgressDialog();
                    PromptTool.showNetWorkToast(mContext, R.string.bad_network);
                } else if (mHttpStatusCode == 200 && result != null) {
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                }
            }
        }
    }

    /**
     * Holds a pending row position, target id and attention status; reset restores the starting
     * values -1, 0 and null.
     */
    private class Struct {
        int tempPosition = -1;
        long tempTid = 0;
        String tempAttentionStatus = null;

        public void reset() {
            tempPosition = -1;
            tempTid = 0;
            tempAttentionStatus = null;
        }
    }

    /**
     * Shares its name with the Volley method above; Java keeps method and type names apart, so
     * BrisaniaHttpFamilyRoles(parent) calls the method. This task reads the roles as an array and
     * reports failures, but neither caches nor shows them.
     */
    class BrisaniaHttpFamilyRoles extends
            AsyncTask<Void, Void, List<FamilyRoleView>> {

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected List<FamilyRoleView> doInBackground(Void... params) {
            List<FamilyRoleView> mMomentViews = null;
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(
                        requestHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                ResponseEntity<FamilyRoleView[]> response = restTemplate
                        .exchange("http://www.service.example/mobile/family/role",
                                HttpMethod.GET, requestEntity,
                                FamilyRoleView[].class);
                mHttpStatusCode = response.getStatusCode().value();
                FamilyRoleView[] momentsArray = response.getBody();
                // Arrays.asList wraps the array in a fixed-size list, so roles cannot be added to
                // or removed from the result.
                mMomentViews = Arrays.asList(momentsArray);
            } catch (RestClientException e) {
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
                                    + e.toString());
                }
                mHttpStatusCode = -1;
            }
            return mMomentViews;
        }

        /**
         * A -1 status shows one message; a 200 reply with roles does nothing more; any other case
         * shows a second message only when no roles came back.
         */
        @Override
        protected void onPostExecute(List<FamilyRoleView> result) {
            dismissProgressDialog();
            if (mHttpStatusCode == -1) {
                showMsg("网络不给力哦~", 3);
            } else if (mHttpStatusCode == 200 && result != null) {
            } else {
                if (result == null) {
                    showMsg("服务器繁忙，请稍后再试", 3);
                }
            }
        }
    }
}
