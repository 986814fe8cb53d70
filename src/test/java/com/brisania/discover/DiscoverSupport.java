package com.brisania.discover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backend.Backend;
import backend.Store;

import org.robolectric.Robolectric;

/** Helpers of the Discover / content tests: content other users made, and finding rows on screen. */
final class DiscoverSupport {

	private DiscoverSupport() {
	}

	/** Another user's baby with a public diary and a public time-flow; returns {diaryId, timeFlowId}. */
	static long[] publicDiaryAndTimeFlow(String diaryText, String timeFlowTitle) {
		// A separate account, so its content belongs to another user from the logged-in user's
		// view.
		long author = Backend.addUser("13900000009", "pw9", "乐乐爸爸");
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = "乐乐";
			// Born 400 days ago: 400 × 86,400,000 ms = 34,560,000,000 ms, written as a long
			// literal.
			t.birthdate = System.currentTimeMillis() - 400L * 86400000L;
			t.createdBy = author;
			s.timelines.put(t.id, t);
			Store.Diary d = new Store.Diary();
			d.id = s.nextId();
			d.createdBy = author;
			d.timelineId = t.id;
			d.content = diaryText;
			// Both dates share one clock reading.
			d.diaryDate = d.createdDate = System.currentTimeMillis();
			d.publicLevel = 1;
			d.deviceId = 2;
			s.diaries.put(d.id, d);
			Store.TimeFlow f = new Store.TimeFlow();
			f.id = s.nextId();
			f.createdBy = author;
			f.timelineId = t.id;
			f.title = timeFlowTitle;
			f.createdDate = System.currentTimeMillis();
			f.publicLevel = 1;
			f.deviceId = 2;
			s.timeflows.put(f.id, f);
			return new long[] { d.id, f.id };
		}
	}

	/** n more public time-flows of the author of the first one, titled "时光流 1" ... (oldest first). */
	static void moreTimeFlows(long firstId, int n) {
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.TimeFlow first = s.timeflows.get(firstId);
			// Ids come from nextId in loop order, so a higher number in the title means a higher
			// id.
			for (int i = 1; i <= n; i++) {
				Store.TimeFlow f = new Store.TimeFlow();
				f.id = s.nextId();
				f.createdBy = first.createdBy;
				f.timelineId = first.timelineId;
				f.title = "时光流 " + i;
				// Items may share a creation millisecond, so only their ids order them reliably.
				f.createdDate = System.currentTimeMillis();
				f.publicLevel = 1;
				f.deviceId = 2;
				s.timeflows.put(f.id, f);
			}
		}
	}

	/** The first view under root that is a TextView showing exactly text, or null. */
	static TextView findText(View root, String text) {
		// String.valueOf turns a null text into "null" instead of throwing.
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The first view of the type under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Lays the list out as on a long screen, so all its rows (and headers) are there. */
	static ListView layOut(ListView list) {
		// A 480 × 20000 box is tall enough for the lists in these tests to lay out every row as a
		// child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list;
	}

	/** The row of the list that shows the text (the list laid out as on screen). */
	static View rowWith(ListView list, String text) {
		layOut(list);
		// Only laid-out children are searched, which is why layOut runs first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the list row showing the text, as a tap on it does. */
	static void clickRow(ListView list, String text) {
		View row = rowWith(list, text);
		assertNotNull("no row shows " + text, row);
		later();
		// The position taken from the view counts headers, the same as a real tap reports.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** A tap on the view, a while after the last one (the app ignores taps closer than half a second). */
	static void tap(View v) {
		later();
		v.performClick();
	}

	/** Lets a second pass (the app's double-tap guard, its delayed steps); true. */
	static boolean later() {
		// Runs every main-looper task due within the next second and moves the clock by that
		// amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Returns true so the call can sit inside a waitFor condition.
		return true;
	}

	/** Pulls the list up from its end and lets go, as a finger does to load the next page. */
	static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView pullToRefresh) {
		layOut(pullToRefresh.getRefreshableView());
		long t = SystemClock.uptimeMillis();
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moves from y 80 to y -800 in steps of 20, which is 45 moves, all above the down point.
		for (int y = 80; y >= -800; y -= 20) {
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, -800, 0));
	}

	/** Taps the entry of the horizontal tag list that shows the text. */
	static void tapTag(it.sephiroth.android.library.widget.HListView tags, String text) {
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (findText(tags.getChildAt(i), text) != null) {
				later();
				// The child index is used as the position, which matches only while the first tag
				// is at the start of the list.
				tags.performItemClick(tags.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no tag " + text);
	}

	/** Taps an entry of the Discover tab's area pager (0 活动, 1 阅读) and returns what it started. */
	static Intent tapArea(com.brisania.activity.BrisaniaMainActivity main, final int index) {
		final ListView found = ((com.brisania.widgets.BrisaniaListView) main.foundFragment.getView()
				.findViewById(com.meet.baby.R.id.lv_found)).getRefreshableView();
		// Any index other than 0 taps the second area.
		final int id = index == 0 ? com.meet.baby.R.id.rl_area_0 : com.meet.baby.R.id.rl_area_1;
		com.brisania.TestSupport.waitFor("the areas", () -> {
			View v = layOut(found).findViewById(id);
			// Also requires a click listener, because the area can be visible before it responds
			// to taps.
			return v != null && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners();
		});
		tap(found.findViewById(id));
		return started(main);
	}

	/** A PNG picture of a QR code holding text, as a file path. */
	static String qrPicture(String text) throws Exception {
		// Output is 240 × 240 pixels. The UTF-8 hint keeps non-ASCII text intact.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("qrcode", ".png");
		// The file is removed when the JVM exits, not when the test ends.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f.getAbsolutePath();
	}

	/** The text of the toast shown last ("" when none). */
	static String lastToast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		// A toast with a custom view is read from that view, and a plain toast from its text.
		return t.getView() != null ? com.brisania.TestSupport.screenText(t.getView()).trim()
				: String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent, so the caller's T must match it or the cast fails at
		// the assignment.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The next activity started from a, or fails. */
	static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing was started", i);
		return i;
	}
}
