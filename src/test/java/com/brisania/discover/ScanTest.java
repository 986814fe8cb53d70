/*
 * Tests of the Discover tab's scan flow. `scan` taps the tab's scan button and runs the
 * `ScanQRCodeActivity` it starts through `choose`, which answers the scanner's picture chooser. It
 * then delivers the scanner's result back to the main activity. `next` waits for the screen the
 * app opens after asking the server. The tests cover goods and article codes, a code for deleted
 * goods, a TV login code accepted or refused by the server, plain text and URLs, and a picture
 * with no code in it.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.BrisaniaQRcodeLogin;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.ReadDetailActivity;
import com.brisania.activity.ScanQRCodeActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;
import backend.Content;
import backend.Mall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * The logged-in main activity from `setUp`, shared by `scan`, `next` and the tests.
	 */
	private BrisaniaMainActivity main;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
		main = TestSupport.logIn("13800000075", "pw75", "小明妈妈");
	}

	/** Taps the scan button of the Discover tab, lets the scanner read the picture and hands its answer back. */
	private Intent scan(String picture) {
		android.widget.TextView button = (android.widget.TextView) main.foundFragment.getView().findViewById(R.id.tv_right);
		// Checking the label makes sure the right-hand button found is the scan button of the
		// Discover tab.
		assertEquals("扫一扫", button.getText().toString());
		tap(button);
		Intent scanIntent = started(main);
		assertEquals(ScanQRCodeActivity.class.getName(), scanIntent.getComponent().getClassName());
		// Robolectric does not launch started activities by itself, so the scanner is built here
		// from the captured intent.
		ScanQRCodeActivity scanner = choose(scanIntent, picture);
		// The scanner must have finished with `RESULT_OK`. Its result intent is then handed to the
		// main activity as the answer to `scanIntent`, the same way `startActivityForResult` would
		// deliver it.
		assertTrue("the scanner is still open", scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent result = shadowOf(scanner).getResultIntent();
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, result);
		TestSupport.idle();
		return result;
	}

	/** Opens the scanner, which asks for a picture; the chooser answers with this one. */
	private static ScanQRCodeActivity choose(Intent scanIntent, String picture) {
		// `setup` takes the activity through create, start and resume. By then the scanner has
		// already asked for a picture through a chooser intent.
		ScanQRCodeActivity scanner = org.robolectric.Robolectric.buildActivity(ScanQRCodeActivity.class, scanIntent)
				.setup().get();
		Intent chooser = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser is answered with a file URI for the picture, so the scanner decodes this
		// file.
		shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(new java.io.File(picture))));
		return scanner;
	}

	@Test
	public void shopCodesOpenTheirGoodsOrArticleAndOneWhoseGoodsAreGoneHasExpired() throws Exception {
		// `printQrCode` builds the code text for a kind and an id, and `qrPicture` turns that text
		// into an image file path that the scanner can read.
		long blocks = Mall.addGoods("玩具", "积木", 30, 0, 10);
		scan(qrPicture(Content.printQrCode("goods", blocks)));
		// Goods and article codes open their screen only after the server answers, so `next` polls
		// rather than reading the started intent right away.
		Intent goods = next();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(blocks, goods.getIntExtra("giftId", 0));

		long article = Content.publishPost(Content.ARTICLE, "辅食添加", "编辑", "<p>先加米粉</p>");
		scan(qrPicture(Content.printQrCode("post", article)));
		Intent read = next();
		assertEquals(ReadDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(article, read.getLongExtra("postId", 0));

		// The code is printed while the goods still exist. Marking them deleted afterwards, under
		// the same lock the other store accesses in these tests use, leaves a well-formed code
		// whose goods are gone.
		String gone = Content.printQrCode("goods", blocks);
		synchronized (Backend.LOCK) {
			Backend.store().goods.get(blocks).deleted = true;
		}
		scan(qrPicture(gone));
		waitFor("the answer", () -> "二维码已失效".equals(lastToast()));
	}

	/** The screen the app starts next, once the server has answered. */
	private Intent next() {
		// A one-element array lets the lambda hand the intent out. Each call to
		// `getNextStartedActivity` removes the intent it returns, so the polled value must be
		// kept, not fetched again.
		final Intent[] i = new Intent[1];
		waitFor("a screen", () -> (i[0] = shadowOf(main).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void tvLoginCodeIsConfirmedOnTheServer() throws Exception {
		// Code text with this form is not sent to the goods or article lookup. It starts
		// `BrisaniaQRcodeLogin` right away, and the whole text is carried in the "qrcode" extra.
		scan(qrPicture("meetlanbao0123456789"));
		Intent login = started(main);
		assertEquals(BrisaniaQRcodeLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("meetlanbao0123456789", login.getStringExtra("qrcode"));

		final BrisaniaQRcodeLogin screen = open(login);
		tap(findText(screen.getWindow().getDecorView(), "确认登录"));
		// The uid saved at login must be the one the server records for the TV login.
		final long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		waitFor("the TV log-in recorded", () -> {
			// The list is read under `Backend.LOCK` because the screen's request fills it
			// asynchronously.
			synchronized (Backend.LOCK) {
				return Backend.store().qrLogins.size() == 1;
			}
		});
		Content.QrLogin q = Backend.store().qrLogins.get(0);
		assertEquals(uid, q.uid);
		assertEquals("meetlanbao0123456789", q.qrcode);
		waitFor("the confirmation", () -> later() && findText(screen.getWindow().getDecorView(), "已通过电视登录本帐号") != null);
	}

	@Test
	public void aTvLoginCodeTheServerRefusesIsNotShownAsDone() throws Exception {
		scan(qrPicture("meetlanbao0123456789"));
		final BrisaniaQRcodeLogin screen = open(started(main));
		synchronized (Backend.LOCK) {
			Backend.store().users.clear(); // the server no longer knows the account
		}
		// The account was cleared before the tap, so the server refuses. The two `later` calls
		// give any delayed confirmation a chance to appear before the test checks that it did not.
		tap(findText(screen.getWindow().getDecorView(), "确认登录"));
		waitFor("the refusal", () -> "二维码无效".equals(lastToast()));
		later();
		later();
		assertNull(findText(screen.getWindow().getDecorView(), "已通过电视登录本帐号"));
	}

	@Test
	public void otherTextIsOfferedToOpenOrCopy() throws Exception {
		// Text that is neither a shop code nor a URL is shown in a dialog. Tapping "打开" on such
		// text copies it to the clipboard and shows a toast instead of opening anything.
		scan(qrPicture("宝贝的小名叫乐乐"));
		Dialog d = ShadowDialog.getLatestDialog();
		String text = TestSupport.screenText(d.getWindow().getDecorView());
		assertTrue(text, text.contains("二维码内容") && text.contains("宝贝的小名叫乐乐"));
		tap(findText(d.getWindow().getDecorView(), "打开"));
		ClipboardManager cm = (ClipboardManager) TestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("宝贝的小名叫乐乐", String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()));
		assertEquals("内容无法打开，已复制到剪切板", lastToast());

		// A URL goes through the same dialog, but "打开" starts an `ACTION_VIEW` intent carrying the
		// exact URL.
		scan(qrPicture("http://www.example.com/baby"));
		Dialog d2 = ShadowDialog.getLatestDialog();
		tap(findText(d2.getWindow().getDecorView(), "打开"));
		Intent view = started(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/baby", view.getDataString());
	}

	@Test
	public void pictureWithoutCodeIsNotTakenForOne() throws Exception {
		// `scan` is not used here because it expects the scanner to finish. With no code found,
		// the scanner must stay open.
		tap(main.foundFragment.getView().findViewById(R.id.tv_right));
		Intent scanIntent = started(main);
		java.io.File blank = java.io.File.createTempFile("blank", ".png");
		// A new 200×200 RGB image is all black, so it contains no code to decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", blank);
		ScanQRCodeActivity scanner = choose(scanIntent, blank.getPath());
		assertTrue(!scanner.isFinishing());
		assertEquals("未识别到二维码", lastToast());
		// The scanner stays open, shows a toast, and offers "重新选择" to pick another picture.
		assertTrue(findText(scanner.getWindow().getDecorView(), "重新选择") != null);
	}
}
