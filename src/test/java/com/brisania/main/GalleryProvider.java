package com.brisania.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's gallery, as the picker answers it: content://com.brisania.main.gallery/PATH is the picture file at
 * /PATH (query gives its _data path and date taken, open gives its bytes).
 */
public class GalleryProvider extends ContentProvider {

	static final String AUTHORITY = "com.brisania.main.gallery";

	static Uri uriOf(File file) {
		return Uri.parse("content://" + AUTHORITY + file.getAbsolutePath());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN });
		c.addRow(new Object[] { uri.getPath(), System.currentTimeMillis() });
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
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
