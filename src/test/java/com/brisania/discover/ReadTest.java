/*
 * Checks the reading area. The first test publishes two articles under two post tags, plus an
 * activity tag that must not appear. It opens ReadActivity through area 1 and checks that only the
 * first category's article is listed. It switches to the other category, opens its article and
 * checks the author line, the screen title and that the view count rose to 1. The second test
 * covers a category whose only article is disabled. That category must show the empty note, and
 * opening the disabled article by id must close the screen with a toast.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.activity.ReadActivity;
import com.brisania.activity.ReadDetailActivity;
import com.brisania.widgets.BrisaniaListView;
import com.meet.baby.R;

import backend.Backend;
import backend.Content;
import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
	}

	@Test
	public void browseArticlesByCategoryAndReadOne() throws Exception {
		// Terms are created before the posts because publishPost takes a term id to file each post
		// under.
		long care = Content.addTerm("post_tag", "育儿");
		long food = Content.addTerm("post_tag", "辅食");
		Content.addTerm("activity_tag", "户外");
		Content.publishPost(Content.ARTICLE, "夜里哭闹怎么办", "张医生", "<p>先抱一抱</p>", care);
		final long soup = Content.publishPost(Content.ARTICLE, "南瓜粥做法", "李妈妈", "<p>南瓜蒸熟</p>", food);
		BrisaniaMainActivity main = TestSupport.logIn("13800000076", "pw76", "小明妈妈");

		// Index 1 picks rl_area_1, the reading area.
		Intent readIntent = tapArea(main, 1);
		assertEquals(ReadActivity.class.getName(), readIntent.getComponent().getClassName());
		final ReadActivity read = open(readIntent);
		final ListView list = ((BrisaniaListView) read.findViewById(R.id.lv)).getRefreshableView();
		final HListView tags = (HListView) read.findViewById(R.id.hlv);
		waitFor("the first category's articles", () -> rowWith(list, "夜里哭闹怎么办") != null);
		assertNull(findText(tags, "户外"));
		// Only the first category is loaded at first, so the other category's article is not yet a
		// row.
		assertNull(rowWith(list, "南瓜粥做法"));

		tapTag(tags, "辅食");
		// The wait requires the first article to be gone, so the list must have been replaced by
		// the new category.
		waitFor("the other category", () -> rowWith(list, "南瓜粥做法") != null && rowWith(list, "夜里哭闹怎么办") == null);
		clickRow(list, "南瓜粥做法");
		Intent detailIntent = started(read);
		assertEquals(ReadDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertEquals(soup, detailIntent.getLongExtra("postId", 0));

		final ReadDetailActivity detail = open(detailIntent);
		waitFor("the article", () -> TestSupport.screenText(detail.getWindow().getDecorView()).contains("南瓜粥做法"));
		String text = TestSupport.screenText(detail.getWindow().getDecorView());
		assertTrue(text, text.contains("作者：李妈妈") && text.contains("文章详情"));
		// The post starts at a view count of 0, and one opening of the detail screen must count
		// exactly once.
		assertEquals(1, Backend.store().posts.get(soup).viewCount);
	}

	@Test
	public void emptyCategoryAndMissingArticle() throws Exception {
		long news = Content.addTerm("post_tag", "新闻");
		long gone = Content.publishPost(Content.ARTICLE, "旧文章", "小编", "<p>已下线</p>", news);
		// Disabled after publishing, so the post still exists in the store but must be treated as
		// absent.
		Backend.store().posts.get(gone).enabled = false;
		TestSupport.logIn("13800000077", "pw77", "小明妈妈");

		// Started without an intent extra, so the screen shows its default category, here the only
		// one.
		final ReadActivity read = org.robolectric.Robolectric.buildActivity(ReadActivity.class).setup().get();
		// The only category holds just the disabled article, so the list shows the empty note
		// instead of rows.
		waitFor("the empty note", () -> findText(read.getWindow().getDecorView(), "暂无文章") != null);

		Intent intent = new Intent(TestSupport.app(), ReadDetailActivity.class).putExtra("postId", gone);
		final ReadDetailActivity detail = open(intent);
		// The detail screen finishes itself when the post is refused; isFinishing is polled as the
		// condition.
		waitFor("the article refused", detail::isFinishing);
		assertEquals("文章不存在", lastToast());
	}
}
