/*
 * An activity shown as a bottom-anchored, full-width window that lets the user choose a photo
 * source from a four-entry menu. Choosing the camera or the gallery starts the matching system
 * activity with request code 1 or 2. A successful result has its extras and data copied onto the
 * intent that launched this window, which is returned with result code 1. Any touch that no view
 * consumes, and the close or cancel entries, finish the window without a result. Three buttons
 * tagged 0 to 2 are also built and routed through onClick by their tag.
 */
package com.brisania.publish.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ChangePhotoWindow extends Activity implements View.OnClickListener{
	
	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;
	/**
	 * The launching intent, kept so that onActivityResult can add the picked data to it and hand
	 * it back to the caller.
	 */
	private Intent intent;
	private RelativeLayout BottomLayout;
	private RelativeLayout bodyLayout;
	/**
	 * Holds the three buttons in tag order 0, 1, 2.
	 */
	private List<Button> mPhotoRowList = new ArrayList<Button>();
    /**
     * Raw list of menu maps, rebuilt by every call to getPhotoFromMenu.
     */
    private ArrayList list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any result can arrive, because onActivityResult writes onto this same
		// object.
		intent = getIntent();

        // Menu positions map to actions: 0 opens the camera (request code 1), 1 opens the gallery
        // (request code 2), 2 and 3 close the window. Any other position does nothing.
        final BrisaniaBottomMenuList menuList = new BrisaniaBottomMenuList(ChangePhotoWindow.this, getPhotoFromMenu());
        menuList.setGravity(Gravity.BOTTOM);
        menuList.setOnItemChangedListener(new BrisaniaBottomMenuList.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                switch(position) {
                    case 0:
                        // Every exception is swallowed, so if no camera app can take the capture
                        // action the tap does nothing and the window stays open.
                        try {
                            Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent1.setAction("android.media.action.IMAGE_CAPTURE");
                            startActivityForResult(intent1, 1);
                        } catch(Exception e) {
                        }
                        break;
                    case 1:
                        try {
                            Intent intent2 = new Intent();
                            intent2.setType("image/*");
                            intent2.setAction(Intent.ACTION_GET_CONTENT);// 跳转到图库
                            startActivityForResult(intent2, 2);
                        } catch(ActivityNotFoundException anfe) {

                        }
                        break;
                    case 2:
                    case 3:
                        // 取消
                        finish();
                        break;
                }
            }
        });

        bodyLayout = new RelativeLayout(this);
        BottomLayout = new RelativeLayout(this);

		setContentView(bodyLayout);

		// Called after setContentView so the window spans the full width but is only as tall as
		// the menu, which leaves the rest of the screen as the outside area that onTouchEvent
		// reacts to.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams menuListRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuListRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuListRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams BottomLayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        BottomLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyLayout.addView(menuList, menuListRLP);

        // Taps inside the body are consumed here and show a hint telling the user to tap outside
        // to close, so they never reach onTouchEvent.
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });

        Button photoAdd = new QButton(this);
        photoAdd.setId(ViewIdGenerator.getId());
        // The Integer tag is the key that onClick switches on; 0 means camera.
        photoAdd.setTag(0);
        photoAdd.setText("拍照");
        photoAdd.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        photoAddRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoAddRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoAddRLP.topMargin = BrisaniaHelper.px2dip(10);
        BottomLayout.addView(photoAdd, photoAddRLP);
        mPhotoRowList.add(photoAdd);

        Button photoAdd1 = new QButton(this);
        photoAdd1.setId(ViewIdGenerator.getId());
        // Tag 1 routes to the gallery branch in onClick.
        photoAdd1.setTag(1);
        photoAdd1.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        photoAddRLP1.addRule(RelativeLayout.ABOVE, 10);
        photoAddRLP1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoAddRLP1.bottomMargin = BrisaniaHelper.px2dip(10);
        BottomLayout.addView(photoAdd1, photoAddRLP1);
        mPhotoRowList.add(photoAdd1);

        Button photoAdd2 = new Button(this);
        photoAdd2.setId(ViewIdGenerator.getId());
        // Tag 2 routes to the close branch in onClick.
        photoAdd2.setTag(2);
        photoAdd2.setOnClickListener(this);
        RelativeLayout.LayoutParams photoAddRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        photoAddRLP2.addRule(RelativeLayout.ABOVE, 11);
        photoAddRLP2.bottomMargin = BrisaniaHelper.px2dip(10);
        photoAddRLP2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        BottomLayout.addView(photoAdd2, photoAddRLP2);
        mPhotoRowList.add(photoAdd2);

	}

	/**
	 * Receives only touches that no child view handled, and finishes on the first one; returning
	 * true consumes the event.
	 */
	public boolean onTouchEvent(MotionEvent event) {  
        finish(); 
        return true;  
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled camera or picker, is ignored and the window
        // stays open for another choice.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                intent.putExtras(data.getExtras());
            }
            if (data != null && data.getData() != null) {
                intent.setData(data.getData());
            }
            // Both request codes return the same result code 1 instead of RESULT_OK, so callers
            // must test for 1.
            setResult(1, intent);
            finish();
        }
    }


    /**
     * The order of the four entries fixes the positions the menu listener switches on, for example
     * the second entry is position 1, the gallery.
     */
    private List<Map<String, Object>> getPhotoFromMenu() {
        list = new ArrayList();
        Map<String, Object> menuItem = new HashMap<String, Object>();
        menuItem.put("text", "拍照");
        list.add(menuItem);
        menuItem = new HashMap<String, Object>();
        menuItem.put("text", "相册");
        list.add(menuItem);
        menuItem = new HashMap<String, Object>();
        menuItem.put("text", "关闭");
        list.add(menuItem);
        menuItem = new HashMap<String, Object>();
        menuItem.put("text", "取消");
        list.add(menuItem);

        return list;
    }

    private class QButton extends Button{
        public QButton(Context context) {
            super(context);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener must carry an Integer tag, or the cast fails; tags
        // outside 0 to 2 fall through and do nothing.
        int position = (Integer)v.getTag();
        switch(position) {
            case 0:
                try {
                    Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent1.setAction("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent1, 1);
                } catch(Exception e) {
                }
                break;
            case 1:
                try {
                    Intent intent2 = new Intent();
                    intent2.setType("image/*");
                    intent2.setAction(Intent.ACTION_GET_CONTENT);// 跳转到图库
                    startActivityForResult(intent2, 2);
                } catch(ActivityNotFoundException anfe) {

                }
                break;
            case 2:
                // 取消
                finish();
                break;
        }
    }
}
