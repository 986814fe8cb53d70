/*
 * Checks that each kind of discovery banner opens the right screen. The test publishes one banner
 * of each type from 0 to 4. Each banner points at a diary (by id string), a goods id, an activity,
 * an article or a web page. After logging in it waits for the banner pager in the Discover list
 * header to fill. It then taps each pager page and checks the started Intent's target class and
 * extras. The web page is also opened to confirm that its WebView loaded the page URL. The test
 * ends by asserting that the backend recorded no errors.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.ActivitiesDetailActivity;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.activity.ReadDetailActivity;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.widgets.BrisaniaListView;
import com.meet.baby.R;

import backend.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
	}

	@Test
	public void eachBannerOpensItsScreen() throws Exception {
		// Element 0 of the returned pair is the diary id; the time-flow id is not needed here.
		long diary = publicDiaryAndTimeFlow("今天会走路了", "第一次看海")[0];
		long act = Content.publishPost(Content.ACTIVITY, "亲子采摘节", "小编", "<p>一起去摘草莓</p>");
		long art = Content.publishPost(Content.ARTICLE, "如何哄睡", "张医生", "<p>睡前讲个故事</p>");
		String page = Content.publishPage("育儿讲座", "周末的育儿讲座", "<p>欢迎参加</p>");
		// The type-1 banner carries the diary id as its link string, and the test expects it back
		// as the long extra "did".
		Content.publishBanner(1, "宝宝日记", String.valueOf(diary), null);
		// The type-2 link "7" is expected to arrive as the int extra giftId 7, so the string is
		// parsed on the way.
		Content.publishBanner(2, "新品上架", "7", null);
		// Types 3 and 4 carry a post id in the last argument instead of a link string.
		Content.publishBanner(3, "活动", null, act);
		Content.publishBanner(4, "文章", null, art);
		// The type-0 banner is published last and so comes first in the newest-first order that
		// tapBanner indexes.
		Content.publishBanner(0, "育儿讲座", page, null);

		BrisaniaMainActivity main = TestSupport.logIn("13800000072", "pw72", "小明妈妈");
		final ListView list = ((BrisaniaListView) main.foundFragment.getView().findViewById(R.id.lv_found))
				.getRefreshableView();
		// layOut is needed because the header holding vp_banner exists only after the list is
		// measured and laid out; the wait ends when the adapter has at least one page.
		waitFor("the banners", () -> {
			ViewPager vp = (ViewPager) layOut(list).findViewById(R.id.vp_banner);
			return vp != null && vp.getAdapter() != null && vp.getAdapter().getCount() > 0;
		});
		// Found directly on the list, which the wait above has already laid out.
		ViewPager vp = (ViewPager) list.findViewById(R.id.vp_banner);

		// newest first: web page, article, activity, goods, diary
		Intent web = tapBanner(main, vp, 0);
		assertEquals(BrisaniaPushWebFragment.class.getName(), web.getComponent().getClassName());
		assertEquals(page, web.getStringExtra("url"));
		assertEquals("育儿讲座", web.getStringExtra("title"));
		BrisaniaPushWebFragment webScreen = open(web);
		// The Robolectric shadow of the WebView reports the last URL it was asked to load, which
		// must be the page link.
		assertEquals(page, Shadows.shadowOf(find(webScreen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		Intent read = tapBanner(main, vp, 1);
		assertEquals(ReadDetailActivity.class.getName(), read.getComponent().getClassName());
		final ReadDetailActivity article = open(read);
		waitFor("the article", () -> TestSupport.screenText(article.getWindow().getDecorView()).contains("如何哄睡"));

		Intent activity = tapBanner(main, vp, 2);
		assertEquals(ActivitiesDetailActivity.class.getName(), activity.getComponent().getClassName());
		final ActivitiesDetailActivity detail = open(activity);
		waitFor("the activity", () -> TestSupport.screenText(detail.getWindow().getDecorView()).contains("亲子采摘节"));

		Intent goods = tapBanner(main, vp, 3);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		// The string link "7" reached the goods screen as an int.
		assertEquals(7, goods.getIntExtra("giftId", 0));

		Intent diaryIntent = tapBanner(main, vp, 4);
		assertEquals(BrisaniaDiaryDetailActivity.class.getName(), diaryIntent.getComponent().getClassName());
		assertEquals(diary, diaryIntent.getLongExtra("did", 0));
		// The error list is also the failure message, so a failure shows what the backend saw.
		assertTrue(backend.Backend.errors().toString(), backend.Backend.errors().isEmpty());
	}

	/** Taps the banner picture of the i-th banner (as the pager shows it) and returns what it started. */
	private static Intent tapBanner(BrisaniaMainActivity main, ViewPager vp, int i) {
		PagerAdapter adapter = vp.getAdapter();
		// Builds the page view at position 500 + i (for example 502 for i = 2, the activity)
		// rather than at i itself, and the test relies on that position matching the i-th banner.
		View page = (View) adapter.instantiateItem(vp, 5 * 100 + i);
		// The clickable picture uses an id from the com.makeramen library's resources, not the
		// app's own.
		tap(page.findViewById(com.makeramen.R.id.image));
		// The banner lives in the main screen's fragment, so the started Intent is recorded on
		// main.
		return started(main);
	}
}
