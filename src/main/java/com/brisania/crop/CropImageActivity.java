/*
 * All the work runs synchronously in onCreate, with no layout: decode samples the source down,
 * rotate applies the EXIF turn from readRotation, cropCenter cuts to the aspect, fit shrinks to
 * the max size, and save writes the file. Each step returns a Bitmap and recycles the old one only
 * when they differ, so one live Bitmap is carried along. Any Exception becomes the RESULT_ERROR
 * cause, an OutOfMemoryError is replaced by a RuntimeException with its own message, and finish
 * runs in every case.
 */
package com.brisania.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen behind {@link Crop}: reads the source image (intent data), cuts out the centred part of
 * the requested aspect (a square for asSquare), scales it to the max size if one is set, writes it
 * to the output Uri and finishes with RESULT_OK, or with {@link Crop#RESULT_ERROR} and the cause.
 * Manifest: {@code <activity android:name="com.brisania.crop.CropImageActivity"/>}.
 */
public class CropImageActivity extends Activity {
	/** Longest side the source is decoded at, to keep memory use low. */
	private static final int MAX_DECODE_SIDE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri source = intent.getData();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			// Missing data or output goes through the same catch, so the caller gets RESULT_ERROR
			// with this message.
			if (source == null || output == null) {
				throw new IllegalArgumentException("没有图片可裁剪");
			}
			Bitmap bitmap = decode(source);
			// Rotating before cropping makes the aspect apply to the upright picture, since a 90
			// degree turn swaps width and height.
			bitmap = rotate(bitmap, readRotation(source));
			bitmap = cropCenter(bitmap, intent.getIntExtra(Crop.Extra.ASPECT_X, 0),
					intent.getIntExtra(Crop.Extra.ASPECT_Y, 0));
			bitmap = fit(bitmap, intent.getIntExtra(Crop.Extra.MAX_X, 0), intent.getIntExtra(Crop.Extra.MAX_Y, 0));
			save(bitmap, output);
			bitmap.recycle();
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (Exception e) {
			// The exception itself goes in as a Serializable extra, which Crop.getError reads
			// back.
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.Extra.ERROR, e));
		} catch (OutOfMemoryError e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.Extra.ERROR, new RuntimeException("图片太大，无法裁剪")));
		}
		finish();
	}

	private Bitmap decode(Uri source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first stream serves only the bounds pass, so a second one is opened for the real
		// decode.
		InputStream in = getContentResolver().openInputStream(source);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("无法读取图片：" + source);
		}
		int sample = 1;
		// The sample stops once halving again would take the longest side below 2048: 5000x3000
		// gives sample 2, about 2500x1500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_DECODE_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = getContentResolver().openInputStream(source);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + source);
		}
		return bitmap;
	}

	/** Degrees the camera stored in the photo's EXIF data; 0 when unknown. */
	private int readRotation(Uri source) {
		try {
			ExifInterface exif = null;
			if ("file".equals(source.getScheme())) {
				exif = new ExifInterface(source.getPath());
			} else if (Build.VERSION.SDK_INT >= 24) {
				InputStream in = getContentResolver().openInputStream(source);
				try {
					exif = new ExifInterface(in);
				} finally {
					closeQuietly(in);
				}
			}
			if (exif == null) {
				return 0;
			}
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			// An unreadable EXIF block never fails the crop, and the image is used as decoded.
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the same object, which must not be recycled because it is the
		// one returned.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * The largest centred part of bitmap with aspect x:y (the whole bitmap when no aspect is set).
	 * For 1:1 on a 400x300 image that is the 300x300 square starting at x = 50.
	 */
	static Bitmap cropCenter(Bitmap bitmap, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		// The long cast keeps width * aspectY from overflowing int. For 16:9 on 1000x1000, the
		// height is 1000*9/16 = 562, so the crop is 1000x562 starting at y = 219.
		int cropHeight = (int) ((long) width * aspectY / aspectX);
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = (int) ((long) height * aspectX / aspectY);
		}
		if (cropWidth == width && cropHeight == height) {
			return bitmap;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
				Math.max(1, cropWidth), Math.max(1, cropHeight));
		if (cropped != bitmap) {
			bitmap.recycle();
		}
		return cropped;
	}

	private static Bitmap fit(Bitmap bitmap, int maxX, int maxY) {
		if (maxX <= 0 || maxY <= 0 || (bitmap.getWidth() <= maxX && bitmap.getHeight() <= maxY)) {
			return bitmap;
		}
		// The smaller ratio satisfies both limits: 3000x2000 within 1000x1000 uses 1/3 and gives
		// 1000x667. The image is never enlarged.
		float ratio = Math.min((float) maxX / bitmap.getWidth(), (float) maxY / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private void save(Bitmap bitmap, Uri output) throws IOException {
		String path = output.getPath();
		// The extension alone picks the format, ignoring case, so "a.PNG" is written as PNG.
		boolean png = path != null && path.toLowerCase(java.util.Locale.US).endsWith(".png");
		// Missing parent folders are created only for file Uris, where the path is a real file
		// path.
		if ("file".equals(output.getScheme()) && path != null) {
			java.io.File parent = new java.io.File(path).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
		}
		OutputStream out = getContentResolver().openOutputStream(output);
		if (out == null) {
			throw new IOException("无法写入：" + output);
		}
		try {
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("无法保存裁剪后的图片");
			}
			out.flush();
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
