package com.brisania.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.TestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: what the screens show, typing, and opening the screen a click started. */
final class AuthScreens {

	private AuthScreens() {
	}

	/**
	 * Empties the backend stand-in and forgets the last click: the host's clock starts anew in each
	 * test while DoubleClickUtils keeps its time, so a first click would count as a double click.
	 */
	static void fresh() {
		TestSupport.freshBackend();
		try {
			java.lang.reflect.Field f = com.brisania.xutils.DoubleClickUtils.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the latest toast, or "". */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with no view counts as no toast.
		return t == null || t.getView() == null ? "" : TestSupport.screenText(t.getView());
	}

	/** The text of the latest dialog (the hints the screens show), or "". */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : TestSupport.screenText(d.getWindow().getDecorView());
	}

	/** Whether the backend stand-in was called on this path. */
	static boolean sent(String path) {
		for (String r : backend.Backend.requests()) {
			// The entry is compared from after its first space; e.g. "X /regist?a=1" matches
			// "/regist", but "X /register" does not.
			String p = r.substring(r.indexOf(' ') + 1);
			if (p.equals(path) || p.startsWith(path + "?")) {
				return true;
			}
		}
		return false;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Lets a moment pass, so that the next click does not count as a double click. */
	static void later() {
		// Moves the main looper's clock one second ahead and runs whatever falls due in that
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Waits until the activity starts another one of this class, opens that one with the same Intent
	 * and lets a moment pass (the user reads the new screen).
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// started consumes the started Intents up to the match, so a later lookup cannot find that
		// screen again.
		T next = Robolectric.buildActivity(cls, started(from, cls.getName())).setup().get();
		later();
		return next;
	}

	/** Waits until the main screen is started. */
	static void waitForMain(Activity from) {
		started(from, "com.brisania.activity.BrisaniaMainActivity");
	}

	/** Whether the main screen has been started (the started screens are taken from the host's list). */
	static boolean openedMain(Activity from) {
		return take(from, "com.brisania.activity.BrisaniaMainActivity") != null;
	}

	/** Waits until an activity of this class is started, and returns its Intent. */
	static Intent started(final Activity from, final String cls) {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(cls, () -> (found[0] = take(from, cls)) != null);
		return found[0];
	}

	/** Takes the started Intents off the host's list up to one of this class (null: none). */
	private static Intent take(Activity from, String cls) {
		Intent i;
		// Intents of other classes ahead of the match are dropped for good.
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			// Intents without a component never match.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls)) {
				return i;
			}
		}
		return null;
	}
}
