/*
 * Tests following another family's baby: searching for it and asking to follow with a note, seeing
 * and ignoring requests for one's own baby, listing and unfollowing followed babies, a user's
 * homepage, and accepting a request from the system notices. Each test starts from a fresh backend
 * with two users, the logged-in parent and the aunt. It drives the screens through
 * BabyTestSupport, then checks the backend's attentions and messages. Waits poll for the app's
 * asynchronous answers before the UI or the store is read.
 */
package com.brisania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.TestSupport;
import com.brisania.activity.BabyHomePageActivity;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.MyCareBabyActivity;
import com.brisania.fragment.RecordFragment;
import com.brisania.loved.fragment.BrisaniaLovedAttention;
import com.brisania.message.activity.SystemMsgActivity;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.timeline.otherbaby.fragment.SearchBabyFragment;
import com.brisania.widgets.BrisaniaInputAlert;
import com.meet.baby.R;

import backend.Backend;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	/**
	 * User id of the account every test logs in with.
	 */
	private long me;
	/**
	 * User id of the other family, who either owns the baby to follow or asks to follow the
	 * parent's baby.
	 */
	private long aunt;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		me = Backend.addUser("13800000040", "secret", "乐乐妈妈");
		aunt = Backend.addUser("13800000041", "secret", "二姨");
	}

	private BrisaniaMainActivity logIn() {
		// Phone and name match the user added in setUp.
		return BabyTestSupport.logIn("13800000040", "乐乐妈妈");
	}

	@Test
	public void searchesABabyAndAsksToFollowItWithANote() {
		final long niuniu = BabyTestSupport.addBaby(aunt, "妞妞");
		BrisaniaMainActivity main = logIn();
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.care_rl));
		MyCareBabyActivity care = BabyTestSupport.next(main, MyCareBabyActivity.class);
		BabyTestSupport.click(care.findViewById(R.id.search_baby_tv));
		final SearchBabyFragment search = BabyTestSupport.next(care, SearchBabyFragment.class);
		EditText keyword = ((com.brisania.timeline.otherbaby.view.SearchHeader) BabyTestSupport.findSearchHeader(search))
				.getSearch();
		final ListView results = BabyTestSupport.findList(search.getWindow().getDecorView());
		// The result list may already hold rows before a search, so its count before typing is the
		// baseline, and one found baby raises it by exactly one.
		final int empty = results.getAdapter().getCount();
		keyword.setText("妞妞");
		TestSupport.waitFor("the found baby", () -> results.getAdapter().getCount() == empty + 1);
		assertTrue(TestSupport.screenText(results).contains("妞妞"));
		results.performItemClick(null, 1, 1);
		final BabyHomePageActivity home = BabyTestSupport.next(search, BabyHomePageActivity.class);
		final TextView careButton = (TextView) home.findViewById(R.id.tv_care);
		// The follow state answered first, so its late answer cannot overwrite the request's.
		TestSupport.waitFor("the follow button", () -> careButton.isShown() && "妞妞".contentEquals(
				((TextView) home.findViewById(R.id.tv_name)).getText())
				&& home.getString(R.string.text_baby_add).contentEquals(careButton.getText()));

		// The follow button opens an input dialog, and the text typed into it becomes the
		// request's memo.
		BabyTestSupport.click(careButton);
		BrisaniaInputAlert alert = (BrisaniaInputAlert) BabyTestSupport.dialog();
		alert.getInputAlertView().getInput().setText("我是乐乐妈妈");
		BabyTestSupport.click(alert.getInputAlertView().getOkBtn());
		// The button's text changes to the waiting label only after the backend has answered the
		// request.
		TestSupport.waitFor("the request", () -> "等待同意".contentEquals(careButton.getText()));

		// This test creates only one attention, so the first value is the new request.
		Store.Attention a = Backend.store().attentions.values().iterator().next();
		assertEquals(me, a.userId);
		assertEquals(niuniu, a.timelineId);
		assertEquals("我是乐乐妈妈", a.memo);
		assertFalse(a.accepted);
		// The store may hold several messages, so the checks are ORed; any message to the aunt
		// that names this attention with the apply action counts.
		boolean told = false;
		for (Store.Message m : Backend.store().messages.values()) {
			told |= m.toId == aunt && m.attentionId == a.id && "attention_apply".equals(m.action);
		}
		assertTrue("the baby's family sees the request", told);
	}

	@Test
	public void seesFollowersOfMyBabyAndIgnoresARequest() throws Exception {
		long baby = BabyTestSupport.addBaby(me, "乐乐");
		long uncle = Backend.addUser("13800000042", "secret", "舅舅");
		// The aunt is an accepted follower and the uncle's request is still pending; the page must
		// show the aunt's name and the uncle's note.
		BabyTestSupport.addFollower(aunt, baby, "我是二姨", true);
		final long request = BabyTestSupport.addFollower(uncle, baby, "我是舅舅", false);
		BrisaniaMainActivity main = logIn();
		RecordFragment record = BabyTestSupport.openRecordTab(main);
		BabyTestSupport.click(record.getView().findViewById(R.id.tv_relatives));
		final BrisaniaLovedAttention loved = BabyTestSupport.next(main, BrisaniaLovedAttention.class);
		TestSupport.waitFor("the followers", () -> TestSupport.screenText(loved.getWindow().getDecorView()).contains("舅舅"));
		String shown = TestSupport.screenText(loved.getWindow().getDecorView());
		assertTrue(shown, shown.contains("二姨") && shown.contains("我是舅舅"));

		// The request list is a private field of the activity, so it is read by reflection;
		// renaming that field breaks this test.
		java.lang.reflect.Field f = BrisaniaLovedAttention.class.getDeclaredField("pleaseListView");
		f.setAccessible(true);
		ListView requests = (ListView) f.get(loved);
		// Long-pressing request 0 with a null view and then confirming the dialog ignores the
		// request, which removes its attention and leaves only the aunt's.
		requests.getOnItemLongClickListener().onItemLongClick(requests, null, 0, 0);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("ignoring", () -> !Backend.store().attentions.containsKey(request));
		assertEquals(1, Backend.store().attentions.size());
	}

	@Test
	public void listsTheBabiesIFollowAndStopsFollowingOne() {
		long niuniu = BabyTestSupport.addBaby(aunt, "妞妞");
		// An accepted follow with an empty note, so the baby is in the followed list at once.
		final long follow = BabyTestSupport.addFollower(me, niuniu, "", true);
		BrisaniaMainActivity main = logIn();
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.care_rl));
		final MyCareBabyActivity care = BabyTestSupport.next(main, MyCareBabyActivity.class);
		final ListView babies = (ListView) care.findViewById(R.id.care_baby_lv);
		TestSupport.waitFor("the followed baby", () -> babies.getAdapter().getCount() == 1);
		assertTrue(TestSupport.screenText(care.getWindow().getDecorView()).contains("妞妞"));

		// Long-pressing row 0 and confirming unfollows the baby; the store drops the attention,
		// and then the list empties.
		babies.getOnItemLongClickListener().onItemLongClick(babies, null, 0, 0);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("unfollowing", () -> !Backend.store().attentions.containsKey(follow));
		TestSupport.waitFor("the list", () -> babies.getAdapter().getCount() == 0);
	}

	@Test
	public void showsAUsersPageWithTheirBabiesAndFamily() {
		BabyTestSupport.addBaby(aunt, "妞妞");
		logIn();
		Intent open = new Intent(TestSupport.app(), BrisaniaHomepageActivity.class).putExtra("uid", aunt);
		final BrisaniaHomepageActivity page = Robolectric.buildActivity(BrisaniaHomepageActivity.class, open).setup().get();
		final ListView babies = (ListView) page.findViewById(R.id.homepage_lv);
		// The aunt's page has two rows for her one baby; item 1 holds the baby's entity.
		TestSupport.waitFor("the page", () -> babies.getAdapter().getCount() == 2);
		assertEquals("妞妞", ((com.brisania.entity.HomePageEntities) babies.getAdapter().getItem(1)).getName());
		String shown = TestSupport.screenText(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("二姨"));
	}

	@Test
	public void acceptsARequestToFollowMyBabyFromTheSystemNotices() throws Exception {
		long baby = BabyTestSupport.addBaby(me, "乐乐");
		// 二姨 asks to follow 乐乐 from her phone
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://www.babyhome.example/api/timeline/attention/apply").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		c.getOutputStream().write(("{\"uid\":\"" + aunt + "\",\"tid\":\"" + baby + "\",\"memo\":\"我是二姨\"}")
				.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());

		BrisaniaMainActivity main = logIn();
		BabyTestSupport.tab(main, "消息");
		// The Messages tab's fragment is picked from the main activity's fragments, and its list
		// is the refreshable view inside its BrisaniaListView.
		final ListView tab = ((BrisaniaListView) BabyTestSupport.find(main.getSupportFragmentManager().getFragments()
				.stream().filter(f -> f instanceof com.brisania.message.fragment.MessageFragment).findFirst().get()
				.getView(), BrisaniaListView.class)).getRefreshableView();
		TestSupport.waitFor("the system notices row", () -> systemRow(tab).getVisibility() == android.view.View.VISIBLE);
		BabyTestSupport.click(systemRow(tab));
		SystemMsgActivity notices = BabyTestSupport.next(main, SystemMsgActivity.class);
		final ListView list = ((BrisaniaListView) notices.findViewById(R.id.lv_message)).getRefreshableView();
		// Header rows come first, so the first notice sits at position getHeaderViewsCount(); the
		// wait passes once at least one row follows the headers.
		TestSupport.waitFor("the request", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The row is built from the adapter, so it can be read whether or not it is laid out.
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(TestSupport.screenText(row), TestSupport.screenText(row).contains("二姨申请关心乐乐：我是二姨"));
		BabyTestSupport.clickText(row, "同意");
		// Agreeing must mark the stored attention accepted, and a freshly built view of the same
		// row must then show the agreed label.
		TestSupport.waitFor("accepted", () -> Backend.store().attentions.values().iterator().next().accepted);
		TestSupport.waitFor("the row agreed", () -> TestSupport.screenText(
				list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("已同意"));

		// 二姨 now finds 乐乐 among the babies she follows
		BrisaniaMainActivity hers = BabyTestSupport.logIn("13800000041", "二姨");
		BabyTestSupport.tab(hers, "我");
		BabyTestSupport.click(hers.findViewById(R.id.care_rl));
		final MyCareBabyActivity care = BabyTestSupport.next(hers, MyCareBabyActivity.class);
		TestSupport.waitFor("the followed baby", () -> TestSupport.screenText(care.getWindow().getDecorView()).contains("乐乐"));
	}

	/** The 系统消息 row of the Messages tab's list header. */
	private static android.view.View systemRow(ListView tab) {
		// Builds each header view through the adapter and returns the first one that holds the
		// system row; throwing AssertionError makes a missing row fail the test instead of
		// returning null.
		for (int i = 0; i < tab.getHeaderViewsCount(); i++) {
			android.view.View row = tab.getAdapter().getView(i, null, tab).findViewById(R.id.rl_system);
			if (row != null) {
				return row;
			}
		}
		throw new AssertionError("no 系统消息 row");
	}
}
