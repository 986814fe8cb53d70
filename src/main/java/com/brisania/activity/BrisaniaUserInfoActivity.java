/*
 * Screen for viewing and editing the current user's profile: avatar, nickname, birthday, gender,
 * phone and email. On start it fills the views from a profile JSON cached in preferences, read on
 * a background task, then fetches the profile from the server and fills them again. Gender is
 * chosen in a two-option dialog and birthday in a date picker. The avatar comes from the camera or
 * the gallery and is then cropped square. Saving first uploads the avatar when picUrl is set and
 * posts the profile only if that upload succeeds; otherwise it posts the profile directly.
 */
package com.brisania.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.ChooseDialogCreator;
import com.brisania.crop.Crop;
import com.brisania.data.UserInfo;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 用户信息界面
 */
public class BrisaniaUserInfoActivity extends BrisaniaBase implements View.OnClickListener {

    /**
     * Kept so the background task in InitUserView can read preferences.
     */
    private Context context;
    /**
     * Read from preferences with a default of 0, then sent as the key in both the profile query
     * and the profile update.
     */
    private long uid; // userid
    private TextView backTv, titleTv, saveTv;
    private RelativeLayout userHeaderRL, nicknameRL, birthdayRL, sexRL,
            phoneNumRL, emailRL;
    private RoundedImageView headerImg;
    private TextView nickNameTv, birthDayTv, sexTv;
    private EditText phoneNumEdit, emailEdit;
    /**
     * Rebuilt on every tap of the birthday row, seeded from year, month and day.
     */
    private DatePickerDialog mDatePickerDialog;
    private Calendar mCalendar;
    /**
     * year, month and day hold the birthday being edited, with month zero-based as in Calendar;
     * they start at today and are replaced by the stored birthdate when one arrives.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Only when true does updateUserInfo include a birthdate in the request.
     */
    private boolean birthdaySet = false;
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private Dialog chooseDialog, chooseSexDialog;
    /**
     * Row inserted in MediaStore before the camera launches; the camera writes the photo there and
     * request 10 reads it back from this field.
     */
    protected Uri photoUri;
    /**
     * picUrl is the file path of the image to upload, and a non-null value makes saving upload an
     * avatar first; flag is an intent extra, and the value "avatar" opens the picture chooser once
     * the server profile is shown.
     */
    private String picUrl, flag;
    /**
     * Set from the cache, then replaced by the server copy; updateUserInfo reads its phone and
     * email to decide which fields to send.
     */
    private UserView userEntity;
    private int sexId = 0; // 0 男 1 女
    /**
     * Suffix for crop output files, raised after each successful crop so every crop writes a new
     * file.
     */
    private int code = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData and the tasks it starts write into
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Keeps the keyboard hidden on entry and resizes the layout so the phone and email fields
        // stay visible while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = this;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        saveTv = (TextView) findViewById(R.id.tv_right);
        userHeaderRL = (RelativeLayout) findViewById(R.id.user_header_rl);
        nicknameRL = (RelativeLayout) findViewById(R.id.nickname_rl);
        birthdayRL = (RelativeLayout) findViewById(R.id.birthday_rl);
        sexRL = (RelativeLayout) findViewById(R.id.sex_rl);
        phoneNumRL = (RelativeLayout) findViewById(R.id.phone_num_rl);
        emailRL = (RelativeLayout) findViewById(R.id.email_rl);

