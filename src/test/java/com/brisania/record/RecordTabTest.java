/*
 * Robolectric tests of the main screen's second tab, the diary record list, run against the
 * in-memory Backend. Each test seeds users, babies, diaries, files or a queued offline diary
 * first, then calls openRecordTab, which logs in, switches to tab 1, waits for both timeline
 * requests and idles. Data seeded after that point would miss the first load. The tests then act
 * through RecordSupport helpers and check the rendered rows, the requests the Backend saw, the
 * activities started, the media player and the saved preferences.
 */
package com.brisania.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.TestSupport;
import com.brisania.activity.BabyAlbumActivity;
import com.brisania.activity.BabyBookActivity;
import com.brisania.activity.EventActivity;
import com.brisania.activity.UserTimeFlowActivity;
import com.brisania.loved.fragment.BrisaniaLovedAttention;
import com.brisania.publish.data.UploadDiaryCache;
import com.brisania.setting.fragment.OfflineDiaryFragment;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.activity.BrisaniaMainActivity;
import com.meet.baby.R;

import backend.Backend;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {

	private long uid;
	private long tid;

	/**
	 * Runs before each test. The phone number and password registered here must match the ones
	 * openRecordTab logs in with.
	 */
	@Before
	public void setUp() {
		RecordSupport.fresh();
		uid = Backend.addUser("13800000051", "pw51", "豆豆妈");
		tid = RecordSupport.addBaby(uid, "豆豆");
	}

	/**
	 * Returns only after RecordSupport.count reports at least one call to each of the diary and
	 * month timeline endpoints. The final idle lets the UI work queued by those responses run, so
	 * the list is filled when the test reads it.
	 */
	private BrisaniaMainActivity openRecordTab() {
		BrisaniaMainActivity main = RecordSupport.logInAs("13800000051", "pw51");
		RecordSupport.clickTab(main, 1);
		TestSupport.waitFor("the diaries", () -> RecordSupport.count("/api/diary/timeline/diary") > 0
				&& RecordSupport.count("/api/diary/timeline/month") > 0);
		TestSupport.idle();
		return main;
	}

	@Test
	public void browsesDiariesByMonthAndVisibilityAndLoadsMore() {
		// Worked layout: ten public diaries (level 1) that are 1 to 10 seconds old, a private one
		// (level -1) that is 20 seconds old, and a level-0 one that is 40 days old. Sorted newest
		// first, the first page holds the ten public ones, and the next page adds the other two,
		// giving 12 rows with the oldest at index 11.
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 10; i++) {
			RecordSupport.addDiary(uid, tid, "第" + i + "条", now - i * 1000L, 1, null);
		}
		RecordSupport.addDiary(uid, tid, "悄悄话", now - 20000L, -1, null);
		RecordSupport.addDiary(uid, tid, "上个月第一次笑", now - 40 * RecordSupport.DAY, 0, null);
		BrisaniaMainActivity main = openRecordTab();

		List<String> rows = RecordSupport.rows(RecordSupport.recordList(main));
		assertEquals(10, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("第1条") && rows.get(0).contains("公开"));

		// pull up: the next page
		RecordSupport.pullUp(main);
		TestSupport.waitFor("page 2", () -> RecordSupport.rows(RecordSupport.recordList(main)).size() == 12);
		assertTrue(RecordSupport.rows(RecordSupport.recordList(main)).get(11).contains("上个月第一次笑"));

		// the month strip: 全部, this month, last month
		HListView months = (HListView) RecordSupport.recordView(main, R.id.hlv_timeline);
		// Index 0 is all months, followed by one entry per month that has diaries, so index 2 is
		// the month of the 40-day-old diary.
		assertEquals(3, months.getChildCount());
		RecordSupport.clickMonth(months, 2);
		TestSupport.waitFor("last month", () -> RecordSupport.rows(RecordSupport.recordList(main)).size() == 1);
		assertTrue(RecordSupport.rows(RecordSupport.recordList(main)).get(0).contains("上个月第一次笑"));

		// all months again, then only the private diaries
		RecordSupport.clickMonth(months, 0);
		// Choosing all months reloads from the first page, hence 10 rows and not the 12 seen
		// before.
		TestSupport.waitFor("all months", () -> RecordSupport.rows(RecordSupport.recordList(main)).size() == 10);
		RecordSupport.click(RecordSupport.recordView(main, R.id.tv_left));
		RecordSupport.chooseVisibility("私密");
		TestSupport.waitFor("private", () -> RecordSupport.rows(RecordSupport.recordList(main)).size() == 1);
		assertTrue(RecordSupport.rows(RecordSupport.recordList(main)).get(0).contains("悄悄话"));
		// The private filter must reach the server as publicLevel=-1, the same level the private
		// diary was stored with.
		assertTrue(Backend.requests().toString().contains("publicLevel=-1"));
	}

	@Test
	public void playsAVoiceClipFromTheServer() throws Exception {
		// Starts with the AMR header, which the Backend's attachment download sniffs in order to
		// answer audio/amr.
		byte[] amr = "#!AMR\n voice of the baby".getBytes("UTF-8");
		long sound = RecordSupport.addFile(uid, amr, "v.amr", "audio/amr");
		RecordSupport.addDiary(uid, tid, "宝宝在唱歌", System.currentTimeMillis(), 0, sound);
		// The place where the app is expected to cache the downloaded clip, named by the
		// attachment id.
		File clip = TestSupport.app().getFileStreamPath("Brisania_audio_" + sound + ".amr");
		// ShadowMediaPlayer only accepts a data source that has media info registered. This one is
		// a 3000 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		BrisaniaMainActivity main = openRecordTab();

		ListView list = RecordSupport.recordList(main);
		// Header views come first in a ListView, so the first diary row sits at the index equal to
		// their count.
		BrisaniaAudioPlayer button = RecordSupport.find(list.getChildAt(list.getHeaderViewsCount()), BrisaniaAudioPlayer.class);
		RecordSupport.click(button);
		TestSupport.waitFor("playing", () -> button.currentState == BrisaniaAudioPlayer.STATE_PLAYING);

		MediaPlayer mp = RecordSupport.mediaPlayer();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(mp).getDataSource());
		// The cached file holds exactly the uploaded bytes, so playback used the downloaded copy.
		assertArrayEquals(amr, Files.readAllBytes(clip.toPath()));
	}

	@Test
	public void resendsAnOfflineDiary() throws Exception {
		// A diary queued in the app's local database as if it had been written offline, for the
		// same user and baby. It is saved before the tab opens so that the first load shows it.
		UploadDiaryCache c = new UploadDiaryCache();
		c.setUid(uid);
		c.setTid(tid);
		c.setTids(String.valueOf(tid));
		c.setDiaryContent("没网时写的日记");
		c.setPublicDiary("0");
		c.setCreatedDate(System.currentTimeMillis());
		c.setDeviceId(2);
		c.setNickname("豆豆妈");
		BrisaniaApplication.getDbManager().save(c);
		BrisaniaMainActivity main = openRecordTab();

		ListView list = RecordSupport.recordList(main);
		// The queued entry is listed first and is labelled as an offline log.
		assertTrue(RecordSupport.rows(list).get(0), RecordSupport.rows(list).get(0).contains("离线日志"));
		assertFalse(RecordSupport.rows(list).get(0), RecordSupport.rows(list).get(0).contains("￥"));
		RecordSupport.clickRow(list, "没网时写的日记");
		OfflineDiaryFragment offline = RecordSupport.next(main, OfflineDiaryFragment.class);
		assertTrue(TestSupport.screenText(offline.getWindow().getDecorView()).contains("没网时写的日记"));

		// Pressing the right title button closes the offline screen at once. The upload is run
		// separately afterwards, which is why isFinishing is checked before runUpload.
		RecordSupport.click(offline.findViewById(R.id.tv_right));
		assertTrue(offline.isFinishing());
		RecordSupport.runUpload(offline);
		// Success shows on both sides: the Backend stores the diary on the baby's timeline, and
		// the local queue table ends up empty.
		TestSupport.waitFor("the diary saved", () -> RecordSupport.diaryWith("没网时写的日记") != null);
		assertEquals(tid, RecordSupport.diaryWith("没网时写的日记").timelineId);
		TestSupport.waitFor("the queue emptied",
				() -> BrisaniaApplication.getDbManager().selector(UploadDiaryCache.class).count() == 0);
	}

	@Test
	public void headerOpensTheBabysScreens() {
		RecordSupport.addDiary(uid, tid, "一条日记", System.currentTimeMillis(), 0, null);
		BrisaniaMainActivity main = openRecordTab();
		// Opening the tab stores the selected baby's id under the preference key tid.
		assertEquals(tid, PreferencesUtils.getLong(main, "tid", 0));
		// Pairs of a header view id and the class that clicking that view must start.
		Object[][] shortcuts = { { R.id.tv_album, BabyAlbumActivity.class }, { R.id.baby_book_rl, BabyBookActivity.class },
				{ R.id.timeflow_rl, UserTimeFlowActivity.class }, { R.id.event_rl, EventActivity.class },
				{ R.id.tv_relatives, BrisaniaLovedAttention.class } };
		for (Object[] s : shortcuts) {
			RecordSupport.click(RecordSupport.recordView(main, (Integer) s[0]));
			// getNextStartedActivity takes the started intents in order and removes each one, so
			// every click is checked against its own intent.
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void guideShowsOnceAfterTheFirstDiaries() {
		RecordSupport.addDiary(uid, tid, "一条日记", System.currentTimeMillis(), 0, null);
		BrisaniaMainActivity main = openRecordTab();
		// The guide shows on the first load that has diaries, and the isGuide preference flips to
		// false.
		assertEquals(1, RecordSupport.guides(main));
		assertFalse(PreferencesUtils.getBoolean(main, "isGuide", true));

		RecordSupport.click(RecordSupport.recordView(main, R.id.tv_left)); // nothing
		RecordSupport.chooseVisibility("公开"); // loads the diaries again
		// Waits for a second diary request, then idles so that any guide this load would show has
		// had its chance to appear.
		TestSupport.waitFor("second load", () -> RecordSupport.count("/api/diary/timeline/diary") >= 2);
		TestSupport.idle();
		assertEquals(1, RecordSupport.guides(main));
	}
}
