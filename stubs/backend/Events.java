// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * §5 M: a baby's milestones (大事件): list, create / edit (JSON with a base64 photo), delete.
 */
public final class Events {

	/** A milestone of a baby. */
	public static final class Event {
		public long id;
		public long timelineId;
		public long createdBy;
		public String content;
		public long activityDate;
		public long createdDate;
		public Long pictureId;
		public int pictureAngle;
		public String type = "event";
	}

	private Events() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("GET", "/api/timeline/activity", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long tid = r.l("tid", -1);
				List<Event> all = new ArrayList<Event>();
				for (Event e : s().events.values()) {
					if (e.timelineId == tid) {
						all.add(e);
					}
				}
				Collections.sort(all, new Comparator<Event>() {
					@Override
					public int compare(Event a, Event b) {
						int c = Long.compare(b.activityDate, a.activityDate);
						return c != 0 ? c : Long.compare(b.id, a.id);
					}
				});
				List<Object> out = new ArrayList<Object>();
				for (Event e : all) {
					out.add(view(e));
				}
				return Json.page(out, r.i("p", 1), r.i("s", 10));
			}
		});
		Backend.route("POST", "/api/timeline/activity/delete", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Event e = s().events.get(r.l("aid", -1));
				Long uid = r.uid();
				if (e == null) {
					return Json.status(false, "大事件不存在");
				}
				if (uid == null || (e.createdBy != uid && s().member(e.timelineId, uid) == null)) {
					return Json.status(false, "没有权限");
				}
				s().events.remove(e.id);
				return Json.status(true, "");
			}
		});
		Backend.route("POST", "/mobile/activity/create", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return save(r, null);
			}
		});
		Backend.route("POST", "/mobile/activity/edit", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Event e = s().events.get(r.l("aid", -1));
				if (e == null) {
					return Resp.json(400, Json.status(false, "大事件不存在"));
				}
				return save(r, e);
			}
		});
	}

	private static Object save(Req r, Event e) {
		Long uid = r.uid();
		Store.Timeline t = s().timelines.get(r.l("tid", -1));
		if (uid == null || s().user(uid) == null || t == null) {
			return Resp.json(400, Json.status(false, "宝宝不存在"));
		}
		String content = r.p("activityContent");
		String data = r.p("fileData");
		byte[] photo = data == null ? null : Babies.decodeBase64(data);
		if (e == null && content == null && photo == null) {
			return Resp.json(400, Json.status(false, "大事件为空"));
		}
		if (e == null) {
			e = new Event();
			e.id = s().nextId();
			e.createdBy = uid;
			e.timelineId = t.id;
			e.createdDate = Diaries.parseDate(r.p("createdDate"), System.currentTimeMillis());
			s().events.put(e.id, e);
		}
		if (content != null || r.p("aid") == null) {
			e.content = content == null ? "" : content;
		}
		e.activityDate = Diaries.parseDate(r.p("activityDate"), e.activityDate == 0 ? e.createdDate : e.activityDate);
		if (r.p("activityType") != null) {
			e.type = r.p("activityType");
		}
		if (photo != null) {
			Store.Attachment a = s().addAttachment(photo, r.p("fileName"), null, uid);
			a.photoDate = e.activityDate;
			e.pictureId = a.id;
			e.pictureAngle = r.i("mPhotoAngle", 0);
		}
		return Long.valueOf(e.id);
	}

	/** ActivityView */
	static Map<String, Object> view(Event e) {
		return Json.obj("id", e.id, "activityContent", e.content, "activityDate", e.activityDate, "activityPicture",
				e.pictureId, "activityPictureAngle", e.pictureAngle, "activityType", e.type);
	}
}
