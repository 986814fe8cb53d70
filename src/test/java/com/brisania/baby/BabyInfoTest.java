/*
 * Creates and edits babies through BrisaniaBabyInfoActivity. The first test fills the whole form
 * after logging in: the avatar is picked from a gallery provider and cropped, gender and role come
 * from a dialog and a popup, the birthday from a date picker, and the saved timeline, member role,
 * avatar attachment and preferences are read back from the backend. The second test shows the form
 * refuses a new baby without an avatar and an edited baby whose name is only spaces, and sends
 * nothing for the edit.
 */
package com.brisania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaBabyInfoActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.ChooseAddBabyWayActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;
import backend.Store;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyInfoTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
	}

	@Test
	public void createsABabyWithACroppedAvatarNameGenderBirthdayAndRole() {
		BrisaniaMainActivity main = BabyTestSupport.logIn("13800000020", "糖糖妈妈");
		// This user has no baby yet, so the Record tab starts ChooseAddBabyWayActivity.
		BabyTestSupport.tab(main, "记录");
		ChooseAddBabyWayActivity choose = BabyTestSupport.next(main, ChooseAddBabyWayActivity.class);
		BabyTestSupport.click(choose.findViewById(R.id.tv_add_baby));
		final BrisaniaBabyInfoActivity info = BabyTestSupport.next(choose, BrisaniaBabyInfoActivity.class);

		BabyTestSupport.click(info.findViewById(R.id.user_header_rl));
		// The header click shows a dialog; choosing 相册 starts the ACTION_PICK that
		// pickAndCropPicture answers.
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "相册");
		BabyTestSupport.pickAndCropPicture(info);
		((EditText) info.findViewById(R.id.nickname_edit)).setText("糖糖");
		BabyTestSupport.click(info.findViewById(R.id.baby_sex_rl));
		// Choosing 公主 is stored as gender 1, checked below.
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "公主");
		BabyTestSupport.click(info.findViewById(R.id.birthday_rl));
		DatePickerDialog date = (DatePickerDialog) BabyTestSupport.dialog();
		// Sets the date on the picker, then presses its OK button to hand it to the form.
		date.getDatePicker().updateDate(2023, Calendar.MAY, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BabyTestSupport.click(info.findViewById(R.id.relatives_rl));
		// The role popup is shown after the click is handled, so the test waits until it is
		// showing.
		TestSupport.waitFor("the roles", () -> BabyTestSupport.popup() != null && BabyTestSupport.popup().isShowing());
		// The item at position 1 is stored as role 2 for this user, checked below.
		BabyTestSupport.pickFromPopup(1);
		BabyTestSupport.click(info.findViewById(R.id.tv_right));
		// The screen finishes only after the backend has answered the save.
		TestSupport.waitFor("saving", () -> info.isFinishing());

		long me = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		// This user owns a single baby, so the first timeline is the one just created.
		Store.Timeline t = Backend.store().timelinesOf(me).get(0);
		assertEquals("糖糖", t.name);
		assertEquals(1, t.gender);
		// The birthday is compared field by field in the default time zone, as the date picker set
		// it.
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(t.birthdate);
		assertEquals(2023, born.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, born.get(Calendar.MONTH));
		assertEquals(6, born.get(Calendar.DAY_OF_MONTH));
		assertEquals(2, Backend.store().member(t.id, me).roleId);
		assertNotNull(t.attachmentId);
		android.graphics.Bitmap avatar = android.graphics.BitmapFactory.decodeByteArray(
				Backend.store().attachments.get(t.attachmentId).data, 0,
				Backend.store().attachments.get(t.attachmentId).data.length);
		// Equal width and height show the crop step produced a square avatar.
		assertEquals(avatar.getWidth(), avatar.getHeight());
		// The new baby becomes the current one under tid, and the cached TimelineView includes its
		// name.
		assertEquals(t.id, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));
		assertTrue(PreferencesUtils.getString(TestSupport.app(), "TimelineView").contains("糖糖"));
	}

	@Test
	public void refusesABabyWithoutAvatarOrName() {
		long me = Backend.addUser("13800000021", "secret", "多多爸爸");
		// The baby goes straight into the backend with this user as creator and role 1, without
		// using the form.
		final long baby = BabyTestSupport.addBaby(me, "多多");
		BrisaniaMainActivity main = BabyTestSupport.logIn("13800000021", "多多爸爸");
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.baby_rl));
		com.brisania.setting.activity.BabyListActivity list = BabyTestSupport.next(main,
				com.brisania.setting.activity.BabyListActivity.class);
		TestSupport.idle();
		BabyTestSupport.click(list.findViewById(R.id.add_baby_ll));
		BrisaniaBabyInfoActivity create = BabyTestSupport.next(list, BrisaniaBabyInfoActivity.class);
		((EditText) create.findViewById(R.id.nickname_edit)).setText("三宝");
		BabyTestSupport.click(create.findViewById(R.id.tv_right));
		// A name alone is not enough: the missing avatar is refused first, with a toast.
		assertEquals("还没有给宝贝选择头像哟～", BabyTestSupport.toast());

		// The babyId extra opens the form for an existing baby; its details arrive from the
		// network, hence the wait for the name.
		android.content.Intent edit = new android.content.Intent(TestSupport.app(), BrisaniaBabyInfoActivity.class)
				.putExtra("babyId", baby);
		final BrisaniaBabyInfoActivity info = org.robolectric.Robolectric
				.buildActivity(BrisaniaBabyInfoActivity.class, edit).setup().get();
		final EditText name = (EditText) info.findViewById(R.id.nickname_edit);
		TestSupport.waitFor("the details", () -> "多多".equals(name.getText().toString()));
		// A name made only of spaces counts as no name.
		name.setText("  ");
		BabyTestSupport.click(info.findViewById(R.id.tv_right));
		assertEquals("还没有给宝贝起名字哟～", BabyTestSupport.toast());
		TestSupport.idle();
		// No modify request was sent, and the stored name is unchanged.
		assertEquals(0, BabyTestSupport.count("/mobile/timeline/modify2"));
		assertEquals("多多", Backend.store().timelines.get(baby).name);
	}
}
