/*
 * Tests adding family members from the find-family screen: the contact list, an SMS invite to a
 * contact, shared invite text, searching a registered user and inviting them with a role, and that
 * clearing a baby search sends no second request. setUp installs the contacts provider and one
 * father account. openFindFamily logs him in and walks from the Me tab through the family screen
 * to the find-family screen. Every invite text must carry his user id padded to seven digits.
 */
package com.brisania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.FoundRelationshipActivity;
import com.brisania.activity.InvitationContactActivity;
import com.brisania.loved.fragment.SearchLovedFragment;
import com.brisania.loved.view.SearchLovedItem;
import com.brisania.setting.activity.FamilyMemberActivity;
import com.meet.baby.R;

import backend.Backend;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFamilyTest {

	/**
	 * The father's user id; invite texts carry it as the invite code.
	 */
	private long me;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		ContactsProvider.install();
		me = Backend.addUser("13800000060", "secret", "安安爸爸");
	}

	private FoundRelationshipActivity openFindFamily() {
		BrisaniaMainActivity main = BabyTestSupport.logIn("13800000060", "安安爸爸");
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.family_rl));
		FamilyMemberActivity family = BabyTestSupport.next(main, FamilyMemberActivity.class);
		// Lets the family screen finish loading before its add button is tapped.
		TestSupport.idle();
		BabyTestSupport.click(family.findViewById(R.id.add_family_rl));
		return BabyTestSupport.next(family, FoundRelationshipActivity.class);
	}

	@Test
	public void invitesAPhoneContactBySmsAndSharesTheInviteText() {
		FoundRelationshipActivity found = openFindFamily();
		String shown = TestSupport.screenText(found.getWindow().getDecorView());
		// The find-family screen shows 老妈 but not 同事小王, while the invitation list below shows both
		// contacts.
		assertTrue(shown, shown.contains("老妈"));
		assertFalse(shown, shown.contains("同事小王"));

		BabyTestSupport.click(found.findViewById(R.id.ll_contacts));
		InvitationContactActivity contacts = BabyTestSupport.next(found, InvitationContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_invitation_contact);
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		BabyTestSupport.clickText(row, "邀请");
		// The invite button starts an SMS compose intent to the first contact's number, with the
		// padded invite code in the body.
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(String.format("%07d", me)));

		BabyTestSupport.click(found.findViewById(R.id.ll_other));
		// The other-way button starts a chooser, so the share intent is read from its EXTRA_INTENT
		// extra.
		Intent send = shadowOf(found).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(String.format("%07d", me)));
	}

	@Test
	public void searchesARegisteredUserAndInvitesThem() {
		final long grandpa = Backend.addUser("13800000061", "secret", "安安爷爷");
		FoundRelationshipActivity found = openFindFamily();
		BabyTestSupport.click(found.findViewById(R.id.tv_search));
		final SearchLovedFragment search = BabyTestSupport.next(found, SearchLovedFragment.class);
		((EditText) search.findViewById(R.id.et_search_loved)).setText("爷爷");
		BabyTestSupport.click(search.findViewById(R.id.tv_search_loved_go));
		final ListView users = (ListView) search.findViewById(R.id.lv_search_loved);
		// The keyword must match exactly one user, the grandpa added above.
		TestSupport.waitFor("the user", () -> users.getAdapter().getCount() == 1);
		SearchLovedItem row = (SearchLovedItem) users.getAdapter().getView(0, null, users);
		assertEquals("安安爷爷", row.getmWho().getText().toString());

		BabyTestSupport.click(row.getmAttention());
		TestSupport.waitFor("the roles", () -> BabyTestSupport.popup() != null && BabyTestSupport.popup().isShowing());
		// Picking popup row 2 stores role id 3, as the asserts below check.
		BabyTestSupport.pickFromPopup(2);
		TestSupport.waitFor("the invitation", () -> !Backend.store().families.isEmpty());
		Store.Family f = Backend.store().families.values().iterator().next();
		assertEquals(me, f.founderId);
		assertEquals(grandpa, f.userId);
		assertEquals(3, f.roleId);
		// The invitation records the father as founder and the grandpa as invitee, and it is
		// stored as not enabled.
		assertFalse(f.enabled);
	}

	@Test
	public void anEmptyBabySearchSendsNothing() {
		BrisaniaMainActivity main = BabyTestSupport.logIn("13800000060", "安安爸爸");
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.care_rl));
		com.brisania.activity.MyCareBabyActivity care = BabyTestSupport.next(main, com.brisania.activity.MyCareBabyActivity.class);
		BabyTestSupport.click(care.findViewById(R.id.search_baby_tv));
		com.brisania.timeline.otherbaby.fragment.SearchBabyFragment search = BabyTestSupport.next(care,
				com.brisania.timeline.otherbaby.fragment.SearchBabyFragment.class);
		EditText keyword = ((com.brisania.timeline.otherbaby.view.SearchHeader) BabyTestSupport.findSearchHeader(search))
				.getSearch();
		// Typing one character and then clearing it must send exactly one search; the two idles
		// let any delayed search run before the requests are counted.
		keyword.setText("妞");
		keyword.setText("");
		TestSupport.idle();
		TestSupport.idle();
		assertEquals(1, BabyTestSupport.count("/mobile/timeline/search"));
		// The keyword may appear URL-encoded or raw in the request log, so either form passes.
		assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("keyword=%E5%A6%9E")
				|| Backend.requests().toString().contains("keyword=妞"));
	}
}
