/*
 * Sheets are built lazily: onDraw asks getPage for the sheets it shows, and getPage has the
 * provider fill a CurlPage sized to rightRect and caches it by sheet index. Any change to size,
 * margins, mode or provider clears the whole cache, because the cached bitmaps were made for the
 * old page rectangle. Page turns all go through setCurrentIndex, which clamps the index and trims
 * the cache to the neighbours of the new page. Touch handling tells a swipe from a tap by the
 * platform touch slop, then calls nextPage, previousPage or itemClick.
 */
package com.brisania.widgets.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 翻页显示一本书。页面由 PageProvider 提供：第 index 页（一张纸）有正面和背面两张图。
 * <p>
 * 单页模式（SHOW_ONE_PAGE）显示当前页的正面；双页模式（SHOW_TWO_PAGES）左边显示上一页的背面、
 * 右边显示当前页的正面，currentIndex 取 0 到 getPageCount()（0 是封面，最后一个是封底）。
 * 左滑翻到下一页并回调 OnCurlLeftListener，右滑翻回上一页并回调 OnCurlRightListener；
 * 点击书页回调 OnItemClickListener。页面区域是去掉 setMargins 给出的四边比例后的部分。
 * 不做卷页动画，翻页时直接换图。
 */
public class CurlView extends View {

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	/** 页面提供者 */
	public interface PageProvider {
		/** 页数（纸张数，每张有正反两面） */
		public int getPageCount();

		/** 用 page.setTexture 填充第 index 页，图的大小为 width x height */
		public void updatePage(CurlPage page, int width, int height, int index);
	}

	/** 向左翻到下一页后回调，参数为新的 currentIndex */
	public interface OnCurlLeftListener {
		public void onCurlLeft(int currentIndex);
	}

	/** 向右翻回上一页后回调，参数为新的 currentIndex */
	public interface OnCurlRightListener {
		public void onCurlRight(int currentIndex);
	}

	/**
	 * 点击书页时回调。每一面放两个格子（左半、右半），前 3 面（封面、空白页、扉页）不含格子，
	 * 所以第 v 面的左右格子序号为 (v - 3) * 2 和 (v - 3) * 2 + 1；最后两面（二维码、封底）也不含格子。
	 */
	public interface OnItemClickListener {
		public void onItemClick(int itemIndex);
	}

	/**
	 * Sides at the start and end of the book that carry no items; itemClick ignores taps on them.
	 */
	private static final int FIXED_FRONT_SIDES = 3;
	private static final int FIXED_BACK_SIDES = 2;

	private PageProvider pageProvider;
	private OnCurlLeftListener onCurlLeftListener;
	private OnCurlRightListener onCurlRightListener;
	private OnItemClickListener onItemClickListener;

	private int viewMode = SHOW_ONE_PAGE;
	private int currentIndex = 0;
	/**
	 * Fractions of the view's width or height, applied in updateRects; e.g. 0.1 on the left of a
	 * 500-pixel-wide view starts the page area at x = 50.
	 */
	private float marginLeft, marginTop, marginRight, marginBottom;

	/**
	 * Sheets made by getPage, keyed by sheet index; each entry owns its bitmaps, so every removal
	 * must recycle it first.
	 */
	private final SparseArray<CurlPage> pageCache = new SparseArray<CurlPage>();
	private final RectF viewRect = new RectF();
	private final RectF leftRect = new RectF();
	private final RectF rightRect = new RectF();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint spinePaint = new Paint();
	/**
	 * Movement beyond this many pixels marks a gesture as a drag, and a page turn needs twice this
	 * distance horizontally.
	 */
	private final int touchSlop;
	private float downX, downY;
	private boolean moved;

	public CurlView(Context context) {
		this(context, null);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		spinePaint.setColor(Color.parseColor("#33000000"));
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
		// Bitmaps from the old provider belong to another book, so the cache is emptied and the
		// view returns to the cover.
		clearPages();
		currentIndex = 0;
		invalidate();
	}