        headerImg = (RoundedImageView) findViewById(R.id.user_header_img);
        nickNameTv = (TextView) findViewById(R.id.nickname_tv);
        birthDayTv = (TextView) findViewById(R.id.birthday_tv);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        phoneNumEdit = (EditText) findViewById(R.id.phone_num_edit);
        emailEdit = (EditText) findViewById(R.id.email_edit);
    }

    private void initData() {

        titleTv.setText("个人信息");
        saveTv.setVisibility(View.VISIBLE);
        // Missing key yields 0.
        uid = PreferencesUtils.getLong(this, "uid", 0);
        flag = getIntent().getStringExtra("flag");
        // Seeds the birthday fields with today's date until a stored birthdate replaces them.
        mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Shows the avatar from the attachment id saved in preferences (default 1) right away,
        // before any network reply.
        imageLoader.displayImage("http://www.babyapp.example/commons/ucenter/attachment/download/"
                + PreferencesUtils.getLong(BrisaniaUserInfoActivity.this,
                        "UAttachmentId", 1) + "/150x150",
                headerImg, BrisaniaApplication.getDefaultOptions());

        // Its onPreExecute shows the progress dialog, which stays up until getUserInofo gets a
        // reply.
        new InitUserView().execute();

    }

    private void initEvent() {

        backTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        userHeaderRL.setOnClickListener(this);
        nicknameRL.setOnClickListener(this);
        birthdayRL.setOnClickListener(this);
        sexRL.setOnClickListener(this);
        phoneNumRL.setOnClickListener(this);
        emailRL.setOnClickListener(this);
    }

    /**
     * The progress dialog shown here is dismissed by whichever handler ends the chain; on the
     * avatar path that happens when the upload finishes, before the profile post goes out.
     */
    private void modifyUserInfo() {

        showLoadingProgressDialog();
        if (picUrl != null) {
            new BrisaniaHttpCreateUserGravatar().execute();

        } else {
            updateUserInfo();
        }

    }

    // 选择性别的弹窗
    private void showSexChooseWindow() {

        // The listener only changes sexId and the label; cancelling keeps the previous choice.
        if (chooseSexDialog == null) {
            ChooseDialogCreator creator = new ChooseDialogCreator();
            chooseSexDialog = creator.createDialog(this, "男", "女",
                    new ChooseDialogCreator.OnChooseListener() {

                        @Override
                        public void onOneClick() {
                            chooseSexDialog.dismiss();
                            sexTv.setText("男");
                            sexTv.setTextColor(getResources().getColor(
                                    R.color.rgb_40_40_40));
                            sexId = 0;
                        }

                        @Override
                        public void onTowClick() {
                            chooseSexDialog.dismiss();
                            sexTv.setText("女");
                            sexTv.setTextColor(getResources().getColor(
                                    R.color.rgb_40_40_40));
                            sexId = 1;
                        }

                        @Override
                        public void onCancelClick() {
                            chooseSexDialog.dismiss();
                        }
                    });
        }

        chooseSexDialog.show();
    }

    /**
     * The first option leads to the camera (request 10) and the second to the gallery (request
     * 11); each result comes back in onActivityResult.
     */
    private void showChooseWindow() {

        if (chooseDialog == null) {
            ChooseDialogCreator creator = new ChooseDialogCreator();
            chooseDialog = creator.createDialog(this, "拍照", "相册",
                    new ChooseDialogCreator.OnChooseListener() {

                        @Override
                        public void onOneClick() {
                            chooseDialog.dismiss();
                            jumpToCamera();
                        }

                        @Override
                        public void onTowClick() {
                            chooseDialog.dismiss();
                            jumpToLocalPic();
                        }

                        @Override
                        public void onCancelClick() {
                            chooseDialog.dismiss();
                        }
                    });
        }

        chooseDialog.show();
    }

    // 调用相机
    private void jumpToCamera() {
        try {
            // Inserting empty values creates a new image entry whose Uri is passed as
            // EXTRA_OUTPUT, so the camera saves the full-size photo there; failures are only
            // printed.
            ContentValues values = new ContentValues();
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 调用图库
    private void jumpToLocalPic() {

        try {
            Intent intent = new Intent();

            // ACTION_PICK with an image MIME type lets the user choose an existing picture.
            intent.setType("image/*");

            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles the pick; the tap then does nothing visible.
            e.printStackTrace();
        }
    }

    private void showDateDialog() {
        // The listener routes the chosen date into setmDatePicker, which stores it in the fields
        // used to seed the next dialog.
        mDatePickerDialog = new DatePickerDialog(
                BrisaniaUserInfoActivity.this, R.style.TransparentDialog,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {

                        setmDatePicker(year, monthOfYear, dayOfMonth);
                    }
                }, year, month, day);
        // Runs at once with the seeded date, so opening the picker marks the birthday as set and
        // writes that date into the label even if the user cancels.
        setmDatePicker(year, month, day);
    }

    /**
     * Keeps the fields, mCalendar and the label in step; for example 1990, 0, 5 gives the label
     * "1990-01-05", since month is zero-based and padded to two digits.
     */
    private void setmDatePicker(int year, int month, int day) {

        this.year = year;
        this.month = month;
        this.day = day;
        birthdaySet = true;

        mCalendar.set(year, month, day);
        birthDayTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
        birthDayTv.setText(year + "-"
                + new DecimalFormat("00").format(month + 1) + "-"
                + new DecimalFormat("00").format(day));
    }

    /**
     * 获取用户信息结果集处理
     *
     */
    private void getUserInofo() {

        // Queries the profile by uid; a parse failure is only printed, and the progress dialog is
        // dismissed in both the success and the error listener.
        String url = String.format("https://www.babyapp.example/api/user/profile?uid=%s", uid);
        BrisaniaHttpGet get = new BrisaniaHttpGet(
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Unknown JSON properties are ignored, so extra fields from the server
                            // don't make parsing fail.
                            userEntity = new ObjectMapper().configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                    false).readValue(response, UserView.class);

                            handleData();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        volleyError.printStackTrace();
                        PromptTool.showNetWorkToast(
                                BrisaniaUserInfoActivity.this,
                                R.string.bad_network);
                    }
                });
        BrisaniaVolley.addRequest(get);

    }

    /**
     * Overwrites the cached values in the views with the server profile; fields that are null
     * leave the view as it was.
     */
    private void handleData() {

        imageLoader.displayImage("http://www.babyapp.example/commons/ucenter/attachment/download/"
                + userEntity.getUserAttachmentId() + "/150x150", headerImg,
                BrisaniaApplication.getDefaultOptions());
        if (userEntity.getUserNickname() != null) {
            nickNameTv.setText(userEntity.getUserNickname());
            nickNameTv.setTextColor(getResources().getColor(
                    R.color.rgb_40_40_40));
        }
        if (userEntity.getBirthdate() != null) {
            // The birthdate is taken as milliseconds since the epoch; mCalendar and year, month
            // and day are synced so the picker opens on it and a save resends it.
            mCalendar.setTime(new Date(userEntity.getBirthdate()));
            birthdaySet = true;
            year = mCalendar.get(Calendar.YEAR);
            month = mCalendar.get(Calendar.MONTH);
            day = mCalendar.get(Calendar.DAY_OF_MONTH);
            birthDayTv.setText(DateDifferent.converDatetoString(new Date(
                    userEntity.getBirthdate()), 6));

            birthDayTv.setTextColor(getResources().getColor(
                    R.color.rgb_40_40_40));
        }
        if (userEntity.getGender() != null) {

            sexId = userEntity.getGender();
            sexTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
            // Any gender value other than 0 is shown as female.
            if (sexId == 0) {
                sexTv.setText("男");
            } else {
                sexTv.setText("女");
            }
        }
        if (userEntity.getPhone() != null) {
            phoneNumEdit.setText(userEntity.getPhone());
            // A phone or email already on the server is locked against editing; updateUserInfo
            // sends these fields only when the server copy is null.
            phoneNumEdit.setFocusable(false);
            phoneNumEdit.setFocusableInTouchMode(false);
        }
        if (userEntity.getEmail() != null) {
            emailEdit.setText(userEntity.getEmail());
            emailEdit.setFocusable(false);
            emailEdit.setFocusableInTouchMode(false);
        }

        // The chooser opens only after the profile has arrived from the server.
        if ("avatar".equalsIgnoreCase(flag)) {

            showChooseWindow();
        }

    }

    // 更新用户资料接口
    private void updateUserInfo() {

        // Builds the update from the edit state. Phone and email are sent only when userEntity has
        // none, gender is always sent (0 if never chosen), and birthdate only when birthdaySet is
        // true.
        UserInfo userInfo = new UserInfo();
        userInfo.setId(uid);
        if (userEntity.getPhone() == null) {
            userInfo.setPhone(phoneNumEdit.getText().toString().trim());
        }
        if (userEntity.getEmail() == null) {
            userInfo.setEmail(emailEdit.getText().toString().trim());
        }
        userInfo.setGender(sexId);
        if (birthdaySet) {
            userInfo.setBirthdate(getLongTimeFromCalendar(year, month, day));
        }

        BrisaniaHttpPost post = new BrisaniaHttpPost("https://www.babyapp.example/api/user/profile/modify",
                userInfo, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        dismissProgressDialog();
                        UserView temp;
                        try {
                            temp = new ObjectMapper()
                                    .configure(
                                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                            false).readValue(s, UserView.class);
                            // Success means the error code string is exactly "0"; the screen then
                            // closes. Any other parsed reply shows its error reason, and a parse
                            // error is only printed.
                            if (temp != null && temp.getErrorCode() != null
                                    && temp.getErrorCode().equals("0")) {
                                PromptTool.showFinishToast(
                                        BrisaniaUserInfoActivity.this,
                                        R.string.save_success);
                                finish();
                            } else if (temp != null) {
                                showBrisaniaHintLast(temp.getErrorReason());
                            } else {
                                showBrisaniaHintLast("服务器繁忙，请稍后再试");

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The progress dialog is closed before the network toast so the screen
                        // doesn't stay blocked.
                        dismissProgressDialog();
                        PromptTool.showFinishToast(
                                BrisaniaUserInfoActivity.this,
                                R.string.bad_network);
                        volleyError.printStackTrace();

                    }
                });

        post.setTag("updateUserProfile");
        BrisaniaVolley.addRequest(post);
    }

    @Override
    public void onClick(View view) {
        // Taps in quick succession are dropped; the nickname, phone and email rows fall to
        // default, so the edit texts handle their own input.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                modifyUserInfo();
                break;

            case R.id.birthday_rl:
                // showDateDialog builds a new dialog on each tap, so it must run before show.
                showDateDialog();
                mDatePickerDialog.show();
                break;

            case R.id.sex_rl:
                showSexChooseWindow();
                break;

            case R.id.user_header_rl:
                showChooseWindow();
                break;

            default:
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            // Gallery result: the picked Uri is queried for its DATA column to get a file path for
            // picUrl, and the same Uri is passed to the crop step.
            case 11:
                if (data != null) {
                    Uri mCaptureUri = data.getData();
                    if (mCaptureUri != null) {
                        try {
                            mCursor = mContentResolver.query(mCaptureUri, null,
                                    null, null, null);
                            if (mCursor != null) {
                                String path = null;
                                Long dateTaken = 0L;
                                if (mCursor.moveToNext()) {
                                    int idx = mCursor
                                            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                                    path = mCursor.getString(idx);
                                    int dateIdx = mCursor
                                            .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                                    dateTaken = dateIdx >= 0 ? mCursor.getLong(dateIdx) : 0L;
                                    if (dateTaken < 1300000000000L) {
                                        dateTaken = System.currentTimeMillis();
                                    }
                                }
                                // If the cursor is empty, path stays null and picUrl is cleared
                                // until a crop succeeds.
                                picUrl = path;
                                beginCrop(data.getData());
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed on every path, including an
                            // IllegalArgumentException from a missing DATA column.
                            if (mCursor != null)
                                mCursor.close();
                        }
                    }
                }

                break;
            // Camera result: reads photoUri, saved before the launch, instead of the result
            // intent.
            case 10:

                if (photoUri != null) {
                    try {
                        mCursor = mContentResolver.query(photoUri, null, null,
                                null, null);
                        if (mCursor != null) {
                            String path = null;
                            Long dateTaken = 0L;
                            if (mCursor.moveToNext()) {
                                int idx = mCursor
                                        .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                                path = mCursor.getString(idx);
                                dateTaken = mCursor.getLong(mCursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                            }
                            picUrl = path;
                            // Cropping starts from the MediaStore row the camera wrote into.
                            beginCrop(photoUri);

                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } finally {
                        if (mCursor != null)
                            mCursor.close();
                    }
                }
                break;
            // The crop screen reports back under the code that Crop defines.
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, data);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The output goes to the external cache dir as, for example, cropped0.png when code is 0;
     * asSquare makes the crop 1:1.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getExternalCacheDir(),
                "cropped" + code + ".png"));
        Crop.of(source, destination).asSquare().start(this);

    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            headerImg.setImageURI(Crop.getOutput(result));
            // The path is built with the current code before it is raised, so it names the file
            // just written; with code 0 picUrl ends in cropped0.png and the next crop writes
            // cropped1.png.
            picUrl = getExternalCacheDir() + "/cropped" + (code++) + ".png";

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取用户信息
     */
    private class InitUserView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The dialog shown here is dismissed only by getUserInofo's listeners, which run after
            // onPostExecute.
            showLoadingProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A missing or unparsable cache yields an empty UserView, so onPostExecute can call
            // its getters without null checks; this mapper keeps unknown properties fatal, so a
            // cache with extra fields also falls back.
            if (PreferencesUtils.getString(context,
                    "UserView") != null) {
                try {
                    userEntity = new ObjectMapper().readValue(
                            PreferencesUtils.getString(context,
                                    "UserView"),
                            UserView.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    userEntity = new UserView();
                }
            } else {
                userEntity = new UserView();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Unlike handleData, this does not lock phone or email or sync the picker fields; that
            // happens when the server copy arrives.
            if (userEntity.getUserNickname() != null) {
                nickNameTv.setText(userEntity.getUserNickname());
                nickNameTv.setTextColor(getResources().getColor(
                        R.color.rgb_40_40_40));
            }
            if (userEntity.getBirthdate() != null) {
                birthDayTv.setText(DateDifferent.converDatetoString(new Date(
                        userEntity.getBirthdate()),
                        6));

                birthDayTv.setTextColor(getResources().getColor(
                        R.color.rgb_40_40_40));
            }
            if (userEntity.getGender() != null) {

                sexId = userEntity.getGender();
                sexTv.setTextColor(getResources().getColor(
                        R.color.rgb_40_40_40));
                if (sexId == 0) {
                    sexTv.setText("男");
                } else {
                    sexTv.setText("女");
                }
            }
            if (userEntity.getPhone() != null) {
                phoneNumEdit.setText(userEntity.getPhone());
            }
            if (userEntity.getEmail() != null) {
                emailEdit.setText(userEntity.getEmail());
            }

            // 更新用户信息
            getUserInofo();

            super.onPostExecute(result);
        }
    }

    /**
     * 修改用户头像
     */
    private class BrisaniaHttpCreateUserGravatar extends
            AsyncTask<Void, Void, UserView> {

        /**
         * Request body, built on the main thread in onPreExecute from picUrl.
         */
        private UserView userInfo;

        @Override
        protected void onPreExecute() {
            userInfo = new UserView();
            userInfo.setUid(uid);
            // The current time in milliseconds, as a string, is used as the upload's file name.
            userInfo.setFileName(System.currentTimeMillis() + "");
            userInfo.setFileData(getBase64ImgFromPath(picUrl, 0));
        }

        @Override
        protected UserView doInBackground(Void... params) {

            UserView result = null;
            try {
                HttpEntity<UserView> requestEntity = new HttpEntity<UserView>(
                        userInfo, BrisaniaApi.requestHeaders);
                // A new template is built for each upload; the JSON converter serializes the body
                // and parses the reply into UserView.
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(
                        new StringHttpMessageConverter());
                restTemplate.getMessageConverters().add(
                        new MappingJackson2HttpMessageConverter());
                ResponseEntity<UserView> response = restTemplate.exchange(
                        "http://www.babyapp.example/api/user/gravatar/modify", HttpMethod.POST,
                        requestEntity, UserView.class);
                // The status is stored for onPostExecute; -1 marks a RestClientException, which
                // with the default error handler also covers HTTP error replies, so those show the
                // network toast too.
                mHttpStatusCode = response.getStatusCode().value();
                result = response.getBody();

            } catch (RestClientException e) {
                mHttpStatusCode = -1;
            }
            return result;

        }

        @Override
        protected void onPostExecute(UserView result) {

            dismissProgressDialog();
            // Three outcomes: a failed request, success with error code "0", or a server refusal
            // with a reason or an empty body.
            if (mHttpStatusCode == -1) {
                // 网络故障
                PromptTool.showNetWorkToast(BrisaniaUserInfoActivity.this,
                        R.string.bad_network);

            } else if (mHttpStatusCode == 200 && result != null
                    && "0".equalsIgnoreCase(result.getErrorCode())) {
                // 更新用户资料
                updateUserInfo();
                // Sends the new attachment id to listeners of this action and saves it in
                // preferences, so initData shows the new avatar next time.
                Intent intentToSetting = new Intent(
                        "BrisaniaSettingFragment");
                intentToSetting.putExtra("Option",
                        "UAvatar");
                intentToSetting.putExtra(
                        "UAttachmentId",
                        result.getUserAttachmentId());
                PreferencesUtils.putLong(BrisaniaUserInfoActivity.this,
                        "UAttachmentId",
                        result.getUserAttachmentId());
                sendBroadcast(intentToSetting);

                // 当前用户的头像信息改变
                Intent intentToMain = new Intent("BrisaniaMessage");
                intentToMain.putExtra("Option",
                        "UAvatar");
                sendBroadcast(intentToMain);
            } else if (result != null) {
                showBrisaniaHintLast(result.getErrorReason());
            } else {
                showBrisaniaHintLast("服务器繁忙，请稍后再试");

            }

        }
    }
}
