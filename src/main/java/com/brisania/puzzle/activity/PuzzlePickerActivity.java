/*
 * Keeps two lists filled in step: templates (preview drawables with a selected flag) and styles
 * (cell rectangles as fractions), both addressed by the one index currentTemplate. A third list,
 * pics, holds the chosen photos, and its order decides which cell each photo fills. Every change
 * to the template or to pics goes through refresh, which redraws the collage as a 300 x 400
 * preview. Photos come from ImagePickerActivity, capped at the current template's cell count, and
 * are removed by tapping them. complete accepts only a full template, redraws the collage at 900 x
 * 1200 and saves it, while the static drawPuzzle helpers downsample each photo to about its cell
 * size and apply its EXIF rotation.
 */
package com.brisania.puzzle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.main.BrisaniaBase;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.other.ImageGroup;
import com.brisania.publish.other.ImagePickerActivity;
import com.brisania.puzzle.adapter.ChoosePicAdapter;
import com.brisania.puzzle.adapter.TemplateAdapter;
import com.brisania.puzzle.entity.StyleEntity;
import com.brisania.puzzle.entity.TemplateEntity;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼图：选一个模板，从相册选照片，把照片按模板的格子拼成一张图。
 * <p>
 * 点“完成”后拼图存为 JPEG 文件，路径以广播 "puzzle"（extra "picPath"）交给
 * BrisaniaPublishActivity 的 PuzzleReceiver，同时随 RESULT_OK 的结果数据返回（extra "picPath"）。
 */
public class PuzzlePickerActivity extends BrisaniaBase implements View.OnClickListener {

	public static final String ACTION_PUZZLE = "puzzle";
	public static final String EXTRA_PIC_PATH = "picPath";
	/**
	 * Request code that onActivityResult matches against to recognise the picker's answer.
	 */
	private static final int REQ_PICK_PHOTOS = 21;

	/** size of the saved collage (3:4, like the template previews) */
	private static final int PUZZLE_WIDTH = 900;
	private static final int PUZZLE_HEIGHT = 1200;
	/** size of the on-screen preview */
	private static final int PREVIEW_WIDTH = 300;
	/**
	 * A third of the saved size in each direction, with the same 3:4 aspect, so the preview shows
	 * the final layout.
	 */
	private static final int PREVIEW_HEIGHT = 400;

	private BrisaniaTop mBrisaniaTop;
	private ImageView ivPreview;
	private GridView gvTemplate, gvPics;
	private TextView tvCount, tvAdd;

