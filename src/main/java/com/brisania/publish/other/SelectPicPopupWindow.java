package com.brisania.publish.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaBottomMenuList;
import com.brisania.xutils.ViewIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo-source chooser shown as a BrisaniaBottomMenuList. Menu positions 0, 1 and 2 mean camera,
 * gallery and cancel. Results are sent back to the caller under RESULT_FIRST_USER, with the
 * launching intent reused.
 */
public class SelectPicPopupWindow extends Activity implements
        android.view.View.OnClickListener {

    /**
     * Holds the menu entries; getPhotoFromMenu replaces it with a new list on each call.
     */
    private ArrayList list;
    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private RelativeLayout BottomLayout;
    private RelativeLayout bodyLayout;
    /**
     * Launching intent, kept so it can be returned as the result with the picked image attached.
     * The caller's own extras stay in it.
     */
    private Intent intent;

    private List<Button> mPhotoRowList = new ArrayList<Button>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        // The entries come from getPhotoFromMenu, and their order fixes the positions this
        // listener switches on.
        BrisaniaBottomMenuList menuList = new BrisaniaBottomMenuList(this,
                getPhotoFromMenu());
        menuList.setGravity(Gravity.BOTTOM);
        menuList.setOnItemChangedListener(new BrisaniaBottomMenuList.OnItemChangedListener() {

            @Override
            public void onItemChanged(int position) {
                // position indexes the getPhotoFromMenu list. An index outside 0 to 2 matches no
                // case, and nothing happens.
                switch (position) {
                    case 0:
                        // 拍照
                        try {
                            // Any exception, including no camera app being available, is
                            // swallowed, so the selection simply does nothing.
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
        });

        bodyLayout = new RelativeLayout(SelectPicPopupWindow.this);
        BottomLayout = new RelativeLayout(SelectPicPopupWindow.this);
        setContentView(bodyLayout);
        // The window takes the full width but only wraps its content's height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams menuListRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        menuListRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuListRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams BottomLayoutRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        BottomLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyLayout.addView(menuList, menuListRLP);

        // The click listener makes the body consume its own taps, so tapping it shows a hint toast
        // instead of reaching onTouchEvent and closing.
        bodyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
                        Toast.LENGTH_SHORT).show();
            }
        });

        QButton photoAdd = new QButton(SelectPicPopupWindow.this);
        photoAdd.setId(ViewIdGenerator.getId());
        // Tags follow the menu numbering that onClick expects: 0 camera, 1 gallery, 2 close.
        photoAdd.setTag(0);
        photoAdd.setText("拍照");
        photoAdd.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        photoAddRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoAddRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoAddRLP.topMargin = BrisaniaHelper.px2dip(10);
        BottomLayout.addView(photoAdd, photoAddRLP);
        mPhotoRowList.add(photoAdd);

        QButton photoAdd1 = new QButton(SelectPicPopupWindow.this);
        photoAdd1.setId(ViewIdGenerator.getId());
        photoAdd1.setTag(1);
        photoAdd1.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored above the sibling whose id is 10 inside BottomLayout.
        photoAddRLP1.addRule(RelativeLayout.ABOVE, 10);
        photoAddRLP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoAddRLP1.bottomMargin = BrisaniaHelper.px2dip(10);
        BottomLayout.addView(photoAdd1, photoAddRLP1);
        mPhotoRowList.add(photoAdd1);

        Button photoAdd2 = new Button(SelectPicPopupWindow.this);
        photoAdd2.setId(ViewIdGenerator.getId());
        photoAdd2.setTag(2);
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
     * Any touch that no view consumed finishes the activity without setResult, so the caller sees
     * the default cancelled result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();

        return true;
    }

    /**
     * requestCode is not checked, so camera and gallery results take the same path. A non-OK
     * result leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // The camera may return its image in the extras, and putExtras merges them over
                // the caller's extras.
                intent.putExtras(data.getExtras());
            }
            if (data != null && data.getData() != null) {
                // The gallery picker returns the chosen Uri as the intent data.
                intent.setData(data.getData());
            }
            // Callers must look for RESULT_FIRST_USER rather than RESULT_OK.
            setResult(Activity.RESULT_FIRST_USER, intent);
            finish();
        }
    }

    /**
     * Builds one map per entry, with its label under the key "text". The list order is the
     * position order that onItemChanged switches on, so adding or reordering entries means
     * changing that switch too.
     */
    private List<Map<String, Object>> getPhotoFromMenu() {
        list = new ArrayList();
        Map map = new HashMap();
        map.put("text", "拍照");
        list.add(map);
        map = new HashMap();
        map.put("text", "从相册获取");
        list.add(map);
        map = new HashMap();
        map.put("text", "取消");
        list.add(map);
        return list;
    }

    private class QButton extends Button {

        public QButton(Context context) {
            super(context);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed, so every view wired to this listener needs an Integer tag. Any value
        // other than 0, 1 or 2 falls through with no action.
        int key = (Integer) v.getTag();
        switch (key) {
            case 0:
                // 拍照
                try {
                    // Same as the menu's camera path: failures are swallowed, and the tap does
                    // nothing.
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
