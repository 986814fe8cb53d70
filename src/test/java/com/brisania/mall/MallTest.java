/*
 * Drives the mall through its real screens under Robolectric. Each test adds goods with
 * Mall.addGoods and logs a user in. It then taps through the goods screen, the pay popups and the
 * order lists with the MallHelp helpers, waits for the asynchronous answers, and asserts on the
 * screen text and on the stored orders. Whether an Alipay payment finishes is set by the static
 * PayTask.setTestPaid switch, so setUp and tearDown both put it back to false and no test inherits
 * another's choice.
 */
package com.brisania.mall;

import static com.brisania.mall.MallHelp.click;
import static com.brisania.mall.MallHelp.clickInPopup;
import static com.brisania.mall.MallHelp.next;
import static com.brisania.mall.MallHelp.popupText;
import static com.brisania.mall.MallHelp.text;
import static com.brisania.mall.MallHelp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.MallActivity;
import com.brisania.activity.OrderActivity;
import com.brisania.setting.activity.OrderDetailActivity;
import com.brisania.widgets.BrisaniaListView;
import com.meet.baby.R;

import backend.Backend;
import backend.Mall;
import backend.Store;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The mall, buying goods, orders and their payment. */
/** A tall screen, so lists show all their rows. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() {
		// Each test starts on an empty backend, so the order list holds only what that test
		// creates, which the get(0), size and isEmpty checks rely on.
		TestSupport.freshBackend();
		PayTask.setTestPaid(false);
	}

	@After
	public void tearDown() {
		PayTask.setTestPaid(false);
	}

	private static List<Store.Order> orders() {
		synchronized (Backend.LOCK) {
			// Copies the orders while holding the lock so they can be read after it is released;
			// tests read get(0) as the first order placed, so they rely on the map iterating in
			// creation order.
			return new ArrayList<Store.Order>(Backend.store().orders.values());
		}
	}

	@Test
	public void browseGoodsByCategory() {
		long blocks = Mall.addGoods("玩具", "积木", 30, 0, 10);
		Mall.addGoods("图书", "绘本", 20, 5, 10);
		TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		final MallActivity mall = Robolectric.buildActivity(MallActivity.class,
				new Intent(TestSupport.app(), MallActivity.class)).setup().get();
		// With no category chosen, the first category (toys) is listed, and its freight of 0 reads
		// 免运费.
		TestSupport.waitFor("the toys", () -> text(mall).contains("积木"));
		assertTrue(text(mall).contains("免运费"));
		assertFalse(text(mall).contains("绘本"));

		HListView categories = (HListView) mall.findViewById(R.id.hlv);
		// click first lets 600 ms pass so the app's double-tap guard does not swallow the item
		// click; position 1 is the second category, books, whose freight of 5 shows as 运费：￥5.
		MallHelp.click(categories);
		categories.performItemClick(null, 1, 0);
		TestSupport.waitFor("the books", () -> text(mall).contains("绘本"));
		assertTrue(text(mall).contains("运费：￥5"));
		assertFalse(text(mall).contains("积木"));

		MallHelp.click(categories);
		categories.performItemClick(null, 0, 0);
		TestSupport.waitFor("the toys again", () -> text(mall).contains("积木"));
		ListView list = ((BrisaniaListView) mall.findViewById(R.id.lv)).getRefreshableView();
		MallHelp.click(list);
		// Position 1, not 0, is the row that opens the blocks, as the giftId check below confirms;
		// the id travels as an int extra, hence the cast.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(mall).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals((int) blocks, detail.getIntExtra("giftId", 0));
	}

	@Test
	public void buyGoodsWithAnAddressAndAlipay() {
		long blocks = Mall.addGoods("玩具", "积木", 30, 6, 10);
		TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		GoodsDetailActivity d = MallHelp.openGoods(blocks);
		assertTrue(text(d).contains("积木"));
		MallHelp.address(d, "张三", "13800000000", "北京市朝阳区1号");
		click(d.findViewById(R.id.add_num_img));
		// Price 30 and freight 6 with the count raised to 2 give (30 + 6) × 2 = 72.00; the stored
		// order's price plus tranPrice is checked against the same 72, and the stock of 10 drops
		// to 8.
		assertTrue(text(d).contains("￥72.00"));

		click(d.findViewById(R.id.exchange_tv));
		PayTask.setTestPaid(true);
		clickInPopup(R.id.alipay_tv);
		TestSupport.waitFor("the pay result", () -> popupText().contains("支付成功"));

		Store.Order o = orders().get(0);
		assertEquals("paid", o.historyAction);
		assertEquals(2, o.qty);
		assertEquals(72.0, o.price + o.tranPrice, 0.001);
		assertEquals("张三", o.realName);
		assertEquals("北京市朝阳区1号", o.address);
		synchronized (Backend.LOCK) {
			assertEquals(8, Backend.store().goods.get(blocks).remain);
		}
	}

	@Test
	public void ordersByStatusCancelAndPayAgain() {
		long blocks = Mall.addGoods("玩具", "积木", 30, 0, 10);
		long book = Mall.addGoods("图书", "绘本", 20, 0, 10);
		BrisaniaMainActivity main = TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		MallHelp.buyUnpaid(blocks);
		MallHelp.buyUnpaid(book);
		final OrderActivity list = MallHelp.openFromMe(main, R.id.order_rl, OrderActivity.class);
		MallHelp.await("both orders", list, () -> text(list).contains("积木") && text(list).contains("绘本"));
		assertTrue(text(list).contains("待付款"));

		// cancel the blocks (the newest order is the book, on top)
		final ListView rows = ((BrisaniaListView) list.findViewById(R.id.lv)).getRefreshableView();
		// Child 1 is the book and child 2 the blocks; tv_cancel opens a confirm dialog that has to
		// be answered 确定.
		click(rows.getChildAt(2).findViewById(R.id.tv_cancel));
		Dialog sure = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.screenText(sure.getWindow().getDecorView()).contains("您确定要取消订单吗？"));
		click(MallHelp.find(sure.getWindow().getDecorView(), "确定"));
		// get(0) is the blocks order because it was placed first.
		TestSupport.waitFor("the cancel", () -> "cancelled".equals(orders().get(0).historyAction));

		// pay the book again, now finishing the payment
		PayTask.setTestPaid(true);
		// Child 1 is still the book; repaying opens the same pay popup as buying, and its order is
		// get(1).
		click(rows.getChildAt(1).findViewById(R.id.tv_repay));
		clickInPopup(R.id.alipay_tv);
		TestSupport.waitFor("the payment", () -> "paid".equals(orders().get(1).historyAction));
		TestSupport.waitFor("the reloaded list", () -> text(list).contains("已付款"));
		// A paid order shows neither 取消订单 nor 重新支付; the whole screen text serves as the failure
		// message.
		assertFalse(text(list), text(list).contains("取消订单") || text(list).contains("重新支付"));

		HListView states = (HListView) list.findViewById(R.id.hlv);
		MallHelp.click(states);
		// Position 4 of the status strip lists cancelled orders, so the paid book drops out while
		// the blocks stay.
		states.performItemClick(null, 4, 0);
		TestSupport.waitFor("the cancelled orders", () -> text(list).contains("积木") && !text(list).contains("绘本"));
		assertTrue(text(list).contains("已取消"));
	}

	@Test
	public void orderDetails() {
		long blocks = Mall.addGoods("玩具", "积木", 30, 6, 10);
		TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		MallHelp.buyUnpaid(blocks);
		final OrderActivity list = Robolectric.buildActivity(OrderActivity.class,
				new Intent(TestSupport.app(), OrderActivity.class)).setup().get();
		TestSupport.waitFor("the order", () -> text(list).contains("积木"));
		ListView rows = ((BrisaniaListView) list.findViewById(R.id.lv)).getRefreshableView();
		click(rows);
		// The order placed by buyUnpaid sits at position 1; tapping it starts OrderDetailActivity,
		// which next checks for and builds.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		final OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		TestSupport.waitFor("the details", () -> text(detail).contains("订单状态：待付款"));
		String shown = text(detail);
		assertTrue(shown, shown.contains("积木"));
		// The receiver and the phone share one line, two spaces apart.
		assertTrue(shown, shown.contains("收货人：张三  13800000000"));
		assertTrue(shown, shown.contains("收货地址：北京市朝阳区1号"));
		// One item at price 30 with freight 6 makes 实付 36.00.
		assertTrue(shown, shown.contains("实付：￥36.00"));
		assertTrue(shown, shown.contains("订单编号：" + orders().get(0).id));
	}

	@Test
	public void missingAddressOrPhoneIsRefusedAndUnpaidOrdersStayUnpaid() {
		long blocks = Mall.addGoods("玩具", "积木", 30, 0, 10);
		TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		GoodsDetailActivity d = MallHelp.openGoods(blocks);
		MallHelp.address(d, "张三", "", "北京市朝阳区1号");
		click(d.findViewById(R.id.exchange_tv));
		// An empty phone, and then an empty address, each stops the purchase with its own toast,
		// and neither stores an order, as the isEmpty check after both confirms.
		assertEquals("请输入电话号码~", toast());
		MallHelp.address(d, "张三", "13800000000", "");
		click(d.findViewById(R.id.exchange_tv));
		assertEquals("请输入收货地址~", toast());
		assertTrue(orders().isEmpty());

		// Alipay not finished: the order stays unpaid; 重新支付 pays it
		MallHelp.address(d, "张三", "13800000000", "北京市朝阳区1号");
		click(d.findViewById(R.id.exchange_tv));
		clickInPopup(R.id.alipay_tv);
		TestSupport.waitFor("the pay result", () -> popupText().contains("支付失败"));
		// With the pay step unfinished the order exists but stays at ordered; 重新支付 in the same
		// result popup pays that order rather than placing another, hence the size of 1.
		assertEquals("ordered", orders().get(0).historyAction);
		PayTask.setTestPaid(true);
		click(MallHelp.find(MallHelp.popup().getContentView(), "重新支付"));
		TestSupport.waitFor("the second result", () -> popupText().contains("支付成功"));
		assertEquals("paid", orders().get(0).historyAction);
		assertEquals(1, orders().size());
	}

	@Test
	public void weChatPayAnswerReachesTheGoodsScreenAndItsNoticePaysTheOrder() {
		long blocks = Mall.addGoods("玩具", "积木", 30, 0, 10);
		TestSupport.logIn("13800000001", "secret1", "小明妈妈");
		GoodsDetailActivity d = MallHelp.openGoods(blocks);
		MallHelp.address(d, "张三", "13800000000", "北京市朝阳区1号");
		click(d.findViewById(R.id.exchange_tv));
		clickInPopup(R.id.wxpay_tv);
		// The order is stored before any WeChat answer arrives; idle then runs whatever the main
		// thread still has queued before the status is read.
		TestSupport.waitFor("the order", () -> !orders().isEmpty());
		TestSupport.idle();
		assertEquals("ordered", orders().get(0).historyAction);

		// errCode 0 makes the entry screen and the goods popup both show 支付成功, yet the order stays
		// at ordered until the server notice below.
		WeChat.deliverPayAnswer(0);
		Dialog answer = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.screenText(answer.getWindow().getDecorView()).contains("支付成功"));
		TestSupport.waitFor("the pay result", () -> popupText().contains("支付成功"));
		// WeChat's server tells the shop's server
		assertTrue(Mall.weChatNotice(Backend.store().prepays.keySet().iterator().next()));
		assertEquals("paid", orders().get(0).historyAction);
	}
}
