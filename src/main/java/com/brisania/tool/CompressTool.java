package com.brisania.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the Base64 file data that the upload calls send: photos scaled down and re-encoded as
 * JPEG, other files (sounds) as they are.
 */
public class CompressTool {
	/** 上传图片的最长边（像素） */
	public static final int MAX_SIDE = 1280;
	/** 上传图片压缩后的最大字节数 */
	public static final int MAX_BYTES = 300 * 1024;

	private CompressTool() {
	}

	/**
	 * The photo at path, its longer side scaled to at most MAX_SIDE, turned by degree (0, 90, 180
	 * or 270), as JPEG of at most about MAX_BYTES, Base64 encoded. Null when the file is missing
	 * or not an image.
	 */
	public static String getBase64PhotoFromPath(String path, int degree) {
		Bitmap bitmap = getScaledBitmap(path, MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		if (degree % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			// createBitmap can return the same object when nothing changes, so the old bitmap is
			// recycled only when a new one was made.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		byte[] data = compressToJpeg(bitmap, MAX_BYTES);
		// Only the bytes leave this method, so the bitmap is freed right after compressing.
		bitmap.recycle();
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * The bytes of the file at path, Base64 encoded; null when it cannot be read.
	 */
	public static String getBase64FileFromPath(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the image at path with its longer side at most maxSide pixels: first a power-of-two
	 * sample size, then an exact scale.
	 */
	public static Bitmap getScaledBitmap(String path, int maxSide) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only reads the size and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		// A non-positive size means the decoder could not read the file as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Picks the largest power of two that keeps the longer side at or above maxSide. For a
		// 4000px side and 1280: 4000/2 = 2000 stays, 4000/4 = 1000 is too small, so sample is 2
		// and the exact scale below goes from 2000 to 1280.
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			float ratio = (float) maxSide / longer;
			// At least 1 pixel on each side, so a very thin image never gets a zero width or
			// height.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
					Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * JPEG bytes of bitmap: quality starts at 90 and drops by 10 (down to 30) while the result is
	 * larger than maxBytes.
	 */
	public static byte[] compressToJpeg(Bitmap bitmap, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality never goes below 30, so the result can still be over maxBytes. That is at most 7
		// passes: 90, 80, ... 30.
		while (out.size() > maxBytes && quality > 30) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
