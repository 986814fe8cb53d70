/*
 * Builds a screen, entirely in code, where the user can start adding a baby, pick a profile photo
 * from the camera or the album, or type an invite code. onCreate lays out views in bodyLayout,
 * mostly through RelativeLayout BELOW rules keyed on generated ids, wires the click handlers, and
 * immediately requests the timeline for the stored tid. A successful response is cached in
 * preferences, and that cache decides whether the next-step button opens the main activity or
 * fetches again. The photo menu and its popup share the menu view through tag 33, and the menu
 * must exist before the popup is built. Photo choices come back through onActivityResult with
 * request code 10 (camera) or 11 (album), which fills the photo fields.
 */
package com.brisania.welcome.view;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.widget.BrisaniaTop;
import com.brisania.widgets.view.BrisaniaPopMenu;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Activity that puts every view into bodyLayout and uses the top bar, progress dialog, image
 * loader and cursor members it does not declare itself.
 */
@Deprecated
public class BrisaniaAddBaby extends BrisaniaTemplate {
    private TextView hintAddPhoto, addBabyBtn, hintInvite, nextStep, dividingLine;
    private EditText verify;
    /**
     * Timeline id read from preferences in onCreate (0 when absent) and sent with each timeline
     * request; onResponse rewrites the stored "tid" preference but not this field.
     */
    private long tid;
    private RoundedImageView mCirclePhoto;
    private BrisaniaPopMenu mPhotoFromMenu;
    private PhotoFromPopup mPhotoFromPopup;
    /**
     * Starts true and is set to false as soon as any activity result comes back with RESULT_OK.
     */
    private boolean isAddPhoto = true;
    private RelativeLayout.LayoutParams dividingLineRLP;
    private long exitTime;
    /**
     * Filled by onActivityResult: rotation read from the image file at mPhotoPath.
     */
    private int mPhotoAngle;
    private String mPhotoPath;
    /**
     * mPhotoDate is the image's DATE_TAKEN, or the current time when that is 0; photoName is
     * always the current time in milliseconds at selection.
     */
    private long mPhotoDate, photoName;
    /**
     * Set when the camera is launched and read back in request case 10, because the camera writes
     * into this uri instead of handing data back in the result intent.
     */
    private Uri photoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when no tid has been saved, and that 0 is still sent to the server by the
        // fetch at the end of onCreate.
        tid = PreferencesUtils.getLong(this, "tid", 0);

        mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
                R.string.app_name, null);
        // The id must be set before the photo's BELOW rule references it, or the rule would anchor
        // to nothing.
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
        bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
                "#FFFFFF", 0));
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCirclePhoto = new RoundedImageView(this);
        mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mCirclePhoto.setImageResource(R.drawable.header_family);
        dividingLine = new TextView(this);
        // The divider is plain text made of dashes; single-line mode keeps it to one row on narrow
        // screens instead of wrapping.
        dividingLine
                .setText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        dividingLine.setSingleLine(true);
        dividingLine.setTextColor(Color.parseColor("#5FA863"));
        dividingLine.setTextSize(BrisaniaHelper.px2sp(20f));
        hintAddPhoto = new QTextView(this);
        addBabyBtn = new QTextView(this);
        hintInvite = new QTextView(this);
        nextStep = new TextView(this);
        verify = new EditText(this);

        // Generated ids let the RelativeLayout BELOW rules below point at these views; verify gets
        // none because no other view is positioned relative to it.
        mCirclePhoto.setId(ViewIdGenerator.getId());
        dividingLine.setId(ViewIdGenerator.getId());
        hintAddPhoto.setId(ViewIdGenerator.getId());
        addBabyBtn.setId(ViewIdGenerator.getId());
        hintInvite.setId(ViewIdGenerator.getId());
        dividingLine.setId(ViewIdGenerator.getId());
        nextStep.setId(ViewIdGenerator.getId());

        // The photo is a fixed 150 by 150 square, converted through px2dim like every other size
        // on this screen.
        LayoutParams infoRLP = new RelativeLayout.LayoutParams(
                BrisaniaHelper.px2dim(150f), BrisaniaHelper.px2dim(150f));
        infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        infoRLP.topMargin = BrisaniaHelper.px2dim(50f);
        infoRLP.leftMargin = BrisaniaHelper.px2dim(40f);
        infoRLP.rightMargin = BrisaniaHelper.px2dim(40f);
        bodyLayout.addView(mCirclePhoto, infoRLP);
        dividingLineRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The divider is centred in bodyLayout rather than placed after another view, and
        // hintInvite is anchored below it.
        dividingLineRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        bodyLayout.addView(dividingLine, dividingLineRLP);
        infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP.addRule(RelativeLayout.BELOW, mCirclePhoto.getId());
        infoRLP.topMargin = BrisaniaHelper.px2dim(15f);
        hintAddPhoto.setText(R.string.hint_addbaby);
        bodyLayout.addView(hintAddPhoto, infoRLP);
        infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP.addRule(RelativeLayout.BELOW, hintAddPhoto.getId());
        infoRLP.topMargin = BrisaniaHelper.px2dim(15f);
        infoRLP.leftMargin = BrisaniaHelper.px2dim(40f);
        infoRLP.rightMargin = BrisaniaHelper.px2dim(40f);
        addBabyBtn.setText(R.string.add_baby);
        addBabyBtn.setBackgroundDrawable(BrisaniaHelper
                .BrisaniaRoundShapeColorSelector("#FFFFFF", "#AACF52",
                        BrisaniaHelper.px2dim(5f), "#FFFFFF", "#AACF52",
                        BrisaniaHelper.px2dim(2f)));
        addBabyBtn.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
                "#FFFFFF"));
        bodyLayout.addView(addBabyBtn, infoRLP);

        infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoRLP.addRule(RelativeLayout.BELOW, dividingLine.getId());
        infoRLP.topMargin = BrisaniaHelper.px2dim(15f);
        infoRLP.leftMargin = BrisaniaHelper.px2dim(40f);
        infoRLP.rightMargin = BrisaniaHelper.px2dim(40f);

        hintInvite.setHint(R.string.hint_invite);
        bodyLayout.addView(hintInvite, infoRLP);

        infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // nextStep is anchored below addBabyBtn rather than below hintInvite, with a larger 40 top
        // margin.
        infoRLP.addRule(RelativeLayout.BELOW, addBabyBtn.getId());
        infoRLP.topMargin = BrisaniaHelper.px2dim(40f);
        infoRLP.leftMargin = BrisaniaHelper.px2dim(40f);
        infoRLP.rightMargin = BrisaniaHelper.px2dim(40f);

        nextStep.setText(R.string.gointo_now);
        nextStep.setGravity(Gravity.CENTER);
        nextStep.setTextColor(BrisaniaHelper.BrisaniaColorList("#FFFFFF",
                "#5FA863"));
        nextStep.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Go straight to the main screen if the timeline is cached, otherwise fetch it first
                if (PreferencesUtils.getString(getApplicationContext(),
                        "TimelineView") != null
                        && !PreferencesUtils.getString(getApplicationContext(),
                        "TimelineView").isEmpty()) {
                    Intent intent = new Intent(BrisaniaAddBaby.this,
                            BrisaniaMainActivity.class);
                    // CLEAR_TOP makes an existing main activity in the task come forward and
                    // closes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // The cache is written only by a successful fetch, and that fetch does not
                    // navigate, so the user taps again once it finishes.
                    BrisaniaFreshBabyInfo(tid);
                }

            }
        });
        bodyLayout.addView(nextStep, infoRLP);

        infoRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoRLP.addRule(RelativeLayout.BELOW, nextStep.getId());
        infoRLP.topMargin = BrisaniaHelper.px2dim(15f);
        infoRLP.leftMargin = BrisaniaHelper.px2dim(40f);
        infoRLP.rightMargin = BrisaniaHelper.px2dim(40f);

        verify.setHint(R.string.input_invite_code);
        verify.setSingleLine(true);
        verify.setPadding(BrisaniaHelper.px2dim(15f),
                BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f),
                BrisaniaHelper.px2dim(15f));
        verify.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorStroke(
                "#FFFFFF", BrisaniaHelper.px2dim(5f), "#5FA863",
                BrisaniaHelper.px2dim(2f)));
        verify.addTextChangedListener(new TextWatcher() {
            // Holds the edited length for afterTextChanged; its final value is the filtered length
            // set at the end of onTextChanged.
            private int textLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                textLength = before + count;
                String editable = verify.getText().toString();
                // Example: typing "12a" gives "12". setText fires this watcher again, but the
                // second pass finds the text already filtered, so the recursion stops there.
                String str = stringCodeFilter(editable);
                if (!editable.equals(str)) {
                    verify.setText(str);
                }
                // setText resets the selection, so the cursor is moved back to the end after every
                // change.
                verify.setSelection(verify.length());
                textLength = verify.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            int selectionEnd = 0;

            @Override
            public void afterTextChanged(Editable s) {
                // Invite code is limited to 7 characters
                final int mMaxLenth = 7;
                // Example: with eight characters and the cursor at the end, selectionEnd is 8 and
                // delete(7, 8) leaves the first seven.
                if (textLength > mMaxLenth) {
                    selectionEnd = verify.getSelectionEnd();
                    s.delete(mMaxLenth, selectionEnd);
                    // On API 17 and above the trimmed text is also written back through setText,
                    // which runs the watcher once more.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        verify.setText(s.toString());
                    }
                }

            }
        });
        bodyLayout.addView(verify, infoRLP);

        // The menu rows come from getPhotoFromMenu, and their list order is the position order
        // handled by the switch below.
        mPhotoFromMenu = new BrisaniaPopMenu(this, getPhotoFromMenu());
        mPhotoFromMenu.setGravity(Gravity.BOTTOM);
        // PhotoFromPopup finds the menu through this same tag to measure where its top edge is.
        mPhotoFromMenu.setTag(33);
        mPhotoFromMenu
                .setOnItemChangedListener(new BrisaniaPopMenu.OnItemChangedListener() {

                    @Override
                    public void onItemChanged(int position) {
                        // The popup is closed for every choice, so case 2 only repeats this.
                        mPhotoFromPopup.dismiss();
                        switch (position) {
                            case 0:
                                try {
                                    // Inserting empty ContentValues creates a new image row in
                                    // external storage whose uri becomes the camera's
                                    // EXTRA_OUTPUT; any exception from the insert or the launch is
                                    // dropped, so the menu simply closes.
                                    ContentValues values = new ContentValues();
                                    photoUri = getContentResolver()
                                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    values);
                                    Intent intent1 = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                                            photoUri);
                                    intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intent1, 10);
                                } catch (Exception e) {
                                }
                                break;
                            case 1:
                                try {
                                    Intent getImageByalbum = new Intent();
                                    getImageByalbum.setType("image/*");
                                    getImageByalbum
                                            .setAction(Intent.ACTION_PICK);
                                    startActivityForResult(getImageByalbum,
                                            11);
                                } catch (ActivityNotFoundException e) {
                                }
                                break;
                            case 2:
                                mPhotoFromPopup.dismiss();
                                break;
                        }
                    }
                });
        // Built after mPhotoFromMenu because its constructor places that menu into its own layout.
        mPhotoFromPopup = new PhotoFromPopup(this);

        addBabyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish removes this screen, so going back from the next one does not return
                // here.
                Intent intent = new Intent(BrisaniaAddBaby.this, BrisaniaAddBabyFirst.class);
                startActivity(intent);
                finish();
            }
        });

        mCirclePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        // Runs on every creation, whether or not a timeline is already cached.
        BrisaniaFreshBabyInfo(tid);
    }

    /**
     * Removes a trailing run of non-digit characters.
     */
    public static String stringCodeFilter(String str)
            throws PatternSyntaxException {
        // Only the trailing run goes: "a1b2cd" becomes "a1b2", "abc" becomes an empty string, and
        // non-digits before the last digit stay. The pattern is compiled again on every call.
        String regEx = "[^0-9]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    private void BrisaniaFreshBabyInfo(Long tid) {
        showLoadingProgressDialog();
        // Example: a tid of 42 produces the path /mobile/timeline/?tid=42 on this host.
        String url = "http://www.timeline-service.example" + String.format("/mobile/timeline/?tid=%s", tid);
        BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(url, volleyHeaders,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        try {
                            // The response is parsed as one AllBabyView and also wrapped in a
                            // one-element list, so "TimelineViews" holds a JSON array with a
                            // single entry while "TimelineView" keeps the raw text that nextStep
                            // checks.
                            ObjectMapper objectMapper = new ObjectMapper();
                            AllBabyView mAllBabyView = objectMapper.readValue(response,
                                    AllBabyView.class);
                            ArrayList<AllBabyView> mAllBabyViews;
                            mAllBabyViews = new ArrayList<AllBabyView>();
                            mAllBabyViews.add(mAllBabyView);

                            // The attachment id, timeline id and attachment url are saved
                            // separately so later reads need not parse the response again.
                            PreferencesUtils.putLong(getApplicationContext(), "BAttachmentId",
                                    mAllBabyView.getAttachmentId());
                            PreferencesUtils.putLong(getApplicationContext(), "tid",
                                    mAllBabyView.getId());
                            PreferencesUtils.putString(getApplicationContext(), "BAttachmentUrl",
                                    mAllBabyView.getTimelineAttachmentUrl());
                            PreferencesUtils.putString(getApplicationContext(), "TimelineView",
                                    response);
                            PreferencesUtils.putString(getApplicationContext(), "TimelineViews",
                                    BrisaniaHelper.getJsonString(mAllBabyViews));

                        } catch (IOException e) {
                            // A parse failure closes the dialog again and writes no cache, so
                            // nextStep will fetch once more.
                            dismissProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is logged only in debug builds; the user always sees the
                        // network-failure face.
                        if (DebugConfig.debug) {
                            Log.v("QiLog",
                                    "com.brisania.auth.BrisaniaLogin.onErrorResponse ~~~ "
                                            + error.toString());
                        }

                        dismissProgressDialog();
                        showCryFace(getString(R.string.bad_network));
                    }
                });
        // The "getTid" tag identifies this request within the Volley queue.
        httpRequest.setTag("getTid");
        BrisaniaVolley.addRequest(httpRequest);
    }

    @Override
    protected List<Map<String, Object>> getPhotoFromMenu() {
        // Each row is a map with a single "text" key; the order is take photo, choose from album,
        // cancel, matching positions 0, 1 and 2 in the menu listener.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        map = new HashMap<String, Object>();
        map.put("text", "拍照");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("text", "从相册获取");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("text", "取消");
        items.add(map);

        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Any OK result flips isAddPhoto and relabels addBabyBtn as complete before the request
        // code is checked, even if reading the image then fails.
        if (resultCode == RESULT_OK) {
            isAddPhoto = false;
            addBabyBtn.setText(R.string.text_complete);
            switch (requestCode) {
                case 11:
                    if (result == null) {
                        break;
                    }
                    Uri mCaptureUri = result.getData();
                    if (mCaptureUri != null) {
                        try {
                            String path = null;
                            Long datetaken = 0L;
                            // A null projection returns every column; getColumnIndexOrThrow raises
                            // IllegalArgumentException when DATA is missing, which the catch below
                            // handles.
                            mCursor = mContentResolver.query(mCaptureUri, null,
                                    null, null, null);
                            if (mCursor != null) {
                                // Only the first row is read; with no rows, path stays null and
                                // datetaken stays 0.
                                if (mCursor.moveToNext()) {
                                    path = mCursor
                                            .getString(mCursor
                                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    datetaken = mCursor
                                            .getLong(mCursor
                                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                                }

                                imageLoader.displayImage("file://" + path,
                                        mCirclePhoto,
                                        BrisaniaApplication.getDefaultOptions());
                                mPhotoPath = path;
                                // A DATE_TAKEN of 0 counts as unknown and is replaced with the
                                // current time.
                                mPhotoDate = datetaken == 0 ? System
                                        .currentTimeMillis() : datetaken;
                                photoName = System.currentTimeMillis();

                                mPhotoAngle = readPictureDegree(path);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the cursor on both success and failure,
                            // since mCursor is a shared field reused by the next query.
                            if (mCursor != null) {
                                mCursor.close();
                            }
                        }
                    }
                    break;
                case 10:
                    // The camera case reads from photoUri saved at launch; the result intent is
                    // not consulted here.
                    if (photoUri != null) {
                        try {
                            String path = null;
                            Long datetaken = 0L;
                            mCursor = mContentResolver.query(photoUri, null,
                                    null, null, null);
                            if (mCursor != null) {
                                if (mCursor.moveToNext()) {
                                    path = mCursor
                                            .getString(mCursor
                                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    datetaken = mCursor
                                            .getLong(mCursor
                                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                                }

                                imageLoader.displayImage("file://" + path,
                                        mCirclePhoto,
                                        BrisaniaApplication.getDefaultOptions());

                                mPhotoPath = path;
                                mPhotoDate = datetaken == 0 ? System
                                        .currentTimeMillis() : datetaken;
                                photoName = System.currentTimeMillis();

                                mPhotoAngle = readPictureDegree(path);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Full-screen popup that holds the photo menu pinned to its bottom edge over a dimmed
     * background.
     */
    public class PhotoFromPopup extends PopupWindow {
        public PhotoFromPopup(Context context) {
            super(context);

            RelativeLayout mPhotoFromLayout;
            RelativeLayout.LayoutParams layoutParams;
            mPhotoFromLayout = new RelativeLayout(context);
            mPhotoFromLayout.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.BOTTOM);
            mPhotoFromLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPhotoFromLayout.removeAllViews();
            mPhotoFromLayout.addView(mPhotoFromMenu, layoutParams);

            setContentView(mPhotoFromLayout);
            // The popup covers the whole screen and is focusable so it receives touches and keys
            // first; 0xB0000000 is black with alpha 0xB0, about 69 percent opaque.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            setBackgroundDrawable(dw);

            // Dismiss when the user taps above the menu
            mPhotoFromLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent mEvent) {
                    // getTop is the menu's top within this layout, and getY is measured in the
                    // same layout's coordinates, so y < height means the touch lay above the menu.
                    int height = mPhotoFromLayout.findViewWithTag(33)
                            .getTop();
                    int y = (int) mEvent.getY();
                    if (mEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Returning true consumes every touch, so nothing reaches the screen behind
                    // the popup.
                    return true;
                }
            });
        }
    }

    /**
     * Shared styling for the hint, add-baby and invite text views: equal 15 padding on all sides,
     * a two-colour text list, and centred text.
     */
    private class QTextView extends TextView {

        public QTextView(Context context) {
            super(context);

            setPadding(BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f),
                    BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f));
            setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#333333"));
            setTextSize(BrisaniaHelper.px2sp(25f));
            setGravity(Gravity.CENTER);
        }

    }
}
