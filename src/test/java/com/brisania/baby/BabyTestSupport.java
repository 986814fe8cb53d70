package com.brisania.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.brisania.TestSupport;

import backend.Backend;
import backend.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the baby and family tests: seeding other users' babies, toasts, started screens. */
final class BabyTestSupport {

	private BabyTestSupport() {
	}

	/** Adds a baby created by uid (role 1) straight into the stand-in, as another user's phone would have. */
	static long addBaby(long uid, String name) {
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = name;
			t.createdBy = uid;
			t.birthdate = System.currentTimeMillis() - 400L * 86400000L;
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
