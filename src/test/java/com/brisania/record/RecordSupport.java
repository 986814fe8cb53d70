package com.brisania.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.widgets.BrisaniaBottomBar;

import backend.Backend;
import backend.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the Record tab and publishing tests: seeding babies and diaries, the tab bar, toasts. */
final class RecordSupport {

	static final long DAY = 86400000L;

	private RecordSupport() {
	}

	/** Adds a baby created by uid straight into the stand-in; returns its id. */
	static long addBaby(long uid, String name) {
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = name;
			t.createdBy = uid;
			t.birthdate = System.currentTimeMillis() - 400L * DAY;
			t.createdDate = System.currentTimeMillis();
			s.timelines.put(t.id, t);
			Store.Member m = new Store.Member();
			m.id = s.nextId();
			m.timelineId = t.id;
			m.userId = uid;
			m.roleId = 1;
			s.members.put(m.id, m);
			return t.id;
		}
	}

	/** Adds a diary of uid on the baby, dated date, with the given visibility and attachments. */
	static long addDiary(long uid, long tid, String text, long date, int publicLevel, Long sound, Long... pictures) {
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Diary d = new Store.Diary();
			d.id = s.nextId();
			d.createdBy = uid;
			d.timelineId = tid;
			d.content = text;
			d.diaryDate = date;
			d.createdDate = date;
			d.publicLevel = publicLevel;
			d.deviceId = 2;
			for (Long p : pictures) {
				d.pictures.add(p);
			}
			if (sound != null) {
				d.sounds.add(sound);
				d.soundLength = 3;
			}
			s.diaries.put(d.id, d);
			return d.id;
		}
	}

	/** Stores a file in the stand-in; returns its attachment id. */
	static long addFile(long uid, byte[] data, String name, String type) {
		synchronized (Backend.LOCK) {
			return Backend.store().addAttachment(data, name, type, uid).id;
		}
	}

	/** Logs an already added user in through the login form; returns the main screen the login opens. */
	static BrisaniaMainActivity logInAs(String account, String password) {
		final Activity login = TestSupport.openLoginForm();
		TestSupport.submitLogin(login, account, password);
		TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		BrisaniaMainActivity main = Robolectric.buildActivity(BrisaniaMainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		TestSupport.idle();
		return main;
	}

	/** Clicks the main screen's bottom tab with the index (1 = 记录). */
	static void clickTab(BrisaniaMainActivity main, int index) {
		BrisaniaBottomBar bar = find(main.getWindow().getDecorView(), BrisaniaBottomBar.class);
		((Button) bar.getChildAt(index)).performClick();
		TestSupport.idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The text of the latest toast (also of the app's own toasts with a custom view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			return TestSupport.screenText(t.getView()).trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the next screen the activity started (must be of the class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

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
