/*
 * Draws its drawable through a matrix built from two parts: baseMatrix fits and centres the image,
 * suppMatrix holds the user's zoom and pan, and applyMatrix multiplies them into drawMatrix. Touch
 * events go to a ScaleGestureDetector for pinch and a GestureDetector for double tap and drag, and
 * both edit suppMatrix and then reapply it. A new drawable resets the zoom and refits the image,
 * while a size change only refits it.
 */
package com.brisania.other.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图用的 ImageView：图片居中完整显示，双指缩放（1~3 倍），双击在原始大小和 2 倍之间切换，
 * 放大后可拖动。
 */
public class PhotoView extends ImageView {

	/**
	 * Upper limit of suppMatrix's scale relative to the fitted size; the lower limit is 1, the
	 * fitted size itself.
	 */
	private static final float MAX_SCALE = 3f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so touch handling does not allocate.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only has an effect with ScaleType.MATRIX.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Example: at scale 2.5, a pinch factor of 1.5 would give 3.75, so the factor
				// becomes 1.2 and the scale ends at exactly 3; shrinking below 1 is clamped the
				// same way.
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1f) {
					factor = 1f / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed in at any level, a double tap returns to the fitted size; at the
				// fitted size it zooms to 2x around the tap point.
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector reports the distance as previous minus current position, so it
				// is negated to move the image with the finger.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					return true;
				}
				return false;
			}
		});
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Reading MSCALE_X alone works because only uniform scales and translations are ever
		// applied.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// Without a drawable, ordinary ImageView touch handling applies.
			return super.onTouchEvent(event);
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// 放大时不让父控件（如 ViewPager）拦截拖动
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, which is only known after layout.
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (suppMatrix == null) {
			// 父类构造方法（布局里的 src）调用时字段还未初始化
			return;
		}
		// A new image starts unzoomed.
		suppMatrix.reset();
		updateBaseMatrix();
	}

	/** 把图片按比例缩放到控件内并居中 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		// A zero-size view, or a drawable with no intrinsic size, leaves baseMatrix as identity.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			// Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5, so it is
			// drawn 500x250 and shifted down by 125 to be centred.
			float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
					(float) getHeight() / d.getIntrinsicHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
					(getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after baseMatrix, so zoom and pan work in view
		// coordinates, matching the touch focus points.
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}
}