	/**
	 * templates and styles are filled together by addTemplate, so one index picks both a
	 * template's preview and its cells.
	 */
	private final List<TemplateEntity> templates = new ArrayList<TemplateEntity>();
	private final List<StyleEntity> styles = new ArrayList<StyleEntity>();
	/**
	 * Chosen photos in cell order: pics.get(i) fills cell i.
	 */
	private final List<ImageBean> pics = new ArrayList<ImageBean>();
	private TemplateAdapter templateAdapter;
	private ChoosePicAdapter picAdapter;
	/**
	 * Index into both templates and styles; the first template is the default, and initTemplates
	 * marks it selected.
	 */
	private int currentTemplate = 0;
	/**
	 * The current preview; it is recycled when refresh replaces it or when the activity is
	 * destroyed.
	 */
	private Bitmap previewBitmap;
	/**
	 * Set for the length of complete, so that a second save cannot start while one is running.
	 */
	private boolean saving;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_picker);
		// initTemplates must run before refresh because getNeeded reads styles. initView must also
		// run before refresh, since it finds tvCount and ivPreview.
		initTemplates();
		initView();
		refresh();
	}

	/**
	 * The templates offered: preview drawable and cells ({left, top, right, bottom} fractions).
	 */
	private void initTemplates() {
		// Thirds of the width or height, used by the three-row template and the bottom row of the
		// four-cell template.
		float t = 1f / 3, tt = 2f / 3;
		// Two cells side by side: the left half spans x 0 to 0.5, the right half spans 0.5 to 1,
		// and both take the full height.
		addTemplate(R.drawable.puzzle_template_2_lr, new float[][] { { 0, 0, .5f, 1 }, { .5f, 0, 1, 1 } });
		addTemplate(R.drawable.puzzle_template_2_tb, new float[][] { { 0, 0, 1, .5f }, { 0, .5f, 1, 1 } });
		addTemplate(R.drawable.puzzle_template_3_left,
				new float[][] { { 0, 0, .5f, 1 }, { .5f, 0, 1, .5f }, { .5f, .5f, 1, 1 } });
		addTemplate(R.drawable.puzzle_template_3_rows,
				new float[][] { { 0, 0, 1, t }, { 0, t, 1, tt }, { 0, tt, 1, 1 } });
		addTemplate(R.drawable.puzzle_template_4_grid, new float[][] { { 0, 0, .5f, .5f }, { .5f, 0, 1, .5f },
				{ 0, .5f, .5f, 1 }, { .5f, .5f, 1, 1 } });
		// One wide cell over the top 60%, then three equal cells across the bottom 40%.
		addTemplate(R.drawable.puzzle_template_4_top, new float[][] { { 0, 0, 1, .6f }, { 0, .6f, t, 1 },
				{ t, .6f, tt, 1 }, { tt, .6f, 1, 1 } });
		// grid(2, 3) gives six cells, two columns by three rows.
		addTemplate(R.drawable.puzzle_template_6_grid, grid(2, 3));
		addTemplate(R.drawable.puzzle_template_9_grid, grid(3, 3));
		// Marks the default template so that the template grid highlights it on its first draw.
		templates.get(currentTemplate).setSelected(true);
	}

	private static float[][] grid(int columns, int rows) {
		float[][] cells = new float[columns * rows][];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// Cells are stored row by row at index r * columns + c. For example, cell 3 of
				// grid(2, 3) is row 1, column 1 and spans {0.5, 1/3, 1, 2/3}.
				cells[r * columns + c] = new float[] { (float) c / columns, (float) r / rows, (float) (c + 1) / columns,
						(float) (r + 1) / rows };
			}
		}
		return cells;
	}

	private void addTemplate(int preview, float[][] cells) {
		StyleEntity style = new StyleEntity();
		// The cell count is the number of photos the template needs, as read back by getNeeded.
		style.setPicNum(cells.length);
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
		style.setPics(new ArrayList<float[]>(Arrays.asList(cells)));
		styles.add(style);
		// Every template starts unselected; initTemplates then selects the one at currentTemplate.
		templates.add(new TemplateEntity(preview, false));
	}

	private void initView() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, "拼图", "完成");
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_puzzle_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBrisaniaTop.onRightClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					complete();
				}
			}
		});

		ivPreview = (ImageView) findViewById(R.id.iv_puzzle_preview);
		gvTemplate = (GridView) findViewById(R.id.gv_puzzle_template);
		gvPics = (GridView) findViewById(R.id.gv_puzzle_pics);
		tvCount = (TextView) findViewById(R.id.tv_puzzle_count);
		tvAdd = (TextView) findViewById(R.id.tv_puzzle_add);

		templateAdapter = new TemplateAdapter(this, templates);
		gvTemplate.setAdapter(templateAdapter);
		gvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectTemplate(position);
			}
		});

		picAdapter = new ChoosePicAdapter(this, pics);
		gvPics.setAdapter(picAdapter);
		// Tapping a chosen photo (it carries a delete mark) removes it.
		gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a removal, the photos that followed move up one cell in the collage.
				if (position >= 0 && position < pics.size()) {
					pics.remove(position);
					picAdapter.notifyDataSetChanged();
					// Redraws the preview, so the shifted photos show and the last filled cell
					// turns grey.
					refresh();
				}
			}
		});
		tvAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only tvAdd is registered with this listener.
		if (!DoubleClickUtils.isFastDoubleClick() && v.getId() == R.id.tv_puzzle_add) {
			addPhotos();
		}
	}

	private void selectTemplate(int position) {
		if (position < 0 || position >= templates.size()) {
			return;
		}
		// The old template is unmarked before the index moves, so exactly one template stays
		// selected.
		templates.get(currentTemplate).setSelected(false);
		currentTemplate = position;
		templates.get(currentTemplate).setSelected(true);
		templateAdapter.notifyDataSetChanged();
		// Chosen photos are kept. If the new template needs fewer, the extra photos stay in pics
		// but are not drawn, and the counter caps at the needed number.
		refresh();
	}

	private int getNeeded() {
		return styles.get(currentTemplate).getPicNum();
	}

	private void addPhotos() {
		int needed = getNeeded();
		// Already full: a four-cell template that holds four photos refuses more.
		if (pics.size() >= needed) {
			showBrisaniaCenterToast("该模板最多" + needed + "张照片~");
			return;
		}
		Intent intent = new Intent(this, ImagePickerActivity.class);
		// The picker receives the number of photos already chosen and, as the limit, the
		// template's cell count.
		intent.putExtra("iamgeCount", pics.size());
		intent.putExtra("limit", needed);
		startActivityForResult(intent, REQ_PICK_PHOTOS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves the chosen photos as they were.
		if (requestCode == REQ_PICK_PHOTOS && resultCode == RESULT_OK && data != null) {
			Object group = data.getSerializableExtra("imageSelected");
			if (group instanceof ImageGroup && ((ImageGroup) group).getImageSets() != null) {
				for (ImageBean bean : ((ImageGroup) group).getImageSets()) {
					// Beans without a path are skipped, and adding stops once the template is
					// full, so this loop adds no photo past getNeeded.
					if (bean != null && bean.getPath() != null && pics.size() < getNeeded()) {
						pics.add(bean);
					}
				}
				picAdapter.notifyDataSetChanged();
				refresh();
			}
		}
	}

	/**
	 * Updates the counter and redraws the preview.
	 */
	private void refresh() {
		int needed = getNeeded();
		// Math.min covers photos left over from a template with more cells; five photos on a
		// four-cell template show 已选4/4张.
		tvCount.setText("已选" + Math.min(pics.size(), needed) + "/" + needed + "张");
		// The old preview is recycled only after the ImageView shows the new one, so the view
		// never draws a recycled bitmap.
		Bitmap old = previewBitmap;
		previewBitmap = drawPuzzle(getPaths(), styles.get(currentTemplate), PREVIEW_WIDTH, PREVIEW_HEIGHT);
		ivPreview.setImageBitmap(previewBitmap);
		if (old != null && old != previewBitmap) {
			old.recycle();
		}
	}

	/**
	 * Photo paths in cell order, the form drawPuzzle takes.
	 */
	private List<String> getPaths() {
		List<String> paths = new ArrayList<String>();
		for (ImageBean bean : pics) {
			paths.add(bean.getPath());
		}
		return paths;
	}

	/**
	 * Draws the full-size collage, saves it and hands the path back to the publish screen.
	 */
	private void complete() {
		if (saving) {
			return;
		}
		int needed = getNeeded();
		// For example, a nine-cell template with 7 photos asks for 2 more.
		if (pics.size() < needed) {
			showBrisaniaCenterToast("还需要选择" + (needed - pics.size()) + "张照片");
			return;
		}
		saving = true;
		showLoadingProgressDialog();
		Bitmap puzzle = null;
		try {
			puzzle = drawPuzzle(getPaths(), styles.get(currentTemplate), PUZZLE_WIDTH, PUZZLE_HEIGHT);
			// A millisecond time stamp makes the name passed to saveBitmapJPG differ from one save
			// to the next.
			File file = saveBitmapJPG("puzzle_" + System.currentTimeMillis(), puzzle);
			String path = file.getAbsolutePath();

			Intent broadcast = new Intent(ACTION_PUZZLE);
			broadcast.putExtra(EXTRA_PIC_PATH, path);
			// setPackage limits delivery of the broadcast to receivers in this app's package.
			broadcast.setPackage(getPackageName());
			// The path goes out both as a broadcast and as the activity result, so a caller
			// waiting either way receives it.
			sendBroadcast(broadcast);

			Intent result = new Intent();
			result.putExtra(EXTRA_PIC_PATH, path);
			setResult(RESULT_OK, result);
			dismissProgressDialog();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			dismissProgressDialog();
			showBrisaniaCenterToast("拼图保存失败");
		} finally {
			// The full-size bitmap is needed only until it is written, so it is recycled on
			// success and failure alike.
			if (puzzle != null) {
				puzzle.recycle();
			}
			// Cleared on both paths so that a failed save can be retried.
			saving = false;
		}
	}

	/**
	 * A width x height collage: each cell of style holds the picture at the same index of paths,
	 * scaled to fill the cell and cropped in the middle; cells without a picture stay grey.
	 */
	public static Bitmap drawPuzzle(List<String> paths, StyleEntity style, int width, int height) {
		// At 900 x 1200 with ARGB_8888 (4 bytes a pixel) this bitmap is about 4.3 MB.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint emptyPaint = new Paint();
		emptyPaint.setColor(Color.parseColor("#DDDDDD"));
		// The border is 1% of the width and at least 2 px: 9 px for the 900-wide collage and 3 px
		// for the 300-wide preview.
		int gap = Math.max(2, width / 100);
		List<float[]> cells = style.getPics();
		// A style without cells gives a plain white image.
		if (cells == null) {
			return result;
		}
		for (int i = 0; i < cells.size(); i++) {
			float[] cell = cells.get(i);
			// Fractions are scaled to pixels and each edge is pulled in by gap. For example, the
			// left half of a 900 x 1200 collage with gap 9 becomes 9, 9, 441, 1191, and its inner
			// right edge then moves out to 445.5.
			RectF dst = new RectF(cell[0] * width + gap, cell[1] * height + gap, cell[2] * width - gap,
					cell[3] * height - gap);
			// Inner borders get half the gap from each side, so all borders are equally wide.
			if (cell[0] > 0) {
				dst.left -= gap / 2f;
			}
			if (cell[1] > 0) {
				dst.top -= gap / 2f;
			}
			if (cell[2] < 1) {
				dst.right += gap / 2f;
			}
			if (cell[3] < 1) {
				dst.bottom += gap / 2f;
			}
			Bitmap picture = null;
			// Photos beyond the cell count are never read, and cells beyond the photo count get no
			// picture.
			if (paths != null && i < paths.size()) {
				// Asks for the picture at about the cell's pixel size, to keep the decoded bitmap
				// small.
				picture = loadPicture(paths.get(i), (int) dst.width(), (int) dst.height());
			}
			if (picture == null) {
				canvas.drawRect(dst, emptyPaint);
				continue;
			}
			// The source is cropped to the cell's aspect and the destination is the cell itself,
			// so the picture is scaled without distortion.
			canvas.drawBitmap(picture, centerCrop(picture.getWidth(), picture.getHeight(), dst), dst, paint);
			// Each picture is freed right after drawing, so besides the result only one decoded
			// photo is held at a time.
			picture.recycle();
		}
		return result;
	}

	/**
	 * The part of a srcWidth x srcHeight picture with the aspect of dst, taken from the middle.
	 */
	private static Rect centerCrop(int srcWidth, int srcHeight, RectF dst) {
		// Math.max guards the divisions against a zero height from a degenerate cell or picture.
		float dstRatio = dst.width() / Math.max(1f, dst.height());
		float srcRatio = (float) srcWidth / Math.max(1, srcHeight);
		// A picture wider than the cell keeps its full height and loses its sides. For example,
		// 1200 x 900 into a 400 x 600 cell gives w = 600 and left = 300.
		if (srcRatio > dstRatio) {
			int w = Math.round(srcHeight * dstRatio);
			int left = (srcWidth - w) / 2;
			return new Rect(left, 0, left + w, srcHeight);
		}
		// Otherwise the full width is kept and the top and bottom are cut. For example, 600 x 1200
		// into a 400 x 300 cell gives h = 450 and top = 375.
		int h = Math.round(srcWidth / dstRatio);
		int top = (srcHeight - h) / 2;
		return new Rect(0, top, srcWidth, top + h);
	}

	/**
	 * The picture at path scaled down to about the cell size and turned upright by its EXIF
	 * orientation, or null when it cannot be read.
	 */
	private static Bitmap loadPicture(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the bounds, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// When no size can be read, sample stays 1.
		if (options.outWidth > 0 && options.outHeight > 0) {
			// The sample doubles while the halved image still covers the cell both ways. For a
			// 4000 x 3000 photo and a 441 x 591 cell, 2 gives 2000 x 1500 and 4 gives 1000 x 750,
			// but 8 would give a height of 375, below 591, so sample stays 4.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		// A fresh Options object, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int degree = readDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			// Passing true filters the rotated pixels. The check that follows keeps the source
			// from being recycled if createBitmap hands back that same bitmap.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}

	private static int readDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three plain rotations are handled; flipped and all other orientation values
			// draw the picture as stored.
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
			// An unreadable file or EXIF block counts as no rotation.
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		// The bitmap is detached from the view before it is recycled, so the view never draws a
		// recycled bitmap.
		ivPreview.setImageBitmap(null);
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		super.onDestroy();
	}
}
