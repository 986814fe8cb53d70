/*
 * Checks the Discover tab's feed and its like buttons. Another user's public diary and time-flow
 * are published before login. The test waits until both show as rows and checks that the author's
 * name and both area labels are on screen. It taps the praise view of each row and waits until the
 * backend's favors for that item contain the logged-in uid. For the diary it also checks that the
 * shown count becomes "1". Finally it checks that the backend left no request unhandled.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.fragment.FoundFragment;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
	}

	@Test
	public void browseDiscoverTabAndLikeDiaryAndTimeFlow() {
		final long[] ids = publicDiaryAndTimeFlow("今天会走路了", "第一次看海");
		BrisaniaMainActivity main = TestSupport.logIn("13800000071", "pw71", "小明妈妈");
		// The logged-in user's id is read from preferences; 0 would mean none was stored and the
		// favor checks would never match.
		final long uid = PreferencesUtils.getLong(TestSupport.app(), "uid", 0);
		FoundFragment found = main.foundFragment;
		final View root = found.getView();
		final ListView list = ((BrisaniaListView) root.findViewById(R.id.lv_found)).getRefreshableView();
		waitFor("the popular diary and the shared time-flow",
				() -> rowWith(list, "今天会走路了") != null && rowWith(list, "第一次看海") != null);
		String text = TestSupport.screenText(root);
		assertTrue(text, text.contains("乐乐爸爸") && text.contains("活动") && text.contains("阅读"));

		tap(rowWith(list, "今天会走路了").findViewById(R.id.praise_tv));
		// The like reaches the backend asynchronously, so the check polls instead of asserting at
		// once.
		waitFor("the diary liked", () -> Backend.store().favorsOf(ids[0]).contains(uid));
		// The row is looked up again on each poll, because re-laying out the list can produce
		// different row views.
		waitFor("the count shown", () -> "1".equals(
				String.valueOf(((android.widget.TextView) rowWith(list, "今天会走路了").findViewById(R.id.praise_tv)).getText())));

		tap(rowWith(list, "第一次看海").findViewById(R.id.praise_tv));
		waitFor("the time-flow liked", () -> Backend.store().favorsOf(ids[1]).contains(uid));
		// Compared through toString, where an empty list prints as "[]".
		assertEquals("[]", Backend.unhandled().toString());
	}
}
