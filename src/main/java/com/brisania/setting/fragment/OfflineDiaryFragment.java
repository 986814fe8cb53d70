/*
 * Lists diary entries stored locally for the current tid and lets the user resend them. onCreate
 * sets the layout and then runs initView, initData and initEvent in that order, since the data
 * setup needs the views and the click handlers need the list that initData creates.
 * getOfflineFromDataBase reads cached rows from the application database and turns each one into a
 * DiaryView. It puts them at the front of the adapter's list and shows an empty-state message when
 * none are left.
 */
package com.brisania.setting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.adapter.RecordAdapter;
import com.brisania.data.DiaryView;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.tool.NotificationTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfflineDiaryFragment extends BrisaniaBase{
    private Context context;
    private TextView backTv,titleTv,sendTv,tvEmpty;
    private BrisaniaListView listView;
    private RecordAdapter adapter;
    private List<DiaryView> mDiaryViews;
    /**
     * Read once from preferences with a default of 0, this value selects which cached rows the
     * query returns.
     */
    private long tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_diary);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        backTv = (TextView) findViewById(R.id.tv_left);
        titleTv = (TextView) findViewById(R.id.tv_title);
        sendTv = (TextView) findViewById(R.id.tv_right);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        listView = (BrisaniaListView) findViewById(R.id.offDiaryLv);
    }

    public void initData() {
        context=this;
        titleTv.setText("离线日志");
        sendTv.setText("重新发送");
        tid =  PreferencesUtils.getLong(this, "tid", 0);
        mDiaryViews = new ArrayList<DiaryView>();

        // The adapter wraps mDiaryViews itself, so later edits to that list show up after
        // notifyDataSetChanged.
        adapter = new RecordAdapter(this, mDiaryViews);
        listView.setAdapter(adapter);
        listView.setEmptyView(tvEmpty);
        
        getOfflineFromDataBase();
    }

    public void initEvent() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list only shows a toast and keeps the screen open. Otherwise the screen
                // finishes whether or not the upload started.
                if(mDiaryViews.size()==0){
                        showBrisaniaCenterToast("暂无离线日志");
                }else{
                    if(!NetWork.isNetworkConnected(context)){
                        NotificationTool notificationTool = new NotificationTool(
                                context);
                        // Without a network connection, a notification with id 998 and the text
                        // "请检查网络" is shown instead of starting the upload.
                        notificationTool.display(
                                998, "请检查网络");
                    }else{
                        StartUpLoad();
                    }
                    finish();
                }
            }
        });
    }
    /**
     * Empty-state styling is applied only when the list is null or empty; otherwise tvEmpty is
     * left as it is.
     */
    private void emptyDiary() {
        if (mDiaryViews == null || mDiaryViews.size() == 0) {
            fixEmptyTips("还没有离线日志");
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.pic_no_diary),
                    null,
                    null);
        }
    }
    private void fixEmptyTips(String str) {
        // Clearing the text first and then appending sets the message from scratch.
        tvEmpty.setText("");
        tvEmpty.setTextColor(getResources().getColor(R.color.rgb_180_180_180));
        tvEmpty.append(str);
        
    }
    private void getOfflineFromDataBase() {
        // The query runs on the calling thread, between showing and dismissing the progress
        // dialog.
        showLoadingProgressDialog();
        List<UploadDiaryCache> mUploadDiaryCache = null;
        try {
            mUploadDiaryCache = BrisaniaApplication.getDbManager().selector(UploadDiaryCache.class).where("tid","=", tid).orderBy("createdDate", true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        List<DiaryView> diaryViewList = new ArrayList<DiaryView>();
        if (mUploadDiaryCache != null && mUploadDiaryCache.size() > 0) {
            
            for (int i = 0; i < mUploadDiaryCache.size(); i++) {
                DiaryView diaryView = new DiaryView();
                // This marks the entry as loaded from the database, so a later reload can find it
                // and replace it.
                diaryView.setSql(true);
                List<String> pathList=new ArrayList<String>();
                List<String> mAngleList=new ArrayList<String>();
                diaryView.setDiarySoundsPath(mUploadDiaryCache.get(i).getSoundPath());
                String mPhotoPathString = mUploadDiaryCache.get(i).getmPhotoPathList();
                String[] mPhotoPathList = null;
                if (mPhotoPathString != null)
                    mPhotoPathList = mPhotoPathString.substring(1 ,mPhotoPathString.length()-1).split(", ");

                if(mPhotoPathList!=null){
                String mPhotoAngleString = mUploadDiaryCache.get(i).getmPhotoAngleList();
                String[] mPhotoAngleList=null;
                if(mPhotoAngleString!=null)
                    mPhotoAngleList = mPhotoAngleString.substring(1 ,mPhotoAngleString.length()-1).split(", ");
                for(int m=0;m<mPhotoPathList.length;m++){
                    // Empty entries and "null" in any letter case are skipped. "[null]" therefore
                    // yields no pictures, and so does "[]", whose split gives one empty string.
                    if(mPhotoPathList[m] != null && !mPhotoPathList[m].isEmpty() && !mPhotoPathList[m].toString().equalsIgnoreCase(null)&& !mPhotoPathList[m].toString().equalsIgnoreCase("null")&&!mPhotoPathList[m].equalsIgnoreCase("null")){
                        
                        pathList.add(mPhotoPathList[m]);
                        }
                    }
                // Pictures are set only when a path string was stored; otherwise the entry keeps
                // whatever DiaryView starts with.
                diaryView.setDiaryPictures(pathList.toArray(new String[pathList
                        .size()]));
                diaryView.setPictureUrls(pathList);
                }

                diaryView.setDiaryContent(mUploadDiaryCache.get(i).getDiaryContent());
                diaryView.setPublicLevel(mUploadDiaryCache.get(i).getPublicDiary());
                diaryView.setDeviceId(mUploadDiaryCache.get(i).getDeviceId());
                diaryView.setUserNickname(mUploadDiaryCache.get(i).getNickname());
                // The stored createdDate is read as milliseconds since the epoch.
                diaryView.setDiaryDate(new Date(mUploadDiaryCache.get(i)
                            .getCreatedDate()));
                diaryViewList.add(diaryView);
            }
            // Entries from an earlier load are removed first, so reloading does not duplicate
            // rows, while entries without the mark stay.
            List<DiaryView> removes= new ArrayList<DiaryView>();
            for(DiaryView diaryEntity : mDiaryViews){
                if(diaryEntity.getSql()){
                    removes.add(diaryEntity);
                }
            }
            mDiaryViews.removeAll(removes);
            
            // Inserting at index 0 puts all database entries first, in query order.
            mDiaryViews.addAll(0,diaryViewList);
            // The list always ends with stackFromBottom false; switching the value makes it lay
            // out again from the top.
            if (!listView.getRefreshableView().isStackFromBottom()) {
                listView.getRefreshableView().setStackFromBottom(true);
            }
            listView.getRefreshableView().setStackFromBottom(false);
            adapter.notifyDataSetChanged();
        }
        dismissProgressDialog();
        // Runs after the dialog closes and checks the final list to decide whether the empty
        // message is needed.
        emptyDiary();
    }
}
