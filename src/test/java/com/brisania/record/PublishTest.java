/*
 * Tests of the diary publish screen for a user with two babies. The full test fills in text,
 * photos, a voice clip, yesterday's date, both babies, public visibility and a milestone. It then
 * runs the upload and checks that one diary is stored per baby, with every part in place. The
 * other tests check that empty or voice-only diaries are refused, that a diary written offline
 * stays queued and is sent from the offline list, that a photo can be removed in preview while a
 * collage counts as one picture, and that a collage made after a pause and resume is added only
 * once. Every test goes through `openPublish` or the same navigation: Record tab, then its
 * right-hand button.
 */
package com.brisania.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brisania.BrisaniaApplication;
import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.publish.activity.BrisaniaPublishActivity;
import com.brisania.publish.activity.ChooseAuthorityActivity;
import com.brisania.publish.activity.ChooseBabyActivity;
import com.brisania.publish.activity.PictureViewActivity;
import com.brisania.puzzle.activity.PuzzlePickerActivity;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.setting.fragment.OfflineDiaryFragment;
import com.meet.baby.R;

import backend.Backend;
import backend.Store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private long uid;
	/**
	 * The two babies' timeline ids. A diary published to both babies must produce one stored diary
	 * for each id.
	 */
	private long tid;
	private long tid2;

	@Before
	public void setUp() {
		RecordSupport.fresh();
		uid = Backend.addUser("13800000052", "pw52", "豆豆爸");
		tid = RecordSupport.addBaby(uid, "豆豆");
		tid2 = RecordSupport.addBaby(uid, "妞妞");
	}

	@Test
	public void publishesADiaryWithPhotosVoiceBabiesAndVisibility() throws Exception {
		BrisaniaMainActivity main = RecordSupport.logInAs("13800000052", "pw52");
		RecordSupport.clickTab(main, 1);
		RecordSupport.click(RecordSupport.recordView(main, R.id.tv_right));
		BrisaniaPublishActivity publish = RecordSupport.next(main, BrisaniaPublishActivity.class);
		// Lets the screen's posted start-up work run before the test fills in its fields.
		TestSupport.idle();

		((EditText) publish.findViewById(R.id.publish_edit)).setText("第一次去公园");
		// two photos from the picker
		RecordSupport.clickAddPhoto(publish);
		// The picker is never run. Its started intent is answered directly with two picked files.
		Intent picker = shadowOf(publish).getNextStartedActivity();
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, RecordSupport.picked("a.png", "b.png"));
		// a voice clip
		RecordSupport.click(publish.findViewById(R.id.sound_img));
		// `record` supplies these bytes as the recorded clip. The screen then shows its duration
		// as 1 second ("1''").
		RecordSupport.record(publish.findViewById(R.id.sound_recording_img), "#!AMR\nhello".getBytes("UTF-8"));
		assertTrue(TestSupport.screenText(publish.getWindow().getDecorView()).contains("1''"));
		// yesterday
		RecordSupport.click(publish.findViewById(R.id.publish_time_tv));
		// The date is one day back, and it is later compared by day of the year with each stored
		// `diaryDate`.
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DAY_OF_MONTH, -1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// both babies
		RecordSupport.click(publish.findViewById(R.id.sound_img));
		RecordSupport.click(publish.findViewById(R.id.choose_baby_rl));
		ChooseBabyActivity babies = RecordSupport.next(publish, ChooseBabyActivity.class);
		// Selecting all babies and confirming returns both ids to the publish screen, which then
		// reports two chosen babies.
		RecordSupport.click(babies.findViewById(R.id.all_selected_tv));
		RecordSupport.click(babies.findViewById(R.id.tv_right));
		RecordSupport.returnResult(publish, babies);
		assertTrue(TestSupport.screenText(publish.getWindow().getDecorView()).contains("选择了2个宝贝"));
		// public
		RecordSupport.click(publish.findViewById(R.id.choose_public_rl));
		ChooseAuthorityActivity authority = RecordSupport.next(publish, ChooseAuthorityActivity.class);
		// The public choice is stored as `publicLevel` 1, which is checked below.
		RecordSupport.click(authority.findViewById(R.id.check_public_rl));
		RecordSupport.click(authority.findViewById(R.id.tv_right));
		RecordSupport.returnResult(publish, authority);
		assertTrue(TestSupport.screenText(publish.getWindow().getDecorView()).contains("公开"));
		// a milestone too
		RecordSupport.click(publish.findViewById(R.id.big_event_tv));

		RecordSupport.click(publish.findViewById(R.id.tv_right));
		// Publishing closes the screen at once. The upload itself only happens when `runUpload`
		// runs it.
		assertTrue(publish.isFinishing());
		RecordSupport.runUpload(publish);
		TestSupport.waitFor("two diaries", () -> RecordSupport.diariesWith("第一次去公园").size() == 2);

		List<Store.Diary> saved = RecordSupport.diariesWith("第一次去公园");
		List<Long> babies2 = new ArrayList<Long>();
		for (Store.Diary d : saved) {
			babies2.add(d.timelineId);
			// Each baby's diary carries the same two pictures and one voice clip.
			assertEquals(2, d.pictures.size());
			assertEquals(1, d.sounds.size());
			assertEquals(1, d.publicLevel);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(d.diaryDate);
			assertEquals(y.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
		}
		assertTrue(babies2.contains(tid) && babies2.contains(tid2));
		synchronized (Backend.LOCK) {
			// The stored sound attachment must match the recorded bytes exactly.
			assertEquals("#!AMR\nhello", new String(Backend.store().attachments.get(saved.get(0).sounds.get(0)).data, "UTF-8"));
			// One milestone event is expected, not one per baby's diary.
			assertEquals(1, Backend.store().events.size());
		}
		// the Record tab shows it
		TestSupport.waitFor("the diary on the Record tab", () -> RecordSupport.rows(RecordSupport.recordList(main)).toString().contains("第一次去公园"));
	}

	private BrisaniaPublishActivity openPublish() {
		BrisaniaMainActivity main = RecordSupport.logInAs("13800000052", "pw52");
		RecordSupport.clickTab(main, 1);
		RecordSupport.click(RecordSupport.recordView(main, R.id.tv_right));
		BrisaniaPublishActivity publish = RecordSupport.next(main, BrisaniaPublishActivity.class);
		TestSupport.idle();
		return publish;
	}

	@Test
	public void anEmptyDiaryOrAVoiceWithoutAPhotoIsRefused() throws Exception {
		BrisaniaPublishActivity publish = openPublish();
		((EditText) publish.findViewById(R.id.publish_edit)).setText("");
		// Empty text is refused with a dialog. A voice clip without a photo is refused with a
		// toast.
		RecordSupport.click(publish.findViewById(R.id.tv_right));
		assertTrue(TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("说点什么吧~"));

		((EditText) publish.findViewById(R.id.publish_edit)).setText("只有声音");
		RecordSupport.click(publish.findViewById(R.id.sound_img));
		RecordSupport.record(publish.findViewById(R.id.sound_recording_img), "#!AMR\nx".getBytes("UTF-8"));
		RecordSupport.click(publish.findViewById(R.id.tv_right));
		assertEquals("上传一张图片后方可发布录音", RecordSupport.toast());

		// Neither refusal may close the screen, start the upload service or write an
		// `UploadDiaryCache` row.
		assertTrue(!publish.isFinishing());
		assertEquals(null, shadowOf(publish).getNextStartedService());
		assertEquals(0, BrisaniaApplication.getDbManager().selector(UploadDiaryCache.class).count());
	}

	@Test
	public void aDiaryNotSentStaysQueuedAndGoesUpLater() throws Exception {
		BrisaniaPublishActivity publish = openPublish();
		ConnectivityManager cm = (ConnectivityManager) publish.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline. The original info is kept so the
		// network can be restored later.
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) publish.findViewById(R.id.publish_edit)).setText("地铁里写的");
		RecordSupport.clickAddPhoto(publish);
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
				RecordSupport.picked("c.png"));
		RecordSupport.click(publish.findViewById(R.id.tv_right));

		NotificationManager nm = (NotificationManager) publish.getSystemService(Context.NOTIFICATION_SERVICE);
		// Offline, the screen posts notification 998 telling the user to check the network. It
		// starts no service and sends no save request.
		assertEquals("请检查网络", shadowOf(nm).getNotification(998).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(null, shadowOf(publish).getNextStartedService());
		assertEquals(0, RecordSupport.count("/api/diary/save"));

		// later, online again, the app is started anew: the diary is still queued and is sent from the offline list
		shadowOf(cm).setActiveNetworkInfo(online);
		BrisaniaMainActivity main = RecordSupport.logInAs("13800000052", "pw52");
		RecordSupport.clickTab(main, 1);
		TestSupport.waitFor("the queued diary", () -> RecordSupport.rows(RecordSupport.recordList(main)).toString().contains("地铁里写的"));
		RecordSupport.clickRow(RecordSupport.recordList(main), "地铁里写的");
		OfflineDiaryFragment offline = RecordSupport.next(main, OfflineDiaryFragment.class);
		RecordSupport.click(offline.findViewById(R.id.tv_right));
		RecordSupport.runUpload(offline);
		TestSupport.waitFor("the diary saved", () -> RecordSupport.diariesWith("地铁里写的").size() == 1);
		assertEquals(1, RecordSupport.diariesWith("地铁里写的").get(0).pictures.size());
		// Notification 999 may not exist yet, so it is null-checked before its text is read. The
		// wait ends once it reports success.
		TestSupport.waitFor("upload done", () -> "上传成功".equals(shadowOf(nm).getNotification(999) == null ? null
				: shadowOf(nm).getNotification(999).extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void previewRemovesAPhotoAndACollageIsAdded() throws Exception {
		BrisaniaPublishActivity publish = openPublish();
		RecordSupport.clickAddPhoto(publish);
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
				RecordSupport.picked("d.png", "e.png"));
		// The grid has one cell per photo plus the trailing add cell.
		assertEquals(3, RecordSupport.gridCells(publish).size()); // two photos and the plus

		// preview the first photo and remove it
		RecordSupport.click(RecordSupport.gridCells(publish).get(0));
		PictureViewActivity preview = RecordSupport.next(publish, PictureViewActivity.class);
		// Tapping the first cell previews that photo, passing its path in "pictureUrl".
		assertTrue(preview.getIntent().getStringExtra("pictureUrl").endsWith("d.png"));
		RecordSupport.click(preview.findViewById(R.id.tv_right));
		// Removing the photo needs confirmation. Once the preview's result returns, the grid is
		// down to one photo plus the add cell.
		RecordSupport.click(RecordSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		RecordSupport.returnResult(publish, preview);
		assertEquals(2, RecordSupport.gridCells(publish).size());

		// a collage of two photos for the diary
		RecordSupport.click(publish.findViewById(R.id.puzzle_img));
		PuzzlePickerActivity puzzle = RecordSupport.next(publish, PuzzlePickerActivity.class);
		RecordSupport.click(puzzle.findViewById(R.id.tv_puzzle_add));
		shadowOf(puzzle).receiveResult(shadowOf(puzzle).getNextStartedActivity(), Activity.RESULT_OK,
				RecordSupport.picked("f.png", "g.png"));
		// "完成" builds the collage from the two picked files and closes the puzzle screen. The
		// publish grid gains a single cell, because the collage counts as one picture.
		RecordSupport.click(RecordSupport.withText(puzzle.getWindow().getDecorView(), "完成"));
		assertTrue(puzzle.isFinishing());
		TestSupport.idle();
		assertEquals(3, RecordSupport.gridCells(publish).size());

		((EditText) publish.findViewById(R.id.publish_edit)).setText("拼图日记");
		RecordSupport.click(publish.findViewById(R.id.tv_right));
		RecordSupport.runUpload(publish);
		TestSupport.waitFor("the diary saved", () -> RecordSupport.diariesWith("拼图日记").size() == 1);
		// The saved diary has 2 pictures: the remaining "e.png" and the collage.
		assertEquals(2, RecordSupport.diariesWith("拼图日记").get(0).pictures.size());
	}

	@Test
	public void aCollageMadeAfterTheScreenResumesIsAddedOnce() throws Exception {
		BrisaniaPublishActivity publish = openPublish();
		// the screen pauses behind another one and resumes on return, as on a phone
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(publish);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(publish);
		RecordSupport.click(publish.findViewById(R.id.puzzle_img));
		PuzzlePickerActivity puzzle = RecordSupport.next(publish, PuzzlePickerActivity.class);
		RecordSupport.click(puzzle.findViewById(R.id.tv_puzzle_add));
		shadowOf(puzzle).receiveResult(shadowOf(puzzle).getNextStartedActivity(), Activity.RESULT_OK,
				RecordSupport.picked("f.png", "g.png"));
		RecordSupport.click(RecordSupport.withText(puzzle.getWindow().getDecorView(), "完成"));
		TestSupport.idle();
		assertEquals(2, RecordSupport.gridCells(publish).size()); // the collage and the plus
	}
}
