package com.brisania.record;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.publish.data.ImageBean;
import com.brisania.publish.other.ImageGroup;
import com.brisania.service.UploadService;
import com.brisania.widgets.BrisaniaBottomBar;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.BrisaniaPlayer;
import com.brisania.widgets.BrisaniaListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the Record tab and publishing tests: seeding babies and diaries, the tab bar, toasts. */
final class RecordSupport {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;

	private RecordSupport() {
	}

	/**
	 * A fresh backend, and a fresh request queue: the app keeps its Volley queue in a static, so a request
	 * of the previous test still waiting for its answer would hold back the same request of this test.
	 */
	static void fresh() {
		TestSupport.freshBackend();
	}

	/** Adds a baby created by uid straight into the stand-in; returns its id. */
	static long addBaby(long uid, String name) {
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = name;
			t.createdBy = uid;
			// Born 400 days before now.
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
				// A length is set only together with a sound.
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
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		BrisaniaMainActivity main = Robolectric.buildActivity(BrisaniaMainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		TestSupport.idle();
		return main;
	}

	/** Clicks a view as a user would, a while after the last click (the app ignores fast double clicks). */
	static void click(View v) {
		// Moves the main looper's clock 600 ms on, so the app's double-click guard lets this click
		// through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		TestSupport.idle();
	}

	/** A view of the Record tab. */
	static View recordView(BrisaniaMainActivity main, int id) {
		return main.recordFragment.getView().findViewById(id);
	}

	/** The Record tab's diary list, laid out on the tall test screen. */
	static ListView recordList(BrisaniaMainActivity main) {
		ListView lv = ((BrisaniaListView) recordView(main, R.id.lv_record)).getRefreshableView();
		// A 20000 px tall list lays out every row as a child; a short one would create only the
		// visible rows.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		return lv;
	}

	/** The texts of the diary rows of a list (header rows left out), one row a string. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			int pos = lv.getFirstVisiblePosition() + i;
			// Header and footer rows are skipped by adapter position, not by child index.
			if (pos >= lv.getHeaderViewsCount() && pos < lv.getCount() - lv.getFooterViewsCount()) {
				out.add(TestSupport.screenText(lv.getChildAt(i)).replace('\n', ' ').trim());
			}
		}
		return out;
	}

	/** Clicks the row of the list that shows the text. */
	static void clickRow(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (TestSupport.screenText(lv.getChildAt(i)).contains(text)) {
				int pos = lv.getFirstVisiblePosition() + i;
				View row = lv.getChildAt(i);
				// The same 600 ms step as click, taken on the system clock.
				ShadowSystemClock.advanceBy(Duration.ofMillis(600));
				lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
				TestSupport.idle();
				return;
			}
		}
		// Only rows laid out as children are searched; a row outside the layout is not found.
		throw new AssertionError("no row shows " + text);
	}

