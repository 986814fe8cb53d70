/*
 * Builds a full-screen dialog with a looping image banner, one indicator dot per image, a
 * description and a confirm button. create() must be called first; each call replaces the dialog
 * and its views and dismisses the old dialog if it is showing. The AtomicInteger what holds the
 * page index shared by three parties: a background timer thread that posts it and increments it
 * every 5 seconds, a main-thread Handler that moves the banner to the posted page, and a
 * page-change listener that writes back the page actually selected and highlights its dot.
 * Dismissing the dialog ends the timer and drops pending messages; showing it starts them again.
 */
package com.brisania.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.adapter.AdvertiseBannerAdapter;
import com.brisania.banner.AutoScrollViewPager;
import com.brisania.main.BrisaniaBase;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdvertiseDialogBuilder implements View.OnClickListener{
    private Context context;
    private Dialog advertiseDialog;
    private AdvertiseBannerAdapter adapter;
    private View vAdvertise;
    private TextView tvOk;
    private RelativeLayout rlBg;
    private RelativeLayout rlInside;
    private TextView tvDescription;
    private AutoScrollViewPager vpBanner;
    private ViewGroup vgPoint;
    private ImageView[] ivPoints;
    private ImageView ivPoint;
    private List<String> pics;
    private Drawable dotFoucs;
    private Drawable dotBlur;
    private OnOkListener onOkListener;
    private boolean isContinue = true;
    private boolean isFirstStart = true;
    /**
     * Volatile so the timer loop sees the main thread clear it; the loop runs only while this
     * field still points to its own thread.
     */
    private volatile Thread timerThread;
    private AtomicInteger what = new AtomicInteger(0);

    public AdvertiseDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * A null image list is replaced by an empty one. The order matters: initView requests the
     * no-title feature, which has to happen before setContentView at the end.
     */
    public Dialog create(List<String> pics, String description, String ok) {


        if (advertiseDialog != null && advertiseDialog.isShowing()) {
            advertiseDialog.dismiss();
        }
        advertiseDialog = new Dialog(context, R.style.Image_see_dialog_theme);
        this.pics = pics;
        if (this.pics == null) {
            this.pics = new ArrayList<String>();
        }
        initView();
        initData(description, ok);
        initEvent();

        advertiseDialog.setContentView(vAdvertise);

        return advertiseDialog;
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    @Override
    public void onClick(View view) {
        // Taps that DoubleClickUtils reports as fast repeats are ignored.
        if (!DoubleClickUtils.isFastDoubleClick()) {//dounble click
            switch (view.getId()) {
                case R.id.rl_bg:
                    advertiseDialog.dismiss();
                    break;
                case R.id.tv_ok:
                    // Calls the listener before dismissing, so the listener has to be set with
                    // setOnOkListener before the button is tapped.
                    onOkListener.OnOk();
                    advertiseDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        advertiseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = advertiseDialog.getWindow();
        //设置顶级View的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.7f;
        advertiseDialog.onWindowAttributesChanged(lp);
        advertiseDialog.setCanceledOnTouchOutside(true);

        vAdvertise = LayoutInflater.from(context).inflate(R.layout.pop_advertise, null);
        vgPoint = (ViewGroup) vAdvertise.findViewById(R.id.vg_point);
        vpBanner = (AutoScrollViewPager) vAdvertise.findViewById(R.id.vp_banner);
        tvDescription = (TextView) vAdvertise.findViewById(R.id.tv_description);
        tvOk = (TextView) vAdvertise.findViewById(R.id.tv_ok);
        rlBg = (RelativeLayout) vAdvertise.findViewById(R.id.rl_bg);
        rlInside = (RelativeLayout) vAdvertise.findViewById(R.id.rl_inside);
    }

    private void initData(String description, String ok) {
        dotFoucs = context.getResources().getDrawable(R.drawable.dot_focus);
        dotBlur = context.getResources().getDrawable(R.drawable.dot_blur);

        if (description != null && description.length() > 0) {
            tvDescription.setText(description);
        } else {
            tvDescription.setText("暂无详情,敬请期待");
        }

        if (ok != null && ok.length() > 0) {
            tvOk.setText(ok);
        } else {
            tvOk.setText("确定");
        }

        adapter = new AdvertiseBannerAdapter(context, pics);
        // The adapter loops. The pager also gets a 3000 ms interval for its own auto scroll, which
        // starts on show and runs alongside the 5-second timer.
        adapter.setInfiniteLoop(true);
        vpBanner.setAdapter(adapter);
        vpBanner.setOnPageChangeListener(new NavigationPageChangeListener());
        vpBanner.setInterval(3000);
        initBannerPoint();
    }

    private void initEvent() {
        tvOk.setOnClickListener(this);
        rlBg.setOnClickListener(this);
        // Giving the inner area a listener makes it clickable, so taps on it fall into onClick's
        // default branch and do not dismiss.
        rlInside.setOnClickListener(this);
        advertiseDialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Starts a timer only if none is running, for example after a dismiss has cleared
                // it; on the first show, the thread started in initBannerPoint is still set.
                if (timerThread == null) {
                    startTimer();
                }
                vpBanner.startAutoScroll();
            }
        });
        advertiseDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field before interrupting makes the loop's identity check fail, and
                // the interrupt cuts its sleep short so it exits promptly.
                Thread t = timerThread;
                timerThread = null;
                if (t != null) {
                    t.interrupt();
                }
                // Drops page messages already posted, so none reach the pager after the dialog is
                // dismissed.
                viewHandler.removeCallbacksAndMessages(null);
                vpBanner.stopAutoScroll();
            }
        });
    }

    private void initBannerPoint() {
        int size = pics.size();
        // The context must be a BrisaniaBase. Each dot is 18 design pixels square with 5 pixels of
        // side padding, scaled by width.
        Adjustment adjustment = ((BrisaniaBase) context).getAdjustment();
        // Starts at a large multiple of the image count, so the first page maps to dot 0 and there
        // are pages to scroll back to: with 4 images it starts at 400, and 400 % 4 = 0.
        what = new AtomicInteger(size * 100);
        vgPoint.removeAllViews();
        ivPoints = new ImageView[size];
        for (int i = 0; i < size; i++) {
            ivPoint = new ImageView(context);
            int width = adjustment.calculateCurrentNormalSizeViaWidth(18);
            ivPoint.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            int padding = adjustment.calculateCurrentNormalSizeViaWidth(5);
            ivPoint.setPadding(padding, 0, padding, 0);
            ivPoints[i] = ivPoint;
            if (i == 0) {
                ivPoints[i].setImageDrawable(dotFoucs);
            } else {
                ivPoints[i].setImageDrawable(dotBlur);
            }
            vgPoint.addView(ivPoints[i]);
        }
        vpBanner.setCurrentItem(what.get());
        // One timer thread runs while the dialog is in use; it ends on dismiss and starts again on
        // show. It posts the page index every 5 seconds to the main-thread handler, because views
        // may only change on the main thread.
        if (isFirstStart) {
            startTimer();
            isFirstStart = false;
        }
    }

    private void startTimer() {
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts the current index and then increments it. The first post
                // therefore repeats the page already shown, and the next page comes 5 seconds
                // later.
                while (timerThread == Thread.currentThread()) {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                }
            }
        });
        timerThread.start();
    }

    /**
     * An interrupt during the sleep is caught and printed; the loop then re-checks the field and
     * stops if it was cleared.
     */
    private void whatOption() {
        what.incrementAndGet();
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds this
     * object. That must be the main thread for setCurrentItem to be allowed.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                vpBanner.setCurrentItem(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the looping position to a dot: position 402 with 4 images lights dot 2. Storing
            // the position lets the timer continue from a page the user swiped to.
            int pos = position % ivPoints.length;
            what.getAndSet(position);
            for (int i = 0; i < ivPoints.length; i++) {
                if (pos == i) {
                    ivPoints[i].setImageDrawable(dotFoucs);
                } else {
                    ivPoints[i].setImageDrawable(dotBlur);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public interface OnOkListener {
        void OnOk();
    }
}
