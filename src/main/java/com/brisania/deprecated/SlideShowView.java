/*
 * A FrameLayout that shows advertisement banners in a ViewPager with one dot per page; when built
 * with only a Context, it also adds four image buttons to two rows of an inflated layout.
 * refreshData fetches the advertisement list as JSON, caches it and calls initUI, which rebuilds
 * the page and dot views; the pager loads each page's image when it instantiates that page. A
 * single-thread scheduler advances currentItem every 3 seconds and posts to a Handler, which moves
 * the pager. Scheduling stops when the view is detached from the window and restarts when it is
 * attached again. The page-change listener keeps currentItem and the dot highlights in step with
 * the shown page, and wraps swipes at either end.
 */
package com.brisania.deprecated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.data.AdvertiseView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 循环滚动轮播图的实现
 */
@Deprecated
public class SlideShowView extends FrameLayout {

	// 使用universal-image-loader读取网络图片
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/** 上下文 */
	private Context context;

	/** 轮播图图片Views */
	private List<ImageView> imageViewsList;

	/** 广告list */
	private List<AdvertiseView> mAdvertiseViews;

	/** 轮播图下小圆点Views */
	private List<View> dotViewsList;

	/**
	 * Stays null until initUI runs; SlideShowTask returns early while it is null.
	 */
	private ViewPager viewPager;

	/** 当前轮播页 */
	private int currentItem = 0;

	/** 定时任务 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Created only by the Context-only constructor, so with the other constructors these fields
	 * and their getters are null.
	 */
	private ImageButton mFriendTrendBtn,mMyMessageBtn,mWenxueBtn,mBabyBookBtn;
	private LinearLayout.LayoutParams mFriendTrendBtnRLP,mMyMessageBtnRLP,mWenxueBtnRLP,mBabyBookBtnRLP;

	/** 是否自动播放 */
	private static final boolean isAutoPlay = true;

	/** 回收资源时处理的图片数 */
	private static final int IMAGE_COUNT = 5;

	private static final int TIME_INTERVAL = 5;

	private String[] imageUrls;

	public List<ImageView> getImageViewsList() {
		return imageViewsList;
	}

	public void setImageViewsList(List<ImageView> imageViewsList) {
		this.imageViewsList = imageViewsList;
	}

	public List<AdvertiseView> getmAdvertiseViews() {
		return mAdvertiseViews;
	}

