/*
 * Runs the diary detail screen under Robolectric against the in-process backend, with data made
 * beforehand through Actor's HTTP calls. Each test opens BrisaniaDiaryDetailActivity with a "did"
 * extra and waits for the first load. It then clicks through dialogs, list rows and follow-on
 * screens, and checks both the views and backend.Backend.store(). setUp logs in the app user,
 * registers a second user and makes one baby, so every test starts from the same users. Most store
 * reads are done while holding backend.Backend.LOCK.
 */
package com.brisania.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.TestSupport;
import com.brisania.activity.PicDetailActivity;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.diarydetail.activity.ReportActivity;
import com.brisania.popular.fragment.BrisaniaTimeflowDetailFragment;
import com.brisania.publish.activity.ChooseAuthorityActivity;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A diary's detail screen, its comments, likes, visibility, delete, report, share and pictures. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDetailTest {

	/**
	 * The logged-in app user, so diaries it writes are owned by whoever the screen is showing them
	 * to.
	 */
	Actor me;
	/**
	 * Registered but never logged in; gives comments, likes and a diary that the app user does not
	 * own.
	 */
	Actor grandma;
	long baby;

	@Before
	public void setUp() {
		// The order matters: the uid is read from preferences only after logIn has stored it, and
		// the other users and the baby are made afterwards.
		TestSupport.freshBackend();
		TestSupport.logIn("13800000061", "secret6", "豆豆妈妈");
		// Falls back to uid 0 if logIn stored no uid, and every Actor call would then act for that
		// uid.
		me = new Actor(PreferencesUtils.getLong(TestSupport.app(), "uid", 0));
		grandma = Actor.register("13800000062", "豆豆奶奶");
		// The logged-in user owns this baby, so diaries written on it belong to the screen's user.
		baby = me.baby("豆豆");
	}

	/** Opens a diary as the Record list does (RecordFragment: did). */
	static BrisaniaDiaryDetailActivity open(long did) {
		Intent i = new Intent(TestSupport.app(), BrisaniaDiaryDetailActivity.class);
		// Only the diary id is passed, so the activity must fetch everything else itself.
		i.putExtra("did", did);
		return shown(i);
	}

	static BrisaniaDiaryDetailActivity shown(Intent i) {
		// setup() takes the activity to resumed, but the diary arrives asynchronously and must be
		// waited for.
		final BrisaniaDiaryDetailActivity a = Robolectric.buildActivity(BrisaniaDiaryDetailActivity.class, i).setup().get();
		// The comment count stays empty until the diary has loaded, so any text in it, even "0",
		// marks the screen as ready.
		TestSupport.waitFor("the diary", () -> text(a, R.id.conmment_tv).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Dialog more(BrisaniaDiaryDetailActivity a) {
		// The top bar's right button opens the "more" dialog, which is the latest dialog after the
		// click.
		Screens.click(a.findViewById(R.id.tv_right));
		return Screens.dialog();
	}

	static boolean shows(Dialog d, int id) {
		// A missing id makes findViewById return null and this throws, instead of returning false.
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void readsDiaryWithPhotosCommentsAndLikes() {
		// The comment and like are made before opening, so the first load must already show them.
		long did = me.diary(baby, "今天会走路了", 1, me.picture(), me.picture());
		grandma.comment(did, "真棒！");
		grandma.like(did);
		BrisaniaDiaryDetailActivity a = open(did);
		// Rows include the header views, so the diary text, author and visibility label are
		// searched in the same string as the comments.
		String shown = Screens.rows((ListView) a.findViewById(R.id.comment_lv));
		assertTrue(shown, shown.contains("今天会走路了"));
		assertTrue(shown, shown.contains("豆豆妈妈"));
		assertTrue(shown, shown.contains("公开"));
		assertTrue(shown, shown.contains("豆豆奶奶") && shown.contains("真棒！"));
		assertEquals("1", text(a, R.id.praise_tv));
		assertEquals("1", text(a, R.id.conmment_tv));
		// image_group's first child is a row holding one view per picture: two uploads give 2.
		assertEquals(2, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.image_group)).getChildAt(0)).getChildCount());
		assertEquals(1, ((GridView) a.findViewById(R.id.visitor_lv)).getAdapter().getCount()); // who liked it
	}

	@Test
	public void commentsRepliesAndLikes() {
		long did = me.diary(baby, "第一次吃米饭", 0);
		grandma.comment(did, "吃得真香");
		BrisaniaDiaryDetailActivity a = open(did);
		ListView list = (ListView) a.findViewById(R.id.comment_lv);

		((TextView) a.findViewById(R.id.comment_edit)).setText("谢谢妈");
		Screens.click(a.findViewById(R.id.send_tv));
		// Sending is asynchronous; the count rising from 1 to 2 shows the server accepted the
		// comment.
		TestSupport.waitFor("the comment", () -> "2".equals(text(a, R.id.conmment_tv)));
		assertTrue(Screens.rows(list).contains("谢谢妈"));
		assertEquals("", text(a, R.id.comment_edit));

		// Tapping someone's comment makes the next send a reply to its author, and the input hint
		// changes to show that.
		Screens.clickRow(list, 2); // grandma's comment, below mine
		assertEquals("回复豆豆奶奶", ((TextView) a.findViewById(R.id.comment_edit)).getHint().toString());
		((TextView) a.findViewById(R.id.comment_edit)).setText("明天还吃");
		Screens.click(a.findViewById(R.id.send_tv));
		TestSupport.waitFor("the reply", () -> "3".equals(text(a, R.id.conmment_tv)));
		assertTrue(Screens.rows(list).contains("回复豆豆奶奶：明天还吃"));
		synchronized (backend.Backend.LOCK) {
			backend.Store.Comment reply = null;
			// The loop keeps the last comment of the diary, taken here to be the reply just sent.
			for (backend.Store.Comment c : backend.Backend.store().commentsOf(did)) {
				reply = c;
			}
			assertEquals("明天还吃", reply.content);
			// A reply stores the uid of the replied-to user in commentTo and a parent id in
			// superId.
			assertEquals(Long.valueOf(grandma.uid), reply.commentTo);
			assertNotNull(reply.superId);
		}
		((TextView) a.findViewById(R.id.comment_edit)).setText("好的");
		Screens.click(a.findViewById(R.id.send_tv));
		// After one reply is sent, the reply target must be dropped, so this send is checked for a
		// null commentTo.
		TestSupport.waitFor("the next comment", () -> "4".equals(text(a, R.id.conmment_tv)));
		synchronized (backend.Backend.LOCK) {
			backend.Store.Comment next = null;
			for (backend.Store.Comment c : backend.Backend.store().commentsOf(did)) {
				next = c;
			}
			assertEquals("好的", next.content);
			assertNull(next.commentTo); // a plain comment again, not a second reply
		}

		// The praise button toggles: the first click adds the user to the diary's favors (0 to 1),
		// the second removes them.
		Screens.click(a.findViewById(R.id.praise_tv));
		TestSupport.waitFor("the like", () -> "1".equals(text(a, R.id.praise_tv)));
		assertTrue(backend.Backend.store().favorsOf(did).contains(me.uid));
		Screens.click(a.findViewById(R.id.praise_tv));
		TestSupport.waitFor("the unlike", () -> "0".equals(text(a, R.id.praise_tv)));
		assertFalse(backend.Backend.store().favorsOf(did).contains(me.uid));
	}

	@Test
	public void ownerChangesVisibilityAndDeletes() {
		long did = me.diary(baby, "私房照", 1);
		BrisaniaDiaryDetailActivity a = open(did);
		Dialog d = more(a);
		// The owner gets delete and visibility, and has no report entry.
		assertTrue(shows(d, R.id.tv_delete) && shows(d, R.id.tv_limits));
		assertFalse(shows(d, R.id.tv_report));

		Screens.click(d.findViewById(R.id.tv_limits));
		// The chooser is started for a result; its intent is taken from the shadow and the chooser
		// is built by hand, because Robolectric does not start it.
		Intent toAuthority = shadowOf(a).getNextStartedActivityForResult().intent;
		ChooseAuthorityActivity choose = Robolectric.buildActivity(ChooseAuthorityActivity.class, toAuthority).setup().get();
		Screens.click(choose.findViewById(R.id.check_private_rl));
		Screens.click(choose.findViewById(R.id.tv_right));
		// The chooser finishes only after saving, so the store already holds -1 for the private
		// choice.
		TestSupport.waitFor("saving the visibility", choose::isFinishing);
		assertEquals(-1, backend.Backend.store().diaries.get(did).publicLevel);
		// The result is handed back by hand so the detail screen can relabel itself as 私密.
		shadowOf(a).receiveResult(toAuthority, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("私密", text(a, R.id.permission_tv));

		d = more(a);
		Screens.click(d.findViewById(R.id.tv_delete));
		// Delete asks again in a second dialog, which is now the latest one.
		Dialog sure = Screens.dialog();
		assertTrue(TestSupport.screenText(sure.getWindow().getDecorView()).contains("确认删除？"));
		Screens.click(Screens.withText(sure.getWindow().getDecorView(), "确定"));
		TestSupport.waitFor("deleting", a::isFinishing);
		assertNull(backend.Backend.store().diaries.get(did));
	}

	@Test
	public void reportsAnotherUsersDiary() {
		// The diary sits on grandma's own baby, so the app user is neither author nor owner.
		long herBaby = grandma.baby("小宝");
		long did = grandma.diary(herBaby, "广告内容", 1);
		BrisaniaDiaryDetailActivity a = open(did);
		Dialog d = more(a);
		assertFalse(shows(d, R.id.tv_delete) || shows(d, R.id.tv_limits));
		Screens.click(d.findViewById(R.id.tv_report));
		ReportActivity report = Screens.next(a, ReportActivity.class);
		ListView reasons = (ListView) report.findViewById(R.id.choose_reason_lv);
		Screens.clickRow(reasons, 2); // 广告骚扰
		((TextView) report.findViewById(R.id.add_description_edit)).setText("一直发广告");
		Screens.click(report.findViewById(R.id.tv_right));
		TestSupport.waitFor("the report", report::isFinishing);
		// The map holds the form fields the app sent; createdBy must be the logged-in user, not
		// the diary's author.
		Map<String, String> sent = backend.Backend.store().reports.get(0);
		assertEquals("广告骚扰", sent.get("reason"));
		assertEquals(String.valueOf(did), sent.get("diary.id"));
		assertEquals("一直发广告", sent.get("description"));
		assertEquals(String.valueOf(me.uid), sent.get("createdBy"));
	}

	@Test
	public void sharesDiaryToQqWeiboAndWeChat() {
		long did = me.diary(baby, "去公园", 1, me.picture());
		BrisaniaDiaryDetailActivity a = open(did);
		// Recorded shares from earlier tests are cleared so the checks below see only this
		// screen's.
		Tencent.clearLastShare();
		WeiboShareSDK.clearLastRequest();

		// The dialog is opened anew for each share entry, so every click goes to the newest
		// dialog.
		Screens.click(more(a).findViewById(R.id.tv_share_qq));
		assertEquals("去公园", Tencent.lastShare().getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertTrue(Tencent.lastShare().getString(QQShare.SHARE_TO_QQ_TARGET_URL).endsWith("/" + did));

		Screens.click(more(a).findViewById(R.id.tv_share_sina));
		// The Weibo request is made asynchronously, so it is waited for; the QQ share is checked
		// at once.
		TestSupport.waitFor("the weibo share", () -> WeiboShareSDK.lastRequest() != null);
		String weibo = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest()).multiMessage.textObject.text;
		assertTrue(weibo, weibo.contains("去公园") && weibo.endsWith("/" + did));

		// No WeChat app on this host: the SDK says so and the screen stays
		Screens.click(more(a).findViewById(R.id.tv_share_we_chat));
		assertEquals("您还未安装微信客户端\n", Screens.toast());
		Screens.click(more(a).findViewById(R.id.tv_share_friends));
		// Only checks that the screen stays open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void viewsPicturesFullScreenAndSavesOne() {
		long did = me.diary(baby, "两张照片", 1, me.picture(), me.picture());
		BrisaniaDiaryDetailActivity a = open(did);
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.image_group)).getChildAt(0);
		// Tapping the second picture opens the viewer at that picture, giving 2/2; paging to index
		// 0 gives 1/2.
		Screens.click(row.getChildAt(1));
		PicDetailActivity pics = Screens.next(a, PicDetailActivity.class);
		assertEquals("2/2", text(pics, R.id.tv_title));
		((ViewPager) pics.findViewById(R.id.vp_pic)).setCurrentItem(0);
		assertEquals("1/2", text(pics, R.id.tv_title));
		// The right button saves the picture currently shown.
		Screens.click(pics.findViewById(R.id.tv_right));
		TestSupport.waitFor("saving", () -> Screens.toast().startsWith("图片已成功保存至"));
	}

	@Test
	public void opensTimeflowDetailAndSharesIt() {
		// Actor.timeflow returns the last key in the store's time flows, which is taken to be the
		// new one.
		long tf = me.timeflow(baby, "豆豆的夏天", me.picture(), me.picture());
		// as the relatives' activity list opens a time flow
		Intent i = new Intent(TestSupport.app(), BrisaniaDiaryDetailActivity.class);
		i.putExtra("did", tf);
		// With this flag the screen reads "did" as a time flow id instead of a diary id.
		i.putExtra("timeFlowsFlag", 1);
		BrisaniaDiaryDetailActivity a = shown(i);
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.image_group)).getChildAt(0);
		Screens.click(row.getChildAt(0));
		// Screens.next builds it as an activity from the intent the detail screen started.
		BrisaniaTimeflowDetailFragment detail = Screens.next(a, BrisaniaTimeflowDetailFragment.class);
		ListView flow = Screens.first(detail.getWindow().getDecorView(), ListView.class);
		TestSupport.waitFor("the time flow", () -> flow.getAdapter().getCount() == 2);
		// The expected year comes from the clock at test time, so the entries must carry the
		// current year.
		assertTrue(Screens.rows(flow).contains(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "年"));
		Tencent.clearLastShare();
		// The detail top bar's right button opens the share dialog.
		Screens.click(Screens.first(detail.getWindow().getDecorView(), BrisaniaTop.class).getmRightBtn());
		Screens.click(Screens.dialog().findViewById(R.id.tv_share_qq));
		assertEquals("豆豆的夏天", Tencent.lastShare().getString(QQShare.SHARE_TO_QQ_TITLE));
		assertTrue(Tencent.lastShare().getString(QQShare.SHARE_TO_QQ_IMAGE_URL).contains("/download/"));
	}

	@Test
	public void emptyCommentAndReasonlessReportAreNotSent() {
		long did = grandma.diary(grandma.baby("小宝"), "公开日记", 1);
		BrisaniaDiaryDetailActivity a = open(did);
		((TextView) a.findViewById(R.id.comment_edit)).setText("   ");
		Screens.click(a.findViewById(R.id.send_tv));
		assertTrue(TestSupport.screenText(Screens.dialog().getWindow().getDecorView()).contains("说点什么吧~"));

		Screens.click(more(a).findViewById(R.id.tv_report));
		ReportActivity report = Screens.next(a, ReportActivity.class);
		// No reason was chosen, so a toast appears and the report screen stays open.
		Screens.click(report.findViewById(R.id.tv_right));
		assertEquals("请选择举报原因\n", Screens.toast());
		assertFalse(report.isFinishing());
		// Idling first lets any queued request reach the backend before the request log is
		// checked.
		TestSupport.idle();
		for (String r : backend.Backend.requests()) {
			assertFalse(r, r.contains("/mobile/diary/comment") || r.contains("/api/report/save"));
		}
	}
}
