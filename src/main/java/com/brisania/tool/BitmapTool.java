package com.brisania.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap decoding helpers that keep large photos from filling the memory.
 */
public class BitmapTool {

	private BitmapTool() {
	}

	/**
	 * Decodes the image file at path at 1/scale of its size on each side (scale 4 gives a 4000x3000
	 * photo as 1000x750). The decoder rounds scale down to a power of two. Returns null when the
	 * file is missing or not an image.
	 */
	public static Bitmap compressBitmapByScale(String path, int scale) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Values below 1 decode at full size.
		options.inSampleSize = scale >= 1 ? scale : 1;
		// RGB_565 takes 2 bytes a pixel instead of 4, which halves memory but drops any
		// transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
