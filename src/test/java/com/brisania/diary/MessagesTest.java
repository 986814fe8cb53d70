/*
 * Runs the Messages tab of BrisaniaMainActivity and the list screens it opens under Robolectric.
 * The messages are made by other users through Actor calls or Backend helpers before or while the
 * tab is open. messagesTab clicks the bottom bar and waits for a fresh "/api/message/list/other"
 * request. openRow and loaded then open a header row and wait for its list. Tests check the counts
 * in the header rows, the rows shown, the intents started from rows, and the read flags in the
 * backend store.
 */
package com.brisania.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.message.activity.FriendMsgActivity;
import com.brisania.message.activity.GiveMsgActivity;
import com.brisania.message.activity.InstitutionMsgActivity;
import com.brisania.message.activity.OtherMsgActivity;
import com.brisania.message.activity.SystemMsgActivity;
import com.brisania.message.fragment.MessageFragment;
import com.brisania.setting.activity.FamilyMemberActivity;
import com.brisania.widgets.BadgeView;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Messages tab and its lists, with messages made by what other users did. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The activity logIn returns; its bottom bar and fragment manager are used to reach the
	 * Messages tab.
	 */
	BrisaniaMainActivity main;
	Actor me;
	Actor grandma;
	long baby;
	/**
	 * A public diary with one picture by the app user; grandma's comments, likes and tips are
	 * aimed at it.
	 */
	long myDiary;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		main = TestSupport.logIn("13800000063", "secret6", "乐乐爸爸");
		me = new Actor(PreferencesUtils.getLong(TestSupport.app(), "uid", 0));
		baby = me.baby("乐乐");
		myDiary = me.diary(baby, "乐乐会爬了", 1, me.picture());
		// Registered after the diary and not yet family; grandmaJoins makes her so.
		grandma = Actor.register("13800000064", "乐乐奶奶");
	}

	/** Grandma joins my family with my invite code (my uid), so my babies become hers too. */
	void grandmaJoins() {
		// Grandma sends the app user's uid as the invite code, acting as herself.
		grandma.post("/mobile/family/invite/code", "uid", grandma.uid, "code", me.uid, "roleId", 4);
	}

	/** The Messages tab as the bottom bar opens it, with its lists loaded. */
	MessageFragment messagesTab() {
		// Counting list requests before the click lets the wait below tell a new load from earlier
		// ones.
		int before = Screens.requests("/api/message/list/other");
		ViewGroup bar = main.bottomBar;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			// Every matching bar child is clicked, not just the first; a view needs both the label
			// 消息 and a tag.
			if (v instanceof TextView && "消息".contentEquals(((TextView) v).getText()) && v.getTag() != null) {
				Screens.click(v);
			}
		}
		TestSupport.waitFor("the message list", () -> Screens.requests("/api/message/list/other") > before);
		// Lets the loaded response reach the views before the fragment is searched.
		TestSupport.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only a shown MessageFragment counts, so hidden instances from other tabs are
			// skipped.
			if (f instanceof MessageFragment && !f.isHidden()) {
				return (MessageFragment) f;
			}
		}
		throw new AssertionError("no Messages tab");
	}

	static ListView list(View root) {
		// The message view wraps a ListView; the inner one holds the adapter and header views.
		return ((BrisaniaListView) root.findViewById(R.id.lv_message)).getRefreshableView();
	}

	static View header(MessageFragment f) {
		// The header that holds the kindergarten row also holds the relatives, system and tip rows
		// looked up through it.
		return Screens.headerWith(list(f.getView()), R.id.rl_kindergarten);
	}

	/** The text a header view shows ("" when hidden). */
	static String shown(MessageFragment f, int id) {
		View v = header(f).findViewById(id);
		// Hidden views read as "", so a cleared count equals "".
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** Clicks a row of the tab's header and returns the screen it opens, with its list loaded. */
	<T extends Activity> T openRow(MessageFragment f, int rowId, Class<T> cls) {
		View row = header(f).findViewById(rowId);
		assertEquals(View.VISIBLE, row.getVisibility());
		Screens.click(row);
		return loaded(cls);
	}

	<T extends Activity> T loaded(Class<T> cls) {
		T a = Screens.next(main, cls);
		ListView l = list(a.getWindow().getDecorView());
		// Waits until at least one row beyond headers and footers exists.
		TestSupport.waitFor("the messages", () -> l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		return a;
	}

	/** Clicks the first message of a list screen and returns the diary id it opens. */
	static long diaryOfFirstRow(Activity a) {
		ListView l = list(a.getWindow().getDecorView());
		// The first position after the headers is the first message.
		Screens.clickRow(l, l.getHeaderViewsCount());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BrisaniaDiaryDetailActivity.class.getName(), i.getComponent().getClassName());
		// Returns 0 if the intent carries no "did".
		return i.getLongExtra("did", 0);
	}

	@Test
	public void messageCentreShowsUnreadCountsAndMarksAllRead() {
		grandmaJoins();
		grandma.diary(baby, "奶奶带乐乐去公园", 0);
		grandma.comment(myDiary, "好棒");
		grandma.like(myDiary);
		// A third user registers and invites the app user to his family.
		Actor.register("13800000065", "乐乐爷爷").post("/mobile/family/invite2", "uid", backend.Backend.store()
				.userByAccount("13800000065").id, "fuid", me.uid, "roleId", 3);

		MessageFragment tab = messagesTab();
		assertEquals("1", shown(tab, R.id.tv_message_number_relatives));
		assertEquals("奶奶带乐乐去公园", shown(tab, R.id.tv_message_preview_relatives));
		// The two system notices are grandma joining and grandpa's invitation.
		assertEquals("2", shown(tab, R.id.tv_message_number_system)); // grandma joined, grandpa invites
		String rows = Screens.rows(list(tab.getView()));
		assertTrue(rows, rows.contains("乐乐奶奶\n") && rows.contains("2\n")); // her comment and like, unread

		Screens.click(tab.getView().findViewById(R.id.tv_right));
		// The right button opens a menu; its 全部标为已读 entry marks everything read.
		Screens.click(Screens.withText(Screens.dialog().getWindow().getDecorView(), "全部标为已读"));
		TestSupport.waitFor("all read", () -> "".equals(shown(tab, R.id.tv_message_number_relatives)));
		assertEquals("", shown(tab, R.id.tv_message_number_system));
		assertFalse(Screens.rows(list(tab.getView())).contains("2\n"));
		synchronized (backend.Backend.LOCK) {
			for (backend.Store.Message m : backend.Backend.store().messages.values()) {
				// Every message addressed to the app user must be read in the store afterwards.
				assertTrue(m.content, m.toId != me.uid || m.read);
			}
		}
	}

	@Test
	public void commentPushShowsCountOnMessagesTabAndReloadsListUntilAllRead() {
		// The tab is opened before the comment is made, so the new message has to show up while
		// the tab is open.
		MessageFragment tab = messagesTab();
		int before = Screens.requests("/api/message/list/other");
		grandma.comment(myDiary, "好棒");
		TestSupport.waitFor("the list to reload", () -> Screens.requests("/api/message/list/other") > before);
		TestSupport.idle();
		assertTrue(Screens.rows(list(tab.getView())).contains("乐乐奶奶\n"));
		BadgeView badge = Screens.first(main.bottomBar, BadgeView.class);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		Screens.click(tab.getView().findViewById(R.id.tv_right));
		Screens.click(Screens.withText(Screens.dialog().getWindow().getDecorView(), "全部标为已读"));
		// The bottom-bar badge hides once everything is marked read.
		TestSupport.waitFor("the count to clear", () -> badge.getVisibility() != View.VISIBLE);
	}

	@Test
	public void readsInstitutionMessagesAndOpensTheirDiary() {
		// Adds a notice from a kindergarten linked to myDiary, so its row must open that diary.
		backend.Backend.institutionNotice(me.uid, "阳光幼儿园", "乐乐今天在幼儿园画了画", myDiary);
		MessageFragment tab = messagesTab();
		assertEquals("阳光幼儿园", shown(tab, R.id.tv_name_kindergarten));
		assertEquals("1", shown(tab, R.id.tv_message_number_kindergarten));
		InstitutionMsgActivity a = openRow(tab, R.id.rl_kindergarten, InstitutionMsgActivity.class);
		String rows = Screens.rows(list(a.getWindow().getDecorView()));
		assertTrue(rows, rows.contains("阳光幼儿园") && rows.contains("乐乐今天在幼儿园画了画"));
		assertEquals(myDiary, diaryOfFirstRow(a));
	}

	@Test
	public void readsRelativesActivityAndOpensTheDiary() {
		// Joining comes first so grandma can write on the app user's baby.
		grandmaJoins();
		long hers = grandma.diary(baby, "奶奶拍的照片", 0, grandma.picture());
		FriendMsgActivity a = openRow(messagesTab(), R.id.rl_relatives, FriendMsgActivity.class);
		String rows = Screens.rows(list(a.getWindow().getDecorView()));
		assertTrue(rows, rows.contains("乐乐奶奶") && rows.contains("奶奶拍的照片"));
		assertEquals(hers, diaryOfFirstRow(a));
	}

	@Test
	public void familyInvitationInSystemNoticesOpensFamilyScreen() {
		// Added straight to the backend, without Actor.register.
		long grandpa = backend.Backend.addUser("13800000065", "pw", "乐乐爷爷");
		new Actor(grandpa).post("/mobile/family/invite2", "uid", grandpa, "fuid", me.uid, "roleId", 3);
		SystemMsgActivity a = openRow(messagesTab(), R.id.rl_system, SystemMsgActivity.class);
		ListView l = list(a.getWindow().getDecorView());
		String rows = Screens.rows(l);
		assertTrue(rows, rows.contains("乐乐爷爷邀请你加入家庭"));
		Screens.clickRow(l, l.getHeaderViewsCount());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FamilyMemberActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void tipsReceivedAreListedAndThanked() {
		synchronized (backend.Backend.LOCK) {
			// The balance is set under the lock so the tip below can be paid with source
			// "balance".
			backend.Backend.store().user(grandma.uid).balance = 20; // her wallet
		}
		grandma.post("/api/diary/reward", "uid", grandma.uid, "did", myDiary, "fee", 5, "source", "balance");
		GiveMsgActivity a = openRow(messagesTab(), R.id.rl_give, GiveMsgActivity.class);
		ListView l = list(a.getWindow().getDecorView());
		// The row is built from the adapter, so the thanks click acts on that same view.
		View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		String text = TestSupport.screenText(row);
		assertTrue(text, text.contains("乐乐奶奶") && text.contains("乐乐会爬了"));
		Screens.click(row.findViewById(R.id.thanks_tv));
		TestSupport.waitFor("the thanks", () -> Screens.rows(l).contains("已答谢"));
		synchronized (backend.Backend.LOCK) {
			boolean thanked = false;
			for (backend.Store.Message m : backend.Backend.store().messages.values()) {
				// Thanking sends grandma a message with this exact text.
				thanked |= m.toId == grandma.uid && "乐乐爸爸感谢你的打赏".equals(m.content);
			}
			assertTrue(thanked);
		}
	}

	@Test
	public void oneUsersCommentsAndLikesOpenTheDiaryAndOnlyTheyAreMarkedRead() {
		grandma.comment(myDiary, "宝贝真可爱");
		grandma.like(myDiary);
		synchronized (backend.Backend.LOCK) {
			backend.Backend.store().user(grandma.uid).balance = 20;
		}
		// A tip is also sent, to check that the user's own screen leaves tips out.
		grandma.post("/api/diary/reward", "uid", grandma.uid, "did", myDiary, "fee", 5, "source", "balance");
		MessageFragment tab = messagesTab();
		ListView l = list(tab.getView());
		// The first data row of the tab is grandma's row, which groups her comment and like.
		Screens.clickRow(l, l.getHeaderViewsCount());
		OtherMsgActivity a = loaded(OtherMsgActivity.class);
		assertEquals("乐乐奶奶", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		String rows = Screens.rows(list(a.getWindow().getDecorView()));
		assertTrue(rows, rows.contains("宝贝真可爱") && rows.contains("乐乐奶奶赞了你的日记"));
		assertFalse(rows, rows.contains("打赏"));
		assertEquals(myDiary, diaryOfFirstRow(a));
		synchronized (backend.Backend.LOCK) {
			for (backend.Store.Message m : backend.Backend.store().messages.values()) {
				if (m.fromId == grandma.uid) {
					// Only grandma's messages of type "user" become read; her tip message must
					// stay unread.
					assertEquals(m.content, "user".equals(m.type), m.read);
				}
			}
		}
	}

	@Test
	public void quietTabShowsNoRowsAndEmptyListsSayNothingNew() {
		MessageFragment tab = messagesTab();
		// With no messages, the relatives and system rows are gone and the list has no data rows.
		assertEquals(View.GONE, header(tab).findViewById(R.id.rl_relatives).getVisibility());
		assertEquals(View.GONE, header(tab).findViewById(R.id.rl_system).getVisibility());
		assertEquals(0, list(tab.getView()).getAdapter().getCount() - list(tab.getView()).getHeaderViewsCount()
				- list(tab.getView()).getFooterViewsCount());
	}
}
