/*
 * Answers every contacts query with the same two rows and fills only the columns the caller asked
 * for, so tests can read the phone's contacts. install registers it under the contacts authority.
 * Inserts, updates, deletes and type lookups change nothing.
 */
package com.brisania.baby;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/** The phone's contacts as the host offers them: two people with mobile numbers. */
public class ContactsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Without a projection, the four columns the rows know are returned; the uri, selection
		// and sort order are ignored, so every query gives both rows.
		String[] columns = projection != null ? projection
				: new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID };
		MatrixCursor c = new MatrixCursor(columns);
		addRow(c, columns, 1, "老妈", "13912345678");
		addRow(c, columns, 2, "同事小王", "13700000000");
		return c;
	}

	private static void addRow(MatrixCursor c, String[] columns, long id, String name, String number) {
		// A requested column other than the four known ones stays null in the row.
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (Phone.CONTACT_ID.equals(columns[i])) {
				row[i] = id;
			} else if (Phone.DISPLAY_NAME.equals(columns[i])) {
				row[i] = name;
			} else if (Phone.NUMBER.equals(columns[i])) {
				row[i] = number;
			} else if (Phone.PHOTO_ID.equals(columns[i])) {
				// Neither contact has a photo, so the photo id is 0.
				row[i] = 0;
			}
		}
		c.addRow(row);
	}

	static void install() {
		// Must run before any screen reads contacts, as InviteFamilyTest does in its setUp.
		org.robolectric.Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
