// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * §5 L: a baby's album. Its photos are the pictures of the baby's diaries and the photos uploaded to the baby
 * (/mobile/diary/picture/upload, /mobile/album/upload), grouped by the month of their photo date; an album
 * photo's id is its attachment id. Deleting takes a photo out of the album and out of the diaries.
 */
public final class Album {

	private Album() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.Handler months = new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (List<Store.Attachment> month : byMonth(r.l("tid", -1)).values()) {
					Store.Attachment cover = month.get(0);
					Calendar c = cal(cover);
					out.add(Json.obj("id", cover.id, "photoId", cover.id, "photoUrl", Views.attachmentUrl(cover.id),
							"photoDate", date(cover), "timelineId", r.l("tid", -1), "photoYear", c.get(Calendar.YEAR),
							"photoMonth", c.get(Calendar.MONTH) + 1, "monthlyNum", month.size(), "monthlyCover", true));
				}
				return out;
			}
		};
		Backend.route("GET", "/mobile/album", months);
		Backend.route("GET", "/api/album/month", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long tid = r.l("tid", -1);
				List<Object> out = new ArrayList<Object>();
				for (Store.Attachment a : photos(tid)) {
					Calendar c = cal(a);
					if (String.valueOf(c.get(Calendar.YEAR)).equals(r.p("year"))
							&& String.valueOf(c.get(Calendar.MONTH) + 1).equals(r.p("month"))) {
						out.add(view(a, tid));
					}
				}
				return Json.page(out, r.i("p", 1), r.i("s", 28));
			}
		});
		Backend.route("GET", "/mobile/album/all", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (List<Store.Attachment> month : byMonth(r.l("tid", -1)).values()) {
					Calendar c = cal(month.get(0));
					List<Object> albums = new ArrayList<Object>();
					for (Store.Attachment a : month) {
						Calendar ac = cal(a);
						albums.add(Json.obj("id", a.id, "photoId", a.id, "pictureId", a.id, "photoDate", date(a),
								"photoYear", ac.get(Calendar.YEAR), "photoMonth", ac.get(Calendar.MONTH) + 1));
					}
					out.add(Json.obj("photoYear", c.get(Calendar.YEAR), "photoMonth", c.get(Calendar.MONTH) + 1,
							"albums", albums));
				}
				return out;
			}
		});
		Backend.route("POST", "/api/album/del/muti", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				List<Long> ids = Diaries.ids(r.p("albumIds"));
				if (uid == null || ids.isEmpty()) {
					return Resp.text("false");
				}
				for (Long id : ids) {
					Store.Attachment a = s().attachments.get(id);
					if (a == null || !mayDelete(a, uid)) {
						return Resp.text("false");
					}
				}
				for (Long id : ids) {
					s().attachments.get(id).timelineId = 0;
					for (Store.Diary d : s().diaries.values()) {
						d.pictures.remove(id);
					}
				}
				return Resp.text("true");
			}
		});
	}

	static boolean mayDelete(Store.Attachment a, long uid) {
		for (Store.Timeline t : s().timelinesOf(uid)) {
			for (Store.Attachment p : photos(t.id)) {
				if (p.id == a.id) {
					return true;
				}
			}
		}
		return false;
	}

	/** the baby's photos, newest first */
	static List<Store.Attachment> photos(long tid) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (Store.Attachment a : s().attachments.values()) {
			if (a.timelineId == tid && a.length == null && (a.contentType == null || !a.contentType.startsWith("audio"))) {
				ids.add(a.id);
			}
		}
		for (Store.Diary d : s().diaries.values()) {
			if (d.timelineId == tid) {
				ids.addAll(d.pictures);
			}
		}
		List<Store.Attachment> out = new ArrayList<Store.Attachment>();
		for (Long id : ids) {
			Store.Attachment a = s().attachments.get(id);
			if (a != null) {
				out.add(a);
			}
		}
		Collections.sort(out, new Comparator<Store.Attachment>() {
			@Override
			public int compare(Store.Attachment a, Store.Attachment b) {
				int c = Long.compare(date(b), date(a));
				return c != 0 ? c : Long.compare(b.id, a.id);
			}
		});
		return out;
	}

	static Map<String, List<Store.Attachment>> byMonth(long tid) {
		Map<String, List<Store.Attachment>> m = new LinkedHashMap<String, List<Store.Attachment>>();
		for (Store.Attachment a : photos(tid)) {
			Calendar c = cal(a);
			String k = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH);
			if (!m.containsKey(k)) {
				m.put(k, new ArrayList<Store.Attachment>());
			}
			m.get(k).add(a);
		}
		return m;
	}

	static long date(Store.Attachment a) {
		return a.photoDate != 0 ? a.photoDate : a.createdDate;
	}

	static Calendar cal(Store.Attachment a) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date(a));
		return c;
	}

	/** AlbumView of one photo */
	static Map<String, Object> view(Store.Attachment a, long tid) {
		Calendar c = cal(a);
		Store.User u = s().users.get(a.uploadedBy);
		return Json.obj("id", a.id, "photoId", a.id, "photoUrl", Views.attachmentUrl(a.id), "photoDate", date(a),
				"timelineId", tid, "userId", a.uploadedBy, "userName", u == null ? null : u.nickname, "photoYear",
				c.get(Calendar.YEAR), "photoMonth", c.get(Calendar.MONTH) + 1, "photoDay", c.get(Calendar.DAY_OF_MONTH));
	}
}
