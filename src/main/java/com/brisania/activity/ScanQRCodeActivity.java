/*
 * Lets the user pick a picture from the gallery and reads a QR code from it, returning the decoded
 * text to the caller. On first creation the chooser opens at once; its result flows through
 * onActivityResult to decodeUri, which loads a scaled-down bitmap with loadBitmap and hands it to
 * handleBitmap. handleBitmap tries the static decodeQRCode chain and either finishes with
 * RESULT_OK or calls showNotFound, which leaves the screen open so the pick button can start the
 * same path again. All of this runs synchronously on the main thread inside onActivityResult.
 */
package com.brisania.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.DoubleClickUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meet.baby.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：从图片中识别二维码，把其中的文字以 extra "resultString" 随 RESULT_OK 返回
 * （FoundFragment 以请求码 237 打开本界面）。
 * <p>
 * 设备没有摄像头可用，所以从图片识别：让用户从相册（ACTION_GET_CONTENT）选一张图片。
 * 识别不到时提示“未识别到二维码”，可重新选择。
 */
public class ScanQRCodeActivity extends BrisaniaBase implements View.OnClickListener {

	/**
	 * Key under which handleBitmap puts the decoded text in the result Intent.
	 */
	public static final String EXTRA_RESULT = "resultString";
	/**
	 * Request code that links onActivityResult to the chooser started by pickImage; results
	 * carrying any other code are passed to super and otherwise ignored.
	 */
	private static final int REQ_PICK_IMAGE = 0x31;
	/** longest side the picture is scaled down to before decoding */
	private static final int MAX_DECODE_SIZE = 1024;

	private BrisaniaTop mBrisaniaTop;
	/**
	 * Preview, hint and pick button are changed only by showNotFound.
	 */
	private ImageView ivPreview;
	private TextView tvHint;
	private Button btnPick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
		initView();
		// A recreated screen (for example after rotation) does not open a second chooser on top of
		// the one already in progress.
		if (savedInstanceState == null) {
			pickImage();
		}
	}

	private void initView() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, "扫一扫", null);
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_scan_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow returns RESULT_CANCELED with no data Intent.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ivPreview = (ImageView) findViewById(R.id.iv_scan_preview);
		tvHint = (TextView) findViewById(R.id.tv_scan_hint);
		btnPick = (Button) findViewById(R.id.btn_scan_pick);
		btnPick.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fast-double-click check keeps one quick double tap from opening two choosers.
		if (!DoubleClickUtils.isFastDoubleClick() && v.getId() == R.id.btn_scan_pick) {
			pickImage();
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// CATEGORY_OPENABLE asks for content that can be opened as a stream, which decodeUri
		// needs.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQ_PICK_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from launching the chooser ends here with a toast, and the screen
			// stays open.
			showBrisaniaCenterToast("没有可用的相册");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_PICK_IMAGE) {
			return;
		}
		// A cancelled or empty pick does nothing, so the screen keeps its current hint and the
		// pick button can be used again.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			decodeUri(data.getData());
		}
	}

	/**
	 * Opens the picture twice: the first stream serves only the bounds pass in loadBitmap, and the
	 * StreamOpener supplies a fresh stream for the pixels, because the bounds pass has already
	 * read the first one. Any exception, such as an unreadable URI, shows the not-found state
	 * without a preview.
	 */
	private void decodeUri(final Uri uri) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = loadBitmap(in, new StreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return getContentResolver().openInputStream(uri);
				}
			});
			handleBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			showNotFound(null);
		} finally {
			// Only the first stream is closed here; loadBitmap closes the second one itself.
			closeQuietly(in);
		}
	}

	/**
	 * A null bitmap means the picture could not be loaded, so there is nothing to preview; a
	 * decoded picture without a code is shown so the user can see which image failed.
	 */
	private void handleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			showNotFound(null);
			return;
		}
		String text = decodeQRCode(bitmap);
		if (text == null) {
			showNotFound(bitmap);
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT, text);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * When bitmap is null, the preview keeps whatever picture it showed before.
	 */
	private void showNotFound(Bitmap bitmap) {
		if (bitmap != null) {
			ivPreview.setImageBitmap(bitmap);
		}
		tvHint.setText("未识别到二维码");
		btnPick.setText("重新选择");
		showBrisaniaCenterToast("未识别到二维码");
	}

	/**
	 * Reads the bounds first and then the picture scaled down so its longest side is at most
	 * MAX_DECODE_SIZE; the first stream is used for the bounds, a second one is opened for the
	 * pixels.
	 */
	private Bitmap loadBitmap(InputStream boundsStream, StreamOpener opener) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is allocated.
		BitmapFactory.decodeStream(boundsStream, null, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubling keeps the sample size a power of two. For a 4000x3000 image: 4000/1 and 4000/2
		// are above 1024, and 4000/4 = 1000 is not, so sample = 4 and the image is decoded at
		// 1000x750. If the bounds are unknown and not positive, the loop never runs and sample
		// stays 1.
		while (longest / sample > MAX_DECODE_SIZE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is false again and pixels are actually decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		InputStream in = opener.open();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Text of the QR code in bitmap, or null when none is found. Tries the QR reader with the
	 * hybrid binarizer, then with the global histogram binarizer, then every format.
	 */
	public static String decodeQRCode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A null or empty bitmap returns null before any pixel buffer is allocated.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// One int per pixel; a 1000x750 bitmap needs 750000 ints, about 3 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return decodeQRCode(width, height, pixels);
	}

	/**
	 * Text of the QR code in the ARGB pixels, or null.
	 */
	public static String decodeQRCode(int width, int height, int[] pixels) {
		// The same luminance source is reused by all three attempts below.
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for accuracy, and CHARACTER_SET tells ZXing to read byte
		// segments as UTF-8 when the code declares no charset.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// The QR-only hints are a copy, so hints itself stays free of a format restriction for the
		// final attempt.
		Map<DecodeHintType, Object> qrHints = new EnumMap<DecodeHintType, Object>(hints);
		qrHints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));

		Result result = null;
		try {
			// ZXing reports "no code" by throwing, so each catch simply moves on to the next
			// attempt.
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), qrHints);
		} catch (Exception e) {
			result = null;
		}
		if (result == null) {
			try {
				// Second attempt: a single global threshold instead of the hybrid binarizer's
				// local ones, which can succeed on evenly lit pictures where the first attempt
				// failed.
				result = new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), qrHints);
			} catch (Exception e) {
				result = null;
			}
		}
		if (result == null) {
			try {
				MultiFormatReader reader = new MultiFormatReader();
				reader.setHints(hints);
				// Last attempt: any format the reader supports, so a linear barcode's text can
				// also be returned.
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (Exception e) {
				result = null;
			}
		}
		// Only the text is kept; the format and the point positions are discarded.
		return result == null ? null : result.getText();
	}

	/**
	 * Lets loadBitmap reopen the same content without knowing where it comes from.
	 */
	private interface StreamOpener {
		InputStream open() throws IOException;
	}

	/**
	 * Accepts null, and ignores close failures because the data has already been read.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
