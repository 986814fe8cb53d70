/*
 * Tests the baby album through its screens: months listed from diaries with photos, a month's
 * photos opened in the picture viewer, device pictures picked and uploaded by UploadService, and
 * selected photos deleted from a diary. Fixture builds a logged-in user with a baby and stores the
 * photos and diaries. The helpers here open the album, open a month, tap a photo and read the
 * backend's attachments under Backend.LOCK. The tests wait for the app's asynchronous loads before
 * checking text or counts.
 */
package com.brisania.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brisania.TestSupport;
import com.brisania.activity.BabyAlbumActivity;
import com.brisania.activity.BabyAlbumDetailActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.publish.other.ImagePickerActivity;
import com.brisania.service.UploadService;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The baby's album: months, photos, upload from the device, delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Returns local-time millis for 10:00 on the date; month is 1-based, e.g. date(2016, 5, 3)
	 * sets Calendar month 4, which is May. clear() zeroes the seconds and millis, so equal dates
	 * give equal values.
	 */
	static long date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, 10, 0);
		return c.getTimeInMillis();
	}

	static BabyAlbumActivity openAlbum() {
		final BabyAlbumActivity album = Robolectric.buildActivity(BabyAlbumActivity.class,
				new Intent(TestSupport.app(), BabyAlbumActivity.class)).setup().get();
		return album;
	}

	static BabyAlbumDetailActivity openMonth(BabyAlbumActivity album, int position) {
		final GridView grid = (GridView) album.findViewById(R.id.gv_baby_album);
		// Waits until the grid holds the wanted position, then idles the main looper for 600 ms so
		// delayed main-thread work runs before the click.
		TestSupport.waitFor("the months", () -> grid.getAdapter().getCount() > position);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		grid.performItemClick(null, position, position);
		return Fixture.next(album, BabyAlbumDetailActivity.class);
	}

	static ListAdapter photos(BabyAlbumDetailActivity detail) {
		return ((PullToRefreshGridView) detail.findViewById(R.id.gv_baby_album_detail)).getRefreshableView().getAdapter();
	}

	/** Taps the photo at the position of the month's grid. */
	static void tapPhoto(BabyAlbumDetailActivity detail, int position) {
		GridView grid = ((PullToRefreshGridView) detail.findViewById(R.id.gv_baby_album_detail)).getRefreshableView();
		// The cell is built through the adapter, and the tap goes to its photo image view rather
		// than to the grid item.
		android.view.View cell = grid.getAdapter().getView(position, null, grid);
		Fixture.click(cell.findViewById(R.id.iv_photo));
	}

	@Test
	public void theAlbumShowsMonthsAndOpensPhotos() {
		Fixture f = Fixture.loggedInWithBaby();
		// Three photos in two diaries give two months; position 1 opens May below, so June comes
		// first in the grid.
		f.diary("五月", date(2016, 5, 3), f.photo(800, 600, date(2016, 5, 3)), f.photo(800, 600, date(2016, 5, 4)));
		f.diary("六月", date(2016, 6, 1), f.photo(800, 600, date(2016, 6, 1)));
		BabyAlbumActivity album = openAlbum();
		TestSupport.waitFor("two months", () -> Fixture.text(album).contains("2016年05月"));
		assertTrue(Fixture.text(album), Fixture.text(album).contains("2016年06月"));

		BabyAlbumDetailActivity may = openMonth(album, 1);
		TestSupport.waitFor("the photos of May", () -> photos(may).getCount() == 2);
		assertTrue(Fixture.text(may).contains("2016年5月"));
		tapPhoto(may, 1);
		PicDetailActivity pic = Fixture.next(may, PicDetailActivity.class);
		// "2/2" shows that the viewer opened on the tapped photo, the second of the month's two.
		assertTrue(Fixture.text(pic), Fixture.text(pic).contains("2/2"));
	}

	@Test
	public void photosFromTheDeviceAreUploadedToTheAlbum() {
		Fixture f = Fixture.loggedInWithBaby();
		Fixture.pictures(Fixture.pngFile("a.png", 300, 200), Fixture.pngFile("b.png", 300, 200));
		BabyAlbumActivity album = openAlbum();
		TestSupport.idle();
		assertEquals("上传", ((android.widget.TextView) album.findViewById(R.id.tv_right)).getText().toString());
		Fixture.click(album.findViewById(R.id.tv_right));
		ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
		final GridView grid = find(picker.getWindow().getDecorView());
		// The picker shows three cells for two pictures, and cells 1 and 2 are the pictures, so
		// those two are selected.
		TestSupport.waitFor("the device's photos", () -> grid.getAdapter().getCount() == 3);
		for (int i = 1; i <= 2; i++) {
			((com.brisania.publish.other.GalleryPickItem) grid.getAdapter().getView(i, null, grid)).getmImageView()
					.performClick();
		}
		Fixture.click(Fixture.withText(picker.getWindow().getDecorView(), "完成"));
		// The picker's result is handed back to the album by hand, because the two activities are
		// built separately.
		shadowOf(album).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.idle();
		assertTrue(Fixture.text(album), Fixture.text(album).contains("2张图片上传中"));

		Intent service = shadowOf(album).getNextStartedService();
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		// The started service is built and run by hand with start id 1, and it performs the
		// upload.
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor("two photos in the album", () -> albumPhotos(f.tid).size() == 2);
		// A single album cell means both uploaded photos fall into one month.
		TestSupport.waitFor("the album refreshed", () -> ((GridView) album.findViewById(R.id.gv_baby_album))
				.getAdapter().getCount() == 1);
	}

	static GridView find(android.view.View v) {
		// Depth-first search that returns the first GridView under the view, or null if there is
		// none.
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				GridView r = find(g.getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	static List<Long> albumPhotos(long tid) {
		List<Long> out = new ArrayList<Long>();
		// Reads the attachments under Backend.LOCK, as the other store reads in these tests also
		// do.
		synchronized (Backend.LOCK) {
			for (Store.Attachment a : Backend.store().attachments.values()) {
				if (a.timelineId == tid) {
					out.add(a.id);
				}
			}
		}
		return out;
	}

	@Test
	public void selectedPhotosAreDeleted() {
		Fixture f = Fixture.loggedInWithBaby();
		long keep = f.photo(800, 600, date(2016, 5, 3));
		long gone = f.photo(800, 600, date(2016, 5, 4));
		long diary = f.diary("五月", date(2016, 5, 3), keep, gone);
		BabyAlbumDetailActivity may = openMonth(openAlbum(), 0);
		TestSupport.waitFor("the photos of May", () -> photos(may).getCount() == 2);

		// with nothing chosen, nothing is deleted
		Fixture.click(may.findViewById(R.id.tv_right));
		Fixture.click(may.findViewById(R.id.tv_delete));
		assertEquals("您还没有选择照片", Fixture.toast());

		tapPhoto(may, 0);
		// Selecting one photo puts the count on the delete button.
		assertTrue(Fixture.text(may), Fixture.text(may).contains("删除(1)"));
		Fixture.click(may.findViewById(R.id.tv_delete));
		Fixture.clickInDialog("确认");
		TestSupport.waitFor("one photo left", () -> photos(may).getCount() == 1);
		synchronized (Backend.LOCK) {
			// The diary keeps only the unselected photo's id.
			List<Long> left = Backend.store().diaries.get(diary).pictures;
			assertEquals(1, left.size());
			assertEquals(keep, (long) left.get(0));
		}
		assertFalse(Fixture.text(may).contains("删除("));
		// The detail screen reports one deleted photo through deletedCount in its result intent.
		assertEquals(1, shadowOf(may).getResultIntent().getIntExtra("deletedCount", 0));
	}
}
