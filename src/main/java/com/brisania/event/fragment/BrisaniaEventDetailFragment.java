/*
 * Shows one event passed in the launching intent: an optional picture that opens an album viewer
 * when tapped, and an optional text body. The title bar's left button closes the screen. Its right
 * button drops down a two-item menu. The first item opens an edit screen for a result; the second
 * asks for confirmation and then sends a delete request over HTTP GET through the shared Volley
 * queue. After a successful delete, or an edit screen returning RESULT_OK, the screen sets
 * RESULT_OK for its caller and finishes.
 */
package com.brisania.event.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.album.fragment.BrisaniaAlbumViewFragment;
import com.brisania.data.ActivityView;
import com.brisania.event.view.BrisaniaEventDetail;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaJsonRequest;
import com.brisania.interfaces.OnSureClick;
import com.brisania.publishevent.BrisaniaPublishEventModify;
import com.brisania.timeline.view.BrisaniaVPhotoItem;
import com.brisania.widgets.BrisaniaPopupWindow;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class BrisaniaEventDetailFragment extends BrisaniaTemplate {

    /**
     * The event being displayed, read once in onCreate and passed unchanged to the edit screen as
     * the same "ActivityView" extra.
     */
    private ActivityView mActivityView;
    private BrisaniaEventDetail eventDetail;
    /**
     * The uid and tid values come from preferences, default to 0 when absent, and are sent with
     * the delete request.
     */
    private Long uid;
    private Long tid;
    /**
     * Popup holding the edit/delete menu, anchored to the title bar's right button; it is created
     * in onCreate and reused on every tap.
     */
    private BrisaniaPopupWindow dw;
    private int RESULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids are read before the view is built, so the delete callbacks always see the
        // values present when the screen was created.
        uid = PreferencesUtils.getLong(this, "uid", 0L);
        tid = PreferencesUtils.getLong(this, "tid", 0L);
        eventDetail = new BrisaniaEventDetail(this);
        setContentView(eventDetail);

        // The "ActivityView" extra is required: if it is missing, mActivityView is null and the
        // next line throws a NullPointerException.
        mActivityView = (ActivityView) getIntent().getSerializableExtra("ActivityView");


        // A picture counts as present only when its id is non-null and nonzero. For example, an id
        // of 0 hides the photo view and stretches the text to fill the layout.
        if (null != mActivityView.getActivityPicture() && 0 != mActivityView.getActivityPicture()) {
            // The numeric picture id is handed to the photo item as a one-element string array,
            // formed by concatenating it with an empty string.
            eventDetail.getmBrisaniaVPhotoItem().setImageResouce(imageLoader,
                    new String[]{"" + mActivityView.getActivityPicture()});
            eventDetail.getmBrisaniaVPhotoItem().setVisibility(View.VISIBLE);
            eventDetail.getmBrisaniaVPhotoItem().setOnItemChangedListener(
                new BrisaniaVPhotoItem.OnItemChangedListener() {
                    @Override
                    public void onItemChanged(int position) {
                        // Builds a one-element URL list for the album viewer. A picture id of 42
                        // gives ATTACHMENTURL + "42/500x500", and the tapped position is forwarded
                        // with it.
                        Intent intent = new Intent();
                        ArrayList<String> mAlbumUrls = new ArrayList<String>();
                        mAlbumUrls.add(
                                ATTACHMENTURL + mActivityView.getActivityPicture() + "/500x500");
                        intent.putExtra("mAlbumUrls", mAlbumUrls);
                        intent.putExtra("position", position);
                        intent.setClass(BrisaniaEventDetailFragment.this, BrisaniaAlbumViewFragment.class);
                        startActivity(intent);
                    }
                });
        } else {
            eventDetail.getmBrisaniaVPhotoItem().setVisibility(View.GONE);
            // With the photo hidden, the diary text gets FILL_PARENT in both dimensions so it
            // takes the freed space.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);
            eventDetail.getmBrisaniaDiaryItem().getmDiary()
                    .setLayoutParams(params);
        }

        // Content equal to "null" in any letter case is treated as missing, so a serialized null
        // never appears as literal text.
        if (null != mActivityView.getActivityContent() && !mActivityView.getActivityContent().equalsIgnoreCase("null")) {
            eventDetail.getmBrisaniaDiaryItem().getmDiary()
                    .setText(mActivityView.getActivityContent());
            eventDetail.getmBrisaniaDiaryItem().setVisibility(View.VISIBLE);
        } else {
            eventDetail.getmBrisaniaDiaryItem().setVisibility(View.GONE);
        }

        // The left title button simply finishes without setting a result, so the caller sees the
        // default cancelled result.
        eventDetail.getmBrisaniaTop().onLeftClicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Menu rows come from getListData in order, which fixes the positions used below: 0 is
        // edit and 1 is delete.
        BrisaniaPopMenu selectMenu = new BrisaniaPopMenu(this, getListData(this));
        dw = new BrisaniaPopupWindow(eventDetail.getmBrisaniaTop().getmRightBtn(),
                selectMenu);
        eventDetail.getmBrisaniaTop().getmRightBtn().setVisibility(View.VISIBLE);
        eventDetail.getmBrisaniaTop().onRightClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dw.showLikePopDownMenu();
            }
        });
        selectMenu
                .setOnItemChangedListener(new BrisaniaPopMenu.OnItemChangedListener() {

                    @Override
                    public void onItemChanged(int position) {
                        // The popup is closed before either choice is handled, so it does not stay
                        // over the next screen or the confirmation dialog.
                        dw.dismiss();
                        Intent intent;
                        switch (position) {
                            case 0:
                                intent = new Intent(
                                        BrisaniaEventDetailFragment.this,
                                        BrisaniaPublishEventModify.class);
                                intent.putExtra("ActivityView", mActivityView);
                                // Request code 88 is the only code that onActivityResult acts on.
                                startActivityForResult(intent, 88);
                                break;
                            case 1:
                                //delete
                                BrisaniaHelper
                                        .ShowSureDialog(
                                                BrisaniaEventDetailFragment.this,
                                                R.string.prompt_dlg_note,
                                                R.string.DialogOk,
                                                R.string.DialogCancel,
                                                R.string.prompt_dlg_sureToRemoveEvent,
                                                new OnSureClick() {

                                                    @Override
                                                    public void onClick(
                                                            Boolean sure) {
                                                        // Only a confirmed dialog sends the request;
                                                        // cancelling does nothing.
                                                        if (sure) {
                                                            // Ids are formatted into the query as decimal text.
                                                            // For example, event id 7, uid 3 and tid 5 give
                                                            // "/mobile/activity/delete?aid=7&uid=3&tid=5" on the
                                                            // fixed host.
                                                            String url = "http://www.app-host.example"
                                                                    + String.format(
                                                                    "/mobile/activity/delete?aid=%s&uid=%s&tid=%s",
                                                                    mActivityView.getId(),
                                                                    uid, tid);
                                                            BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(
                                                                    url, BrisaniaApi.volleyHeaders,
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(
                                                                                String result) {
                                                                            // A null or empty body is ignored silently. A body
                                                                            // of "true" in any case counts as success, and any
                                                                            // other text shows the failure face.
                                                                            if (result != null
                                                                                    && !result.isEmpty()) {
                                                                                if (result
                                                                                        .equalsIgnoreCase("true")) {
                                                                                showSmileyFace(
                                                                                        getString(R.string.prompt_toast_removeSucceed));
                                                                                // The result is set before finish so the caller's
                                                                                // onActivityResult receives RESULT_OK.
                                                                                RESULT_CODE = RESULT_OK;
                                                                                BrisaniaEventDetailFragment.this
                                                                                        .setResult(RESULT_OK);
                                                                                BrisaniaEventDetailFragment.this.finish();
                                                                                } else {
                                                                                    showCryFace(getString(R.string.prompt_toast_removeFailed));
                                                                                }
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(
                                                                                VolleyError error) {
                                                                            // Network errors are only printed to the log; the
                                                                            // user gets no message and the screen stays open.
                                                                            error.printStackTrace();
                                                                        }
                                                                    });
                                                            // The tag marks this request in the Volley queue,
                                                            // where it can be cancelled by tag.
                                                            httpRequest
                                                                    .setTag("DelEvent");
                                                            BrisaniaVolley
                                                                    .addRequest(httpRequest);
                                                        }
                                                    }
                                                });
                                break;
                        }
                    }
                });
    }

    /**
     * Builds menu rows as maps with a single "text" key. The edit label is added first and the
     * delete label second, and the switch in onCreate relies on that order.
     */
    private List<Map<String, Object>> getListData(Context context) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> editItem = new HashMap<String, Object>();
        editItem.put("text", "修改");
        items.add(editItem);
        Map<String, Object> deleteItem = new HashMap<String, Object>();
        deleteItem.put("text", "删除");
        items.add(deleteItem);
        return items;
    }

    /**
     * Sends a delete as a JSON POST body instead of query parameters. A loading dialog is shown
     * first and dismissed in both callbacks. Any successful response counts as a deletion, with no
     * check of the body.
     */
    private void DeleteEvent() {
        showLoadingProgressDialog();
        // The Long values become JSON numbers. For example, ids 7, 3 and 5 produce
        // {"aid":7,"uid":3,"tid":5}.
        HashMap<String, Long> params = new HashMap<String, Long>();
        params.put("aid", mActivityView.getId());
        params.put("uid", uid);
        params.put("tid", tid);

        BrisaniaJsonRequest req = new BrisaniaJsonRequest(
                "http://www.app-host.example/mobile/activity/delete",
                new JSONObject(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                dismissProgressDialog();
                showSmileyFace(
                        getString(R.string.prompt_toast_removeSucceed));
                RESULT_CODE = RESULT_OK;
                BrisaniaEventDetailFragment.this
                        .setResult(RESULT_OK);
                BrisaniaEventDetailFragment.this.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error, the dialog is closed and the failure face is shown; the
                // screen stays open.
                dismissProgressDialog();
                showCryFace(getString(R.string.prompt_toast_removeFailed));
            }
        }) {
            // Each request from this path carries the volleyHeaders map as its HTTP headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return volleyHeaders;
            }
        };
        req.setTag("DeleteEvent");
        BrisaniaVolley.addRequest(req);
    }

    /**
     * Only an OK result from request 88, the edit screen, passes RESULT_OK upward and closes this
     * screen. Any other result leaves it open with the event data it was created with.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 88) {
                setResult(RESULT_OK);
                finish();

            }
        }
    }
}
