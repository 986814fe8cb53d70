/*
 * A test of the photo picker used by the diary publish screen. `Gallery` is registered under the
 * `MediaStore` authority and filled with three pictures before the picker opens. The picker's grid
 * then shows a camera cell plus one cell per gallery row. The test checks that the camera cell
 * starts an image capture with an output URI, selects three photos in two different ways, and
 * returns them to the publish screen.
 */
package com.brisania.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.publish.other.ImagePickerActivity;
import com.meet.baby.R;

import backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking photos of the device (and taking one) for a diary. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

	@Test
	public void picksThreePhotosOfTheDeviceForTheDiary() throws Exception {
		RecordSupport.fresh();
		long uid = Backend.addUser("13800000058", "pw58", "果果妈");
		RecordSupport.addBaby(uid, "果果");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a phone's storage
		// The provider is registered before the inserts below, so they and the picker's queries
		// both reach the same `Gallery` instance.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		for (String name : new String[] { "p1.png", "p2.png", "p3.png" }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, RecordSupport.picture(name).getPath());
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			TestSupport.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		BrisaniaMainActivity main = RecordSupport.logInAs("13800000058", "pw58");
		RecordSupport.clickTab(main, 1);
		RecordSupport.click(RecordSupport.recordView(main, R.id.tv_right));
		BrisaniaPublishActivity publish = RecordSupport.next(main, BrisaniaPublishActivity.class);
		RecordSupport.clickAddPhoto(publish);
		ImagePickerActivity picker = RecordSupport.next(publish, ImagePickerActivity.class);
		GridView grid = RecordSupport.find(picker.getWindow().getDecorView(), GridView.class);
		// The count is 4 because the camera cell comes first, followed by the three inserted rows.
		TestSupport.waitFor("the device's photos", () -> grid.getAdapter().getCount() == 4); // camera + 3

		// the camera cell takes a photo into a new gallery row
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The capture intent must carry `EXTRA_OUTPUT`, the URI where the new photo is to be
		// written.
		Intent camera = shadowOf(picker).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Measuring and laying out the grid makes it create child views. At 480 by 4000 pixels all
		// four cells fit, so child index equals adapter position.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		// Photos 1 and 3 are picked through their image views, and the counter reads 2 out of a
		// limit of 9.
		RecordSupport.click(((com.brisania.publish.other.GalleryPickItem) grid.getChildAt(1)).getmImageView());
		RecordSupport.click(((com.brisania.publish.other.GalleryPickItem) grid.getChildAt(3)).getmImageView());
		assertNotNull(RecordSupport.withText(picker.getWindow().getDecorView(), "完成(2/9)"));
		grid.performItemClick(grid.getChildAt(2), 2, 2); // a tap on the cell beside its picture
		TextView done = (TextView) RecordSupport.withText(picker.getWindow().getDecorView(), "完成(3/9)");
		assertNotNull(done);
		RecordSupport.click(done);
		// The picker's result is delivered to the publish screen as if it had returned from the
		// started activity.
		RecordSupport.returnResult(publish, picker);
		assertEquals(4, RecordSupport.gridCells(publish).size()); // three photos and the plus
	}

	/** The device's media store: rows of _id, _data, date_taken, mime_type. */
	public static class Gallery extends ContentProvider {
		/**
		 * One row per insert, in insertion order: id, file path, date taken and MIME type,
		 * matching `COLUMNS`.
		 */
		private final List<Object[]> rows = new ArrayList<Object[]>();
		private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(COLUMNS);
			String last = uri.getLastPathSegment();
			for (Object[] r : rows) { // kept in date order
				if (last.matches("\\d+") ? r[0].equals(Long.valueOf(last))
						: args == null || Arrays.asList(args).contains(r[3])) {
					c.addRow(r);
				}
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Ids start at 1 and follow insertion order, so the third insert gets id 3. Adding the
			// id to the current time keeps each later row's date later, even when two inserts fall
			// in the same millisecond.
			long id = rows.size() + 1;
			String mime = v.getAsString(MediaStore.Images.Media.MIME_TYPE);
			rows.add(new Object[] { id, v.getAsString(MediaStore.Images.Media.DATA), System.currentTimeMillis() + id,
					mime == null ? "image/jpeg" : mime });
			// The returned URI ends in the new id, which `query` resolves through its digits-only
			// branch.
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as "image/png".
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