	public void setViewMode(int viewMode) {
		// Any value other than SHOW_TWO_PAGES falls back to single-page mode.
		this.viewMode = viewMode == SHOW_TWO_PAGES ? SHOW_TWO_PAGES : SHOW_ONE_PAGE;
		// rightRect's width differs between modes, so sheets sized for the old mode are dropped
		// before the rects are recomputed.
		clearPages();
		updateRects();
		invalidate();
	}

	/** 四边留白，均为控件宽或高的比例 */
	public void setMargins(float left, float top, float right, float bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		clearPages();
		updateRects();
		invalidate();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// Clamps to 0..getMaxIndex(); e.g. with 5 sheets in two-page mode the range is 0..5, so 9
		// becomes 5 and -1 becomes 0.
		currentIndex = Math.max(0, Math.min(index, getMaxIndex()));
		trimCache();
		invalidate();
	}

	/** 重新向 PageProvider 取所有页面 */
	public void refresh() {
		clearPages();
		// The provider may now report fewer sheets, so the index is clamped again.
		currentIndex = Math.max(0, Math.min(currentIndex, getMaxIndex()));
		invalidate();
	}

	/** 界面暂停时释放页面图片，恢复后按需重新生成 */
	public void onPause() {
		// Recycles every cached bitmap; onResume only invalidates, and onDraw then rebuilds the
		// visible sheets through getPage.
		clearPages();
	}

	public void onResume() {
		invalidate();
	}

	public void setOnCurlLeftListener(OnCurlLeftListener listener) {
		onCurlLeftListener = listener;
	}

