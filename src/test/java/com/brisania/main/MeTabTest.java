/*
 * Robolectric tests that drive the Me tab and the screens behind it, starting from a logged-in
 * main screen. Each test resets the backend and the tap guard, logs in, and moves between screens
 * by clicking a view and then building the activity from the intent the current screen started
 * (MainSupport.next fails the test if that intent is for another class). Results are checked in
 * three places: Backend.store() for what was persisted, Backend request counts to prove that
 * refused input never reached the server, and PreferencesUtils for the session the app keeps.
 */
package com.brisania.main;

import static com.brisania.main.MainSupport.click;
import static com.brisania.main.MainSupport.count;
import static com.brisania.main.MainSupport.dialogText;
import static com.brisania.main.MainSupport.next;
import static com.brisania.main.MainSupport.nextIntent;
import static com.brisania.main.MainSupport.tab;
import static com.brisania.main.MainSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.BrisaniaModifyPasswordActivity;
import com.brisania.activity.BrisaniaUserInfoActivity;
import com.brisania.activity.FeedbackActivity;
import com.brisania.activity.MyCareBabyActivity;
import com.brisania.activity.OrderActivity;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.crop.CropImageActivity;
import com.brisania.give.activity.GiveRecordActivity;
import com.brisania.give.activity.MyWalletActivity;
import com.brisania.setting.activity.BabyListActivity;
import com.brisania.setting.activity.FamilyMemberActivity;
import com.brisania.setting.activity.SettingActivity;
import com.brisania.setting.other.AboutUsActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;
import backend.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The Me tab, the profile and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Before
	public void setUp() {
		// Gives every test a fresh backend.
		TestSupport.freshBackend();
		// The double-click guard keeps its last tap in a static field that outlives the test,
		// while the looper clock starts anew, so without this a test's first click could fall
		// inside the guard window and be ignored.
		MainSupport.freshTaps();
	}

	/**
	 * Logs in with the password "secret1" and the given nickname, then taps the 我 tab, so callers
	 * get a main screen that is already showing the Me tab.
	 */
	private static BrisaniaMainActivity meTab(String account, String nickname) {
		BrisaniaMainActivity main = TestSupport.logIn(account, "secret1", nickname);
		tab(main, "我");
		return main;
	}

	/**
	 * Taps the settings row and opens the settings screen it started; the AssertionError from next
	 * signals that a different screen opened.
	 */
	private static SettingActivity settings(BrisaniaMainActivity main) {
		click(main.findViewById(R.id.setting_rl));
		return next(main, SettingActivity.class);
	}

	private static Store.User user(String account) {
		return Backend.store().userByAccount(account);
	}

	@Test
	public void meTabShowsProfileAndBalanceAndOpensItsRows() {
		// The balance is written into the store before login, so the Me tab can only show it by
		// fetching it from the server.
		long uid = Backend.addUser("13800000041", "secret1", "我的妈妈");
		Backend.store().user(uid).balance = 25;
		BrisaniaMainActivity main = MainSupport.logInAs("13800000041", "secret1");
		tab(main, "我");
		TextView balance = (TextView) main.findViewById(R.id.balance_num_tv);
		// The fetch is asynchronous, so the test waits until the whole amount shows as "25元".
		TestSupport.waitFor("the balance", () -> "25元".contentEquals(balance.getText()));
		assertEquals("我的妈妈", ((TextView) main.findViewById(R.id.setting_username_tv)).getText().toString());
		// A new user has no avatar yet, so the upload tip shows; the avatar test expects it to be
		// GONE once one is saved.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_avatar_tips).getVisibility());

		// Each pair is a row's view id and the activity that clicking it must start.
		Object[][] rows = { { R.id.user_info_rl, BrisaniaUserInfoActivity.class }, { R.id.baby_rl, BabyListActivity.class },
				{ R.id.wallet_rl, MyWalletActivity.class }, { R.id.care_rl, MyCareBabyActivity.class },
				{ R.id.family_rl, FamilyMemberActivity.class }, { R.id.give_rl, GiveRecordActivity.class },
				{ R.id.order_rl, OrderActivity.class }, { R.id.setting_rl, SettingActivity.class } };
		for (Object[] row : rows) {
			click(main.findViewById((Integer) row[0]));
			// nextIntent consumes the started intent, so each iteration checks only the screen its
			// own click opened.
			nextIntent(main, (Class<?>) row[1]);
		}
		// The avatar tip opens the same profile screen as the profile row, told apart only by the
		// "flag" extra.
		click(main.findViewById(R.id.rl_avatar_tips));
		assertEquals("avatar", nextIntent(main, BrisaniaUserInfoActivity.class).getStringExtra("flag"));
	}

	/**
	 * Native graphics mode makes the bitmap below really drawn and compressed, so the crop screen
	 * gets a picture it can decode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editProfileWithNewAvatarShowsOnMainScreen() throws Exception {
		BrisaniaMainActivity main = meTab("13800000042", "头像妈妈");
		click(main.findViewById(R.id.user_info_rl));
		BrisaniaUserInfoActivity info = next(main, BrisaniaUserInfoActivity.class);
		TextView nickname = (TextView) info.findViewById(R.id.nickname_tv);
		// The profile loads asynchronously; the nickname appearing shows it has arrived before any
		// field is changed.
		TestSupport.waitFor("the profile", () -> "头像妈妈".contentEquals(nickname.getText()));

		click(info.findViewById(R.id.sex_rl));
		// Choosing 女 is what is later saved as gender 1.
		MainSupport.clickInDialog("女");
		assertEquals("女", ((TextView) info.findViewById(R.id.sex_tv)).getText().toString());
		((TextView) info.findViewById(R.id.email_edit)).setText("mama@example.com");

		// the avatar: pick a picture in the gallery, crop it
		File picture = new File(info.getCacheDir(), "photo.png");
		// A 400×300 bitmap filled with one colour and saved as a PNG in the cache dir gives the
		// gallery pick a real file to return.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers the gallery provider so the content Uri handed back by the pick can be opened.
		Robolectric.setupContentProvider(GalleryProvider.class, GalleryProvider.AUTHORITY);
		click(info.findViewById(R.id.user_header_rl));
		MainSupport.clickInDialog("相册");
		// Choosing 相册 starts a pick for a result; the test answers it with the picture's Uri as if
		// the user had picked it.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.add(info, picture)));
		// The app answers the pick by starting a crop for a result; the test runs the crop screen
		// itself and passes its result back.
		Intent cropRequest = shadowOf(info).getNextStartedActivityForResult().intent;
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
		// Puts the crop error into the failure message, so a failed crop says why.
		assertEquals(String.valueOf(com.brisania.crop.Crop.getError(shadowOf(crop).getResultIntent())), Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(info).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		// The right-hand title button saves the profile; the screen finishes once the save has
		// gone through.
		click(info.findViewById(R.id.tv_right));
		TestSupport.waitFor("the profile to be saved", info::isFinishing);
		Store.User u = user("13800000042");
		assertEquals(Integer.valueOf(1), u.gender);
		assertEquals("mama@example.com", u.email);
		assertNull(u.birthdate); // no birthday was chosen, so none is saved
		assertNotNull(u.attachmentId);
		byte[] png = Backend.store().attachments.get(u.attachmentId).data;
		assertTrue(png.length > 0);
		// The id of the uploaded attachment is also kept in the app's preferences.
		assertEquals(u.attachmentId.longValue(), PreferencesUtils.getLong(main, "UAttachmentId", 1));
		// the Me tab of the main screen now shows the new avatar instead of the upload tip
		TestSupport.idle();
		assertEquals(View.GONE, main.findViewById(R.id.rl_avatar_tips).getVisibility());
	}

	@Test
	public void changePasswordRefusesWrongOldOrMismatchAndNewOneLogsIn() {
		BrisaniaMainActivity main = meTab("13800000043", "密码妈妈");
		SettingActivity settings = settings(main);
		click(settings.findViewById(R.id.tv_setting_modify_password));
		BrisaniaModifyPasswordActivity pw = next(settings, BrisaniaModifyPasswordActivity.class);

		// Mismatched new passwords are caught on the device: a toast shows and no modify request
		// is sent.
		fill(pw, "secret1", "newpass1", "newpass2");
		assertEquals("两次新密码不一致哦~", toast());
		assertEquals(0, count("/api/user/password/modify"));

		fill(pw, "wrong00", "newpass1", "newpass1");
		// A wrong old password does reach the server; it answers with a refusal dialog, the screen
		// stays open and the stored password is unchanged.
		TestSupport.waitFor("the refusal", () -> dialogText().contains("原密码错误"));
		assertFalse(pw.isFinishing());
		assertEquals("secret1", user("13800000043").password);

		// With the right old password and matching new ones, the password is changed and the
		// screen closes.
		fill(pw, "secret1", "newpass1", "newpass1");
		TestSupport.waitFor("the change", pw::isFinishing);
		assertEquals("newpass1", user("13800000043").password);

		// A fresh login with the new password must work and store this user's id under "uid".
		BrisaniaMainActivity again = MainSupport.logInAs("13800000043", "newpass1");
		assertEquals(user("13800000043").id, PreferencesUtils.getLong(again, "uid", 0));
	}

	/**
	 * Fills the three password fields and taps save; click waits out the tap guard, so calling
	 * this several times in a row is fine.
	 */
	private static void fill(BrisaniaModifyPasswordActivity pw, String old, String neu, String repeat) {
		((TextView) pw.findViewById(R.id.old_password_edit)).setText(old);
		((TextView) pw.findViewById(R.id.new_password_edit)).setText(neu);
		((TextView) pw.findViewById(R.id.repeat_new_password_edit)).setText(repeat);
		click(pw.findViewById(R.id.tv_right));
	}

	@Test
	public void feedbackIsStoredAndEmptyOrBadContactRefused() {
		BrisaniaMainActivity main = meTab("13800000044", "反馈妈妈");
		SettingActivity settings = settings(main);
		click(settings.findViewById(R.id.tv_setting_feedback));
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		TextView content = (TextView) feedback.findViewById(R.id.et_content);
		TextView contact = (TextView) feedback.findViewById(R.id.et_contact);

		// Empty content is refused first, before the contact is checked.
		click(feedback.findViewById(R.id.tv_right));
		assertEquals("内容不能为空！", toast());
		content.setText("希望可以导出相册");
		contact.setText("abc");
		click(feedback.findViewById(R.id.tv_right));
		// A contact like "abc" is refused on the device too, as the zero request count shows.
		assertEquals("请输入正确的联系方式", toast());
		assertEquals(0, count("/api/feedback/save"));

		contact.setText("13900001111");
		click(feedback.findViewById(R.id.tv_right));
		TestSupport.waitFor("the feedback to be sent", feedback::isFinishing);
		// The store was reset in setUp, so the first stored feedback is the one sent here; its
		// creator is kept as the user id in text form.
		Map<String, String> sent = Backend.store().feedbacks.get(0);
		assertEquals("希望可以导出相册", sent.get("content"));
		assertEquals("13900001111", sent.get("contact"));
		assertEquals(String.valueOf(user("13800000044").id), sent.get("createdBy"));
	}

	@Test
	public void aboutUsTellsOfTheApp() {
		SettingActivity settings = settings(meTab("13800000045", "关于妈妈"));
		click(settings.findViewById(R.id.tv_setting_about_us));
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		String shown = TestSupport.screenText(about.getWindow().getDecorView());
		assertTrue(shown, shown.contains("关于我们"));
		// The page must show the app's own AboutUsWeb string as well as its title.
		assertTrue(shown, shown.contains(about.getString(R.string.AboutUsWeb)));
	}

	@Test
	public void logOutClearsSessionAndReturnsToLoginForm() {
		BrisaniaMainActivity main = meTab("13800000046", "退出妈妈");
		SettingActivity settings = settings(main);
		click(settings.findViewById(R.id.btn_setting_logout));
		assertTrue(dialogText().contains("确定退出当前账号吗？"));
		// Confirming the dialog logs the user out and opens the login form.
		MainSupport.clickInDialog("退出");
		LoginActivity login = next(settings, LoginActivity.class);
		// The session is gone: "uid" reads 0 and the "Access" value is removed.
		assertEquals(0, PreferencesUtils.getLong(login, "uid", 0));
		assertNull(PreferencesUtils.getString(login, "Access"));
		// Both the main screen and the settings screen are closed, so Back cannot return to the
		// logged-in screens.
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertNotNull(login.findViewById(R.id.tv_login));
	}
}
