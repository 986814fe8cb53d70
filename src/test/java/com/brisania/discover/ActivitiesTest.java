/*
 * Runs the activity area of the Discover tab from start to finish. The test publishes two
 * activities under two activity tags, plus an article tag that must stay out of the tag bar. It
 * gives only the second activity a date, logs in, and opens the list through area 0. It then
 * switches tags and opens the dated activity. It checks the undated row's placeholder time, the
 * formatted date on the list row and on the detail screen, and the post id carried to the detail
 * screen.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.ActivitiesActivity;
import com.brisania.activity.ActivitiesDetailActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.widgets.BrisaniaListView;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import backend.Backend;
import backend.Content;
import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Before
	public void setUp() {
		// Each test starts from a fresh backend before any content is published.
		TestSupport.freshBackend();
		// Idles the main looper for a second so that delayed start-up steps have run and the first
		// tap is not dropped by the half-second tap guard.
		later();
	}

	@Test
	public void browseActivitiesByTagAndOpenOne() throws Exception {
		long outdoor = Content.addTerm("activity_tag", "户外");
		long indoor = Content.addTerm("activity_tag", "室内");
		Content.addTerm("post_tag", "育儿");
		Content.publishPost(Content.ACTIVITY, "亲子采摘节", "小编", "<p>一起去摘草莓</p>", outdoor);
		final long paint = Content.publishPost(Content.ACTIVITY, "亲子绘画课", "小编", "<p>带上画笔</p>", indoor);
		// Ten days ahead: 10 × 86,400,000 ms = 864,000,000 ms, so the date is in the future.
		long when = System.currentTimeMillis() + 10L * 86400000L;
		// Writes the stored post under Backend.LOCK, the same lock DiscoverSupport holds while it
		// builds store objects.
		synchronized (Backend.LOCK) {
			Backend.store().posts.get(paint).activityDate = when;
		}
		// Uses the same pattern the screen is expected to print, with the month and day
		// zero-padded to two digits each.
		String day = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(when);
		BrisaniaMainActivity main = TestSupport.logIn("13800000078", "pw78", "小明妈妈");

		// Index 0 picks rl_area_0, the activities area, and returns the Intent that the tap
		// started.
		Intent listIntent = tapArea(main, 0);
		assertEquals(ActivitiesActivity.class.getName(), listIntent.getComponent().getClassName());
		final ActivitiesActivity screen = open(listIntent);
		final ListView list = ((BrisaniaListView) screen.findViewById(R.id.lv)).getRefreshableView();
		final HListView tags = (HListView) screen.findViewById(R.id.hlv);
		waitFor("the first tag's activities", () -> rowWith(list, "亲子采摘节") != null);
		// The tag bar lists only activity_tag terms, so the post_tag term must not appear.
		assertNull(findText(tags, "育儿"));
		// The first post never had activityDate set, so its row shows the "to be decided" time
		// text.
		assertTrue(findText(rowWith(list, "亲子采摘节"), "时间：待定") != null);

		tapTag(tags, "室内");
		// Both conditions must hold, so the wait ends only after the list has been replaced rather
		// than extended.
		waitFor("the other tag", () -> rowWith(list, "亲子绘画课") != null && rowWith(list, "亲子采摘节") == null);
		assertTrue(findText(rowWith(list, "亲子绘画课"), "时间：" + day) != null);
		clickRow(list, "亲子绘画课");
		Intent detailIntent = started(screen);
		assertEquals(ActivitiesDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		// The default of 0 makes a missing postId extra fail, because published ids are compared
		// here.
		assertEquals(paint, detailIntent.getLongExtra("postId", 0));

		final ActivitiesDetailActivity detail = open(detailIntent);
		waitFor("the activity", () -> TestSupport.screenText(detail.getWindow().getDecorView()).contains("亲子绘画课"));
		String text = TestSupport.screenText(detail.getWindow().getDecorView());
		assertTrue(text, text.contains("活动详情") && text.contains("时间：" + day));
	}
}
