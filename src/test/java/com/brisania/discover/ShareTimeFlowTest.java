/*
 * Checks the full list of shared time-flows, page by page. The test gives one author twelve public
 * time-flows in all. It waits for the Discover tab to show the second newest and follows that
 * row's "more" link to ShareTimeFlowActivity. There the first pull loads ten, and a pull-up loads
 * the remaining two. The test checks that the oldest, the newest and the first numbered time-flow
 * are all shown, and that the diary is not. A final pull-up must bring the "no more" toast.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.ShareTimeFlowActivity;
import com.brisania.widgets.BrisaniaListView;
import com.meet.baby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTimeFlowTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
	}

	@Test
	public void allSharedTimeFlowsPageByPage() throws Exception {
		long first = publicDiaryAndTimeFlow("今天会走路了", "第一次看海")[1];
		// Eleven more give twelve in all: "第一次看海" (oldest), then "时光流 1" to "时光流 11" (newest).
		moreTimeFlows(first, 11);
		BrisaniaMainActivity main = TestSupport.logIn("13800000074", "pw74", "小明妈妈");
		final ListView found = ((BrisaniaListView) main.foundFragment.getView().findViewById(R.id.lv_found))
				.getRefreshableView();
		// the Discover tab shows the two newest, the second with "more"
		waitFor("the newest time-flows", () -> rowWith(found, "时光流 10") != null);
		tap(rowWith(found, "时光流 10").findViewById(R.id.tv_more));
		Intent all = started(main);
		assertEquals(ShareTimeFlowActivity.class.getName(), all.getComponent().getClassName());

		ShareTimeFlowActivity screen = open(all);
		final BrisaniaListView lv = (BrisaniaListView) screen.findViewById(R.id.lv_share_time_flow);
		// The adapter counts two entries beyond the rows: 10 rows give 12 on the first page, and
		// all 12 rows give 14 after the second.
		waitFor("the first page", () -> lv.getRefreshableView().getAdapter().getCount() == 10 + 2);
		pullUp(lv);
		waitFor("the second page", () -> lv.getRefreshableView().getAdapter().getCount() == 12 + 2);
		ListView list = lv.getRefreshableView();
		// The diary was published alongside the time-flows but must not appear in this list.
		assertEquals(null, rowWith(list, "今天会走路了"));
		for (String t : new String[] { "第一次看海", "时光流 1", "时光流 11" }) {
			if (rowWith(list, t) == null) {
				throw new AssertionError("not shown: " + t + "\n" + TestSupport.screenText(list));
			}
		}
		// Waits for the refresh to finish, because a pull while the list is still refreshing would
		// not ask for another page.
		waitFor("the list settled", () -> !lv.isRefreshing());
		pullUp(lv);
		// Only twelve time-flows exist, so the third page is empty and the toast says so.
		waitFor("the end told", () -> "没有了哦".equals(lastToast()));
	}
}