	public void setOnCurlRightListener(OnCurlRightListener listener) {
		onCurlRightListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private int getPageCount() {
		return pageProvider == null ? 0 : pageProvider.getPageCount();
	}

	/**
	 * Two-page mode allows one step past the last sheet, so that sheet's back can show on the left
	 * with nothing on the right; e.g. 5 sheets give 5 here and 4 in single-page mode, and 0 sheets
	 * give 0 in both.
	 */
	private int getMaxIndex() {
		int count = getPageCount();
		if (viewMode == SHOW_TWO_PAGES) {
			return count;
		}
		return Math.max(0, count - 1);
	}

	private void updateRects() {
		int w = getWidth();
		int h = getHeight();
		// e.g. a 1000x600 view with 0.05 on every side gives 50,30 to 950,570; before the first
		// layout the size is 0 and every rect is empty.
		viewRect.set(w * marginLeft, h * marginTop, w - w * marginRight, h - h * marginBottom);
		if (viewMode == SHOW_TWO_PAGES) {
			leftRect.set(viewRect.left, viewRect.top, viewRect.centerX(), viewRect.bottom);
			rightRect.set(viewRect.centerX(), viewRect.top, viewRect.right, viewRect.bottom);
		} else {
			// An empty leftRect makes drawSide and itemClick skip the left half.
			leftRect.setEmpty();
			rightRect.set(viewRect);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached bitmaps were requested at the old size and would be stretched.
		clearPages();
		updateRects();
	}

	private void clearPages() {
		for (int i = 0; i < pageCache.size(); i++) {
			// SparseArray.clear only drops references, so each sheet's bitmaps are recycled before
			// it.
			pageCache.valueAt(i).recycle();
		}
		pageCache.clear();
	}

	/** 只保留当前页附近的页面 */
	private void trimCache() {
		// Walks backwards because removeAt shifts the entries after the removed one.
		for (int i = pageCache.size() - 1; i >= 0; i--) {
			int index = pageCache.keyAt(i);
			// Keeps sheets currentIndex-2 to currentIndex+1; e.g. at index 5, keys 3, 4, 5 and 6
			// stay, covering both sides drawn now and a neighbour on each side.
			if (index < currentIndex - 2 || index > currentIndex + 1) {
				pageCache.valueAt(i).recycle();
				pageCache.removeAt(i);
			}
		}
	}

	private CurlPage getPage(int index) {
		// Out-of-range indexes, such as currentIndex == count in two-page mode or -1 on the cover,
		// give null and are drawn blank.
		if (pageProvider == null || index < 0 || index >= getPageCount()) {
			return null;
		}
		CurlPage page = pageCache.get(index);
		if (page == null) {
			// Every sheet is sized to rightRect; in two-page mode leftRect has the same size
			// because both halves split at centerX.
			int width = (int) rightRect.width();
			int height = (int) rightRect.height();
			// Before the first layout the rect is empty; returning without caching lets a later
			// draw try again.
			if (width <= 0 || height <= 0) {
				return null;
			}
			page = new CurlPage();
			pageProvider.updatePage(page, width, height, index);
			pageCache.put(index, page);
		}
		return page;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageProvider == null) {
			return;
		}
		CurlPage right = getPage(currentIndex);
		drawSide(canvas, right == null ? null : right.getTexture(CurlPage.SIDE_FRONT), rightRect);
		if (viewMode == SHOW_TWO_PAGES) {
			CurlPage left = getPage(currentIndex - 1);
			drawSide(canvas, left == null ? null : left.getTexture(CurlPage.SIDE_BACK), leftRect);
			// The spine is drawn only when both halves show a sheet, so the cover and the back
			// page have none.
			if (left != null && right != null) {
				canvas.drawRect(viewRect.centerX() - 1, viewRect.top, viewRect.centerX() + 1, viewRect.bottom,
						spinePaint);
			}
		}
	}

	private void drawSide(Canvas canvas, Bitmap bitmap, RectF rect) {
		// A null source rect scales the whole bitmap into the page rect.
		if (bitmap != null && !bitmap.isRecycled() && !rect.isEmpty()) {
			canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture, so horizontal swipes
				// reach this view.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning true for the down event is what makes the view receive the rest of the
			// gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				// Once set, moved stays true even if the finger returns to where it started.
				moved = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// A turn needs a drag that is mostly horizontal and longer than twice the slop; e.g.
			// with a slop of 16, dx = -40 and dy = 10 turns to the next page, while dx = -30 does
			// nothing.
			if (moved && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop * 2) {
				if (dx < 0) {
					nextPage();
				} else {
					previousPage();
				}
			} else if (!moved) {
				performClick();
				itemClick(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** 翻到下一页 */
	public void nextPage() {
		// At either end nothing changes and no listener is called.
		if (currentIndex < getMaxIndex()) {
			setCurrentIndex(currentIndex + 1);
			if (onCurlLeftListener != null) {
				// setCurrentIndex has already updated the field, so the listener gets the new
				// index.
				onCurlLeftListener.onCurlLeft(currentIndex);
			}
		}
	}

	/** 翻回上一页 */
	public void previousPage() {
		if (currentIndex > 0) {
			setCurrentIndex(currentIndex - 1);
			if (onCurlRightListener != null) {
				onCurlRightListener.onCurlRight(currentIndex);
			}
		}
	}

	private void itemClick(float x, float y) {
		if (onItemClickListener == null) {
			return;
		}
		int side;
		RectF rect;
		// The right rect is tested first; in single-page mode it covers the whole page area.
		if (rightRect.contains(x, y)) {
			// Sides are numbered 2 * sheet for a front and 2 * sheet + 1 for a back, so the right
			// half shows side 2 * currentIndex and the left half side 2 * currentIndex - 1.
			side = currentIndex * 2;
			rect = rightRect;
		} else if (viewMode == SHOW_TWO_PAGES && leftRect.contains(x, y)) {
			side = currentIndex * 2 - 1;
			rect = leftRect;
		} else {
			return;
		}
		// e.g. with 10 sheets there are 20 sides, and taps on sides 0 to 2 and 18 to 19 are
		// ignored.
		if (side < FIXED_FRONT_SIDES || side >= getPageCount() * 2 - FIXED_BACK_SIDES) {
			return;
		}
		int half = x < rect.centerX() ? 0 : 1;
		// e.g. currentIndex 2 in two-page mode: the right half of the right page (side 4) gives (4
		// - 3) * 2 + 1 = 3; the left half of the left page (side 3) gives 0.
		onItemClickListener.onItemClick((side - FIXED_FRONT_SIDES) * 2 + half);
	}
}
