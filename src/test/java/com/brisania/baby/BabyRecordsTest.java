/*
 * Robolectric tests of editing, switching and deleting babies, run against the fake Backend. Each
 * test starts from a fresh backend with one user, puts babies straight into the store, and logs
 * in. It then works the Record tab, the baby list under the 我 tab, or the baby chooser behind the
 * Record title. Results are checked three ways: on screen, in Backend.store().timelines keyed by
 * baby id, and in the "tid" preference, which the asserts show holds the current baby's id.
 */
package com.brisania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaBabyInfoActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.fragment.RecordFragment;
import com.brisania.setting.activity.BabyListActivity;
import com.brisania.timeline.view.ChooseBaby;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BabyRecordsTest {

	/**
	 * Id of the user from setUp, used as the owner of every baby the tests add.
	 */
	private long me;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		me = Backend.addUser("13800000030", "secret", "豆豆爸爸");
	}

	private BrisaniaMainActivity logIn() {
		return BabyTestSupport.logIn("13800000030", "豆豆爸爸");
	}

	@Test
	public void editsTheCurrentBabyFromTheRecordTab() {
		final long baby = BabyTestSupport.addBaby(me, "豆豆");
		BrisaniaMainActivity main = logIn();
		final RecordFragment record = BabyTestSupport.openRecordTab(main);
		// The Record tab's title shows the current baby's name, so waiting for it makes sure the
		// baby data has loaded before the avatar is tapped.
		TestSupport.waitFor("the baby's name", () -> "豆豆".equals(BabyTestSupport.recordTitle(record)));

		BabyTestSupport.click(main.findViewById(R.id.iv_avatar));
		final BrisaniaBabyInfoActivity info = BabyTestSupport.next(main, BrisaniaBabyInfoActivity.class);
		final EditText name = (EditText) info.findViewById(R.id.nickname_edit);
		TestSupport.waitFor("the baby's details", () -> "豆豆".equals(name.getText().toString()));
		name.setText("豆豆宝");
		((EditText) info.findViewById(R.id.introduce_edit)).setText("爱笑的小家伙");
		BabyTestSupport.click(info.findViewById(R.id.tv_right));
		TestSupport.waitFor("saving", () -> info.isFinishing());

		// The save must reach the backend, not only the screen, and the Record tab must pick up
		// the new name without being reopened.
		assertEquals("豆豆宝", Backend.store().timelines.get(baby).name);
		assertEquals("爱笑的小家伙", Backend.store().timelines.get(baby).description);
		TestSupport.waitFor("the new name on the Record tab", () -> "豆豆宝".equals(BabyTestSupport.recordTitle(record)));
	}

	@Test
	public void listsMyBabiesRenamesAndDeletesOne() throws Exception {
		long first = BabyTestSupport.addBaby(me, "大宝");
		final long second = BabyTestSupport.addBaby(me, "二宝");
		BrisaniaMainActivity main = logIn();
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.baby_rl));
		final BabyListActivity list = BabyTestSupport.next(main, BabyListActivity.class);
		final ListView babies = (ListView) list.findViewById(R.id.baby_listView);
		// The adapter holds one row more than there are babies: two babies give three rows, and
		// position 2 below opens 二宝.
		TestSupport.waitFor("the babies", () -> babies.getAdapter() != null && babies.getAdapter().getCount() == 3);
		String shown = TestSupport.screenText(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("大宝") && shown.contains("二宝"));

		babies.performItemClick(null, 2, 2);
		BrisaniaBabyInfoActivity info = BabyTestSupport.next(list, BrisaniaBabyInfoActivity.class);
		TestSupport.waitFor("the details", () -> "二宝".equals(((EditText) info.findViewById(R.id.nickname_edit))
				.getText().toString()));
		((EditText) info.findViewById(R.id.nickname_edit)).setText("小二宝");
		BabyTestSupport.click(info.findViewById(R.id.tv_right));
		TestSupport.waitFor("saving", () -> info.isFinishing());
		// Robolectric does not hand a finished activity's result back on its own, so the test
		// delivers it to the list, which then shows the new name.
		shadowOf(list).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		TestSupport.waitFor("the new name in the list",
				() -> TestSupport.screenText(list.getWindow().getDecorView()).contains("小二宝"));

		babies.getOnItemLongClickListener().onItemLongClick(babies, null, 2, 2);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		// Both the store and the adapter must drop the baby, while the first one must survive.
		TestSupport.waitFor("the deletion", () -> !Backend.store().timelines.containsKey(second));
		TestSupport.waitFor("the list", () -> babies.getAdapter().getCount() == 2);
		assertTrue(Backend.store().timelines.containsKey(first));
	}

	@Test
	public void aBabyAddedSinceTheLastFetchShowsWhenTheListFindsNoneCached() {
		BrisaniaMainActivity main = logIn();
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.addBaby(me, "小宝");
		// Emptying the cached list forces the list screen to fetch. The baby was added after
		// login, so only that fetch can bring it, giving one baby plus the extra row.
		PreferencesUtils.putString(TestSupport.app(), "TimelineViews", "[]");
		BabyTestSupport.click(main.findViewById(R.id.baby_rl));
		final BabyListActivity list = BabyTestSupport.next(main, BabyListActivity.class);
		final ListView babies = (ListView) list.findViewById(R.id.baby_listView);
		TestSupport.waitFor("the fetched baby", () -> babies.getAdapter() != null && babies.getAdapter().getCount() == 2);
		assertEquals(android.view.View.VISIBLE, babies.getVisibility());
		assertTrue(TestSupport.screenText(list.getWindow().getDecorView()).contains("小宝"));
	}

	@Test
	public void deletingTheCurrentBabyTwiceLeavesALiveOneCurrent() throws Exception {
		final long first = BabyTestSupport.addBaby(me, "大宝");
		final long second = BabyTestSupport.addBaby(me, "二宝");
		final long third = BabyTestSupport.addBaby(me, "三宝");
		BrisaniaMainActivity main = logIn();
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.baby_rl));
		final BabyListActivity list = BabyTestSupport.next(main, BabyListActivity.class);
		final ListView babies = (ListView) list.findViewById(R.id.baby_listView);
		TestSupport.waitFor("the babies", () -> babies.getAdapter() != null && babies.getAdapter().getCount() == 4);
		// Right after login the first baby added is the current one.
		assertEquals(first, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));

		// Position 1 is the first baby, the current one. Deleting it moves "tid" to 二宝, which then
		// sits at position 1 and is deleted too.
		babies.getOnItemLongClickListener().onItemLongClick(babies, null, 1, 1);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("the current baby moved on", () -> PreferencesUtils.getLong(TestSupport.app(), "tid", 0) == second);
		babies.getOnItemLongClickListener().onItemLongClick(babies, null, 1, 1);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("deleting the new current one", () -> !Backend.store().timelines.containsKey(second));
		// Letting pending work run makes sure "tid" is not changed again afterwards: it must end
		// on 三宝, not on a deleted baby.
		TestSupport.idle();
		assertEquals(third, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));
	}

	@Test
	public void switchesAndDeletesBabiesFromTheRecordTitle() throws Exception {
		final long first = BabyTestSupport.addBaby(me, "大宝");
		final long second = BabyTestSupport.addBaby(me, "二宝");
		BrisaniaMainActivity main = logIn();
		final RecordFragment record = BabyTestSupport.openRecordTab(main);
		TestSupport.waitFor("the first baby", () -> "大宝".equals(BabyTestSupport.recordTitle(record)));

		BabyTestSupport.click(record.getView().findViewById(R.id.tv_title));
		// The chooser is a private field of RecordFragment, read by reflection, so renaming the
		// field breaks this test.
		Field f = RecordFragment.class.getDeclaredField("chooseBaby");
		f.setAccessible(true);
		ChooseBaby choose = (ChooseBaby) f.get(record);
		assertTrue(choose.isShowing());
		// Unlike the baby list screen, the chooser's adapter has one row per baby, so position 1
		// is 二宝.
		ListView babies = choose.getmBabyList();
		assertEquals(2, babies.getAdapter().getCount());
		babies.performItemClick(null, 1, 1);
		TestSupport.waitFor("the second baby", () -> "二宝".equals(BabyTestSupport.recordTitle(record)));
		assertEquals(second, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));

		babies.getOnItemLongClickListener().onItemLongClick(babies, null, 1, 1);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("deleting the second", () -> !Backend.store().timelines.containsKey(second));
		// Deleting the current baby from the chooser makes the other one current again.
		TestSupport.waitFor("back to the first", () -> PreferencesUtils.getLong(TestSupport.app(), "tid", 0) == first);

		babies.getOnItemLongClickListener().onItemLongClick(babies, null, 0, 0);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("deleting the last", () -> !Backend.store().timelines.containsKey(first));
		// With no babies left, the main screen switches to its Discover tab and hides the Record
		// tab.
		TestSupport.waitFor("the Discover tab", () -> main.foundFragment.isVisible());
		assertFalse(record.isVisible());
	}
}
