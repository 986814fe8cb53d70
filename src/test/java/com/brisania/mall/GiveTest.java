/*
 * Robolectric tests for tipping diaries and time-flows, for the wallet and its tip records, and
 * for topping up the balance. setUp resets the backend, marks PayTask as unpaid and creates the
 * author whose posts get tipped; each test then logs in as a second user, 路人甲. PayTask.setTestPaid
 * decides whether a PayTask payment ends in "支付成功" or "支付失败". Balances are set and read directly
 * in the store, and some tips are posted straight to /api/diary/reward to seed the wallet and
 * record lists. The tall screen set by @Config keeps every list row laid out, so the text checks
 * can find each one.
 */
package com.brisania.mall;

import static com.brisania.mall.MallHelp.click;
import static com.brisania.mall.MallHelp.clickInPopup;
import static com.brisania.mall.MallHelp.next;
import static com.brisania.mall.MallHelp.popupText;
import static com.brisania.mall.MallHelp.text;
import static com.brisania.mall.MallHelp.toast;
import static com.brisania.mall.MallHelp.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.give.activity.GiveActivity;
import com.brisania.give.activity.GiveRecordActivity;
import com.brisania.give.activity.MyWalletActivity;
import com.brisania.pay.activity.PayActivity;
import com.meet.baby.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tips, the wallet and its top-up. */
/** A tall screen, so lists show all their rows. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class GiveTest {

	/**
	 * Id of the user who owns the diaries being tipped; it receives every tip except the self-tip
	 * case.
	 */
	private long author;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		// The paid flag is static, so it is cleared both before and after each test to keep one
		// test's payment from leaking into the next.
		PayTask.setTestPaid(false);
		author = Backend.addUser("13900000002", "secret2", "豆豆妈");
	}

	@After
	public void tearDown() {
		PayTask.setTestPaid(false);
	}

	/** The tip screen as the diary detail opens it. */
	private static GiveActivity openTip(long did, long diaryUid) {
		// The tip screen needs the post's id and its author's id. The "共被打赏了" summary appearing
		// shows the tip list has loaded.
		Intent i = new Intent(TestSupport.app(), GiveActivity.class);
		i.putExtra("did", did);
		i.putExtra("diaryUid", diaryUid);
		final GiveActivity give = Robolectric.buildActivity(GiveActivity.class, i).setup().get();
		TestSupport.waitFor("the tips", () -> text(give).contains("共被打赏了"));
		return give;
	}

	/**
	 * Text of a TextView by id, used for exact matches where text() would search the whole screen.
	 */
	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tipADiaryFromTheBalance() {
		long did = MallHelp.addDiary(author, "宝宝会走路了");
		TestSupport.logIn("13800000001", "secret1", "路人甲");
		long me = MallHelp.me();
		MallHelp.setBalance(me, 100);
		final GiveActivity give = openTip(did, author);
		// Shows the tipper's balance as 100.0.
		assertTrue(text(give).contains("100.0"));

		click(give.findViewById(R.id.ten_btn));
		click(give.findViewById(R.id.sure_give_btn));
		// Paying 10 from a balance of 100 should leave the tipper with 90 and the author with 10,
		// and add the tipper's name to the list.
		clickInPopup(R.id.balance_pay_tv);
		MallHelp.await("the tip", give, () -> text(give).contains("路人甲"));
		assertEquals(90.0, user(me).balance, 0.001);
		assertEquals(10.0, user(author).balance, 0.001);
		assertTrue(text(give).contains("共被打赏了1次"));
		assertTrue(text(give).contains("90.0"));
		// -1 is Activity.RESULT_OK, so the screen reports a successful tip to whoever opened it.
		assertEquals(-1, shadowOf(give).getResultCode());
	}

	@Test
	public void tipRules() {
		long did = MallHelp.addDiary(author, "宝宝会走路了");
		long flow = MallHelp.addTimeFlow(author, "一岁了");
		TestSupport.logIn("13800000001", "secret1", "路人甲");
		long me = MallHelp.me();
		MallHelp.setBalance(me, 20);

		// more than the balance: no balance payment offered
		GiveActivity give = openTip(did, author);
		// 50 is more than the balance of 20, so the payment popup hides the balance option.
		click(give.findViewById(R.id.fifty_btn));
		click(give.findViewById(R.id.sure_give_btn));
		assertEquals(View.GONE, MallHelp.popup().getContentView().findViewById(R.id.balance_pay_tv).getVisibility());
		MallHelp.popup().dismiss();

		// a custom amount that is no number is refused like zero
		click(give.findViewById(R.id.modify_btn));
		((TextView) MallHelp.popup().getContentView().findViewById(R.id.input_edit)).setText(".");
		// "." parses to no amount and gets the same minimum-amount toast as zero.
		clickInPopup(R.id.sure_btn);
		assertEquals("请输入至少1元", toast());
		MallHelp.popup().dismiss();

		// the balance fell meanwhile: the server refuses and the recharge prompt shows
		MallHelp.setBalance(me, 5);
		// The screen still shows the old balance of 20, so it offers balance payment for 10, but
		// the store now holds 5; the server refuses, the recharge prompt shows and neither balance
		// changes.
		click(give.findViewById(R.id.ten_btn));
		click(give.findViewById(R.id.sure_give_btn));
		clickInPopup(R.id.balance_pay_tv);
		TestSupport.waitFor("the refusal", () -> popupText().contains("余额不足，请先充值"));
		assertEquals(5.0, user(me).balance, 0.001);
		assertEquals(0.0, user(author).balance, 0.001);

		// a time-flow by Alipay: not finished, nothing moves; finished, the author gets it
		GiveActivity tipFlow = openTip(flow, author);
		// First attempt through PayTask is unpaid, so it fails and the author still has 0; after
		// setTestPaid(true) the same tip of 5 goes through and reaches the author.
		click(tipFlow.findViewById(R.id.five_btn));
		click(tipFlow.findViewById(R.id.sure_give_btn));
		clickInPopup(R.id.alipay_tv);
		TestSupport.waitFor("the failure", () -> "支付失败".equals(toast()));
		assertEquals(0.0, user(author).balance, 0.001);
		PayTask.setTestPaid(true);
		click(tipFlow.findViewById(R.id.sure_give_btn));
		clickInPopup(R.id.alipay_tv);
		TestSupport.waitFor("the payment", () -> "支付成功".equals(toast()));
		assertEquals(5.0, user(author).balance, 0.001);
		MallHelp.await("the tip list", tipFlow, () -> text(tipFlow).contains("路人甲"));

		// nobody tips himself
		GiveActivity own = openTip(MallHelp.addDiary(me, "我的日记"), me);
		// The post belongs to the logged-in user, so the tip is refused on the device before any
		// payment popup.
		click(own.findViewById(R.id.ten_btn));
		click(own.findViewById(R.id.sure_give_btn));
		assertEquals("不能给自己打赏", toast());
	}

	@Test
	public void walletShowsBalanceAndRecords() {
		long myDiary;
		BrisaniaMainActivity main = TestSupport.logIn("13800000001", "secret1", "路人甲");
		long me = MallHelp.me();
		MallHelp.setBalance(me, 100);
		MallHelp.setBalance(author, 50);
		myDiary = MallHelp.addDiary(me, "我的日记");
		MallHelp.post("/api/diary/reward", "uid=" + me + "&did=" + MallHelp.addDiary(author, "日记") + "&fee=10.0&source=balance");
		MallHelp.post("/api/diary/reward", "uid=" + author + "&did=" + myDiary + "&fee=5.0&source=balance");

		final MyWalletActivity wallet = MallHelp.openFromMe(main, R.id.wallet_rl, MyWalletActivity.class);
		assertTrue(text(main).contains("95元"));
		// The wallet opens on income, so the 5.0 tip shows and the 10.0 expense does not until the
		// expenses tab is tapped.
		TestSupport.waitFor("the income", () -> text(wallet).contains("豆豆妈打赏了我"));
		assertEquals("95元", shown(wallet, R.id.balance_num_tv));
		assertTrue(text(wallet).contains("5.0元"));
		assertTrue(text(wallet).contains("打赏成功"));
		assertFalse(text(wallet).contains("10.0元"));

		click(wallet.findViewById(R.id.pay_tv));
		TestSupport.waitFor("the expenses", () -> text(wallet).contains("10.0元"));
		assertTrue(text(wallet).contains("打赏豆豆妈"));
	}

	@Test
	public void topUpTheWallet() {
		TestSupport.logIn("13800000001", "secret1", "路人甲");
		long me = MallHelp.me();
		final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
				new Intent(TestSupport.app(), MyWalletActivity.class)).setup().get();
		// A new user starts at 0, so the waited-for "0元" also shows that the wallet has loaded.
		TestSupport.waitFor("the balance", () -> "0元".equals(shown(wallet, R.id.balance_num_tv)));
		((TextView) wallet.findViewById(R.id.recharge_edit)).setText("50");
		click(wallet.findViewById(R.id.recharge_btn));
		// Recharging 50 opens the pay screen, which shows the current balance with two decimals.
		PayActivity pay = next(wallet, PayActivity.class);
		assertTrue(text(pay).contains("账户余额：0.00元"));

		PayTask.setTestPaid(true);
		click(pay.findViewById(R.id.btn_pay_sure));
		TestSupport.waitFor("the top-up", () -> pay.isFinishing());
		assertEquals(50.0, user(me).balance, 0.001);
		// Robolectric does not pass the result back by itself, so the pay screen's result is
		// handed to the wallet here; the wallet then refreshes to 50元.
		shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent,
				shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		TestSupport.waitFor("the new balance", () -> "50元".equals(shown(wallet, R.id.balance_num_tv)));
		// A newly opened wallet must list the top-up as a record.
		final MyWalletActivity again = Robolectric.buildActivity(MyWalletActivity.class,
				new Intent(TestSupport.app(), MyWalletActivity.class)).setup().get();
		MallHelp.await("the record", again, () -> text(again).contains("充值成功"));
		assertTrue(text(again).contains("50.0元"));
	}

	@Test
	public void unfinishedTopUpChangesNothing() {
		TestSupport.logIn("13800000001", "secret1", "路人甲");
		long me = MallHelp.me();
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
				new Intent(TestSupport.app(), MyWalletActivity.class)).setup().get();
		// With an empty amount, the toast shows and no pay screen is started.
		click(wallet.findViewById(R.id.recharge_btn));
		assertEquals("请输入至少一元钱", toast());
		assertTrue(shadowOf(wallet).getNextStartedActivity() == null);

		((TextView) wallet.findViewById(R.id.recharge_edit)).setText("30");
		click(wallet.findViewById(R.id.recharge_btn));
		PayActivity pay = next(wallet, PayActivity.class);
		// With PayTask left unpaid, the payment fails, the pay screen stays open and the balance
		// stays 0.
		click(pay.findViewById(R.id.btn_pay_sure));
		TestSupport.waitFor("the failure", () -> "支付失败".equals(toast()));
		assertFalse(pay.isFinishing());
		assertEquals(0.0, user(me).balance, 0.001);
	}

	@Test
	public void tipsReceivedAndGiven() {
		BrisaniaMainActivity main = TestSupport.logIn("13800000001", "secret1", "路人甲");
		long me = MallHelp.me();
		MallHelp.setBalance(me, 100);
		MallHelp.setBalance(author, 50);
		MallHelp.post("/api/diary/reward", "uid=" + me + "&did=" + MallHelp.addDiary(author, "日记") + "&fee=20.0&source=balance");
		MallHelp.post("/api/diary/reward", "uid=" + author + "&did=" + MallHelp.addDiary(me, "我的") + "&fee=5.0&source=balance");

		final GiveRecordActivity records = MallHelp.openFromMe(main, R.id.give_rl, GiveRecordActivity.class);
		// The records open on tips received; tapping my_give_tv switches to tips given.
		TestSupport.waitFor("tips received", () -> text(records).contains("打赏了我"));
		assertTrue(text(records).contains("豆豆妈"));
		assertTrue(text(records).contains("5.0元"));

		click(records.findViewById(R.id.my_give_tv));
		TestSupport.waitFor("tips given", () -> text(records).contains("我打赏了豆豆妈"));
		assertTrue(text(records).contains("20.0元"));
		// Shows the given list's text in the message if it fell back to the empty-list
		// placeholder.
		assertFalse(text(records), text(records).contains("暂无记录"));
	}
}
