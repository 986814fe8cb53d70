package com.brisania.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.xutils.PreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the baby book, album, time-flow and milestone tests: a user with a baby, photos, the gallery. */
final class Fixture {

	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 86400000L;

	long uid;
	long tid;
	BrisaniaMainActivity main;

	private Fixture() {
	}

	/** A fresh stand-in, a user with a baby 小米, logged in through the login form. */
	static Fixture loggedInWithBaby() {
		TestSupport.freshBackend();
		// the app's local queues outlive a test (its database is kept in a static): start empty
		try {
			// Each delete empties its whole table. Skipping one would let a waiting item of an
			// earlier test show in this one.
			org.xutils.DbManager db = com.brisania.BrisaniaApplication.getDbManager();
			db.delete(com.brisania.entity.DBUnUploadTimeFlow.class);
			db.delete(com.brisania.publish.data.UploadEventCache.class);
			db.delete(com.brisania.publish.data.ImageBean.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Fixture f = new Fixture();
		// The account and password must match the ones submitted to the login form below.
		f.uid = Backend.addUser("13900000009", "secret9", "米妈");
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = "小米";
			t.createdBy = f.uid;
			// The baby is 400 days old: now minus 400 × 86,400,000 ms.
			t.birthdate = System.currentTimeMillis() - 400L * DAY;
			t.createdDate = System.currentTimeMillis();
			s.timelines.put(t.id, t);
			Store.Member m = new Store.Member();
			m.id = s.nextId();
			m.timelineId = t.id;
			m.userId = f.uid;
			m.roleId = 2;
			s.members.put(m.id, m);
			// This is the timeline id the app must end up choosing, which is checked before
			// returning.
			f.tid = t.id;
		}
		final Activity login = TestSupport.openLoginForm();
		// a moment after the last click of an earlier test (the app ignores double clicks)
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		TestSupport.submitLogin(login, "13900000009", "secret9");
		try {
			TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		} catch (AssertionError e) {
			// On failure, the message also carries every request the backend saw and the latest
			// toast, to show why login stalled.
			throw new AssertionError(e.getMessage() + " " + Backend.requests() + " " + toast(), e);
		}
		// The main screen is built from the very intent the login screen started, so it gets the
		// same extras.
		f.main = Robolectric.buildActivity(BrisaniaMainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// This returns only once the app has stored this baby's tid and a TimelineView. Tests open
		// their screens straight after.
		TestSupport.waitFor("the baby chosen", () -> PreferencesUtils.getLong(TestSupport.app(), "tid", 0) == f.tid
				&& PreferencesUtils.getString(TestSupport.app(), "TimelineView") != null);
		return f;
	}

	/** A PNG picture of w x h pixels. */
	static byte[] png(int w, int h) {
		try {
			// The pixels stay black. Only the width and height matter to the tests.
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A PNG file of w x h pixels on the device. */
	static File pngFile(String name, int w, int h) {
		try {
			// The file goes in the app's cache directory. The same name overwrites an earlier
			// file.
			File f = new File(TestSupport.app().getCacheDir(), name);
			FileOutputStream out = new FileOutputStream(f);
			out.write(png(w, h));
			out.close();
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Stores a picture of the baby in the stand-in; returns its attachment id. */
	long photo(int w, int h, long date) {
		synchronized (Backend.LOCK) {
			Store.Attachment a = Backend.store().addAttachment(png(w, h), "p.png", "image/png", uid);
			// The date is set under the same lock as the add, so no request sees the attachment
			// without it.
			a.photoDate = date;
			return a.id;
		}
	}

	/** Stores a diary of the baby with the pictures. */
	long diary(String text, long date, Long... pictures) {
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Diary d = new Store.Diary();
			d.id = s.nextId();
			d.createdBy = uid;
			d.timelineId = tid;
			d.content = text;
			d.diaryDate = date;
			d.createdDate = date;
			d.deviceId = 2;
			// These are attachment ids from photo(), kept in the order given.
			for (Long p : pictures) {
				d.pictures.add(p);
			}
			s.diaries.put(d.id, d);
			return d.id;
		}
	}

	/** The device's gallery (authority "media"): the files given to {@link #pictures}. */
	public static class Gallery extends ContentProvider {
		/**
		 * This list is static and outlives a test. pictures() clears it before filling it.
		 */
		static final List<File> FILES = new ArrayList<File>();
		/**
		 * Every row reports this size, whatever the file really holds.
		 */
		static int width = 800;
		static int height = 800;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA,
					MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.WIDTH,
					MediaStore.MediaColumns.HEIGHT });
			long now = System.currentTimeMillis();
			if (uri.getPath() != null && uri.getPath().startsWith("/file/")) {
				c.addRow(new Object[] { uri.getPath().substring("/file".length()), now, width, height });
				return c;
			}
			// Any other query lists all files in the order given, each dated now.
			for (File f : FILES) {
				c.addRow(new Object[] { f.getAbsolutePath(), now, width, height });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The gallery is read-only: insert, delete and update change nothing.
			return null;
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

	/** Puts these files into the device's gallery. */
	static void pictures(File... files) {
		Gallery.FILES.clear();
		for (File f : files) {
			Gallery.FILES.add(f);
		}
		// This registers under the authority "media", the one picked() builds its URIs with.
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/** What the gallery answers when the user picks this file. */
	static Intent picked(File f) {
		// This is registered here too, so a test that never called pictures() can still resolve
		// the picked file.
		Robolectric.setupContentProvider(Gallery.class, "media");
		return new Intent().setData(Uri.parse("content://media/file" + f.getAbsolutePath()));
	}

	/** Opens the next screen the activity started (must be of the class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The failure names what was actually started, or null if nothing was.
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Clicks the view as a user does, a moment after the last click (the app ignores double clicks). */
	static void click(View v) {
		// 600 ms pass on the main looper before the click. The idle afterwards runs whatever the
		// click posted.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		v.performClick();
		TestSupport.idle();
	}

	/** Clicks the view with this text in the latest dialog. */
	static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = withText(d.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + TestSupport.screenText(d.getWindow().getDecorView()));
		}
		click(v);
	}

	static View withText(View v, String text) {
		// Only shown views match, so a hidden view with the same text is skipped. The search is
		// depth-first and returns the first match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = withText(g.getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** The text of the latest toast (also of toasts with a custom view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			// A custom-view toast has no plain text, so its view's text is read and trimmed.
			return TestSupport.screenText(t.getView()).trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	/**
	 * This counts requests containing the fragment anywhere. For example, "month=6" matches any
	 * request carrying that parameter.
	 */
	static int count(String request) {
		int n = 0;
		for (String r : Backend.requests()) {
			if (r.contains(request)) {
				n++;
			}
		}
		return n;
	}
}
