package com.brisania.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brisania.TestSupport;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiaryDetailTest {

	Actor me;
	Actor grandma;
	long baby;

	@Before
	public void setUp() {
		TestSupport.freshBackend();
		TestSupport.logIn("13800000061", "secret6", "豆豆妈妈");
		me = new Actor(PreferencesUtils.getLong(TestSupport.app(), "uid", 0));
		grandma = Actor.register("13800000062", "豆豆奶奶");
		baby = me.baby("豆豆");
	}

	BrisaniaDiaryDetailActivity open(long did) {
		Intent i = new Intent(TestSupport.app(), BrisaniaDiaryDetailActivity.class);
		i.putExtra("did", did);
		final BrisaniaDiaryDetailActivity a = Robolectric.buildActivity(BrisaniaDiaryDetailActivity.class, i).setup().get();
		TestSupport.waitFor("the diary", () -> ((TextView) a.findViewById(R.id.conmment_tv)).getText().length() > 0);
		return a;
	}

	@Test
	public void readsDiaryWithPhotosCommentsAndLikes() {
		long did = me.diary(baby, "今天会走路了", 1, me.picture(), me.picture());
		grandma.comment(did, "真棒！");
		grandma.like(did);
		BrisaniaDiaryDetailActivity a = open(did);
		String shown = TestSupport.screenText(a.getWindow().getDecorView());
		System.out.println(shown);
		assertTrue(shown, shown.contains("今天会走路了"));
		assertTrue(shown, shown.contains("真棒！"));
		assertEquals("1", ((TextView) a.findViewById(R.id.praise_tv)).getText().toString());
	}
}
