package com.brisania.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.TestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Screen helpers of the diary and message tests: rows of lists, clicks, toasts, next screens. */
final class Screens {

	private Screens() {
	}

	/** The text of every row the list's adapter makes (headers included). */
	static String rows(ListView list) {
		// Each row is built fresh by the adapter, so the text does not depend on which rows are
		// laid out.
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(TestSupport.screenText(a.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The list's header view that holds the view with this id. */
	static View headerWith(ListView list, int id) {
		// For positions below getHeaderViewsCount(), the adapter returns the header views.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View h = list.getAdapter().getView(i, null, list);
			if (h.findViewById(id) != null) {
				return h;
			}
		}
		throw new AssertionError("no header with " + id);
	}

	/** How many requests the stand-in got whose line contains this text. */
	static int requests(String part) {
		int n = 0;
		for (String r : backend.Backend.requests()) {
			// This is a substring match, so longer paths containing the text also count.
			if (r.contains(part)) {
				n++;
			}
		}
		return n;
	}

	/** A click as a user makes it: later than the app's double-click guard allows. */
	static void click(View v) {
		// The clock is advanced instead of sleeping, so each click lands one second after the
		// previous one without slowing the test.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
		TestSupport.idle();
	}

	/** Clicks the list row at the given position (headers count). */
	static void clickRow(ListView list, int position) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The row view is made by the adapter, and the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.idle();
	}

	/** The text of the latest toast, or "". */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with no view also reads as "".
		return t == null || t.getView() == null ? "" : TestSupport.screenText(t.getView());
	}

	/** The first visible view under root showing exactly this text, or null. */
	static View withText(View root, String text) {
		// Hidden subtrees are skipped, so a GONE view with the same text is never returned.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the characters of any CharSequence, including styled text.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The first view under root of this class, or null. */
	static <T extends View> T first(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = first(((ViewGroup) root).getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The latest dialog shown. */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The next screen the activity started, built and shown (null if none). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a later call sees the one after it.
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but got " + i);
		}
		// setup() runs create, start and resume, so the screen has already begun its first load.
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
