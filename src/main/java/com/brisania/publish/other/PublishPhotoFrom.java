package com.brisania.publish.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;

import java.util.ArrayList;
import java.util.List;

public class PublishPhotoFrom extends Activity implements
        android.view.View.OnClickListener {

    private ArrayList list;
    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private RelativeLayout BottomLayout;
    private RelativeLayout bodyLayout;
    /**
     * The launching intent, kept from onCreate and reused as the result intent, so the caller's
     * own extras come back alongside the image.
     */
    private Intent intent;

    private List<Button> mPhotoRowList = new ArrayList<Button>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        // bodyLayout is the content view. main, a LinearLayout holding BottomLayout, is aligned to
        // its bottom, so the buttons gather at the foot of the window.
        bodyLayout = new RelativeLayout(PublishPhotoFrom.this);
        LinearLayout main = new LinearLayout(PublishPhotoFrom.this);
        BottomLayout = new RelativeLayout(PublishPhotoFrom.this);
        main.addView(BottomLayout);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setContentView(bodyLayout);
        RelativeLayout.LayoutParams menuListRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        menuListRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuListRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams BottomLayoutRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        BottomLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyLayout.addView(main, BottomLayoutRLP);

        // Setting a click listener makes the body consume its own taps, so tapping it only shows a
        // hint toast and never reaches onTouchEvent to close the activity.
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
                        Toast.LENGTH_SHORT).show();
            }
        });

        QButton photoAdd = new QButton(PublishPhotoFrom.this);
        photoAdd.setId(ViewIdGenerator.getId());
        // onClick reads the tag as an Integer, so each tag must be an Integer from 0 to 2. The tag
        // decides the action, not the text, so this button labelled "取消" carries the close tag.
        photoAdd.setTag(2);
        photoAdd.setText("取消");
        photoAdd.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        photoAddRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoAddRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The rows are spaced by margins: this one gets a top margin and the two above it get
        // bottom margins, each taken from BrisaniaHelper.px2dip(10).
        photoAddRLP.topMargin = BrisaniaHelper.px2dip(10);
        BottomLayout.addView(photoAdd, photoAddRLP);
        mPhotoRowList.add(photoAdd);

        QButton photoAdd1 = new QButton(PublishPhotoFrom.this);
        photoAdd1.setId(ViewIdGenerator.getId());
        photoAdd1.setTag(1);
        photoAdd1.setText("从相册选择");
        photoAdd1.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Stacks this row above the sibling whose id is 10; RelativeLayout resolves that anchor by
        // view id within BottomLayout.
        photoAddRLP1.addRule(RelativeLayout.ABOVE, 10);
        photoAddRLP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoAddRLP1.bottomMargin = BrisaniaHelper.px2dip(10);
        BottomLayout.addView(photoAdd1, photoAddRLP1);
        mPhotoRowList.add(photoAdd1);

        Button photoAdd2 = new Button(PublishPhotoFrom.this);
        photoAdd2.setId(ViewIdGenerator.getId());
        photoAdd2.setTag(0);
        photoAdd2.setText("拍照");
        photoAdd2.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        photoAddRLP2.addRule(RelativeLayout.ABOVE, 11);
        photoAddRLP2.bottomMargin = BrisaniaHelper.px2dip(10);
        photoAddRLP2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        BottomLayout.addView(photoAdd2, photoAddRLP2);
        mPhotoRowList.add(photoAdd2);

    }

    /**
     * Finishes on the first touch event that no view consumed, even ACTION_DOWN. Because setResult
     * is not called, the caller gets the default cancelled result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();

        return true;
    }

    /**
     * requestCode is ignored, so camera (1) and gallery (2) results are handled alike. A non-OK
     * result, such as backing out of the camera, leaves this chooser open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // When no output Uri was supplied, the camera returns its image in the extras.
                // putExtras merges these into the caller's extras rather than replacing them.
                intent.putExtras(data.getExtras());
            }
            if (data != null && data.getData() != null) {
                intent.setData(data.getData());
            }
            // Callers must check for RESULT_FIRST_USER, not RESULT_OK.
            setResult(Activity.RESULT_FIRST_USER, intent);
            finish();
        }
    }

    private class QButton extends Button {

        public QButton(Context context) {
            super(context);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed here, so a view with no tag or a non-Integer tag would throw. A value
        // outside 0 to 2 matches no case and does nothing.
        int key = (Integer) v.getTag();
        switch (key) {
            case 0:
                // 拍照
                try {
                    // Any exception, including no app handling image capture, is swallowed, so the
                    // tap does nothing and the chooser stays open.
                    Intent imageCaptureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    imageCaptureIntent
                            .setAction("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(imageCaptureIntent, 1);
                } catch (Exception localException) {
                }
                break;
            case 1:
                // 从相册选择
                try {
                    Intent localIntent = new Intent();
                    localIntent.setType("image/*");
                    localIntent
                            .setAction("android.intent.action.GET_CONTENT");
                    startActivityForResult(localIntent, 2);
                } catch (ActivityNotFoundException localActivityNotFoundException) {
                }
                break;
            case 2:
                // 取消
                finish();
                break;
        }

    }
}
