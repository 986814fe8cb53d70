package com.brisania.record;

import static org.junit.Assert.assertTrue;

import com.brisania.TestSupport;
import com.brisania.activity.BrisaniaMainActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {

	@Before
	public void setUp() {
		TestSupport.freshBackend();
	}

	@Test
	public void browsesDiariesByMonth() {
		long uid = Backend.addUser("13800000051", "pw51", "豆豆妈");
		long tid = RecordSupport.addBaby(uid, "豆豆");
		long now = System.currentTimeMillis();
		RecordSupport.addDiary(uid, tid, "今天会走路了", now, 1, null);
		RecordSupport.addDiary(uid, tid, "上个月第一次笑", now - 40 * RecordSupport.DAY, -1, null);
		BrisaniaMainActivity main = RecordSupport.logInAs("13800000051", "pw51");
		RecordSupport.clickTab(main, 1);
		TestSupport.idle();
		String shown = TestSupport.screenText(main.getWindow().getDecorView());
		System.out.println("SCREEN:\n" + shown);
		System.out.println("REQ:\n" + Backend.requests() + "\nUNH " + Backend.unhandled());
		assertTrue(shown.contains("今天会走路了"));
	}
}
