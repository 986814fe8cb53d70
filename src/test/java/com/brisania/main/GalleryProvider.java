package com.brisania.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The phone's gallery, as the picker answers it: content://com.brisania.main.gallery/PATH is the picture file at
 * /PATH (query gives its _data path and date taken; add registers its bytes).
 */
public class GalleryProvider extends ContentProvider {

	static final String AUTHORITY = "com.brisania.main.gallery";

	/** Puts the file in the gallery and returns its content Uri. */
	static Uri add(Context context, final File file) {
		Uri uri = Uri.parse("content://" + AUTHORITY + file.getAbsolutePath());
		// The shadow resolver serves this Uri's bytes from the supplier, which opens a new stream
		// each time it is asked.
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				// The supplier cannot throw a checked exception, so a missing file surfaces
				// unchecked.
				throw new RuntimeException(e);
			}
		});
		return uri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN });
		// One row per query. The date taken is the moment of the query.
		c.addRow(new Object[] { uri.getPath(), System.currentTimeMillis() });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The gallery is read-only: nothing is inserted, deleted or updated.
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
