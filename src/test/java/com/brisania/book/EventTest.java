/*
 * Checks the milestone list and the publish screen. Stored milestones come from Backend and queued
 * ones from the app's local database, and the list shows both. Publishing hands the text and photo
 * to UploadService, which the test runs itself before reading Backend's store. Each test starts
 * from Fixture.loggedInWithBaby, which also empties the local upload queues.
 */
package com.brisania.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brisania.BrisaniaApplication;
import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaPublishEventActivity;
import com.brisania.activity.EventActivity;
import com.brisania.publish.data.UploadEventCache;
import com.brisania.service.UploadService;
import com.brisania.widgets.BrisaniaListView;
import com.meet.baby.R;

import java.io.File;

import backend.Backend;
import backend.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The baby's milestones (大事件). */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Test
	public void milestonesShowWithTheUploadingOnesAndOneIsDeleted() throws Exception {
		Fixture f = Fixture.loggedInWithBaby();
		synchronized (Backend.LOCK) {
			Events.Event e = new Events.Event();
			e.id = Backend.store().nextId();
			e.timelineId = f.tid;
			e.createdBy = f.uid;
			e.content = "第一次走路";
			// One day earlier than the queued milestone below.
			e.activityDate = System.currentTimeMillis() - Fixture.DAY;
			Backend.store().events.put(e.id, e);
		}
		UploadEventCache waiting = new UploadEventCache();
		waiting.setUid(f.uid);
		waiting.setTid(f.tid);
		waiting.setActivityContent("第一次说话");
		waiting.setActivityDate(System.currentTimeMillis());
		waiting.setCreatedDate(System.currentTimeMillis());
		// Saved only in the app's database, so the list can show it only from the local queue.
		BrisaniaApplication.getDbManager().save(waiting);

		final EventActivity events = Robolectric.buildActivity(EventActivity.class,
				new Intent(TestSupport.app(), EventActivity.class)).setup().get();
		TestSupport.waitFor("the milestones", () -> Fixture.text(events).contains("第一次走路"));
		assertTrue(Fixture.text(events).contains("第一次说话"));

		ListView list = ((BrisaniaListView) events.findViewById(R.id.lv_event)).getRefreshableView();
		// rows: the list's header, the uploading milestone, the stored one
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		// Confirms the long click's dialog. Backend deletes the stored milestone, and the queued
		// row at position 1 stays.
		Fixture.clickInDialog("确定");
		TestSupport.waitFor("the milestone deleted", () -> Backend.store().events.isEmpty());
		TestSupport.waitFor("the list updated", () -> !Fixture.text(events).contains("第一次走路"));
		assertTrue(Fixture.text(events).contains("第一次说话"));
	}

	@Test
	public void aMilestoneWithTextDateAndPhotoIsPublished() {
		Fixture f = Fixture.loggedInWithBaby();
		EventActivity events = Robolectric.buildActivity(EventActivity.class,
				new Intent(TestSupport.app(), EventActivity.class)).setup().get();
		// Lets the list's first load finish before tv_right is clicked.
		TestSupport.idle();
		Fixture.click(events.findViewById(R.id.tv_right));
		BrisaniaPublishEventActivity publish = Fixture.next(events, BrisaniaPublishEventActivity.class);
		((EditText) publish.findViewById(R.id.publish_edit)).setText("第一次叫妈妈");
		Fixture.click(publish.findViewById(R.id.album_img));
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = Fixture.pngFile("event.png", 640, 480);
		// A 640 x 480 PNG comes back as the gallery's pick; its content URI resolves through
		// Fixture's gallery provider.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, Fixture.picked(photo));
		Fixture.click(publish.findViewById(R.id.tv_right));
		assertTrue(publish.isFinishing());

		// Robolectric records started services without running them, so the test creates
		// UploadService itself. startCommand(0, 1) passes no flags and start id 1.
		Intent service = shadowOf(publish).getNextStartedService();
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor("the milestone stored", () -> !Backend.store().events.isEmpty());
		Events.Event e = Backend.store().events.values().iterator().next();
		assertEquals("第一次叫妈妈", e.content);
		assertEquals(f.tid, e.timelineId);
		// The photo became an attachment with bytes in the store.
		assertNotNull(e.pictureId);
		assertTrue(Backend.store().attachments.get(e.pictureId).data.length > 0);
	}

	@Test
	public void anEmptyMilestoneIsRefused() {
		Fixture.loggedInWithBaby();
		BrisaniaPublishEventActivity publish = Robolectric.buildActivity(BrisaniaPublishEventActivity.class,
				new Intent(TestSupport.app(), BrisaniaPublishEventActivity.class)).setup().get();
		((EditText) publish.findViewById(R.id.publish_edit)).setText("   ");
		// Whitespace-only text counts as empty: the screen stays open, starts no upload and sends
		// no create request.
		Fixture.click(publish.findViewById(R.id.tv_right));
		TestSupport.idle();
		assertFalse(publish.isFinishing());
		assertNull(shadowOf(publish).getNextStartedService());
		assertEquals(0, Fixture.count("/mobile/activity/create"));
	}
}
