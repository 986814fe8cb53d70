/*
 * Tests the time-flow screens. It covers listing the user's flows together with those still queued
 * locally, making one from twelve album photos with a title, refusing fewer than twelve, and
 * swapping one photo for another from the album. Photos are seeded as diaries with pictures, and
 * the make screen loads them from Backend. Publishing finishes the make screen and starts
 * UploadTimeFlowService, which the test runs itself before reading the stored flow. openList and
 * openMake bring each test to the make screen as a user would.
 */
package com.brisania.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brisania.BrisaniaApplication;
import com.brisania.TestSupport;
import com.brisania.activity.TimeFlowPicsReplaceActivity;
import com.brisania.activity.UserTimeFlowActivity;
import com.brisania.entity.DBUnUploadTimeFlow;
import com.brisania.entity.UnUploadTimeFlowInfo;
import com.brisania.service.UploadTimeFlowService;
import com.brisania.timeline.activity.BrisaniaMakeTimeflowActivity;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.widgets.BrisaniaListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Calendar;

import backend.Backend;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Time-flows: the user's list, making one from twelve album photos, replacing a photo. */
@RunWith(RobolectricTestRunner.class)
public class TimeFlowTest {

	/**
	 * Local time at 10:00 on the day. Here month is 1-based and is turned into Calendar's 0-based
	 * one, so date(6, 1) is 1 June 2016.
	 */
	static long date(int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2016, month - 1, day, 10, 0);
		return c.getTimeInMillis();
	}

	/** n album photos of the baby, in diaries of March to May 2016; returns the ids */
	static Long[] albumPhotos(Fixture f, int n) {
		Long[] ids = new Long[n];
		for (int i = 0; i < n; i++) {
			// i % 3 cycles March, April and May, and the day is i + 1, so photo 4 is 5 April and
			// photo 11 is 12 May. A larger n gives days past a month's end, which the lenient
			// Calendar rolls into the next month.
			long d = date(3 + i % 3, 1 + i);
			// Each 640 x 640 photo sits in its own diary with the same date.
			ids[i] = f.photo(640, 640, d);
			f.diary("照片" + i, d, ids[i]);
		}
		return ids;
	}

	static UserTimeFlowActivity openList() {
		return Robolectric.buildActivity(UserTimeFlowActivity.class,
				new Intent(TestSupport.app(), UserTimeFlowActivity.class)).setup().get();
	}

	static BrisaniaMakeTimeflowActivity openMake(UserTimeFlowActivity list) {
		// Lets the list load before the click. The wait then needs both the album request and the
		// list's adapter, and the last idle runs what the adapter posted.
		TestSupport.idle();
		Fixture.click(list.findViewById(R.id.iv_make_time_flow));
		BrisaniaMakeTimeflowActivity make = Fixture.next(list, BrisaniaMakeTimeflowActivity.class);
		TestSupport.waitFor("the photos", () -> Fixture.count("/mobile/album/all") > 0
				&& ((ListView) make.findViewById(R.id.dslvList)).getAdapter() != null);
		TestSupport.idle();
		return make;
	}

	@Test
	public void theUsersTimeFlowsShowWithTheUploadingOnes() throws Exception {
		Fixture f = Fixture.loggedInWithBaby();
		// A flow already stored on Backend, with one picture.
		synchronized (Backend.LOCK) {
			Store.TimeFlow t = new Store.TimeFlow();
			t.id = Backend.store().nextId();
			t.createdBy = f.uid;
			t.timelineId = f.tid;
			t.title = "春天的小米";
			t.createdDate = System.currentTimeMillis();
			t.pictures.add(f.photo(640, 640, date(3, 1)));
			Backend.store().timeflows.put(t.id, t);
		}
		UnUploadTimeFlowInfo waiting = new UnUploadTimeFlowInfo();
		waiting.setUid(f.uid);
		waiting.setTid(f.tid);
		waiting.setTitle("夏天的小米");
		waiting.setTimeflowList(new ArrayList<com.brisania.publish.data.ImageBean>());
		DBUnUploadTimeFlow row = new DBUnUploadTimeFlow();
		// The queued flow lives in the row as a JSON string written by Jackson.
		row.setUnUploadTimeFlowInfo(new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(waiting));
		BrisaniaApplication.getDbManager().save(row);

		UserTimeFlowActivity list = openList();
		TestSupport.waitFor("the time-flows", () -> Fixture.text(list).contains("春天的小米"));
		assertTrue(Fixture.text(list), Fixture.text(list).contains("夏天的小米"));
		// The list marks the queued flow with this bracketed tag.
		assertTrue(Fixture.text(list).contains("[离线时光流]"));
	}

	@Test
	public void aTimeFlowOfTwelveAlbumPhotosIsMadeWithATitleAndUploaded() {
		Fixture f = Fixture.loggedInWithBaby();
		Long[] photos = albumPhotos(f, 12);
		UserTimeFlowActivity list = openList();
		BrisaniaMakeTimeflowActivity make = openMake(list);

		// The title field is found through the photo list; its click opens a BrisaniaInputAlert.
		Fixture.click(make.findViewById(R.id.dslvList).findViewById(R.id.edit_tilte_tv));
		BrisaniaInputAlert title = (BrisaniaInputAlert) ShadowDialog.getLatestDialog();
		title.getInputAlertView().getInput().setText("小米的春天");
		Fixture.click(title.getInputAlertView().getOkBtn());

		// Publishing closes the make screen and starts the upload service.
		Fixture.click(make.findViewById(R.id.tv_right));
		assertTrue(make.isFinishing());
		Intent service = shadowOf(make).getNextStartedService();
		assertEquals(UploadTimeFlowService.class.getName(), service.getComponent().getClassName());
		// The list started the make screen for a result. Handing it RESULT_OK lets the list show
		// the new title before the upload has run.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
		TestSupport.idle();
		assertTrue(Fixture.text(list), Fixture.text(list).contains("小米的春天"));

		// The service runs only here, so Backend holds the flow only after this.
		Robolectric.buildService(UploadTimeFlowService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor("the time-flow stored", () -> !Backend.store().timeflows.isEmpty());
		Store.TimeFlow t = Backend.store().timeflows.values().iterator().next();
		assertEquals("小米的春天", t.title);
		assertEquals(f.tid, t.timelineId);
		assertEquals(12, t.pictures.size());
		// Twelve pictures that include all twelve seeded ids leave room for no extra one.
		assertTrue(t.pictures.containsAll(java.util.Arrays.asList(photos)));
	}

	@Test
	public void tooFewPhotosAreRefused() {
		Fixture.loggedInWithBaby();
		BrisaniaMakeTimeflowActivity make = openMake(openList());
		// Nothing is seeded, so the make screen has no photos and publishing stops at a toast.
		Fixture.click(make.findViewById(R.id.tv_right));
		assertEquals("照片不足12张", Fixture.toast());
		assertFalse(make.isFinishing());
		assertNull(shadowOf(make).getNextStartedService());
	}

	@Test
	public void aPhotoIsReplacedWithOneFromTheAlbum() {
		Fixture f = Fixture.loggedInWithBaby();
		albumPhotos(f, 12);
		long other = f.photo(640, 640, date(6, 1));
		f.diary("六月", date(6, 1), other);
		// the make screen picks the 12 of March to May; June's photo stays out unless chosen
		BrisaniaMakeTimeflowActivity make = openMake(openList());
		ListView photos = (ListView) make.findViewById(R.id.dslvList);
		// Clicks the list item at position 1, which opens the dialog of replace choices.
		photos.performItemClick(null, 1, 1);
		Fixture.clickInDialog("替换相册图片");
		ShadowActivity.IntentForResult replace = shadowOf(make).getNextStartedActivityForResult();
		TimeFlowPicsReplaceActivity album = Robolectric.buildActivity(TimeFlowPicsReplaceActivity.class,
				replace.intent).setup().get();
		PullToRefreshGridView grid = (PullToRefreshGridView) album.findViewById(R.id.pics_gv);
		TestSupport.waitFor("the album's months", () -> Fixture.count("/api/album/month") > 0
				&& grid.getRefreshableView().getAdapter().getCount() > 0);
		// choose June, the newest month, and its photo
		it.sephiroth.android.library.widget.HListView months = (it.sephiroth.android.library.widget.HListView) album
				.findViewById(R.id.hlv);
		// The app ignores a second click too soon after the last one, so time moves 600 ms first,
		// as Fixture.click does.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		months.performItemClick(null, 0, 0);
		TestSupport.waitFor("June's photo", () -> Fixture.count("month=6") > 0
				&& grid.getRefreshableView().getAdapter().getCount() == 1);
		grid.getRefreshableView().performItemClick(null, 0, 0);
		// Choosing a photo finishes the album screen; its result is then passed to the make screen
		// by hand.
		assertTrue(album.isFinishing());
		shadowOf(make).receiveResult(replace.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		Fixture.click(make.findViewById(R.id.tv_right));
		Robolectric.buildService(UploadTimeFlowService.class, shadowOf(make).getNextStartedService()).create()
				.startCommand(0, 1);
		TestSupport.waitFor("the time-flow stored", () -> !Backend.store().timeflows.isEmpty());
		Store.TimeFlow t = Backend.store().timeflows.values().iterator().next();
		// The swap keeps twelve pictures and brings June's photo in.
		assertEquals(12, t.pictures.size());
		assertTrue(t.pictures.toString(), t.pictures.contains(other));
	}
}
