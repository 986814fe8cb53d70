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

	/** The text of the latest toast, or "". */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits until the activity starts another one of this class, and opens that one with the same Intent. */
	static <T extends Activity> T next(final Activity from, final Class<T> cls) {
		TestSupport.waitFor(cls.getSimpleName(), () -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
		});
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Whether the activity has started the main screen. */
	static boolean openedMain(Activity from) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		return i != null && i.getComponent() != null
				&& i.getComponent().getClassName().equals("com.brisania.activity.BrisaniaMainActivity");
	}
}
