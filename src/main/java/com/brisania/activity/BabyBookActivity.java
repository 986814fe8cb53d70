/*
 * Shows two lists of baby books in one list view with pull-to-refresh turned off, and switches
 * between them with two tab labels. On start it requests both lists from the server and parses
 * each JSON reply with Jackson into its list. Tapping a tab swaps the adapter, the cursor image,
 * the label colours and the filler footers. The draftFlag field records which list is on screen. A
 * successful result for request code 236 reloads only the second list.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.adapter.BabyBookAdapter;
import com.brisania.adapter.BabyBookDraftAdapter;
import com.brisania.data.BookView;
import com.brisania.entity.BookDraftEntity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 宝宝书页面
 */


public class BabyBookActivity extends BrisaniaBase implements View.OnClickListener {


    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private BrisaniaListView lvBabyBook;
    private TextView tvAllDiary;
    private TextView tvBabyBook;
    private ImageView ivCursorLeft;
    private ImageView ivCursorRight;
    private BabyBookAdapter adapter;
    private BabyBookDraftAdapter draftAdapter;
    /**
     * Both lists are built once in initData and refilled in place with clear and addAll, and the
     * adapters built over them are then notified.
     */
    private List<BookView> bookViews;
    private List<BookDraftEntity> bookDraftViews;
    /**
     * Read from preferences with a default of 0 and placed into both request URLs through %s.
     */
    private long uid;
    private long tid;
    private static final String TAG = "BabyBookActivity";
    private Context context;
    /**
     * Three separate inflations of the same footer layout, so changeBgSize can add one, two or all
     * three as distinct footers.
     */
    private View footerBookshelfOne;
    private View footerBookshelfTow;
    private View footerBookshelfThree;
    /**
     * 是否是草稿，默认为载入已刊印宝贝书
     */
    private boolean draftFlag = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_book);
        // initView must run first, because initData and initEvent use the views and the context it
        // assigns.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 236 reloads the second list; any other result is
        // ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 236:
                    getBookDraftViews();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils reports as too fast are dropped.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.all_diary_tv:
                    // Tapping the tab that is already shown does nothing; otherwise the cursor,
                    // colours, footers and adapter switch to the first list.
                    if (draftFlag) {
                        ivCursorRight.setVisibility(View.GONE);
                        ivCursorLeft.setVisibility(View.VISIBLE);
                        tvAllDiary.setTextColor(getResources().getColor(R.color.rgb_74_74_74));
                        tvBabyBook.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
                        changeBgSize(bookViews.size());
                        lvBabyBook.setAdapter(adapter);
                        draftFlag = false;
                        // The empty-list toast repeats each time this tab is chosen while the list
                        // has no items.
                        if (bookViews.size() == 0) {
                            PromptTool.showBrisaniaCenterToast(context,"您还没有月宝贝书哦～");
                        }
                    }
                    break;
                case R.id.baby_book_tv:
                    // Mirrors the first tab for the second list, which uses draftAdapter and sets
                    // draftFlag.
                    if (!draftFlag) {
                        ivCursorLeft.setVisibility(View.GONE);
                        ivCursorRight.setVisibility(View.VISIBLE);
                        tvAllDiary.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
                        tvBabyBook.setTextColor(getResources().getColor(R.color.rgb_74_74_74));
                        changeBgSize(bookDraftViews.size());
                        lvBabyBook.setAdapter(draftAdapter);
                        draftFlag = true;
                        if (bookDraftViews.size() == 0) {
                            PromptTool.showBrisaniaCenterToast(context,"您还没有已购买宝贝书哦～");
                        }
                    }
                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    // Opens OrderActivity with no extras.
                    Intent intent = new Intent(context,OrderActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }


    private void initView() {
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        lvBabyBook = (BrisaniaListView) findViewById(R.id.lv_baby_book);
        tvAllDiary = (TextView) findViewById(R.id.all_diary_tv);
        tvBabyBook = (TextView) findViewById(R.id.baby_book_tv);
        ivCursorLeft = (ImageView) findViewById(R.id.iv_cursor_left);
        ivCursorRight = (ImageView) findViewById(R.id.iv_cursor_right);
        // Set before the inflations below, which use it, and later used by the adapters, toasts
        // and intents.
        context = this;
        footerBookshelfOne = LayoutInflater.from(context).inflate(R.layout.footer_baby_book,null);
        footerBookshelfTow = LayoutInflater.from(context).inflate(R.layout.footer_baby_book,null);
        footerBookshelfThree = LayoutInflater.from(context).inflate(R.layout.footer_baby_book,null);

    }

    private void initData() {
        tvLeft.setText("返回");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvRight.setText("我的订单");
        tvTitle.setText("宝贝书");
        uid = PreferencesUtils.getLong(this, "uid", 0L);
        tid = PreferencesUtils.getLong(this, "tid", 0L);
        // Pull-to-refresh is off, so the lists change only through the requests in this class.
        lvBabyBook.setMode(PullToRefreshBase.Mode.DISABLED);
        bookViews = new ArrayList<BookView>();
        bookDraftViews = new ArrayList<BookDraftEntity>();
        // The first list's adapter is attached at start; draftAdapter is attached only when the
        // second tab is chosen.
        adapter = new BabyBookAdapter(context,bookViews,imageLoader);
        lvBabyBook.setAdapter(adapter);
        draftAdapter = new BabyBookDraftAdapter(context, bookDraftViews,imageLoader);
        // Both requests are queued at once, and each one shows and dismisses the loading dialog by
        // itself.
        getBookViews();
        getBookDraftViews();
    }

    private void initEvent() {
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvAllDiary.setOnClickListener(this);
        tvBabyBook.setOnClickListener(this);
    }

    /**
     * Pads a short list with empty shelf footers. All three are removed first, so repeated calls
     * never stack them. A size of 0 adds three footers, 1 to 2 adds two, 3 to 4 adds one, and 5 or
     * more adds none. For example, size 3 adds only the first footer.
     */
    private void changeBgSize(int size) {
        lvBabyBook.getRefreshableView().removeFooterView(footerBookshelfOne);
        lvBabyBook.getRefreshableView().removeFooterView(footerBookshelfTow);
        lvBabyBook.getRefreshableView().removeFooterView(footerBookshelfThree);
        if(size == 0){
            lvBabyBook.getRefreshableView().addFooterView(footerBookshelfOne);
            lvBabyBook.getRefreshableView().addFooterView(footerBookshelfTow);
            lvBabyBook.getRefreshableView().addFooterView(footerBookshelfThree);
        }else if (size > 0 && size <= 2){
            lvBabyBook.getRefreshableView().addFooterView(footerBookshelfOne);
            lvBabyBook.getRefreshableView().addFooterView(footerBookshelfTow);
        }else if(size > 2 && size <= 4){
            lvBabyBook.getRefreshableView().addFooterView(footerBookshelfOne);
        }

    }


    /**
     * 获取已经制作的宝贝书
     */
    private void getBookViews() {
        showLoadingProgressDialog();
        // uid and tid are formatted as decimal strings; the request also carries a fixed s
        // parameter.
        String url = String.format("http://www.bookshelf.example/api/diary/timeline/month?uid=%s&tid=%s&s=-1", uid, tid);
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply must be a JSON object whose "result" field holds a JSON array; if
                    // it is missing, an exception is thrown and caught below.
                    String json = object.getString("result");
                    // An empty result dismisses the dialog and returns early, skipping the notify
                    // call and the empty-list toast.
                    if (null == json || json.length() == 0) {
                        dismissProgressDialog();
                        return;
                    }
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown fields in each item are ignored instead of failing the whole parse.
                    List<BookView> bookInfo = mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false).readValue(json, new TypeReference<List<BookView>>() {
                    });
                    bookViews.clear();
                    bookViews.addAll(bookInfo);
                    // The footers are resized to this list's size whichever tab is on screen.
                    changeBgSize(bookViews.size());
                } catch (Exception e) {
                    // On a parse failure the list keeps its old contents, and the steps below
                    // still run.
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the toast and dialog dismissal always
                // follow.
                adapter.notifyDataSetChanged();
                if (bookViews.size() == 0) {
                    PromptTool.showBrisaniaCenterToast(context, "您还没有月宝贝书哦～");
                }
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure leaves the list unchanged and shows the bad-network toast.
                dismissProgressDialog();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                volleyError.printStackTrace();
            }
        });
        // The string tag lets the Volley request be identified in the queue.
        brisaniaHttpGet.setTag("getBookViews");
        BrisaniaVolley.addRequest(brisaniaHttpGet);
    }


    /**
     * 获取宝贝书草稿
     */
    private void getBookDraftViews() {
        showLoadingProgressDialog();
        String url = String.format("http://www.bookshelf.example/api/book/list?uid=%s&tid=%s", uid, tid);
        CustomLog.e(TAG, "uid: " + uid);
        CustomLog.e(TAG, "tid: " + tid);
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply nests one level deeper: the top-level "page" field is parsed again
                    // as a JSON object, and its "result" field holds the array.
                    String page = object.getString("page");
                    JSONObject result = new JSONObject(page);
                    String json = result.getString("result");
                    // This early return still runs the finally block, so the dialog is dismissed,
                    // but no empty-list toast is shown and the footers are not resized.
                    if (null == json || json.length() == 0) {
                        return;
                    }
                    ObjectMapper mapper = new ObjectMapper();
                    List<BookDraftEntity> bookInfo = mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false).readValue(json, new TypeReference<List<BookDraftEntity>>() {
                    });
                    bookDraftViews.clear();
                    bookDraftViews.addAll(bookInfo);
                    // The adapter is notified only after a successful parse; the footers for this
                    // list change only when its tab is chosen.
                    draftAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 无论解析是否成功都关闭加载框
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network-error path matches that of the first list's request.
                dismissProgressDialog();
                PromptTool.showNetWorkToast(context, R.string.bad_network);
                volleyError.printStackTrace();
            }
        });
        // This tag differs from the first request's tag, so the two requests can be told apart in
        // the queue.
        brisaniaHttpGet.setTag("getBookDraftViews");
        BrisaniaVolley.addRequest(brisaniaHttpGet);
    }


}
