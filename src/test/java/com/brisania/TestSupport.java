package com.brisania;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared test helpers: the backend stand-in, and running the main looper while the network answers. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend stand-in (once per JVM) and empties its store. */
	public static void freshBackend() {
		backend.Backend.start();
		// start runs once per JVM, so each test begins by emptying the store.
		backend.Backend.reset();
		// The last tap and the request queue are statics that outlive a test in the same JVM.
		forgetLastTap();
		freshRequestQueue();
	}

	/**
	 * The app keeps its Volley queue in a static: a request left unanswered by an earlier test
	 * would hold back the same request in this one. Start this test with a new queue.
	 */
	public static void freshRequestQueue() {
		try {
			java.lang.reflect.Field f = com.brisania.xutils.BrisaniaVolley.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			// Stop the old queue before dropping it, so it does not deliver late answers into this
			// test.
			com.brisania.xutils.BrisaniaVolley.getRequestQueue().stop();
			// Null the static field, so the init below sets up the queue this test uses.
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		com.brisania.xutils.BrisaniaVolley.init(app());
	}

	/**
	 * The guard against double taps keeps its last tap in a static field, while the host's clock
	 * starts again with each test: forget the previous test's tap.
	 */
	public static void forgetLastTap() {
		try {
			java.lang.reflect.Field f = com.brisania.xutils.DoubleClickUtils.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			// With 0 stored, the next tap counts as long after the last one.
			f.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after a minute (the host is often busy). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// The limit is 60000 ms of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (true) {
				// The looper runs before every check, so the condition sees the state after queued
				// work, and the condition is always called at least once.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the visible TextViews under a view, one a line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Opens the login form as a later start shows it (the welcome slides already seen). */
	public static LoginActivity openLoginForm() {
		// With firstLogin off, the welcome slides are not shown.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "firstLogin", false);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types an account and password into the login form and presses 登录. */
	public static void submitLogin(Activity login, String account, String password) {
		((TextView) login.findViewById(R.id.et_account)).setText(account);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
	}

	/**
	 * Registers a user in the backend stand-in, logs in through the login form and returns the main
	 * screen that the login opens.
	 */
	public static BrisaniaMainActivity logIn(String account, String password, String nickname) {
		backend.Backend.addUser(account, password, nickname);
		final LoginActivity login = openLoginForm();
		submitLogin(login, account, password);
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the Intent off the list, so it is kept in next[0] when the
		// condition finds it.
		waitFor("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		BrisaniaMainActivity main = Robolectric.buildActivity(BrisaniaMainActivity.class, next[0]).setup().get();
		idle();
		return main;
	}

	/** Runs what the main looper has queued, and what the network answers meanwhile (a short while). */
	public static void idle() {
		// 25 passes of 20 ms give the network about half a second to answer.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The application context. */
	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
