/*
 * Checks what the article and activity detail screens do with links and sharing. Each test
 * publishes one article and one activity whose HTML holds a goods link. It opens each detail
 * screen directly with a postId extra and waits for the title. One test hands a link URL to the
 * page's WebViewClient: memoId 7 must open goods detail with giftId 7, and memoId 0 must open the
 * mall. The other test shares through the QQ entry of the share dialog and reads the last share
 * bundle back. It checks the bundle's title and its target URL, built as Backend.BASE +
 * "/share/post/" + post id.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brisania.TestSupport;
import com.brisania.activity.ActivitiesDetailActivity;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.MallActivity;
import com.brisania.activity.ReadDetailActivity;
import com.meet.baby.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import backend.Backend;
import backend.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentLinksTest {

	/**
	 * Ids of the posts published in setUp, renewed for every test.
	 */
	private long article;
	private long activity;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
		// Clears the recorded share so that a share from an earlier test cannot satisfy this
		// test's checks.
		Tencent.clearLastShare();
		article = Content.publishPost(Content.ARTICLE, "宝宝的第一双鞋", "鞋店店长", "<p><a href=\"js-call://action=goods&memoId=7\">学步鞋</a></p>");
		activity = Content.publishPost(Content.ACTIVITY, "亲子运动会", "小编", "<p><a href=\"js-call://action=goods&memoId=0\">去商城</a></p>");
		TestSupport.logIn("13800000079", "pw79", "小明妈妈");
	}

	/**
	 * Builds the screen through setup(), the full create, start and resume, then waits until the
	 * title is on screen so that the post has loaded before anything is tapped.
	 */
	private static <T extends Activity> T detail(Class<T> type, long postId, final String title) {
		final T screen = org.robolectric.Robolectric
				.buildActivity(type, new Intent(TestSupport.app(), type).putExtra("postId", postId)).setup().get();
		waitFor("the post", () -> TestSupport.screenText(screen.getWindow().getDecorView()).contains(title));
		return screen;
	}

	/** What the page's link does when the reader taps it. */
	private static void tapLink(Activity screen, String url) {
		WebView web = (WebView) screen.findViewById(R.id.wv_content);
		// Waits a second so the app's tap guard does not drop this tap, which follows the screen's
		// set-up closely.
		later();
		// Hands the URL to the WebViewClient the screen installed, the hook a tapped link in the
		// page passes through; the page body itself is never clicked.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void goodsLinkOpensTheGoodsOrTheMall() {
		ReadDetailActivity read = detail(ReadDetailActivity.class, article, "宝宝的第一双鞋");
		tapLink(read, "js-call://action=goods&memoId=7");
		Intent goods = started(read);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(7, goods.getIntExtra("giftId", 0));

		ActivitiesDetailActivity act = detail(ActivitiesDetailActivity.class, activity, "亲子运动会");
		tapLink(act, "js-call://action=goods&memoId=0");
		// memoId 0 names no goods item, so the link falls back to the mall.
		assertEquals(MallActivity.class.getName(), started(act).getComponent().getClassName());
	}

	@Test
	public void articleAndActivityAreShared() {
		ReadDetailActivity read = detail(ReadDetailActivity.class, article, "宝宝的第一双鞋");
		tap(read.findViewById(R.id.tv_right));
		// The tv_right tap opens a share dialog, taken as the latest dialog, and its QQ entry
		// performs the share.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq));
		Bundle shared = Tencent.lastShare();
		assertEquals("宝宝的第一双鞋", shared.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(Backend.BASE + "/share/post/" + article, shared.getString(QQShare.SHARE_TO_QQ_TARGET_URL));

		ActivitiesDetailActivity act = detail(ActivitiesDetailActivity.class, activity, "亲子运动会");
		tap(act.findViewById(R.id.tv_right));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq));
		// Reads the bundle recorded by the second share, which replaced the article's.
		shared = Tencent.lastShare();
		assertEquals("亲子运动会", shared.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(Backend.BASE + "/share/post/" + activity, shared.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
	}
}
