/*
 * Serves one generated PNG as the phone's gallery. Queries return a single row with its id, its
 * file path and the current time as the date taken, and openFile hands out the same file
 * read-only. The file is drawn into the cache directory on first use and reused afterwards, so
 * query and openFile point at one picture. Inserts, updates and deletes change nothing.
 */
package com.brisania.baby;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's gallery as the test's host offers it: one picture (a 300x200 PNG) under
 * content://com.brisania.baby.gallery/images/1, with the MediaStore columns the app reads.
 */
public class GalleryProvider extends ContentProvider {

	static final String AUTHORITY = "com.brisania.baby.gallery";
	/**
	 * Tests pass this uri where the app expects a picked image; any uri sent to this provider gets
	 * the same answer.
	 */
	static final Uri PICTURE = Uri.parse("content://" + AUTHORITY + "/images/1");

	/**
	 * Null until picture() first runs; set once, then reused.
	 */
	private File file;

	@Override
	public boolean onCreate() {
		return true;
	}

	private File picture() {
		if (file == null) {
			try {
				file = new File(getContext().getCacheDir(), "gallery1.png");
				Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.rgb(200, 120, 40));
				try (FileOutputStream out = new FileOutputStream(file)) {
					b.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} catch (IOException e) {
				// A write failure is rethrown unchecked because query cannot declare IOException.
				throw new RuntimeException(e);
			}
		}
		return file;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN });
		// DATE_TAKEN is read at query time, so it differs from call to call.
		c.addRow(new Object[] { 1, picture().getAbsolutePath(), System.currentTimeMillis() });
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(picture(), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
