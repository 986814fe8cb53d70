/*
 * Tests of `BrisaniaPushWebFragment`, started as an activity with a "url" and a "title" extra. The
 * first test loads a published page and waits for the screen to fetch that page for its share
 * details. It then shares to QQ and checks the shared bundle, and finally calls the page's
 * JavaScript bridge to open a goods screen. The second test checks how a service login URL is
 * rewritten before loading: https, a code, and the account and nickname as query parameters.
 */
package com.brisania.discover;

import static com.brisania.TestSupport.waitFor;
import static com.brisania.discover.DiscoverSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.brisania.TestSupport;
import com.brisania.activity.GoodsDetailActivity;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;
import com.brisania.widget.BrisaniaTop;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;

import backend.Backend;
import backend.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushWebTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		later();
		// Clears the recorded share so that `lastShare` below can only be the bundle produced by
		// this test's tap.
		Tencent.clearLastShare();
	}

	@Test
	public void pushedPageIsSharedAndItsScriptOpensGoods() throws Exception {
		// `publishPage` returns the page's full URL. It starts with `Backend.BASE`, which is why
		// the request check below strips that prefix.
		final String page = Content.publishPage("育儿讲座", "周末的育儿讲座", "<p>欢迎参加</p>");
		TestSupport.logIn("13800000073", "pw73", "小明妈妈");
		// what a web banner / institution link starts
		Intent intent = new Intent(TestSupport.app(), BrisaniaPushWebFragment.class);
		intent.putExtra("url", page);
		intent.putExtra("title", "机构");
		BrisaniaPushWebFragment screen = open(intent);
		WebView web = find(screen.getWindow().getDecorView(), WebView.class);
		assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
		// the screen reads the page's title and description for sharing
		waitFor("the page read", () -> Backend.requests().toString().contains("GET " + page.substring(Backend.BASE.length())));
		TestSupport.idle();

		// The top bar's right button opens the share dialog, and `tv_share_qq` picks QQ as the
		// target.
		tap(find(screen.getWindow().getDecorView(), BrisaniaTop.class).getmRightBtn());
		tap(ShadowDialog.getLatestDialog().findViewById(com.meet.baby.R.id.tv_share_qq));
		Bundle shared = Tencent.lastShare();
		assertEquals(page, shared.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		// The intent's title was "机构", so getting "育儿讲座" here proves that the share title comes
		// from the page itself, not from the intent.
		assertEquals("育儿讲座", shared.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals("周末的育儿讲座", shared.getString(QQShare.SHARE_TO_QQ_SUMMARY));

		// the page's script asks the bridge to show goods 7
		Object bridge = Shadows.shadowOf(web).getJavascriptInterface("JSBridgeNative");
		// The bridge's class is only known at run time, so `postMessage` is found by reflection.
		// `setAccessible` allows the call even if that class is not public.
		Method post = bridge.getClass().getMethod("postMessage", String.class);
		post.setAccessible(true);
		// The message names the "goods" event with `goodsId` 7. The screen must answer by starting
		// `GoodsDetailActivity` with an int "giftId" extra of 7.
		post.invoke(bridge, "{\"eventName\":\"goods\",\"data\":{\"goodsId\":7},\"callbackId\":\"js_1\"}");
		TestSupport.idle();
		Intent goods = started(screen);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(7, goods.getIntExtra("giftId", 0));
	}

	@Test
	public void theLoginPageGetsTheAccountOverHttpsWithTheNicknameEncoded() throws Exception {
		// The nickname contains "&" and a space. If it were not encoded, the "&" would split the
		// query and `getQueryParameter` would not return the full name.
		TestSupport.logIn("13800000074", "pw74", "小明&小红 妈妈");
		Intent intent = new Intent(TestSupport.app(), BrisaniaPushWebFragment.class);
		// The URL is given as plain http. The assertion below requires https with "code" as the
		// first query parameter.
		intent.putExtra("url", "http://x.service.example/service/login");
		intent.putExtra("title", "机构");
		BrisaniaPushWebFragment screen = open(intent);
		String loaded = Shadows.shadowOf(find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("https://x.service.example/service/login?code="));
		assertEquals("小明&小红 妈妈", Uri.parse(loaded).getQueryParameter("username"));
		assertEquals("13800000074", Uri.parse(loaded).getQueryParameter("account"));
	}
}
