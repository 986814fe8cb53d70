/*
 * An activity that lists every JPEG and PNG in the media store in a four-column grid and lets the
 * user check images up to a limit. onCreate reads how many images the caller already holds and the
 * limit, which defaults to 9, then starts a background task that loads the photos into
 * mCurrentGroup and passes them to the adapter through taggle. Grid cell 0 is a placeholder that
 * launches the camera, and each new capture is inserted at index 1. The selected counter is shared
 * by the click listener, the adapter through a count callback and the camera result. The done
 * button returns the checked beans as an ImageGroup under "imageSelected" with RESULT_OK.
 */
package com.brisania.publish.other;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ImagePickerActivity extends BrisaniaBase {

    private GridView gridView;
    private TextView back;
    private TextView complete;

    private ImageGroup mCurrentGroup;
    private PicSelectAdapter mPicSelectAdapter; // 专用的adapter
    /**
     * Limit used when the intent carries no "limit" extra.
     */
    private int BASE_PIC = 9;
    /**
     * Number of chosen images, including hasImageCount, which the adapter reads through
     * onImageSelectedCountListener.
     */
    private int selected = 0;
    /**
     * Values above 100 drop the counter from the done label, which then shows plain text.
     */
    private int limitSize;

    private int hasImageCount = 0;

    private static final int PHOTO_REQUEST_CAREMA = 99;// 照相
    private Uri photoUri; // 同时 传给自带相机和 startActivityForResult 当标识

    private String photoPath;
    private Context context;

    /**
     * 回调，监听已选择的图片数
     */
    private OnImageSelectedCountListener onImageSelectedCountListener = new OnImageSelectedCountListener() {
        @Override
        public int getImageSelectedCount() {
            return selected;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        photoPath = getSDPath(); // 设置照片保存的地方

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // The extras bundle must exist and must hold an Integer under this key; a missing bundle
        // or key throws, because the value is unboxed into an int.
        hasImageCount = (Integer) extras.get("iamgeCount");
        limitSize = intent.getIntExtra("limit", BASE_PIC);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout bodyLayout = new RelativeLayout(this);
        bodyLayout.setBackgroundResource(R.color.rgb_234_234_234);

        BrisaniaTop mBrisaniaTop = new BrisaniaTop(ImagePickerActivity.this, "返回", "选择照片", "完成");
        mBrisaniaTop.setId(ViewIdGenerator.getId());
        mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        complete = mBrisaniaTop.getmRightBtn();

        complete.setCompoundDrawables(null, null, null, null);
        complete.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams mBrisaniaTopRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

        gridView = new GridView(this);
        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);
        gridView.setCacheColorHint(0);
        gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.checkbox_padding));
        gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.checkbox_padding));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams mGridViewRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mGridViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
        mGridViewRLP.bottomMargin = 2;
        bodyLayout.addView(gridView, mGridViewRLP);

        this.setContentView(bodyLayout);

        back = mBrisaniaTop.getmLeftBtn();
        complete = mBrisaniaTop.getmRightBtn();
        // The counter starts from the images the caller already has, so with 3 held and a limit of
        // 9 the label reads 完成(3/9).
        selected += hasImageCount;
        if (limitSize > 100)
            complete.setText("完成");
        else complete.setText("完成(" + selected + "/" + limitSize + ")");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageGroup imageGroup = new ImageGroup("ALL", getSelectedItem());
                Intent intent = new Intent();
                intent.putExtra("imageSelected", imageGroup);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mPicSelectAdapter = new PicSelectAdapter(this, gridView, onImageSelectedCountListener, limitSize);
        gridView.setAdapter(mPicSelectAdapter); // gridView对象加载adapter对象
        mPicSelectAdapter.setOnImageSelectedListener(onImageSelectedListener);
        // mCurrentGroup stays null until this task's onPostExecute runs on the main thread.
        new getCurrentGrop().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 拍照
                if (position == 0) {
                    takePhoto();
                    return;
                }

                // The camera placeholder is bean 0, so a cell's position is its bean's index.
                if (mCurrentGroup.getImageSets().get(position).isChecked) {
                    mCurrentGroup.getImageSets().get(position).setChecked(false);
                } else {
                    mCurrentGroup.getImageSets().get(position).setChecked(true);
                }
                // Recounts from all checked beans before the adapter redraws, so the label and the
                // adapter's count agree.
                onImageSelectedListener.notifyChecked();
                mPicSelectAdapter.taggle(mCurrentGroup);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter on destroy drops the grid's link to it and its views.
        gridView.setAdapter(null);
        gridView.destroyDrawingCache();
    }

    // 获得sdcard路径 -- 保存照片
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir != null)
            return sdDir.toString();

        return null;

    }

    /**
     * 照相
     */
    private void takePhoto() {

        ContentValues values = new ContentValues();
        // The pattern yields a 14-digit timestamp used as the file name, so captures taken in
        // different seconds get distinct names.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String photoName = formatter.format(curDate);

        File dirDCIM = new File(photoPath);
        // When the storage root is a directory, this makes sure a Camera subfolder exists and
        // records Camera/<timestamp>.jpg as the DATA path; otherwise the row is inserted with no
        // path set.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || dirDCIM.isDirectory()) {
            if (!new File(photoPath + "/Camera").isDirectory())
                new File(photoPath + "/Camera").mkdirs();
            values.put(MediaStore.Images.ImageColumns.DATA, new File(photoPath + "/Camera/" + photoName + ".jpg").getPath());
        }
        // The returned uri is both the camera's EXTRA_OUTPUT target and the marker
        // onActivityResult checks for.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); //插入一条数据到数据库
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Targets the com.android.camera package only when it is installed; otherwise any app that
        // handles the capture action may answer.
        Intent intentCamera = getPackageManager().getLaunchIntentForPackage("com.android.camera");
        if (intentCamera != null)
            intent.setPackage("com.android.camera");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA); // 然后在activityResult 时接收 Uri


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_CAREMA && photoUri != null) {
            if (resultCode == RESULT_CANCELED) {
                Log.d("tag", "delete");
                // Deletes the row inserted by takePhoto so a cancelled capture leaves no empty
                // media entry behind.
                getContentResolver().delete(photoUri, null, null);
            } else {
                // Reads the DATA path back from the inserted row; path stays null if the query
                // returns no row.
                mCursor = mContentResolver.query(photoUri, null, null, null, null);
                String path = null;
                if (mCursor != null && mCursor.moveToNext()) {
                    path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }

                // If the increment passes the limit, the new bean is left unchecked and the
                // counter is put back; for example, with a limit of 9 and 9 selected, it goes to
                // 10, then back to 9.
                selected++;

                ImageBean imageBean = new ImageBean();
                if (selected <= limitSize) {
                    if (limitSize > 100)
                        complete.setText("完成");
                    else
                        complete.setText("完成(" + selected + "/" + limitSize + ")");
                    imageBean.isChecked = true;
                } else {
                    imageBean.isChecked = false;
                    selected = limitSize;
                }
                imageBean.setPath(path);
                imageBean.setPhotoDate(System.currentTimeMillis());
                // Index 1 puts the newest capture right after the camera placeholder at index 0.
                mCurrentGroup.getImageSets().add(1, imageBean);
                mPicSelectAdapter.taggle(mCurrentGroup);

                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }

    }

    /**
     * 从Contentprovide查询出所有的图片
     */

    private ArrayList<ImageBean> getAllPhotos() {
        ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();

        Cursor cursor = null;
        try {
            ContentResolver mContentResolver = getContentResolver();
            // 查找所有的图片这里只需要日期和路径
            cursor = mContentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATA,
                    }, MediaStore.Images.Media.MIME_TYPE + "=?" +
                            " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN);
            // Keeps only rows whose MIME type is image/jpeg or image/png, read in ascending
            // DATE_TAKEN order.
            if (cursor != null && (cursor.getCount() > 0)) {
                while (cursor
                        .moveToNext()) {
                    // 查询到所有图片的时间
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPhotoDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                    imageBean.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    imageBeans.add(imageBean);
                }

            }

        } catch (Exception e) {
            // On a query failure the beans read so far are still returned after the reverse and
            // the placeholder.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reversing the ascending order puts the newest photo first; the empty bean added next
        // becomes the camera cell at position 0.
        Collections.reverse(imageBeans);
        imageBeans.add(0, new ImageBean());

        return imageBeans;
    }

    /**
     * 回调，监听如果图片被索引
     */
    private OnImageSelectedListener onImageSelectedListener = new OnImageSelectedListener() {

        @Override
        public void notifyChecked() {
            selected = getSelectedCount();
            selected = selected + hasImageCount;
            if (limitSize > 100)
                complete.setText("完成");
            else
                complete.setText("完成(" + selected + "/" + limitSize + ")");
        }

    };

    /**
     * Counts checked beans in the current group only; notifyChecked adds hasImageCount on top.
     */
    private int getSelectedCount() {
        int count = 0;
        for (ImageBean imageBean : mCurrentGroup.imageSets) {
            if (imageBean.isChecked == true)
                count++;
        }
        return count;
    }

    /**
     * Collects the checked beans in grid order, which is what the done button returns.
     */
    private ArrayList<ImageBean> getSelectedItem() {
        ArrayList<ImageBean> list = new ArrayList<>();
        for (ImageBean imageBean : mCurrentGroup.imageSets) {
            if (imageBean.isChecked == true)
                list.add(imageBean);
        }
        return list;

    }

    /**
     * Shows a progress dialog, runs the media query off the main thread, then on the main thread
     * dismisses the dialog and hands the group to the adapter.
     */
    private class getCurrentGrop extends AsyncTask<String, Void, ImageGroup> {

        @Override
        protected void onPreExecute() {
            showLoadingProgressDialog();
        }

        @Override
        protected ImageGroup doInBackground(String... params) {
            return new ImageGroup("ALL", getAllPhotos());
        }

        @Override
        protected void onPostExecute(ImageGroup result) {
            dismissProgressDialog();
            mCurrentGroup = result;
            mPicSelectAdapter.taggle(mCurrentGroup);
        }

    }

    /**
     * Fired after a cell's checked state changes, so the counter and the done label can be
     * refreshed.
     */
    public interface OnImageSelectedListener {
        void notifyChecked();
    }

    /**
     * Lets the adapter ask for the current selection count on demand.
     */
    public interface OnImageSelectedCountListener {
        int getImageSelectedCount();
    }

    /**
     * Finishes on back without calling setResult, so the caller sees RESULT_CANCELED and no
     * images.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
