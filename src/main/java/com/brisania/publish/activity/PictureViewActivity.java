/*
 * Shows one picture in full, with a way to delete it. The URL and the picture's position come from
 * the intent. The shared imageLoader draws the image, or a default drawable is shown when the URL
 * is null. Delete opens a confirmation dialog. Confirming returns the position under "delete" with
 * RESULT_OK and closes the screen.
 */
package com.brisania.publish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaBase;
import com.meet.baby.R;

//查看图片
public class PictureViewActivity extends BrisaniaBase implements View.OnClickListener {
     private TextView backTv;
     private TextView titleTv;
     private TextView deleteTv;
     private ImageView picImg;
     private String picUrl;
     /**
      * Defaults to 0 when absent. It is used only to tell the caller which picture to remove.
      */
     private int position;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        backTv=(TextView)findViewById(R.id.tv_left);
        titleTv=(TextView)findViewById(R.id.tv_title);
        deleteTv=(TextView)findViewById(R.id.tv_right);
        picImg=(ImageView)findViewById(R.id.pic_img);
    }

    public void initData() {
        Intent intent=getIntent();
        picUrl=intent.getStringExtra("pictureUrl");
        position=intent.getIntExtra("picturePosition", 0);
        titleTv.setText("查看图片");
        deleteTv.setText("删除");
        // A missing "pictureUrl" extra falls back to the bundled default image instead of a load
        // attempt.
        if(picUrl!=null){
            imageLoader.displayImage(picUrl,picImg, BrisaniaApplication.getLocalOptions());
        }else {
            picImg.setImageResource(R.drawable.defaultimg);
        }
    }

    public void initEvent() {
        backTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                // Leaves without a result, so the picture is kept.
                finish();
                break;
            case R.id.tv_right:
                // The first OnSureClick has an empty body, so it changes nothing. Only the second
                // callback returns the deletion to the caller and finishes.
                BrisaniaHelper.ShowSureDialog(this, "亲，注意哦", "取消", "确定", "确定删除图片吗?", new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                    }
                }, new OnSureClick() {
                    @Override
                    public void onClick(Boolean sure) {
                        Intent intent=new Intent();
                        intent.putExtra("delete",position);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                break;
        }
    }
}