	/** Pulls the Record tab's list up (the user drags past its end): the list's pull-up listener runs. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pullUp(BrisaniaMainActivity main) {
		BrisaniaListView ptr = (BrisaniaListView) recordView(main, R.id.lv_record);
		try {
			// Reads the library's private listener field by name; if that field is renamed, this
			// fails with a RuntimeException.
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		TestSupport.idle();
	}

	/** Clicks a month of the month strip (0 = 全部). */
	static void clickMonth(HListView months, int index) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The index also serves as the item id.
		months.performItemClick(months.getChildAt(index), index, index);
		TestSupport.idle();
	}

	/** Clicks the item with the text in the popup window shown last. */
	static void chooseVisibility(String text) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = withText(p.getContentView(), text);
		if (item == null) {
			throw new AssertionError("no " + text + " in the popup");
		}
		item.performClick();
		TestSupport.idle();
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View t = withText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The MediaPlayer the diary rows' play buttons share. */
	static MediaPlayer mediaPlayer() throws Exception {
		// "player" is a static field, so it is read with a null instance.
		java.lang.reflect.Field f = BrisaniaAudioPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return ((BrisaniaPlayer) f.get(null)).mediaPlayer;
	}

	/** Runs the upload service the activity started, as the host would. */
	static void runUpload(Activity from) {
		Intent i = shadowOf(from).getNextStartedService();
		// Fails when no service or another service was started.
		if (i == null || !UploadService.class.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected the upload service to be started, got " + i);
		}
		// Runs the command on the test's thread, with start flags 0 and start id 1.
		Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
	}

	/** The stored diary with the text, or null. */
	static Store.Diary diaryWith(String text) {
		synchronized (Backend.LOCK) {
			for (Store.Diary d : Backend.store().diaries.values()) {
				if (text.equals(d.content)) {
					return d;
				}
			}
			return null;
		}
	}

	/** How many first-use guide overlays the main screen shows. */
	static int guides(BrisaniaMainActivity main) {
		int n = 0;
		// Guide overlays are direct children of the first view under the content frame; only those
		// are counted.
		ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.guide_record) {
				n++;
			}
		}
		return n;
	}

	/** The stored diaries with the text. */
	static List<Store.Diary> diariesWith(String text) {
		List<Store.Diary> out = new ArrayList<Store.Diary>();
		synchronized (Backend.LOCK) {
			for (Store.Diary d : Backend.store().diaries.values()) {
				if (text.equals(d.content)) {
					out.add(d);
				}
			}
		}
		return out;
	}

	/** Clicks the plus cell of the publish screen's photo grid. */
	static void clickAddPhoto(Activity publish) {
		List<ImageView> cells = gridCells(publish);
		// The add cell is always the last one.
		click(cells.get(cells.size() - 1));
	}

	/** The cells of the publish screen's photo grid (photos, then the plus). */
	static List<ImageView> gridCells(Activity publish) {
		List<ImageView> cells = new ArrayList<ImageView>();
		collect(publish.findViewById(R.id.publish_grid), ImageView.class, cells);
		return cells;
	}

	static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
	}

	/** Writes small PNG pictures into the app's files and returns them as the photo picker hands them back. */
	static Intent picked(String... names) throws Exception {
		ArrayList<ImageBean> beans = new ArrayList<ImageBean>();
		for (String n : names) {
			beans.add(picture(n));
		}
		// The picker's result: the key "imageSelected" and one group "ALL" holding the pictures.
		return new Intent().putExtra("imageSelected", new ImageGroup("ALL", beans));
	}

	/** A small PNG picture in the app's files, as a photo of the device. */
	static ImageBean picture(String name) throws Exception {
		File f = new File(TestSupport.app().getExternalFilesDir(null), name);
		// 40 × 30 pixels, written as a lossless PNG.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3399fe);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		ImageBean bean = new ImageBean();
		bean.setPath(f.getAbsolutePath());
		bean.setPhotoDate(System.currentTimeMillis());
		// Marked as chosen, as the picker returns them.
		bean.setChecked(true);
		return bean;
	}

	/** Holds the record button for a second; the "microphone" writes the clip where the recorder puts it. */
	static void record(View button, byte[] clip) throws Exception {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The path field is looked up on the button's own class only, not on its superclasses.
		java.lang.reflect.Field f = button.getClass().getDeclaredField("mFilePath");
		f.setAccessible(true);
		// The clip is written between press and release, to the path the button holds after the
		// press.
		Files.write(new File((String) f.get(button)).toPath(), clip);
		// The real wait and the event times both span 1100 ms, so the clip counts as over a
		// second.
		Thread.sleep(1100);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.idle();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void returnResult(Activity to, Activity from) {
		ShadowActivity sf = shadowOf(from);
		// The screen must have finished, or it has no result to hand back.
		assertTrue(from.isFinishing());
		// The result is delivered as the answer to an intent for the finished screen's class.
		Intent started = new Intent(to, from.getClass());
		shadowOf(to).receiveResult(started, sf.getResultCode(), sf.getResultIntent());
		TestSupport.idle();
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
			// A toast with its own view is read from that view's text.
			return TestSupport.screenText(t.getView()).trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the next screen the activity started (must be of the class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails when nothing or another screen was started; the intent is consumed either way.
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static int count(String request) {
		int n = 0;
		for (String r : Backend.requests()) {
			// Counts by substring, so any logged request containing the path counts.
			if (r.contains(request)) {
				n++;
			}
		}
		return n;
	}
}
