/*
 * Robolectric tests that drive the family-member screen and check the effects of user actions in
 * the backend store. `setUp` resets the backend and adds three users, and each test seeds families
 * and babies before it calls `openFamily`. `openFamily` logs in as `me` and reaches the screen
 * through the main activity. The tests cover removing a member and dissolving a family, accepting
 * and refusing invitations, and deleting the current baby twice.
 */
package com.brisania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.loved.view.BrisaniaFamilyMemberItem;
import com.brisania.setting.activity.FamilyMemberActivity;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	/**
	 * User ids returned by `Backend.addUser`. Only `me` ever logs in, because `openFamily` uses
	 * its phone number and nickname.
	 */
	private long me;
	private long mom;
	private long grandma;

	@Before
	public void setUp() {
		// The reset runs before the users are added, so the three ids below belong to the backend
		// this test works against.
		TestSupport.freshBackend();
		me = Backend.addUser("13800000050", "secret", "果果爸爸");
		mom = Backend.addUser("13800000051", "secret", "果果妈妈");
		grandma = Backend.addUser("13800000052", "secret", "果果奶奶");
	}

	/**
	 * The steps must run in this order: log in, switch to the "我" tab, then tap the family row.
	 * `next` then returns the `FamilyMemberActivity` that the main activity started. Seed families
	 * and babies before calling this, because the tests only see new backend state after the
	 * screen is opened again.
	 */
	private FamilyMemberActivity openFamily() {
		BrisaniaMainActivity main = BabyTestSupport.logIn("13800000050", "果果爸爸");
		BabyTestSupport.tab(main, "我");
		BabyTestSupport.click(main.findViewById(R.id.family_rl));
		return BabyTestSupport.next(main, FamilyMemberActivity.class);
	}

	@Test
	public void foundersSeeTheFamilyRemoveAMemberAndDissolveIt() {
		// In `addFamily`, the third argument is the role id and the fourth says whether membership
		// is already enabled. Both invitees here are enabled, so they show as members rather than
		// as requests.
		BabyTestSupport.addBaby(me, "果果");
		final long momFid = BabyTestSupport.addFamily(me, mom, 2, true);
		final long grandmaFid = BabyTestSupport.addFamily(me, grandma, 4, true);
		final FamilyMemberActivity family = openFamily();
		final ListView members = ((BrisaniaListView) family.findViewById(R.id.family_member_lv)).getRefreshableView();
		// Grandma's row is the last one, so seeing her name means the whole list has loaded before
		// the screen text is read.
		TestSupport.waitFor("the family", () -> TestSupport.screenText(family.getWindow().getDecorView()).contains("果果奶奶"));
		String shown = TestSupport.screenText(family.getWindow().getDecorView());
		assertTrue(shown, shown.contains("果果妈妈") && shown.contains("果果奶奶") && shown.contains("解散家庭"));

		// rows: the list's own header, the family header, then me (the founder), mom, grandma
		members.getOnItemLongClickListener().onItemLongClick(members, null, 4, 4);
		// The long click on the grandma row only opens a confirmation dialog, and the removal
		// request is sent only after "确定" is tapped.
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		// The test waits on the store rather than on the UI because the removal finishes
		// asynchronously. Mom's family must survive, which shows that only the tapped row was
		// removed.
		TestSupport.waitFor("removing grandma", () -> !Backend.store().families.containsKey(grandmaFid));
		assertTrue(Backend.store().families.containsKey(momFid));

		// Dissolving also asks for confirmation. The screen finishes once it is done, and the
		// store must then hold no family at all, including mom's.
		BabyTestSupport.click(family.findViewById(R.id.tv_dissolution));
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("dissolving", () -> family.isFinishing());
		assertTrue(Backend.store().families.isEmpty());
	}

	@Test
	public void acceptsAnInvitationAndRefusesAnother() {
		// An invitation from mom to `me` with role 1, disabled until accepted. The baby belongs to
		// mom, so accepting must give `me` a member record for that baby with role 1.
		final long invite = BabyTestSupport.addFamily(mom, me, 1, false);
		long baby = BabyTestSupport.addBaby(mom, "果果");
		final FamilyMemberActivity family = openFamily();
		// The pending request is shown in its own item above the list, in `add_family_message_rl`,
		// not as a list row.
		final BrisaniaFamilyMemberItem request = (BrisaniaFamilyMemberItem) family.findViewById(R.id.family_member_item);
		TestSupport.waitFor("the invitation", () -> family.findViewById(R.id.add_family_message_rl).isShown());
		assertEquals("果果妈妈想邀请您加入家庭", request.getmCareBaby().getText().toString());
		// Tapping the request's role view accepts the invitation. That flips `enabled` on the same
		// family record instead of creating a new one.
		BabyTestSupport.click(request.getmRole());
		TestSupport.waitFor("joining", () -> Backend.store().families.get(invite).enabled);
		assertEquals(1, Backend.store().member(baby, me).roleId);
		// After acceptance the request area must hide again, or a second request could not be told
		// apart.
		TestSupport.waitFor("the request row gone", () -> !family.findViewById(R.id.add_family_message_rl).isShown());

		// This invitation is added while the screen is already open, so the screen is finished and
		// reopened to make it load the new request.
		final long second = BabyTestSupport.addFamily(grandma, me, 1, false);
		family.finish();
		final FamilyMemberActivity again = openFamily();
		final BrisaniaFamilyMemberItem row = (BrisaniaFamilyMemberItem) again.findViewById(R.id.family_member_item);
		TestSupport.waitFor("the second invitation", () -> again.findViewById(R.id.add_family_message_rl).isShown());
		// A long click on the request row, followed by "确定", refuses it. That deletes only the
		// second family record, and the invitation accepted earlier stays enabled.
		row.performLongClick();
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("refusing", () -> !Backend.store().families.containsKey(second));
		assertTrue(Backend.store().families.get(invite).enabled);
	}

	@Test
	public void aFounderAcceptsAnInvitationToAnotherFamily() {
		// `me` is already a founder with mom as a member. This checks that an existing family of
		// one's own does not block accepting an invitation to another family.
		BabyTestSupport.addFamily(me, mom, 2, true);
		final long invite = BabyTestSupport.addFamily(grandma, me, 1, false);
		final FamilyMemberActivity family = openFamily();
		final BrisaniaFamilyMemberItem request = (BrisaniaFamilyMemberItem) family.findViewById(R.id.family_member_item);
		// The wait needs both parts: the request row, and mom's name in `me`'s own member list.
		TestSupport.waitFor("my family and the invitation", () -> family.findViewById(R.id.add_family_message_rl).isShown()
				&& TestSupport.screenText(family.getWindow().getDecorView()).contains("果果妈妈"));
		BabyTestSupport.click(request.getmRole());
		TestSupport.waitFor("joining", () -> Backend.store().families.get(invite).enabled);
	}

	@Test
	public void deletingTheCurrentBabyTwiceLeavesALiveOneCurrent() {
		// There are three babies and no other members. The "tid" preference holds the current
		// baby, and it starts as the first one added.
		final long first = BabyTestSupport.addBaby(me, "果果");
		final long second = BabyTestSupport.addBaby(me, "豆豆");
		final long third = BabyTestSupport.addBaby(me, "乐乐");
		final FamilyMemberActivity family = openFamily();
		final ListView rows = ((BrisaniaListView) family.findViewById(R.id.family_member_lv)).getRefreshableView();
		TestSupport.waitFor("the babies", () -> TestSupport.screenText(family.getWindow().getDecorView()).contains("乐乐"));
		assertEquals(first, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));

		// rows: the list's own header, the family header, then the babies (no other members)
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		// Row 2 is the first baby, so confirming its deletion must move the current baby on to the
		// second.
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		TestSupport.waitFor("the current baby moved on", () -> PreferencesUtils.getLong(TestSupport.app(), "tid", 0) == second);
		// After the first deletion, row 2 is the second baby, which is now the current one.
		// Deleting it again tests the case where the new current baby disappears.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		BabyTestSupport.clickText(BabyTestSupport.dialog().getWindow().getDecorView(), "确定");
		// The test waits for the timeline to leave the store. `idle` then runs any pending
		// main-thread work so the preference update lands before the assert, which expects the
		// third, still-live baby.
		TestSupport.waitFor("deleting the new current one", () -> !Backend.store().timelines.containsKey(second));
		TestSupport.idle();
		assertEquals(third, PreferencesUtils.getLong(TestSupport.app(), "tid", 0));
	}
}
