/*
 * Auto-scrolling image carousel made of a ViewPager inflated from header_banner, a row of dot
 * indicators, and a background thread that steps the page. The AtomicInteger what is the shared
 * page index: the thread posts it to viewHandler, then increments it and sleeps delayTime, while
 * onPageSelected writes the shown page back into it. Touching the pager pauses stepping through
 * isContinue; detaching interrupts the thread and reattaching starts a new one. A context-taking
 * init must run before the short overload, and that context must be a BrisaniaBase.
 */
package com.brisania.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisania.main.BrisaniaBase;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轮播图
 */
public class BannerView extends RelativeLayout {

    private ViewPager vpBanner;
    // Banner底部的点的容器（LinearLayout）
    private ViewGroup vgPoint;
    private ImageView ivPoint;

    // 下面用于切换过程点的标识
    private ImageView[] ivPoints;

    private long delayTime = 5000; // 默认切换图片的间隔（毫秒）

    /**
     * Design height that the BrisaniaBase adjustment converts into the header's minimum height; it
     * must be set before initView runs, as the height overload of init does.
     */
    private int height = 360; // 图片高度

    private View headerBanner;

    /**
     * Starts at lenth * 100 in initBannerPoint, e.g. 400 for 4 images, and 400 % 4 = 0 matches the
     * first dot being focused.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * Set by the touch listener on the UI thread and read by the scroll thread; while it is false
     * the thread posts nothing and leaves the index unchanged.
     */
    private boolean isContinue = true; // 是否继续轮播

    /**
     * Cleared after the first thread starts; onAttachedToWindow uses it to tell whether scrolling
     * was ever started.
     */
    private boolean isFirstStart = true;

    private Thread scrollThread;

    private ImageLoader imageloader = ImageLoader.getInstance();

    private Context context;

    /**
     * Created with the view, so it runs on that thread's looper and sets the page named by
     * msg.what there, not on the scroll thread.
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

    public BannerView(Context context) {
        super(context);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Uses vpBanner and vgPoint as already built, so a context-taking init has to run first.
     */
    public void init(int lenth, PagerAdapter adapter) {
        vpBanner.setAdapter(adapter);
        initBannerEvent();
        initBannerPoint(lenth);
        vpBanner.setCurrentItem(0);
    }

    /**
     * Every context-taking init inflates another header view and adds it to this layout.
     */
    public void init(Context context, int lenth, PagerAdapter adapter) {
        this.context = context;
        initView();
        vpBanner.setAdapter(adapter);
        initBannerEvent();
        initBannerPoint(lenth);
        vpBanner.setCurrentItem(0);
    }

    public void init(Context context, int lenth, PagerAdapter adapter, int height) {
        this.context = context;
        this.height = height;
        initView();
        vpBanner.setAdapter(adapter);
        initBannerEvent();
        initBannerPoint(lenth);
        vpBanner.setCurrentItem(0);
    }

    public void init(Context context, int lenth, PagerAdapter adapter, long delayTime) {
        this.context = context;
        this.delayTime = delayTime;
        initView();
        vpBanner.setAdapter(adapter);
        initBannerEvent();
        initBannerPoint(lenth);
        vpBanner.setCurrentItem(0);
    }

    private void initView() {
        headerBanner = LayoutInflater.from(context).inflate(R.layout.header_banner, null);
        // Throws ClassCastException unless the context given to init is a BrisaniaBase.
        headerBanner.setMinimumHeight(((BrisaniaBase) context).getAdjustment().calculateCurrentNormalSizeViaHeight(height));
        vpBanner = (ViewPager) headerBanner.findViewById(R.id.vp_banner);
        vgPoint = (ViewGroup) headerBanner.findViewById(R.id.vg_point);
        addView(headerBanner);
    }

    private void initBannerPoint(int lenth) {

        if (lenth == 0) {
            what = new AtomicInteger(0);
        } else {
            what = new AtomicInteger(lenth * 100);
        }

        vgPoint.removeAllViews();
        this.ivPoints = new ImageView[lenth];

        for (int i = 0; i < lenth; i++) {
            ivPoint = new ImageView(context);
            int pxSize = ((BrisaniaBase) context).getAdjustment().calculateCurrentNormalSizeViaWidth(18);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(pxSize, pxSize);
            ivPoint.setLayoutParams(params);

            int pixel = ((BrisaniaBase) context).getAdjustment().calculateCurrentNormalSizeViaWidth(5);
            ivPoint.setPadding(pixel, 0, pixel, 0);

            ivPoints[i] = ivPoint;

            if (i == 0) {
                ivPoints[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_focus));
            } else {
                ivPoints[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_blur));
            }
            vgPoint.addView(ivPoints[i]);
        }

        // init calls setCurrentItem(0) after this; any page change that call causes is written
        // into what by onPageSelected.
        vpBanner.setCurrentItem(what.get());

        // The auto-scroll thread starts only on the first init, even if init is called again. It
        // stops when the view is detached and starts again when the view is reattached.
        if (isFirstStart) {
            startAutoScroll();
            isFirstStart = false;
        }
    }

    private void startAutoScroll() {
        // An interrupt during the sleep is flagged again in whatOption, and the loop ends at its
        // next isInterrupted check.
        scrollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                } while (!Thread.currentThread().isInterrupted());
            }
        });
        scrollThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts nothing before the first init; scrollThread is null here only after a detach has
        // cleared it.
        if (!isFirstStart && scrollThread == null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupting wakes the sleeping thread so it exits; removing queued messages stops page
        // changes posted just before the detach.
        if (scrollThread != null) {
            scrollThread.interrupt();
            scrollThread = null;
        }
        viewHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void initBannerEvent() {
        vpBanner.setOnPageChangeListener(new NavigationPageChangeListener());
        vpBanner.setOverScrollMode(View.OVER_SCROLL_NEVER);
        vpBanner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the pager still handles the swipe; any other action, such as
                // ACTION_CANCEL, resumes scrolling just like ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
    }

    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Maps the page to a dot: with 4 dots, page 401 lights dot 1. Storing arg0 makes the
            // next automatic step continue from a page the user swiped to.
            int pos = arg0 % ivPoints.length;
            what.getAndSet(arg0);
            for (int i = 0; i < ivPoints.length; i++) {
                if (pos == i) {
                    ivPoints[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_focus));
                } else {
                    ivPoints[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_blur));
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Incrementing before sleeping means the next post shows the following page: 400 is posted,
     * becomes 401, and 401 goes out delayTime later, 5000 ms by default.
     */
    private void whatOption() {
        what.incrementAndGet();
        try {
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
