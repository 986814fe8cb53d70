package com.brisania.book;

import android.widget.ListView;
import com.brisania.TestSupport;
import com.brisania.activity.UserTimeFlowActivity;
import com.meet.baby.R;
import backend.Backend;
import backend.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Dbg9Test {
	@Test
	public void dbg() throws Exception {
		Fixture f = Fixture.loggedInWithBaby();
		synchronized (Backend.LOCK) {
			Store.TimeFlow t = new Store.TimeFlow();
			t.id = Backend.store().nextId();
			t.createdBy = f.uid;
			t.timelineId = f.tid;
			t.title = "春天的小米";
			t.createdDate = System.currentTimeMillis();
			t.pictures.add(f.photo(640, 640, TimeFlowTest.date(3, 1)));
			Backend.store().timeflows.put(t.id, t);
		}
		com.brisania.entity.UnUploadTimeFlowInfo waiting = new com.brisania.entity.UnUploadTimeFlowInfo();
		waiting.setUid(f.uid);
		waiting.setTid(f.tid);
		waiting.setTitle("夏天的小米");
		waiting.setTimeflowList(new java.util.ArrayList<com.brisania.publish.data.ImageBean>());
		com.brisania.entity.DBUnUploadTimeFlow row = new com.brisania.entity.DBUnUploadTimeFlow();
		row.setUnUploadTimeFlowInfo(new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(waiting));
		com.brisania.BrisaniaApplication.getDbManager().save(row);
		System.out.println("DBG db " + com.brisania.BrisaniaApplication.getDbManager().findAll(com.brisania.entity.DBUnUploadTimeFlow.class));
		UserTimeFlowActivity list = TimeFlowTest.openList();
		for (int i = 0; i < 20; i++) { TestSupport.idle(); Thread.sleep(200); }
		System.out.println("DBG requests " + Backend.requests());
		System.out.println("DBG unhandled " + Backend.unhandled() + " errors " + Backend.errors());
		com.brisania.widgets.BrisaniaListView lv = (com.brisania.widgets.BrisaniaListView) list.findViewById(R.id.lv_user_time_flow);
		ListView l = lv.getRefreshableView();
		System.out.println("DBG adapter " + l.getAdapter() + " count " + l.getAdapter().getCount() + " children " + l.getChildCount() + " h " + l.getHeight() + " lvh " + lv.getHeight() + " vis " + lv.getVisibility() + " lvis " + l.getVisibility() + " shown " + l.isShown());
		for (int i = 0; i < l.getChildCount(); i++) { android.view.View c = l.getChildAt(i); System.out.println("DBG child " + i + " " + c + " h " + c.getHeight() + " top " + c.getTop()+ " text " + TestSupport.screenText(c).replace("\n","|")); }
		System.out.println("DBG hdr " + l.getHeaderViewsCount() + " ftr " + l.getFooterViewsCount() + " first " + l.getFirstVisiblePosition() + " dm " + list.getResources().getDisplayMetrics());
		System.out.println("DBG text " + Fixture.text(list).replace("\n","|"));
		System.out.println("DBG uid " + f.uid + " tid " + f.tid);
	}
}
