package com.brisania.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builder for a crop request, answered by {@link CropImageActivity}:
 * {@code Crop.of(source, destination).asSquare().start(activity)}. The activity then gets
 * onActivityResult with {@link #REQUEST_CROP} and RESULT_OK (the image is at
 * {@link #getOutput(Intent)}) or {@link #RESULT_ERROR} (the cause is {@link #getError(Intent)}).
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int RESULT_ERROR = 404;

	interface Extra {
		String ASPECT_X = "aspect_x";
		String ASPECT_Y = "aspect_y";
		String MAX_X = "max_x";
		String MAX_Y = "max_y";
		String ERROR = "error";
	}

	/**
	 * The one intent every builder call writes into. getIntent returns this same object, so
	 * builder calls made after it change an intent already handed out.
	 */
	private Intent cropIntent;

	/**
	 * @param source      image to crop (file:// or content://)
	 * @param destination where the cropped image is written; a name ending in ".png" gets a PNG,
	 *                    anything else a JPEG
	 */
	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	private Crop(Uri source, Uri destination) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	/** Crop to the given aspect ratio, e.g. 16:9. */
	public Crop withAspect(int x, int y) {
		// A zero or negative value on either side makes CropImageActivity skip cropping.
		cropIntent.putExtra(Extra.ASPECT_X, x);
		cropIntent.putExtra(Extra.ASPECT_Y, y);
		return this;
	}

	/** Crop the largest centred square. */
	public Crop asSquare() {
		return withAspect(1, 1);
	}

	/** Scale the result down to fit within width x height pixels. */
	public Crop withMaxSize(int width, int height) {
		// A zero or negative value on either side turns scaling off. Images already within the
		// bounds are never enlarged.
		cropIntent.putExtra(Extra.MAX_X, width);
		cropIntent.putExtra(Extra.MAX_Y, height);
		return this;
	}

	/** Starts the crop screen; the result comes to activity with request code REQUEST_CROP. */
	public void start(Activity activity) {
		start(activity, REQUEST_CROP);
	}

	public void start(Activity activity, int requestCode) {
		activity.startActivityForResult(getIntent(activity), requestCode);
	}

	public Intent getIntent(Context context) {
		// Each call replaces the target class, so the last context passed wins.
		cropIntent.setClass(context, CropImageActivity.class);
		return cropIntent;
	}

	/** The Uri of the cropped image in a RESULT_OK result, or null. */
	public static Uri getOutput(Intent result) {
		return result == null ? null : (Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/** The cause of a RESULT_ERROR result, never null. */
	public static Throwable getError(Intent result) {
		Throwable error = result == null ? null : (Throwable) result.getSerializableExtra(Extra.ERROR);
		// A result without an error extra, for example getError(null), still yields a
		// RuntimeException with a fixed message.
		return error != null ? error : new RuntimeException("图片裁剪失败");
	}
}
