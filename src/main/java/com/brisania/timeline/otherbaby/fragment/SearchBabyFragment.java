/*
 * Shows a search screen for babies: a search header above a pull-to-refresh style list, with the
 * soft keyboard opened along with the window. When the header reports finished input, the activity
 * stores it as the latest keyword and starts a BrisaniaHttpSearchBaby task, which fetches matching
 * AllBabyView records over HTTP off the main thread. onPostExecute applies a reply only if its
 * keyword still equals mStrToSearch, so searches may overlap and only the latest keyword's reply
 * reaches the adapter. Tapping a row opens that baby's home page, and the cancel button closes the
 * screen, setting result 111 when the adapter's care flag is set.
 */
package com.brisania.timeline.otherbaby.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.loved.adapter.AdapterSearchBaby;
import com.brisania.timeline.otherbaby.view.SearchHeader;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SearchBabyFragment extends BrisaniaTemplate {

    private SearchHeader mSearch;
    private AdapterSearchBaby mAdapterSearchBaby;
    /**
     * Holds the last non-empty result list and stays null until the first successful search; both
     * the row click handler and the page number calculation read it.
     */
    private List<AllBabyView> mAttentionViews;
    private Long tid;
    private long uid;

    private RelativeLayout.LayoutParams mSearchRLP, mBabyListRLP;
    /**
     * Number of results requested per page, sent as the pageSize query value.
     */
    private int pageSize = 30;

    private String mStrToSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fully transparent background, so only the added views are visible.
        getWindow().setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00000000", 0));
        // Opens the soft keyboard together with the window, and pans the window instead of
        // resizing it when the keyboard appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Both ids come from preferences, with 0 when a key is absent; uid is the value sent with
        // each search.
        uid = PreferencesUtils.getLong(this, "uid", 0);
        tid = PreferencesUtils.getLong(this, "tid", 0);

        mSearch = new SearchHeader(this);
        mSearch.setId(ViewIdGenerator.getId());

        mSearchRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSearchRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        bodyLayout.addView(mSearch, mSearchRLP);

        listView = new BrisaniaListView(this);
        listView.setPadding(0, 0, 0, 0);

        // Blank labels and no loading drawable leave the list's pull indicator without text or
        // icon.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        listView.getLoadingLayoutProxy().setPullLabel("");
        listView.getLoadingLayoutProxy().setReleaseLabel("");

        listView.setId(ViewIdGenerator.getId());

        RelativeLayout.LayoutParams ListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Anchors the list under the header, which works only because the header received its id
        // above.
        ListRLP.addRule(RelativeLayout.BELOW, mSearch.getId());

        bodyLayout.addView(listView, ListRLP);

        listView.setBackgroundColor(0);

        mAdapterSearchBaby = new AdapterSearchBaby(this, imageLoader);

        listView.setAdapter(mAdapterSearchBaby);

        mSearch.getSearchCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the keyboard before the screen closes.
                deleteKeyBoard(mSearch.getSearch());
                if (DebugConfig.debug)
                    Log.v("Log", "SearchBabyFragment--onClick ~~~ " + mAdapterSearchBaby.getCareFlag());

                // 如果adapter中 有关注信息
                if (mAdapterSearchBaby.getCareFlag()) {

                    // Result code 111 tells the caller that the care state changed here; when the
                    // flag is not set, no result is set and the caller receives RESULT_CANCELED.
                    SearchBabyFragment.this.setResult(111);
                }
                finish();
            }
        });

        mSearch.enableTextChangedListener();

        mSearch.setOnInputFinishListener(new SearchHeader.OnInputFinishListener() {

            @Override
            public void onInputFinished(String strToSearch) {

                // A null string starts no search; any other value, even an empty one, becomes the
                // latest keyword before the task starts, and onPostExecute compares against that
                // value.
                if (strToSearch != null) {

                    mStrToSearch = strToSearch;

                    // From API 11, plain execute runs tasks one after another, so the thread pool
                    // executor lets a new search start without waiting for an older one.
                    if (Build.VERSION.SDK_INT >= 11) {
                        new BrisaniaHttpSearchBaby().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uid + "", strToSearch);
                    } else {
                        new BrisaniaHttpSearchBaby().execute(uid + "", strToSearch);
                    }
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deleteKeyBoard(mSearch.getSearch());
                Intent intent = new Intent();
                // The position is shifted by one, so position 1 maps to the first entry of
                // mAttentionViews.
                intent.putExtra("tid", mAttentionViews.get(position - 1).getId());
                intent.setClass(SearchBabyFragment.this, BabyHomePageActivity.class);
                SearchBabyFragment.this.startActivityForResult(intent, 100);
            }
        });

        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        if (DebugConfig.debug)
            Log.v("QiLog", "com.brisania.timeline.otherbaby.fragment.SearchBabyFragment.onCreate ~~~ ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches the window animation before the base handling, so later transitions of this
        // window use AnimWin in place of the AnimBottom set in onCreate.
        getWindow().setWindowAnimations(R.style.AnimWin);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs one search: doInBackground takes the uid and keyword strings, and onPostExecute, on the
     * main thread, uses this task's own status and keyword to decide whether to show the result.
     */
    private class BrisaniaHttpSearchBaby extends AsyncTask<String, Void, List<AllBabyView>> {

        int pageNo;
        int mHttpStatusCode;
        String keyword;

        @Override
        protected void onPreExecute() {

        }

        // params[0] -> uid , params[1] -> keyword
        @Override
        protected List<AllBabyView> doInBackground(String... params) {

            List<AllBabyView> results = null;
            // Kept on the task so that onPostExecute can tell whether this reply still matches the
            // latest keyword.
            keyword = params[1];

            try {
                // Carries the shared requestHeaders with no body.
                HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                RestTemplate restTemplate = new RestTemplate();

                // The String and Jackson converters let the JSON reply be read into an AllBabyView
                // array.
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                if (mAttentionViews == null) {
                    pageNo = 1;
                } else {
                    // Page number from the entries already held: with 45 stored entries, 45 / 30 +
                    // 1 gives 2; with no list it is 1.
                    pageNo = mAttentionViews.size() / pageSize + 1;
                }

                // The four URL placeholders are filled in order from the trailing arguments: uid,
                // keyword, then the page and page size values.
                ResponseEntity<AllBabyView[]> response = restTemplate.exchange("http://www.timeline-service.example/mobile/timeline/search?uid={uid}&keyword={keyword}&pageNo={pageNo}&pageSize={pageSize}",
                        HttpMethod.GET,
                        requestEntity,
                        AllBabyView[].class,
                        params[0],
                        params[1],
                        1,
                        pageSize);

                // mHttpStatusCode belongs to this task, so tasks running at the same time do not
                // overwrite each other's status before onPostExecute reads it.
                mHttpStatusCode = response.getStatusCode().value();
                // A null body leaves results null.
                results = response.getBody() != null ? Arrays.asList(response.getBody()) : null;

            } catch (RestClientException e) {
                if (DebugConfig.debug)
                    Log.v("QiLog", "com.brisania.setting.fragment.FragmentSetting.BrisaniaHttpUserProfile.doInBackground ~~~ "
                            + e.toString());

                // -1 marks a failed request; results stays null and onPostExecute does nothing but
                // end the refresh.
                mHttpStatusCode = -1;
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<AllBabyView> result) {
            // Ends the refresh indicator whatever the outcome, including failures and stale
            // replies.
            listView.onRefreshComplete();

            // keyword is never null here because a search starts only for a non-null string; a
            // reply for an older keyword is dropped.
            if (mHttpStatusCode != -1 && keyword.equals(mStrToSearch)) {
                if (mHttpStatusCode == 200 && result != null && result.size() > 0) {
                    // A new ArrayList copy replaces the stored list, so the adapter and the row
                    // click handler read the same entries.
                    mAttentionViews = new ArrayList<AllBabyView>(result);
                    mAdapterSearchBaby.refresh(mAttentionViews);
                } else if (mHttpStatusCode == 200 && (result == null || result.size() == 0)) {
                    // A successful but empty reply leaves the previous rows in place and only
                    // shows a toast; other status codes change nothing.
                    showBrisaniaCenterToast(getString(R.string.search_not_found));
                }
            }

        }

    }
}
