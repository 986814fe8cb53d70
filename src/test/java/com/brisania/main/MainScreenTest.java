/*
 * Each test starts from a fresh backend and logs in through TestSupport or MainSupport, then
 * drives BrisaniaMainActivity. The tests check several paths: tab switching and the two-step back
 * exit; the preferences written at start-up; the update dialog, both normal and enforced; the
 * crash dialog and the one-time crash upload at the next start; pushed ads and notifications; the
 * Record tab for a user with no baby; and the return to login when there is no session.
 */
package com.brisania.main;

import static com.brisania.main.MainSupport.dialogText;
import static com.brisania.main.MainSupport.nextIntent;
import static com.brisania.main.MainSupport.shown;
import static com.brisania.main.MainSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.brisania.TestSupport;
import com.brisania.activity.BabyBookDetailActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.ChooseAddBabyWayActivity;
import com.brisania.activity.OrderActivity;
import com.brisania.fragment.FoundFragment;
import com.brisania.fragment.RecordFragment;
import com.brisania.message.fragment.MessageFragment;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.setting.fragment.FragmentSetting;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen — tabs, start-up work, update prompt, crash report, badge, ads, push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		MainSupport.freshTaps();
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() throws Exception {
		BrisaniaMainActivity main = TestSupport.logIn("13800000031", "secret1", "主屏妈妈");
		String bar = TestSupport.screenText(main.bottomBar);
		// The bar text lists each label followed by a newline in display order, which also fixes
		// the tab indexes used below.
		assertEquals("发现\n记录\n消息\n我\n", bar);
		assertNotNull(shown(main, FoundFragment.class));

		tab(main, "消息");
		assertNotNull(shown(main, MessageFragment.class));
		assertNull(shown(main, FoundFragment.class));
		tab(main, "我");
		assertNotNull(shown(main, FragmentSetting.class));
		assertNull(shown(main, MessageFragment.class));
		tab(main, "发现");
		assertNotNull(shown(main, FoundFragment.class));

		// The first back press only shows the quit toast and leaves the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.prompt_toast_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The exit trap is closed by try-with-resources even if the wait fails, and the second
		// back press must be seen by the trap before the block ends.
		try (MainSupport.ExitTrap trap = new MainSupport.ExitTrap()) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			TestSupport.waitFor("the app to exit", () -> trap.exited);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void startSyncsTimeStoresBabyAndReadsSettings() {
		long uid = Backend.addUser("13800000032", "secret1", "同步妈妈");
		long tid = MainSupport.addBaby(uid, "豆豆");
		BrisaniaMainActivity main = MainSupport.logInAs("13800000032", "secret1");
		// The default of -1 keeps the wait going until BabyNum has actually been written, which
		// tells "not yet stored" apart from zero babies.
		TestSupport.waitFor("the babies", () -> PreferencesUtils.getInt(main, "BabyNum", -1) == 1);
		assertEquals(tid, PreferencesUtils.getLong(main, "tid", 0));
		assertTrue(PreferencesUtils.getString(main, "TimelineView").contains("豆豆"));
		assertTrue(PreferencesUtils.getString(main, "TimelineViews").contains("豆豆"));
		// Long.MIN_VALUE as the default makes a missing TimeDifference fail the check below; the
		// stored offset must be under one minute either way.
		long diff = PreferencesUtils.getLong(main, "TimeDifference", Long.MIN_VALUE);
		assertTrue("TimeDifference " + diff, Math.abs(diff) < 60000);

		// switchFlag opens the orders row of the Me tab (otherwise "稍后推出~")
		tab(main, "我");
		MainSupport.click(main.findViewById(R.id.order_rl));
		nextIntent(main, OrderActivity.class);
	}

	@Test
	public void newerVersionPromptsUpdateAndEnforcedOneCannotBePutOff() throws Exception {
		// The third argument is false, so this first version is not enforced.
		Backend.setLatestVersion("9.9", "1.新增宝贝书", false);
		BrisaniaMainActivity main = TestSupport.logIn("13800000033", "secret1", "更新妈妈");
		TestSupport.waitFor("the update prompt", () -> dialogText().contains("下载新版本9.9"));
		assertTrue(dialogText().contains("新增宝贝书"));
		MainSupport.clickInDialog("立即更新");
		// "Update now" opens the download URL with ACTION_VIEW rather than an in-app screen.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Backend.store().latestDownloadUrl, download.getDataString());

		// put off a non-enforced update: the app stays
		main = MainSupport.logInAs("13800000033", "secret1");
		TestSupport.waitFor("the update prompt", () -> dialogText().contains("下载新版本9.9"));
		MainSupport.clickInDialog("以后再说");
		assertFalse(main.isFinishing());

		// an enforced one: putting it off leaves the app
		Backend.setLatestVersion("10.0", "必须更新", true);
		final BrisaniaMainActivity enforced = MainSupport.logInAs("13800000033", "secret1");
		TestSupport.waitFor("the update prompt", () -> dialogText().contains("下载新版本10.0"));
		// Here "later" must make the app exit, which exitsOnClickInDialog reports as true.
		assertTrue(MainSupport.exitsOnClickInDialog("以后再说"));
		assertTrue(enforced.isFinishing());
	}

	@Test
	public void crashShowsReportDialogAndReportIsSentAtNextStart() {
		long uid = Backend.addUser("13800000034", "secret1", "崩溃妈妈");
		MainSupport.logInAs("13800000034", "secret1");
		// what the JVM does with an exception that leaves the main thread; a declined report is not kept
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new NullPointerException("declined"));
		TestSupport.waitFor("the report dialog", () -> dialogText().contains("是否提交错误报告"));
		assertTrue(MainSupport.exitsOnClickInDialog("不提交"));
		// Declining the report leaves crashFlag false, so nothing is sent at the next start.
		assertFalse(PreferencesUtils.getBoolean(TestSupport.app(), "crashFlag"));

		MainSupport.logInAs("13800000034", "secret1");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new NullPointerException("boom"));
		TestSupport.waitFor("the report dialog", () -> dialogText().contains("是否提交错误报告"));
		assertTrue(MainSupport.exitsOnClickInDialog("提交报告"));
		// Accepting sets crashFlag, which marks a report to send at the next start.
		assertTrue(PreferencesUtils.getBoolean(TestSupport.app(), "crashFlag"));

		BrisaniaMainActivity main = MainSupport.logInAs("13800000034", "secret1");
		// The flag is cleared once the report has been sent.
		TestSupport.waitFor("the crash report", () -> !PreferencesUtils.getBoolean(main, "crashFlag"));
		assertEquals(1, Backend.store().crashes.size());
		Map<String, String> crash = Backend.store().crashes.get(0);
		// The stored exception text begins with the class name and message; createBy holds the uid
		// as a string and type is "2"; the key spellings follow what the backend received.
		assertTrue(crash.get("exception").startsWith("java.lang.NullPointerException: boom"));
		assertEquals(String.valueOf(uid), crash.get("createBy"));
		assertEquals("2", crash.get("type"));
		assertNotNull(crash.get("creatDate"));

		// sent once only
		MainSupport.logInAs("13800000034", "secret1");
		// A further start with the flag already cleared adds no second report.
		assertEquals(1, Backend.store().crashes.size());
	}

	@Test
	public void pushedAdvertisementShowsPopupAndOpensItsPageOrBook() {
		BrisaniaMainActivity main = TestSupport.logIn("13800000036", "secret1", "广告妈妈");
		adPush("{\"type\":\"web\",\"url\":\"http://www.babyapp.example/ad/1\",\"description\":\"宝贝书限时八折\","
				+ "\"btn\":\"去看看\",\"pics\":[\"http://www.babyapp.example/commons/attachment/download/1\"]}");
		// Runs the queued main-looper work so the ad popup is showing before its text is read.
		TestSupport.idle();
		assertTrue(dialogText(), dialogText().contains("宝贝书限时八折"));
		MainSupport.clickInDialog("去看看");
		Intent web = nextIntent(main, BrisaniaPushWebFragment.class);
		assertEquals("http://www.babyapp.example/ad/1", web.getStringExtra("url"));
		// Clicking the button both opens the page and dismisses the popup.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A book ad carries no URL; its endDate is expected to travel as the endTime extra.
		adPush("{\"type\":\"book\",\"description\":\"宝贝书上线\",\"pics\":[\"http://www.babyapp.example/x.png\"],"
				+ "\"beginDate\":\"2026-01-01\",\"endDate\":\"2026-12-31\"}");
		TestSupport.idle();
		assertTrue(dialogText().contains("宝贝书上线"));
		MainSupport.clickInDialog("确定");
		Intent book = nextIntent(main, BabyBookDetailActivity.class);
		assertEquals("ad", book.getStringExtra("from"));
		assertEquals("2026-12-31", book.getStringExtra("endTime"));
	}

	@Test
	public void openingPushNotificationLandsOnMessagesTab() {
		TestSupport.logIn("13800000037", "secret1", "通知妈妈");
		// Simulates the user opening a notification; the app reacts by starting the main screen
		// from the application context.
		JPushInterface.deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.getAlias(), "通知爸爸评论了你的日记",
				"{\"type\":\"message\",\"num\":1}");
		TestSupport.idle();
		Intent open = shadowOf((Application) TestSupport.app()).getNextStartedActivity();
		assertEquals(BrisaniaMainActivity.class.getName(), open.getComponent().getClassName());
		BrisaniaMainActivity main = Robolectric.buildActivity(BrisaniaMainActivity.class, open).setup().get();
		TestSupport.idle();
		assertNotNull(shown(main, MessageFragment.class));
		assertNull(shown(main, FoundFragment.class));
		// State 2 is the third tab, 消息, counting from zero in the bar order checked above.
		assertEquals(2, main.bottomBar.getSelectedState());
	}

	@Test
	public void userWithoutBabyIsLedToAddBabyFromRecordTab() {
		BrisaniaMainActivity main = TestSupport.logIn("13800000038", "secret1", "新手妈妈");
		TestSupport.waitFor("the babies", () -> PreferencesUtils.getInt(main, "BabyNum", -1) == 0);
		tab(main, "记录");
		// With no baby, the Record tab starts the add-baby choice instead of switching tabs, so
		// the Discover tab stays shown.
		nextIntent(main, ChooseAddBabyWayActivity.class);
		assertNull(shown(main, RecordFragment.class));
		assertNotNull(shown(main, FoundFragment.class));
	}

	@Test
	public void mainScreenWithoutSessionGoesBackToLogin() {
		// No login has happened, so the main screen must send the user to LoginActivity and finish
		// itself.
		BrisaniaMainActivity main = Robolectric.buildActivity(BrisaniaMainActivity.class,
				new Intent(TestSupport.app(), BrisaniaMainActivity.class)).setup().get();
		nextIntent(main, com.brisania.auth.activity.LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	/** An ad pushed to this device as JPush's custom message. */
	private static void adPush(String value) {
		// The ad JSON travels as the message body, and the extras mark it as an advertise message.
		JPushInterface.deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.getAlias(), value,
				"{\"type\":\"advertise\"}");
	}
}
