/*
 * Checks what LoginActivity shows at launch: a first run puts a ViewPager of welcome slides inside
 * rl_login, which the skip text or a swipe past the last slide removes, and later launches show
 * the form at once. A session stored in preferences makes the screen start the main screen and
 * finish. The helpers look only at rl_login's direct children, so a null pager means the slides
 * are gone.
 */
package com.brisania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.TestSupport;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts as a user meets it (welcome slides, login form, stored session). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AuthScreens.fresh();
	}

	@Test
	public void firstRunShowsWelcomeSlidesThatSkipToTheFormAndLaterStartsShowTheForm() {
		// The application has already set up the database named Brisania, the image loader and the
		// Volley queue before any screen opens.
		assertEquals("Brisania", BrisaniaApplication.getDbManager().getDaoConfig().getDbName());
		assertTrue("image loader", ImageLoader.getInstance().isInited());
		assertNotNull("Volley", BrisaniaVolley.getRequestQueue());
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewPager slides = pager(first);
		assertNotNull(slides);
		assertEquals(5, slides.getAdapter().getCount());
		// The skip text is a direct child of rl_login; if it were missing, textView would return
		// null and the click would throw.
		textView(first.findViewById(R.id.rl_login), "跳过").performClick();
		assertNull(pager(first));
		assertFalse(TestSupport.screenText(first.getWindow().getDecorView()).contains("跳过"));

		// A second launch in the same test shows no slides, because skipping them recorded that
		// they were seen.
		LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(pager(later));
		String shown = TestSupport.screenText(later.getWindow().getDecorView());
		assertTrue(shown, shown.contains("登录") && shown.contains("注册") && !shown.contains("跳过"));
	}

	@Test
	public void swipingOnFromTheLastSlideShowsTheForm() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewPager slides = pager(first);
		// Jumps to the last of the five slides, index 4, without animation.
		slides.setCurrentItem(4, false);
		TestSupport.idle();
		slides.beginFakeDrag();
		// A negative drag swipes towards a next page; past the last slide there is none, and the
		// screen leaves the slides instead.
		slides.fakeDragBy(-200);
		slides.endFakeDrag();
		TestSupport.idle();
		assertNull(pager(first));
	}

	@Test
	public void storedSessionSkipsTheFormAndOpensTheMainScreen() {
		// firstLogin false skips the slides, and a uid together with both access values counts as
		// a stored session.
		PreferencesUtils.putBoolean(TestSupport.app(), "firstLogin", false);
		PreferencesUtils.putLong(TestSupport.app(), "uid", 42);
		PreferencesUtils.putString(TestSupport.app(), "Access", "a1");
		PreferencesUtils.putString(TestSupport.app(), "Access_code", "c1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(AuthScreens.openedMain(login));
		// The login screen finishes itself once it has started the main screen.
		assertTrue(login.isFinishing());
	}

	private static ViewPager pager(LoginActivity a) {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.rl_login);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof ViewPager) {
				return (ViewPager) g.getChildAt(i);
			}
		}
		return null;
	}

	private static View textView(View root, String text) {
		ViewGroup g = (ViewGroup) root;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof TextView && text.contentEquals(((TextView) c).getText())) {
				return c;
			}
		}
		return null;
	}
}
