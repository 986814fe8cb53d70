/*
 * Drives the baby-book screens end to end under Robolectric against the Backend store. Each test
 * seeds a logged-in user with a baby and May 2016 diaries through Fixture, then opens the shelf or
 * a month's book as a user would. It checks both what the screens show and the requests and
 * records Backend keeps. The helpers chain: may dates the diaries, diaries seeds them, openShelf
 * and openMay reach the detail screen, and draw, rightPage and shows read what the page-curl view
 * renders. Every test starts from Fixture.loggedInWithBaby, and the static share and payment
 * switches are cleared or reset where they are used.
 */
package com.brisania.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brisania.TestSupport;
import com.brisania.activity.BabyBookActivity;
import com.brisania.activity.BabyBookBuyActivity;
import com.brisania.activity.BabyBookDetailActivity;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.widgets.curl.CurlView;
import com.meet.baby.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.Calendar;

import backend.Backend;
import backend.Books;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The baby book: shelf, preview, date range and template, pictures, more diaries, share, buy. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	/**
	 * Local-time millis of the given day of May 2016 at 09:00. Month 4 is May because Calendar
	 * months start at 0. clear() zeroes the seconds and milliseconds, so equal days give equal
	 * values.
	 */
	static long may(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2016, 4, day, 9, 0);
		return c.getTimeInMillis();
	}

	/** n diaries of May 2016 (text and a picture each); the picture of diary small (if any) is too small to print */
	static void diaries(Fixture f, int n, int small) {
		// Diary i is dated May (i + 1), so n must stay at most 31 for every diary to fall in May's
		// book. small = -1 matches no index, which gives all pictures 800 pixels.
		for (int i = 0; i < n; i++) {
			int side = i == small ? 200 : 800;
			f.diary("五月第" + (i + 1) + "篇", may(1 + i), f.photo(side, side, may(1 + i)));
		}
	}

	static BabyBookActivity openShelf() {
		return Robolectric.buildActivity(BabyBookActivity.class, new Intent(TestSupport.app(), BabyBookActivity.class))
				.setup().get();
	}

	/** Opens May's book from the shelf as the user does. */
	static BabyBookDetailActivity openMay(Fixture f) {
		final BabyBookActivity shelf = openShelf();
		// The inner ListView that BrisaniaListView wraps; its adapter positions count the header
		// views first.
		final ListView list = ((BrisaniaListView) shelf.findViewById(R.id.lv_baby_book)).getRefreshableView();
		TestSupport.waitFor("the months", () -> Fixture.text(shelf).contains("2016年5月"));
		// Builds the first row after the headers straight from the adapter rather than finding it
		// among the list's children. With only May diaries seeded, that row is May's book.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		Fixture.click(row.findViewById(R.id.ll_book_one));
		final BabyBookDetailActivity book = Fixture.next(shelf, BabyBookDetailActivity.class);
		// The preview text begins with its count line once the pages are loaded, and the empty
		// view must also be hidden, so both are awaited before the book is handed to a test.
		TestSupport.waitFor("the book's pages", () -> preview(book).startsWith("共")
				&& book.findViewById(R.id.tv_empty).getVisibility() == View.GONE);
		return book;
	}

	static String preview(BabyBookDetailActivity book) {
		return ((TextView) book.findViewById(R.id.tv_baby_book_preview)).getText().toString();
	}

	/**
	 * These tests seed no book themselves, so the book found here is one stored while the screens
	 * ran; the store is read under Backend.LOCK.
	 */
	static Books.Book lastBook() {
		synchronized (Backend.LOCK) {
			Books.Book last = null;
			for (Books.Book b : Backend.store().books.values()) {
				last = b;
			}
			return last;
		}
	}

	@Test
	public void theMonthlyAndTheBoughtBooksAreOnTheShelf() {
		Fixture f = Fixture.loggedInWithBaby();
		diaries(f, 2, -1);
		// A diary 31 days after 1 May falls on 1 June, giving the shelf a second month.
		f.diary("六月", may(1) + 31 * Fixture.DAY);
		synchronized (Backend.LOCK) {
			Books.Book b = new Books.Book();
			b.id = Backend.store().nextId();
			b.userId = f.uid;
			b.timelineId = f.tid;
			b.title = "小米的第一本书";
			b.beginDate = "2016-1-1";
			b.endDate = "2016-3-1";
			b.createdDate = System.currentTimeMillis();
			// Only this flag and the dates set it apart from a monthly book; the shelf shows it
			// after the click on baby_book_tv below.
			b.bought = true;
			Backend.store().books.put(b.id, b);
		}
		final BabyBookActivity shelf = openShelf();
		TestSupport.waitFor("the months", () -> Fixture.text(shelf).contains("2016年6月"));
		assertTrue(Fixture.text(shelf).contains("2016年5月"));
		Fixture.click(shelf.findViewById(R.id.baby_book_tv));
		TestSupport.waitFor("the bought book", () -> Fixture.text(shelf).contains("小米的第一本书"));
	}

	/** The book as the screen draws it. */
	static Bitmap draw(CurlView pages) {
		// Needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height.
		Bitmap shot = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
		pages.draw(new Canvas(shot));
		return shot;
	}

	/** The colour amid the right-hand page (0 where nothing is drawn). */
	static int rightPage(Bitmap shot) {
		// Samples one point three quarters across and two fifths down; for a 1000 x 800 view that
		// is pixel (750, 320). A fresh ARGB_8888 bitmap is all transparent, so 0 means the view
		// drew nothing there.
		return shot.getPixel(shot.getWidth() * 3 / 4, shot.getHeight() * 2 / 5);
	}

	/** Some pixel has about this RGB colour. */
	static boolean shows(Bitmap shot, int rgb) {
		// Steps two pixels in each direction, checking a quarter of the pixels. It accepts a match
		// when each channel differs by at most 8. rgb carries no alpha: for 0xBFE3C6 the channels
		// are 191, 227 and 198.
		for (int x = 0; x < shot.getWidth(); x += 2) {
			for (int y = 0; y < shot.getHeight(); y += 2) {
				int p = shot.getPixel(x, y);
				if (Math.abs(Color.red(p) - (rgb >> 16)) < 9 && Math.abs(Color.green(p) - (rgb >> 8 & 0xFF)) < 9
						&& Math.abs(Color.blue(p) - (rgb & 0xFF)) < 9) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * NATIVE graphics mode makes Canvas really rasterise, so the pixel checks below see what the
	 * page view draws.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMonthIsReadPageByPageAndItsDatesAndTemplateChange() {
		Fixture f = Fixture.loggedInWithBaby();
		diaries(f, 3, -1);
		final BabyBookDetailActivity book = openMay(f);
		// a year cell, and a text and a picture cell per diary, two cells a page
		assertEquals("共3篇日志，生成4页宝贝书", preview(book));
		CurlView pages = (CurlView) book.findViewById(R.id.cv_baby_book);
		assertTrue("the cover is drawn", rightPage(draw(pages)) != 0);
		pages.nextPage();
		pages.nextPage();
		// Two turns from the cover reach index 2, and the seek bar follows the current index.
		assertEquals(2, pages.getCurrentIndex());
		assertTrue("the page with a picture is drawn", rightPage(draw(pages)) != 0);
		assertEquals(2, ((SeekBar) book.findViewById(R.id.sb_progress)).getProgress());
		// Back to the cover, so the single nextPage at the end lands on the page after it.
		pages.previousPage();
		pages.previousPage();

		Fixture.click(book.findViewById(R.id.tv_end_time));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so this sets 2 May; only the diaries of 1 and 2 May stay
		// in range.
		picker.updateDate(2016, 4, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the shorter book", () -> preview(book).startsWith("共2篇日志"));
		// The request carries the date with a 1-based month and no zero padding.
		assertTrue(Fixture.count("endDate=2016-5-2") > 0);

		Fixture.click(book.findViewById(R.id.template_tv));
		PopupWindow templates = shadowOf((Application) TestSupport.app()).getLatestPopupWindow();
		assertTrue(templates.isShowing());
		((View) Fixture.withText(templates.getContentView(), "快乐成长").getParent()).performClick();
		// The label's parent row was clicked, not the label itself; idling runs the posted theme
		// request.
		TestSupport.idle();
		assertTrue(Fixture.count("/api/book/theme?id=2") > 0);
		TestSupport.waitFor("the template's backgrounds", () -> Fixture.count("/book/theme/2/bg2") > 0);
		// Backend must report no unhandled requests; the list itself is the failure message.
		assertTrue(Backend.unhandled().toString(), Backend.unhandled().isEmpty());
		pages.nextPage();
		// Backgrounds load after the theme request, so the colour is polled rather than checked
		// once.
		TestSupport.waitFor("the title page in the template's colour", () -> shows(draw(pages), 0xBFE3C6));
	}

	@Test
	public void aPictureTooSmallToPrintIsReplaced() {
		Fixture f = Fixture.loggedInWithBaby();
		// Index 0 gets the 200-pixel picture. The 24 diaries make 25 pages, past the 24 the
		// thin-book dialog asks for.
		diaries(f, 24, 0);
		final BabyBookDetailActivity book = openMay(f);
		Fixture.click(book.findViewById(R.id.tv_buy));
		assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("有1张照片"));
		Fixture.clickInDialog("去更换");
		CurlView pages = (CurlView) book.findViewById(R.id.cv_baby_book);
		// Choosing to replace turns the book to index 2, where the small picture is.
		assertEquals(2, pages.getCurrentIndex());
		// Under Robolectric the view may have no size; a 1000 x 800 layout keeps the tap
		// coordinates inside it.
		if (pages.getWidth() == 0 || pages.getHeight() == 0) {
			pages.layout(0, 0, 1000, 800);
		}
		// the left half of the right page: the third cell, the small picture
		float x = pages.getWidth() * 0.6f;
		float y = pages.getHeight() * 0.4f;
		// A down and an up 50 ms apart at one point make a tap; at 1000 x 800 it lands at (600,
		// 320).
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Fixture.clickInDialog("是");
		Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery hands back an 800 x 800 file, large enough where the 200-pixel one was not.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, Fixture.picked(Fixture.pngFile("big.png", 800, 800)));
		TestSupport.waitFor("the picture replaced", () -> "图片替换成功".equals(Fixture.toast()));
		// Index 2 is the third cell, the one tapped; it must still be live, and the book must be
		// marked edited.
		Books.Cell cell = lastBook().cells.get(2);
		assertEquals(0, cell.delFlag);
		assertTrue(lastBook().edited);
	}

	@Test
	public void aThinBookAsksForMoreDiaries() {
		Fixture f = Fixture.loggedInWithBaby();
		diaries(f, 3, -1);
		BabyBookDetailActivity book = openMay(f);
		Fixture.click(book.findViewById(R.id.tv_buy));
		// 3 diaries give 4 pages, short of 24, so buying opens this dialog instead of the buy
		// screen.
		assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("不足24页"));
		Fixture.clickInDialog("发布更多日志");
		Intent publish = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(BrisaniaPublishActivity.class.getName(), publish.getComponent().getClassName());
	}

	@Test
	public void aBookIsShared() {
		Fixture f = Fixture.loggedInWithBaby();
		diaries(f, 3, -1);
		BabyBookDetailActivity book = openMay(f);
		// Tencent keeps its last share statically; clearing it keeps an earlier test's share from
		// passing the check.
		Tencent.clearLastShare();
		Fixture.click(book.findViewById(R.id.tv_share));
		PopupWindow share = shadowOf((Application) TestSupport.app()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		Fixture.withText(share.getContentView(), "QQ").performClick();
		TestSupport.idle();
		assertNotNull(Tencent.lastShare());
		// The shared link names the stored book by its id.
		assertEquals(Backend.BASE + "/share/book/" + lastBook().id,
				Tencent.lastShare().getString(QQShare.SHARE_TO_QQ_TARGET_URL));
	}

	@Test
	public void thePrintedBookIsBoughtAndPaid() {
		Fixture f = Fixture.loggedInWithBaby();
		// One year cell plus two cells for each of the 24 diaries is 49 cells, which makes 25
		// pages at two a page and sets the price checked below.
		diaries(f, 24, -1);
		BabyBookDetailActivity book = openMay(f);
		Fixture.click(book.findViewById(R.id.tv_buy));
		final BabyBookBuyActivity buy = Fixture.next(book, BabyBookBuyActivity.class);
		// 25 pages: 68 + 1 a page over 24, freight 10
		TestSupport.waitFor("the price", () -> Fixture.text(buy).contains("￥69.0"));
		assertNotNull(((android.widget.ImageView) buy.findViewById(R.id.cut_num_img)).getDrawable());
		assertNotNull(((android.widget.ImageView) buy.findViewById(R.id.add_num_img)).getDrawable());
		Fixture.click(buy.findViewById(R.id.add_num_img));
		// A second copy: 2 x 69 + 2 x 10 = 158.
		assertTrue(Fixture.text(buy), Fixture.text(buy).contains("￥158.0"));

		Fixture.click(buy.findViewById(R.id.pay_tv));
		// With no receiver filled in, paying stops at a toast and sends nothing, as the zero buy
		// requests below confirm.
		assertEquals("请填写收货人", Fixture.toast());
		assertEquals("收货人", String.valueOf(((TextView) buy.findViewById(R.id.receive_man_edit)).getHint()));
		((TextView) buy.findViewById(R.id.receive_man_edit)).setText("米妈");
		((TextView) buy.findViewById(R.id.phone_num_edit)).setText("13900000009");
		((TextView) buy.findViewById(R.id.shipping_adress_edit)).setText("北京市海淀区1号");
		assertEquals(0, Fixture.count("/api/book/buy"));

		// The payment switch is static, so finally turns it off even when the wait fails, keeping
		// it out of later tests.
		PayTask.setTestPaid(true);
		try {
			Fixture.click(buy.findViewById(R.id.pay_tv));
			Dialog pay = ShadowDialog.getLatestDialog();
			Fixture.click(pay.findViewById(R.id.ali_pay_tv));
			TestSupport.waitFor("the payment", () -> "支付成功".equals(Fixture.toast()));
		} finally {
			PayTask.setTestPaid(false);
		}
		// Success shows in a popup as well as in the toast.
		PopupWindow result = shadowOf((Application) TestSupport.app()).getLatestPopupWindow();
		assertTrue(TestSupport.screenText(result.getContentView()).contains("支付成功"));
		synchronized (Backend.LOCK) {
			// One order covers both copies: qty 2, one address, paid through Alipay.
			assertEquals(1, Backend.store().orders.size());
			Store.Order o = Backend.store().orders.values().iterator().next();
			assertEquals(lastBook().id, (long) o.bookId);
			assertEquals(2, o.qty);
			// paid by Alipay's notice; 2 x 69 plus 2 x 10 freight, kept apart as the mall's orders
			assertEquals("paid 138.0 + 20.0", o.historyAction + " " + o.price + " + " + o.tranPrice);
			assertEquals("alipay", o.source);
			assertEquals("北京市海淀区1号", o.address);
			assertTrue(lastBook().bought);
		}
	}
}