	public void setmAdvertiseViews(List<AdvertiseView> mAdvertiseViews) {
		this.mAdvertiseViews = mAdvertiseViews;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public ImageButton getmFriendTrendBtn() {
		return mFriendTrendBtn;
	}

	public ImageButton getmMyMessageBtn() {
		return mMyMessageBtn;
	}

	public ImageButton getmWenxueBtn() {
		return mWenxueBtn;
	}

	public ImageButton getmBabyBookBtn() {
		return mBabyBookBtn;
	}

	/**
	 * Every constructor ends up here, so the lists exist and auto-play is scheduled before any
	 * data arrives; the scheduled task does nothing until initUI has set up the pages.
	 */
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initData();
		if (isAutoPlay) {
			startPlay();
		}

	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Only this constructor inflates layout_slideshow and adds the buttons, after the delegated
	 * constructor has already started the scheduler. Each button has WRAP_CONTENT width and weight
	 * 1, so the two buttons in a row share spare width equally. Margins are 5 on outer edges and 2
	 * on inner edges, so neighbouring buttons and the two rows end up 2 + 2 = 4 apart.
	 */
	public SlideShowView(Context context) {
		this(context, null);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		mBabyBookBtn = new ImageButton(context);
		mBabyBookBtn.setId(ViewIdGenerator.getId());
		mBabyBookBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mBabyBookBtnRLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		mBabyBookBtnRLP.bottomMargin = 2;
		mBabyBookBtnRLP.leftMargin = 5;
		mBabyBookBtnRLP.topMargin = 5;
		mBabyBookBtnRLP.rightMargin = 2;
		LinearLayout firstLayout = (LinearLayout) findViewById(R.id.firstRowLayout);
		firstLayout.addView(mBabyBookBtn,mBabyBookBtnRLP);
		
		mWenxueBtn = new ImageButton(context);
		mWenxueBtn.setId(ViewIdGenerator.getId());
		mWenxueBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mWenxueBtnRLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		mWenxueBtnRLP.bottomMargin = 2;
		mWenxueBtnRLP.leftMargin = 2;
		mWenxueBtnRLP.topMargin = 5;
		mWenxueBtnRLP.rightMargin = 5;
		firstLayout.addView(mWenxueBtn,mWenxueBtnRLP);
		
		
		mMyMessageBtn = new ImageButton(context);
		mMyMessageBtn.setId(ViewIdGenerator.getId());
		mMyMessageBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mMyMessageBtnRLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		mMyMessageBtnRLP.bottomMargin = 5;
		mMyMessageBtnRLP.leftMargin = 5;
		mMyMessageBtnRLP.topMargin = 2;
		mMyMessageBtnRLP.rightMargin = 2;
		LinearLayout secondLayout = (LinearLayout) findViewById(R.id.secondRowLayout);
		secondLayout.addView(mMyMessageBtn,mMyMessageBtnRLP);
		
		mFriendTrendBtn = new ImageButton(context);
		mFriendTrendBtn.setId(ViewIdGenerator.getId());
		mFriendTrendBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mFriendTrendBtnRLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		mFriendTrendBtnRLP.bottomMargin = 5;
		mFriendTrendBtnRLP.leftMargin = 2;
		mFriendTrendBtnRLP.topMargin = 2;
		mFriendTrendBtnRLP.rightMargin = 5;
		secondLayout.addView(mFriendTrendBtn,mFriendTrendBtnRLP);
	}

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// Creates a new executor on each call. The first tick comes after 1 second, then one every
		// 3 seconds at a fixed rate.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * 停止轮播图切换
	 */
	@SuppressWarnings("unused")
	private void stopPlay() {
		// shutdown lets a task that is already running finish but starts no further ticks.
		scheduledExecutorService.shutdown();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a scheduler, so the first attach does not start a second
		// one; playback restarts only after a detach has shut it down.
		if (isAutoPlay && scheduledExecutorService.isShutdown()) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlay();
		super.onDetachedFromWindow();
	}

	private void initData() {

		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
	}
	
	public void refreshData() {
		getList();
	}

	/**
	 * Returns with no change when the list is null or empty, which leaves any existing pages in
	 * place. Otherwise it clears both view lists first, so their sizes match the new list exactly:
	 * one ImageView and one dot per advertisement. Only the first page gets the banner background
	 * as a placeholder. Dots get their backgrounds only in onPageSelected.
	 */
	public void initUI() {
		

		if (mAdvertiseViews == null || mAdvertiseViews.size() == 0)
			return;
		
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		
		dotLayout.removeAllViews();
		imageViewsList.clear();
		dotViewsList.clear();

		for (int i = 0; i < mAdvertiseViews.size(); i++) {
			ImageView view =  new ImageView(context);
			final AdvertiseView advertiseView = mAdvertiseViews.get(i);
			view.setMinimumHeight(BrisaniaHelper.px2dim(120));
			view.setClickable(true);
			if(i == 0) view.setBackgroundResource(R.drawable.banner);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViewsList.add(view);

			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			

			dotViewsList.add(dotView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);

		viewPager.setAdapter(new MyPagerAdapter());
		// The listener is set after the adapter, so page counts read in its callbacks come from
		// the new adapter.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * 销毁ImageView资源，回收内存
	 */
	@SuppressWarnings("unused")
	private void destoryBitmaps() {

		// Detaches the callbacks of the first IMAGE_COUNT page drawables so they no longer refer
		// to their views.
		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * 轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// Skips ticks until initUI has created the pages.
			if (viewPager == null || imageViewsList.isEmpty()) {
				return;
			}
			synchronized (viewPager) {
				// With 3 pages, index 2 becomes (2 + 1) % 3 = 0, so the show wraps to the first
				// page. The pager itself is moved by the Handler, not by this scheduler thread.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 切换当前显示的图片
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created this Handler, that is, the thread that built the
			// view, rather than on the scheduler thread.
			viewPager.setCurrentItem(currentItem);
		}

	};

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * This flag belongs to the listener and is separate from the class constant of the same
		 * name. It records whether the last scroll state was settling (true) or dragging (false).
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// The states follow ViewPager's codes: 0 idle, 1 dragging, 2 settling.
			switch (arg0) {
			case 1:// 手势滑动中
				isAutoPlay = false;
				break;
			case 2:// 界面切换中
				isAutoPlay = true;
				break;
			// When the pager becomes idle right after a drag with no settling in between, it jumps
			// to the opposite end. With 4 pages, it goes from the last page (3) to 0, or from page
			// 0 to page 3.
			case 0:// 滑动结束，即切换完毕或者加载完毕
					// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Updating currentItem lets the timer continue from the page the user chose.
			currentItem = pos;
			// Highlights only the selected dot. For example, with 3 pages and pos 1, dot 1 gets
			// dot_focus and dots 0 and 2 get dot_blur.
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					((View) dotViewsList.get(pos))
							.setBackgroundResource(R.drawable.dot_focus);
				} else {
					((View) dotViewsList.get(i))
							.setBackgroundResource(R.drawable.dot_blur);
				}
			}
		}
	}

	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Only removes the view from the pager; the view stays in imageViewsList, so the same
		 * object is added again when its page is instantiated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = imageViewsList.get(position);
			// The image address is built from the view's tag plus a fixed size suffix, and the
			// loader fills the view asynchronously.
			String path = "http://www.service.example/commons/attachment/download/" + imageView.getTag().toString() + "/640x240";
			imageLoader.displayImage(path, imageView);
			((ViewPager) container).addView(imageViewsList.get(position));

			return imageViewsList.get(position);
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView itself, so identity is enough to match them.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	/**
	 * Fetches the advertisement list. mAdvertiseViews is replaced by whatever parses, but only a
	 * non-empty list is cached under "advertise" and rendered. An empty list, a parse failure or a
	 * network error leaves the current pages unchanged.
	 */
	private void getList() {
		String adverUrl = "http://www.service.example/openmobile/advertise";
		BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(adverUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {

							mAdvertiseViews = new ObjectMapper().readValue(response,
									new TypeReference<List<AdvertiseView>>() {
									});
							
							if(mAdvertiseViews != null && mAdvertiseViews.size() > 0) {
								BrisaniaApplication.getCache().put("advertise", (List) mAdvertiseViews);
								initUI();
							}
							

						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		// The request is only queued here; the callbacks run later when the response arrives.
		BrisaniaVolley.addRequest(httpRequests);
	}

}
