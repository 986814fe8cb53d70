/*
 * Binds a list of AllBabyView records to BabyListItem rows that show each baby's name, and can
 * send a favor request for one row off the UI thread. fresh swaps in a new list and redraws, and
 * getCount treats a null list as empty. BabyListItemPraiseHttp shows the shared loading dialog
 * first, sends a GET built from the row's user id and id in the background, and records the HTTP
 * status in mHttpStatusCode. Back on the UI thread it hides the dialog and refreshes the rows when
 * the status is OK and a body came back.
 */
package com.brisania.timeline.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.App.ACache;
import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BabyListItem;
import com.brisania.widgets.LoadingDialog;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AdapterBabyList extends BrisaniaAdapter { 
    private Context mContext;
    private SpannableString mRecordNoSpannableString;
    private ForegroundColorSpan foregroundColorSpan;
    private LoadingDialog progressDialog;
    private List<AllBabyView> mAllBabyView;
    /**
     * Each constructor sets its own pattern: the four-argument one formats month and day only, and
     * the two-argument one includes the year.
     */
    private final SimpleDateFormat dateformat;
    private final SimpleDateFormat timeformat;
    /**
     * Kept as a field but reassigned on every getView call, so it only ever refers to the row
     * currently being bound.
     */
    ViewHolder holder;
    private ACache mCache;
    private HashMap<String, String> mFamilyRoleNameHashMap;
    
    /**
     * Also gets ACache for the context and keeps the family-role name map; the two-argument
     * constructor sets neither.
     */
    public AdapterBabyList(Context context, List<AllBabyView> abv, AllBabyView mAbv, HashMap<String, String> FamilyRoleNameHashMap) {
        super(context);
        this.mContext = context;
        mAllBabyView = abv;
        dateformat = new SimpleDateFormat("MM月dd日");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        mCache = ACache.get(context);
        mFamilyRoleNameHashMap = FamilyRoleNameHashMap;
    }
    
    /**
     * Replaces the list reference instead of changing the old list, and notifyDataSetChanged makes
     * the list view call getCount and getView again with the new data.
     */
    public void fresh(Context context, List<AllBabyView> abv) {
        mContext = context;
        mAllBabyView = abv;
        notifyDataSetChanged();
    }

    public AdapterBabyList(Context context, List<AllBabyView> abv) {
        super(context);
        
        this.mContext = context;
        mAllBabyView = abv;
        dateformat = new SimpleDateFormat("yyyy年MM月dd日");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
    }

    public static class ViewHolder {
        private TextView mWho;
        private TextView mCheck;
        private RoundedImageView mBabyCirclePhoto;
        private TextView mDelete;
    }

    @Override
    public Object getItem(int position) {
        return mAllBabyView.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change when fresh reorders
        // the data.
        return position;
    }

    @Override
    public int getCount() {
        return mAllBabyView == null ? 0
                : mAllBabyView.size();
    }

    /**
     * When the list view passes back a recycled row, the ViewHolder stored as its tag at creation
     * is reused instead of fetching the child views again. This assumes every row it gets is a
     * BabyListItem.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BabyListItem(mContext);
            holder.mWho = ((BabyListItem) convertView).getmWho();
            holder.mCheck = ((BabyListItem) convertView).getmCheck();
            holder.mDelete = ((BabyListItem) convertView).getmDelete();
            convertView.setTag(holder);
        
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows move between positions, so the delete view's tag is reset on every bind to
        // record which entry it currently stands for.
        holder.mDelete.setTag(position);
        holder.mCheck.setFocusable(true);
        holder.mCheck.requestFocus();
        holder.mWho.setText(mAllBabyView.get(position).getName());
        //子控件不获取焦点
        ((BabyListItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return convertView;
    }
    @Override
    public void showLoadingProgressDialog() {
        // Built lazily on first use and then reused, so repeated requests share one dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(mContext, R.style.TransparentProgressDialog); 
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // A null guard, so a dismiss that runs before any show does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /************************************************宝宝点赞HTTP************************************************/
    class BabyListItemPraiseHttp extends AsyncTask<Integer, Void, Integer> {
        /**
         * Copied from the first execute argument; the request reads the user id and id from the
         * list at this index.
         */
        int position;

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected Integer doInBackground(Integer... position) {
            // Only the first argument is used, and execute must pass at least one Integer or this
            // index throws.
            this.position = position[0];
            try {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(BrisaniaHelper.requestHeaders);
                // 实例化 RestTemplate， MessageConverter
                RestTemplate restTemplate = new RestTemplate();
                // These are appended to RestTemplate's default converters; the Jackson one parses
                // the Integer response body.
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                // The two trailing arguments fill the {uid} and {did} placeholders in order. For
                // position 2 that means the user id and id of the third entry.
                ResponseEntity<Integer> response = restTemplate.exchange(
                        "https://www.babydiary.example/mobile/diary/favor?uid={uid}&did={did}",
                        HttpMethod.GET, requestEntity, Integer.class,
                        mAllBabyView.get(this.position).getUserId(),
                        mAllBabyView.get(this.position).getId());

                mHttpStatusCode = response.getStatusCode().value();
                if (DebugConfig.debug) {
                    Log.v("AppLog", "com.meet.lanbaobao.BrisaniaBabyChoose.BrisaniaGetHttp.doInBackground response.getStatusCode () ~~~ " + response.getStatusCode());
                }
                return response.getBody();
            } catch (RestClientException e) {
                if (DebugConfig.debug) {
                    Log.v("AppLog", "BrisaniaLogin$BrisaniaPost.doInBackground e ~~~ " + e.getMessage());
                }
                // -1 stands apart from every real HTTP status. With RestTemplate's default error
                // handling, 4xx and 5xx replies are thrown as RestClientException subclasses, so
                // they end up here as -1 too.
                mHttpStatusCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer code) {
            dismissProgressDialog();
            // Example: status 200 with body 5 logs and redraws the rows; status 200 with a null
            // body only dismisses; -1 does nothing after the first dismiss.
            if (mHttpStatusCode != -1) {
                // 判断访问是否成功，
                if (mHttpStatusCode == HttpStatus.OK.value() && code != null) {
                    if (DebugConfig.debug) {
                        Log.v("AppLog", "BabyListItemDetailFragment.onSendSuccess ~~~ "
                                + code);
                    }                 
                    notifyDataSetChanged();
                } else if (mHttpStatusCode == HttpStatus.OK.value()) {
                    dismissProgressDialog();
                }
            }
        }
    }
    /************************************************宝宝点赞HTTP************************************************/

}
