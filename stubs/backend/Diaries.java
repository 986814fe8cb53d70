// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * §5 D and E: diary uploads (pictures, sound, text), lists (by baby and month, popular), month strip, detail,
 * delete, authority, report, likes and comments.
 */
final class Diaries {

	private Diaries() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("POST", "/mobile/diary/picture/upload/muti", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Req.Part f = r.files.get("file");
				if (f == null && !r.files.isEmpty()) {
					f = r.files.values().iterator().next();
				}
				if (f == null) {
					return Resp.text("false");
				}
				Store.Attachment a = s().addAttachment(f.data, f.fileName, f.contentType, r.l("uid", 0));
				a.photoDate = r.l("photoDate", System.currentTimeMillis());
				return Resp.text(a.id);
			}
		});
		Backend.route("POST", "/mobile/diary/picture/upload", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return base64Upload(r, "fileData");
			}
		});
		Backend.route("POST", "/mobile/sound/upload", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Object id = base64Upload(r, "fileData");
				if (id instanceof Long) {
					Store.Attachment a = s().attachments.get(id);
					a.length = r.lOrNull("fileLength") == null ? null : Integer.valueOf(r.i("fileLength", 0));
					if (a.contentType == null) {
						a.contentType = "audio/amr";
					}
				}
				return id;
			}
		});
		Backend.route("POST", "/api/diary/save/muti", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return save(r);
			}
		});
		Backend.route("POST", "/api/diary/save", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return save(r);
			}
		});
		Backend.route("GET", "/api/diary/timeline/month", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return Json.obj("result", months(r.l("tid", -1), r.uid()));
			}
		});
		Backend.route("GET", "/api/diary/timeline/diary", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				long tid = r.l("tid", -1);
				String year = r.p("year");
				String month = r.p("month");
				String level = r.p("publicLevel");
				List<Store.Diary> all = new ArrayList<Store.Diary>();
				for (Store.Diary d : s().diaries.values()) {
					if (d.timelineId != tid || !Views.visible(d, uid)) {
						continue;
					}
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(d.diaryDate);
					if (year != null && !year.equals(String.valueOf(c.get(Calendar.YEAR)))) {
						continue;
					}
					if (month != null && !month.equals(String.valueOf(c.get(Calendar.MONTH) + 1))) {
						continue;
					}
					if (level != null && !level.equals(String.valueOf(d.publicLevel))) {
						continue;
					}
					all.add(d);
				}
				return page(all, uid, r);
			}
		});
		Backend.route("GET", "/api/diary/popular/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Store.Diary> all = new ArrayList<Store.Diary>();
				for (Store.Diary d : s().diaries.values()) {
					if (d.publicLevel >= 1) {
						all.add(d);
					}
				}
				return page(all, r.uid(), r);
			}
		});
		Backend.route("GET", "/api/diary", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Diary d = s().diaries.get(r.l("did", r.l("id", -1)));
				Long uid = r.uid();
				if (d == null) {
					d = TimeFlows.asDiary(s().timeflows.get(r.l("did", r.l("id", -1))));
				}
				if (d == null || !Views.visible(d, uid)) {
					return Json.obj("status", false, "msg", "日记不存在");
				}
				return Json.obj("diary", Views.diary(d, uid, true));
			}
		});
		Backend.route("POST", "/api/diary/del", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long did = r.l("id", r.l("did", -1));
				Store.Diary d = s().diaries.get(did);
				if (d == null) {
					return Json.status(false, "日记不存在");
				}
				deleteDiary(did);
				return Json.status(true, "");
			}
		});
		Backend.route("POST", "/api/diary/modify/authority", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Diary d = s().diaries.get(r.l("did", r.l("id", -1)));
				if (d == null) {
					return Json.status(false, "日记不存在");
				}
				d.publicLevel = r.i("publicDiary", r.i("publicLevel", d.publicLevel));
				return Json.status(true, "");
			}
		});
		Backend.route("POST", "/api/report/save", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				s().reports.add(new LinkedHashMap<String, String>(r.fields));
				return Json.status(true, "举报成功");
			}
		});
		Backend.route("POST", "/api/diary/favor", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long did = r.l("did", -1);
				Long uid = r.uid();
				if (uid == null) {
					return Json.status(false, "请先登录");
				}
				boolean on = toggleFavor(did, uid);
				return Json.obj("count", s().favorsOf(did).size(), "optFlag", on ? 1 : 0);
			}
		});
		Backend.route("GET", "/mobile/diary/favor", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long did = r.l("did", -1);
				Long uid = r.uid();
				if (uid != null) {
					toggleFavor(did, uid);
				}
				return s().favorsOf(did).size();
			}
		});
		Backend.route("POST", "/mobile/diary/comment", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return comment(r);
			}
		});
	}

	private static Object base64Upload(Req r, String field) {
		String data = r.p(field);
		byte[] bytes = data == null ? null : Babies.decodeBase64(data);
		if (bytes == null) {
			return Resp.json(400, Json.status(false, "no file data"));
		}
		Store.Attachment a = s().addAttachment(bytes, r.p("fileName", "photoName"), null, r.l("uid", 0));
		a.timelineId = r.l("tid", 0);
		a.photoDate = r.l("photoDate", System.currentTimeMillis());
		return Long.valueOf(a.id);
	}

	static long parseDate(String v, long def) {
		if (v == null || v.isEmpty()) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			// try the usual text formats
		}
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(v.trim()).getTime();
			} catch (Exception e) {
				// next
			}
		}
		return def;
	}

	static List<Long> ids(String list) {
		List<Long> out = new ArrayList<Long>();
		if (list == null) {
			return out;
		}
		for (String p : list.split("[,;\\s]+")) {
			p = p.trim();
			int slash = p.lastIndexOf("/download/");
			if (slash >= 0) {
				p = p.substring(slash + "/download/".length()).split("/")[0];
			}
			try {
				if (!p.isEmpty()) {
					out.add(Long.parseLong(p));
				}
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return out;
	}

	private static Object save(Req r) {
		Long uid = r.uid();
		if (uid == null || s().user(uid) == null) {
			return Json.status(false, "请先登录");
		}
		List<Long> tids = ids(r.p("tids", "tid", "timelineId"));
		if (tids.isEmpty()) {
			return Json.status(false, "请选择宝宝");
		}
		long now = System.currentTimeMillis();
		List<Object> created = new ArrayList<Object>();
		for (Long tid : tids) {
			if (s().timelines.get(tid) == null) {
				continue;
			}
			Store.Diary d = new Store.Diary();
			d.id = s().nextId();
			d.createdBy = uid;
			d.timelineId = tid;
			d.content = r.p("diaryContent");
			d.createdDate = parseDate(r.p("createdDate"), now);
			d.diaryDate = parseDate(r.p("diaryDate"), d.createdDate);
			d.pictures.addAll(ids(r.p("diaryPictures")));
			d.sounds.addAll(ids(r.p("diarySounds")));
			for (Long sid : d.sounds) {
				Store.Attachment a = s().attachments.get(sid);
				if (a != null && a.length != null) {
					d.soundLength = a.length;
				}
			}
			d.publicLevel = r.i("publicDiary", r.i("publicLevel", 0));
			d.deviceId = r.i("deviceId", 2);
			d.lat = r.p("lat");
			d.lng = r.p("lng");
			s().diaries.put(d.id, d);
			created.add(d.id);
			for (Store.Member m : s().membersOf(tid)) {
				if (m.userId != uid) {
					Store.Message msg = s().addMessage("friend", "publish", uid, m.userId, d.content);
					msg.diaryId = d.id;
					msg.timelineId = tid;
				}
			}
		}
		if (created.isEmpty()) {
			return Json.status(false, "宝宝不存在");
		}
		return Json.obj("status", true, "msg", "", "result", created);
	}

	/** BookView list of one baby: year, month, count, coverId (latest months first) */
	static List<Object> months(long tid, Long viewer) {
		Map<String, Object[]> m = new LinkedHashMap<String, Object[]>();
		for (Store.Diary d : s().diariesSortedDesc(new ArrayList<Store.Diary>(s().diaries.values()))) {
			if (d.timelineId != tid || !Views.visible(d, viewer)) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(d.diaryDate);
			String k = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
			Object[] e = m.get(k);
			if (e == null) {
				e = new Object[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 0, null };
				m.put(k, e);
			}
			e[2] = (Integer) e[2] + 1;
			if (e[3] == null && !d.pictures.isEmpty()) {
				e[3] = d.pictures.get(0);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Object[] e : m.values()) {
			out.add(Json.obj("year", e[0], "month", e[1], "count", e[2], "coverId", e[3] == null ? 0 : e[3]));
		}
		return out;
	}

	private static Map<String, Object> page(List<Store.Diary> all, Long uid, Req r) {
		List<Object> views = new ArrayList<Object>();
		for (Store.Diary d : s().diariesSortedDesc(all)) {
			views.add(Views.diary(d, uid, false));
		}
		return Json.page(views, r.i("p", 1), r.i("s", 10));
	}

	static boolean toggleFavor(long did, long uid) {
		Set<Long> f = s().favorsOf(did);
		if (f.remove(uid)) {
			return false;
		}
		f.add(uid);
		Store.Diary d = s().diaries.get(did);
		if (d != null && d.createdBy != uid) {
			Store.Message m = s().addMessage("user", "favor", uid, d.createdBy, s().nick(uid) + "赞了你的日记");
			m.diaryId = did;
			m.timelineId = d.timelineId;
		}
		return true;
	}

	private static Object comment(Req r) {
		Long uid = r.uid();
		Store.Diary d = s().diaries.get(r.l("diaryId", r.l("did", -1)));
		if (uid == null || d == null) {
			return Resp.json(200, null);
		}
		Store.Comment c = new Store.Comment();
		c.id = s().nextId();
		c.diaryId = d.id;
		c.userId = uid;
		c.content = r.p("commentContent", "content");
		c.createdDate = parseDate(r.p("createdDate"), System.currentTimeMillis());
		c.commentTo = r.lOrNull("commentTo");
		c.toUserName = r.p("toUserName");
		c.superId = r.lOrNull("superId");
		if (c.superId != null && c.superId.longValue() == 0) {
			c.superId = null;
		}
		s().comments.put(c.id, c);
		if (d.createdBy != uid) {
			Store.Message m = s().addMessage("user", "comment", uid, d.createdBy, c.content);
			m.diaryId = d.id;
			m.timelineId = d.timelineId;
		}
		if (c.commentTo != null && c.commentTo.longValue() != uid && c.commentTo.longValue() != d.createdBy
				&& s().users.containsKey(c.commentTo)) {
			Store.Message m = s().addMessage("user", "comment", uid, c.commentTo, c.content);
			m.diaryId = d.id;
			m.timelineId = d.timelineId;
		}
		return Long.valueOf(c.id);
	}

	static void deleteDiary(long did) {
		s().diaries.remove(did);
		s().favors.remove(did);
		for (Iterator<Store.Comment> it = s().comments.values().iterator(); it.hasNext();) {
			if (it.next().diaryId == did) {
				it.remove();
			}
		}
	}
}
