package com.brisania.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brisania.TestSupport;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;
import backend.Store;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the mall, tip and wallet tests. */
final class MallHelp {

	/**
	 * Only static helpers; never instantiated.
	 */
	private MallHelp() {
	}

	/** The logged-in user's id. */
	static long me() {
		// Returns 0 when no uid is stored.
		return PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
	}

	/** The stand-in's record of a user. */
	static Store.User user(long uid) {
		// Reads and writes of the store go under the lock Backend holds.
		synchronized (Backend.LOCK) {
			return Backend.store().users.get(uid);
		}
	}

	static void setBalance(long uid, double balance) {
		synchronized (Backend.LOCK) {
			Backend.store().users.get(uid).balance = balance;
		}
	}

	/** A public diary of uid, as written on the author's own phone. */
	static long addDiary(long uid, String text) {
		synchronized (Backend.LOCK) {
			Store.Diary d = new Store.Diary();
			d.id = Backend.store().nextId();
			d.createdBy = uid;
			d.content = text;
			d.diaryDate = System.currentTimeMillis();
			d.createdDate = d.diaryDate;
			d.publicLevel = 1;
			Backend.store().diaries.put(d.id, d);
			return d.id;
		}
	}

	/** A public time-flow of uid. */
	static long addTimeFlow(long uid, String title) {
		synchronized (Backend.LOCK) {
			Store.TimeFlow t = new Store.TimeFlow();
			t.id = Backend.store().nextId();
			t.createdBy = uid;
			t.title = title;
			t.createdDate = System.currentTimeMillis();
			t.publicLevel = 1;
			Backend.store().timeflows.put(t.id, t);
			return t.id;
		}
	}

	/** What another user's phone sends: a form POST to the stand-in; returns the answer. */
	static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.babyapp.example" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			InputStream in = c.getInputStream();
			// The whole answer is read as UTF-8. Any failure, HTTP errors included, becomes an
			// unchecked exception.
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The goods screen as the mall list opens it. */
	static GoodsDetailActivity openGoods(long goodsId) {
		Intent i = new Intent(TestSupport.app(), GoodsDetailActivity.class);
		// The extra is put as an int, so goodsId must fit in an int.
		i.putExtra("giftId", (int) goodsId);
		final GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
		// The text "已售" appears only once the goods have loaded.
		TestSupport.waitFor("the goods", () -> text(d).contains("已售"));
		return d;
	}

	/** Types the receiver, phone and address on the goods screen. */
	static void address(Activity d, String name, String tel, String address) {
		((TextView) d.findViewById(R.id.receive_man_edit)).setText(name);
		((TextView) d.findViewById(R.id.phone_num_edit)).setText(tel);
		((TextView) d.findViewById(R.id.shipping_address_edit)).setText(address);
	}

	/** Buys one of the goods by Alipay, which the buyer does not finish: an unpaid order. */
	static void buyUnpaid(long goodsId) {
		// The paid flag is cleared here so Alipay reports failure and the order stays unpaid.
		com.alipay.sdk.app.PayTask.setTestPaid(false);
		GoodsDetailActivity d = openGoods(goodsId);
		address(d, "张三", "13800000000", "北京市朝阳区1号");
		click(d.findViewById(R.id.exchange_tv));
		clickInPopup(R.id.alipay_tv);
		TestSupport.waitFor("the pay result", () -> popupText().contains("支付失败"));
		popup().dismiss();
	}

	/** waitFor, telling on failure what the screen shows and what was sent. */
	static void await(String what, Activity a, java.util.concurrent.Callable<Boolean> cond) {
		try {
			TestSupport.waitFor(what, cond);
		} catch (AssertionError e) {
			// Newlines become '|' so that the whole state fits on one line of the failure message.
			throw new AssertionError(e.getMessage() + "; screen: " + text(a).replace('\n', '|') + "; popup: "
					+ popupText().replace('\n', '|') + "; toast: " + toast() + "; requests: " + Backend.requests()
					+ "; errors: " + Backend.errors());
		}
	}

	static String text(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** What the latest popup shows, "" when none is showing. */
	static String popupText() {
		PopupWindow p = popup();
		// Returning "" rather than null lets callers use contains() directly.
		return p == null || !p.isShowing() ? "" : TestSupport.screenText(p.getContentView());
	}

	static void clickInPopup(int id) {
		View v = popup().getContentView().findViewById(id);
		// A hidden view is treated as missing, so a test cannot tap an option the user would not
		// see.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			throw new AssertionError("no visible view " + id + " in popup: " + popupText());
		}
		click(v);
	}

	/** The text of the latest toast (also of the app's toasts with a view of their own). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			// This returns "" rather than null, so equals() comparisons work when no toast was
			// shown.
			return "";
		}
		return t.getView() != null ? TestSupport.screenText(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
	}

	/** Taps a view as a person does: not within the app's double-click guard time of the last tap. */
	static void click(View v) {
		// The 600 ms idle must stay longer than the guard's interval, or this tap is dropped as a
		// double click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		TestSupport.idle();
	}

	/** The view showing exactly this text under v, or null. */
	static View find(View v, String text) {
		// Unlike MainSupport.find, this skips views that are not visible themselves.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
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

	/** Taps 我 on the main screen's bottom bar, then the row with this id there; returns the screen it opens. */
	static <T extends Activity> T openFromMe(com.brisania.activity.BrisaniaMainActivity main, int row, Class<T> cls) {
		ViewGroup bar = main.bottomBar;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			// Every tagged item labelled 我 gets tapped; the loop does not stop at the first.
			if (v instanceof TextView && "我".contentEquals(((TextView) v).getText()) && v.getTag() != null) {
				click(v);
			}
		}
		View r = main.findViewById(row);
		if (r == null) {
			throw new AssertionError("no row " + row + " on the Me tab: " + text(main));
		}
		click(r);
		return next(main, cls);
	}

	/** Opens the next screen the activity started (must be of the class). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// This takes the intent off the queue, so a later check will not see it again.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + i);
		}
		T a = Robolectric.buildActivity(cls, i).setup().get();
		TestSupport.idle();
		return a;
	}
}
