package com.brisania.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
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
		// Hold the backend's lock so the timeline, its attachment and its member are added
		// together.
		synchronized (Backend.LOCK) {
			Store s = Backend.store();
			Store.Timeline t = new Store.Timeline();
			t.id = s.nextId();
			t.name = name;
			t.createdBy = uid;
			// 400 days back in milliseconds: 400 × 86,400,000 = 34,560,000,000, which overflows
			// int, hence the long literal.
			t.birthdate = System.currentTimeMillis() - 400L * 86400000L;
			t.createdDate = System.currentTimeMillis();
			// Every seeded baby has an avatar, so editing it never hits the missing-avatar check.
			t.attachmentId = s.addAttachment(png(), "avatar.png", "image/png", uid).id;
			s.timelines.put(t.id, t);
			Store.Member m = new Store.Member();
			m.id = s.nextId();
			m.timelineId = t.id;
			m.userId = uid;
			// Role 1 marks the creator's own membership.
			m.roleId = 1;
			s.members.put(m.id, m);
			return t.id;
		}
	}

	/** A small picture (an avatar as a phone would upload it). */
	static byte[] png() {
		// 8×8, square like a cropped avatar.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Logs in through the login form (a moment after any earlier click) and returns the main screen. */
	static com.brisania.activity.BrisaniaMainActivity logIn(String account, String nickname) {
		try {
			// the app's double-click guard keeps the last click time across tests of one JVM
			java.lang.reflect.Field last = com.brisania.xutils.DoubleClickUtils.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// Zero puts the last click far in the past, so the first click after login is not
			// dropped.
			last.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return TestSupport.logIn(account, "secret", nickname);
	}

	/** Stores that uid follows (accepted) or asks to follow (with memo) baby tid, as his own phone would have sent. */
	static long addFollower(long uid, long tid, String memo, boolean accepted) {
		synchronized (Backend.LOCK) {
			Store.Attention a = new Store.Attention();
			a.id = Backend.store().nextId();
			a.userId = uid;
			a.timelineId = tid;
			a.memo = memo;
			a.accepted = accepted;
			Backend.store().attentions.put(a.id, a);
			return a.id;
		}
	}

	/** Stores that founder's family has member uid (enabled) or that founder invited uid (not yet enabled). */
	static long addFamily(long founder, long uid, long roleId, boolean enabled) {
		synchronized (Backend.LOCK) {
			Store.Family f = new Store.Family();
			f.id = Backend.store().nextId();
			f.founderId = founder;
			f.userId = uid;
			f.roleId = roleId;
			f.enabled = enabled;
			Backend.store().families.put(f.id, f);
			return f.id;
		}
	}

	/** The text of the latest toast (also of the app's own toasts with a custom view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A custom-view toast carries its text inside the view rather than as toast text.
		if (t.getView() != null) {
			return TestSupport.screenText(t.getView()).trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the next screen the activity started (must be of the class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Each started screen can be taken only once, so call this once per screen, in the order
		// they were started.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + i);
		}
		// setup() runs create, start and resume, so the returned screen is live.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Clicks a view as a user does: a moment after the last click (the app ignores quick double clicks). */
	static void click(android.view.View v) {
		// Advancing Robolectric's clock rather than sleeping keeps the tests fast.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		v.performClick();
	}

	/** Clicks the TextView showing exactly this text under root (a dialog's or a screen's). */
	static void clickText(android.view.View root, String text) {
		android.view.View v = findText(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + TestSupport.screenText(root));
		}
		click(v);
	}

	/**
	 * Depth-first; the first match in child order wins. contentEquals also matches styled text.
	 */
	static android.view.View findText(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The first ListView under v. */
	static ListView findList(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView f = findList(g.getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The search header of the baby search screen. */
	static android.view.View findSearchHeader(Activity a) {
		return find(a.getWindow().getDecorView(), com.brisania.timeline.otherbaby.view.SearchHeader.class);
	}

	static android.view.View find(android.view.View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = find(g.getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The dialog shown last. */
	static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the list in the popup window shown last. */
	static void pickFromPopup(int position) {
		// The latest popup must be a chooser holding pop_choose_List.
		android.widget.ListView list = (android.widget.ListView) popup().getContentView()
				.findViewById(com.meet.baby.R.id.pop_choose_List);
		// Like click(): item clicks are guarded against double clicks too.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		list.performItemClick(null, position, position);
	}

	/**
	 * Answers the screen's pending ACTION_PICK with the gallery's picture, then runs the crop
	 * screen it opens and hands its answer back.
	 */
	static void pickAndCropPicture(Activity screen) {
		// The picked URI must resolve to a real picture when the screen reads it.
		Robolectric.setupContentProvider(GalleryProvider.class, GalleryProvider.AUTHORITY);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		if (pick == null || !Intent.ACTION_PICK.equals(pick.getAction())) {
			throw new AssertionError("expected the gallery to be opened, got " + pick);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.PICTURE));
		Intent cropIntent = shadowOf(screen).getNextStartedActivity();
		if (cropIntent == null) {
			throw new AssertionError("the crop screen was not opened");
		}
		// The crop screen must set its result during setup; whatever it set is handed back as is.
		Activity crop = Robolectric.buildActivity(com.brisania.crop.CropImageActivity.class, cropIntent).setup().get();
		shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Logs in (the stand-in already holding uid's babies) and opens the Record tab once the babies are known. */
	static com.brisania.fragment.RecordFragment openRecordTab(final com.brisania.activity.BrisaniaMainActivity main) {
		// TimelineView is saved once the user's babies are loaded; the Record tab opened earlier
		// would not know them yet.
		TestSupport.waitFor("the babies", () -> com.brisania.xutils.PreferencesUtils.getString(TestSupport.app(),
				"TimelineView") != null);
		tab(main, "记录");
		return main.recordFragment;
	}

	/** Clicks a tab of the main screen's bottom bar by its name (发现, 记录, 消息, 我). */
	static void tab(com.brisania.activity.BrisaniaMainActivity main, String name) {
		clickText(main.bottomBar, name);
		// Let the tab switch and its posted work finish before the caller looks at the tab.
		TestSupport.idle();
	}

	/** The text of the Record tab's title (the current baby's name). */
	static String recordTitle(com.brisania.fragment.RecordFragment record) {
		return ((android.widget.TextView) record.getView().findViewById(com.meet.baby.R.id.tv_title)).getText()
				.toString();
	}

	/** The popup window shown last. */
	static android.widget.PopupWindow popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Matches by substring, so a path also counts any longer URL that contains it.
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
