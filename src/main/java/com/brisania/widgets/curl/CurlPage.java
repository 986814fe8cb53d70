/*
 * Holds the two bitmaps of one sheet: a provider fills them through setTexture, the view reads
 * them through getTexture, and recycle frees each distinct bitmap once.
 */
package com.brisania.widgets.curl;

import android.graphics.Bitmap;

/**
 * 书的一页（一张纸）：正面和背面各一张图。CurlView.PageProvider 在 updatePage 中用 setTexture 填充。
 */
public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	private Bitmap frontTexture;
	private Bitmap backTexture;

	/**
	 * 设置某一面的图，side 为 SIDE_FRONT、SIDE_BACK 或 SIDE_BOTH；bitmap 可以为 null（该面空白）。
	 */
	public void setTexture(Bitmap bitmap, int side) {
		switch (side) {
		case SIDE_FRONT:
			frontTexture = bitmap;
			break;
		case SIDE_BACK:
			backTexture = bitmap;
			break;
		case SIDE_BOTH:
			frontTexture = bitmap;
			backTexture = bitmap;
			break;
		default:
			break;
		}
	}

	public Bitmap getTexture(int side) {
		// Any side other than SIDE_BACK, including SIDE_BOTH, yields the front bitmap.
		return side == SIDE_BACK ? backTexture : frontTexture;
	}

	/** 释放两面的图 */
	public void recycle() {
		if (frontTexture != null && !frontTexture.isRecycled()) {
			frontTexture.recycle();
		}
		// After SIDE_BOTH both fields hold one bitmap, which the first check has already recycled,
		// so it is skipped here.
		if (backTexture != null && backTexture != frontTexture && !backTexture.isRecycled()) {
			backTexture.recycle();
		}
		frontTexture = null;
		backTexture = null;
	}
}
