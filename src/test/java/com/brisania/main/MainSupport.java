package com.brisania.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;

import backend.Backend;
import backend.Store;

import java.security.Permission;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the main-screen and Me-tab tests. */
final class MainSupport {

	/**
	 * Only static helpers; never instantiated.
	 */
	private MainSupport() {
	}

	/** Forgets the last tap of the app's double-click guard, which outlives a test while the clock starts anew. */
	static void freshTaps() {
		// The guard's last tap lives in a static field, so it survives from one test to the next
		// while the clock starts again. A fresh tap could then look too close to it and be
		// ignored.
		try {
			java.lang.reflect.Field f = com.brisania.xutils.DoubleClickUtils.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			// The field is static, so the object argument is null.
			f.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs an existing user in through the login form and returns the main screen it opens. */
	static BrisaniaMainActivity logInAs(String account, String password) {
		final com.brisania.auth.activity.LoginActivity login = TestSupport.openLoginForm();
		TestSupport.submitLogin(login, account, password);
		// peek leaves the intent in place so that the next line can still take it.
		TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		BrisaniaMainActivity main = Robolectric.buildActivity(BrisaniaMainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		TestSupport.idle();
		return main;
	}

	/** Adds a baby of uid straight into the stand-in, as the user's other phone would have. */
	static long addBaby(long uid, String name) {
		// Both the timeline and its membership are written under the lock Backend holds, so no one
		// sees one without the other.
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = name;
			t.createdBy = uid;
			// 400 days before now: 400 × 86,400,000 ms = 34,560,000,000 ms, which needs the long
			// arithmetic given by the L suffixes.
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

	/** Taps the bottom-bar item with this label (发现, 记录, 消息, 我). */
	static void tab(BrisaniaMainActivity main, String label) {
		ViewGroup bar = main.bottomBar;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			// Only tagged text views count as tabs; other views in the bar with the same label are
			// skipped.
			if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.getTag() != null) {
				click(v);
				return;
			}
		}
		throw new AssertionError("no tab " + label);
	}

	/** The fragment of this class that the main screen shows now, or null. */
	static <T extends Fragment> T shown(BrisaniaMainActivity main, Class<T> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Switching tabs hides fragments rather than removing them, so an added but hidden
			// fragment is not the one shown.
			if (cls.isInstance(f) && f.isAdded() && !f.isHidden()) {
				return cls.cast(f);
			}
		}
		return null;
	}

	/** The text of the latest toast (also of the app's own toasts with a custom view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			// This returns null when no toast was shown, while MallHelp.toast returns "" instead.
			return null;
		}
		// A toast with its own view has no text of its own, so the text is read from its view
		// tree.
		if (t.getView() != null) {
			return TestSupport.screenText(t.getView()).trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the latest dialog shows, or "" when none is showing. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returning "" rather than null lets callers use contains() directly.
		return d == null || !d.isShowing() ? "" : TestSupport.screenText(d.getWindow().getDecorView());
	}

	/** Clicks the view with this text in the latest dialog. */
	static void clickInDialog(String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in dialog: " + dialogText());
		}
		click(v);
	}

	/** Taps a view as a person does: not within the app's double-click guard time of the last tap. */
	static void click(View v) {
		// The 600 ms idle must stay longer than the guard's interval, or this tap is dropped as a
		// double click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		TestSupport.idle();
	}

	/**
	 * Depth-first search that returns the first TextView with exactly this text, invisible ones
	 * included, or null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = find(g.getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Opens the next screen the activity started (must be of the class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = nextIntent(from, cls);
		T a = Robolectric.buildActivity(cls, i).setup().get();
		TestSupport.idle();
		return a;
	}

	/** The next intent the activity started (must be for the class). */
	static Intent nextIntent(Activity from, Class<?> cls) {
		// This takes the intent off the queue, so each started screen can be checked only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + i);
		}
		return i;
	}

	/**
	 * Counts the logged requests that contain the given text anywhere, so a path also counts
	 * requests whose path is longer but includes it.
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

	/** Clicks the dialog's button with this text; whether the app then exited (System.exit). */
	static boolean exitsOnClickInDialog(String text) {
		// try-with-resources removes the trap even when the click fails with an AssertionError.
		try (ExitTrap trap = new ExitTrap()) {
			try {
				clickInDialog(text);
			} catch (SecurityException expected) {
			}
			return trap.exited;
		}
	}

	/** Catches System.exit (the app's exit() ends the process) while run runs, returns whether it was called. */
	static final class ExitTrap extends SecurityManager implements AutoCloseable {
		/**
		 * volatile, because System.exit may be called on a thread other than the test's.
		 */
		volatile boolean exited;

		ExitTrap() {
			System.setSecurityManager(this);
		}

		@Override
		public void checkExit(int status) {
			exited = true;
			throw new SecurityException("exit " + status + " caught by the test");
		}

		/**
		 * Both checkPermission overrides allow everything else while the trap is installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void close() {
			System.setSecurityManager(null);
		}
	}
}
