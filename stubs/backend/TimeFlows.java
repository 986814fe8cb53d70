// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * §5 F (time flows): photo upload, create, share list (Found tab), per-baby list, detail (the Found
 * tab's banner list /api/content/hot is in {@link Content}).
 */
final class TimeFlows {

	private TimeFlows() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("POST", "/mobile/album/upload", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String data = r.p("photoData", "fileData");
				byte[] bytes = data == null ? null : Babies.decodeBase64(data);
				if (bytes == null) {
					return Resp.json(400, Json.status(false, "no photo data"));
				}
				Store.Attachment a = s().addAttachment(bytes, r.p("photoName"), null, r.l("uid", 0));
				a.timelineId = r.l("tid", 0);
				a.photoDate = Diaries.parseDate(r.p("photoDate"), System.currentTimeMillis());
				return Long.valueOf(a.id);
			}
		});
		Backend.route("POST", "/mobile/timeline/timeflow/add", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				if (uid == null || s().user(uid) == null) {
					return false;
				}
				Store.TimeFlow t = new Store.TimeFlow();
				t.id = s().nextId();
				t.createdBy = uid;
				t.timelineId = r.l("tid", 0);
				t.title = r.p("title");
				t.createdDate = Diaries.parseDate(r.p("createdDate"), System.currentTimeMillis());
				t.pictures.addAll(Diaries.ids(r.p("pictures")));
				t.publicLevel = r.i("public_timeflow", r.i("publicLevel", 1));
				t.deviceId = r.i("deviceId", 2);
				t.lat = r.p("lat");
				t.lng = r.p("lng");
				s().timeflows.put(t.id, t);
				return true;
			}
		});
		Backend.route("GET", "/api/diary/timeflow/share", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (Store.TimeFlow t : newestFirst()) {
					if (t.publicLevel >= 1) {
						out.add(view(t, r.uid()));
					}
				}
				return Json.page(out, r.i("p", 1), r.i("s", 10));
			}
		});
		Backend.route("GET", "/api/diary/timeline/timeflow", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long tid = r.l("tid", -1);
				List<Object> out = new ArrayList<Object>();
				for (Store.TimeFlow t : newestFirst()) {
					if (t.timelineId == tid) {
						out.add(view(t, r.uid()));
					}
				}
				return Json.page(out, r.i("p", 1), r.i("s", 10));
			}
		});
		Backend.route("GET", "/api/diary/timeflow/get", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.TimeFlow t = s().timeflows.get(r.l("id", -1));
				return t == null ? Json.status(false, "时光流不存在") : Json.obj("timeflow", view(t, r.uid()));
			}
		});
	}

	/** A time flow as the diary the detail screen reads from /api/diary (its id is the diary id), or null. */
	static Store.Diary asDiary(Store.TimeFlow t) {
		if (t == null) {
			return null;
		}
		Store.Diary d = new Store.Diary();
		d.id = t.id;
		d.createdBy = t.createdBy;
		d.timelineId = t.timelineId;
		d.content = t.title;
		d.diaryDate = t.createdDate;
		d.createdDate = t.createdDate;
		d.pictures.addAll(t.pictures);
		d.publicLevel = t.publicLevel;
		d.deviceId = t.deviceId;
		return d;
	}

	static List<Store.TimeFlow> newestFirst() {
		List<Store.TimeFlow> l = new ArrayList<Store.TimeFlow>(s().timeflows.values());
		Collections.reverse(l);
		return l;
	}

	static Map<String, Object> view(Store.TimeFlow t, Long viewer) {
		Store.User u = s().users.get(t.createdBy);
		List<Object> pics = new ArrayList<Object>();
		List<String> urls = new ArrayList<String>();
		for (Long id : t.pictures) {
			Store.Attachment a = s().attachments.get(id);
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(a == null ? t.createdDate : a.photoDate);
			pics.add(Json.obj("id", id, "photoId", id, "photoUrl", Views.attachmentUrl(id), "photoDate",
					a == null ? null : a.photoDate, "timelineId", t.timelineId, "photoYear", c.get(java.util.Calendar.YEAR),
					"photoMonth", c.get(java.util.Calendar.MONTH) + 1, "photoDay", c.get(java.util.Calendar.DAY_OF_MONTH)));
			urls.add(Views.attachmentUrl(id));
		}
		java.util.Set<Long> fav = s().favorsOf(t.id);
		return Json.obj("id", t.id, "title", t.title, "diaryContent", t.title, "createdBy", t.createdBy,
				"createdDate", t.createdDate, "userId", t.createdBy, "userNickname", u == null ? null : u.nickname,
				"userAttachmentUrl", u == null ? null : Views.userAttachmentUrl(u.attachmentId), "pictures", pics,
				"pictureUrls", urls, "publicLevel", String.valueOf(t.publicLevel), "favorCount", fav.size(),
				"isFavor", viewer != null && fav.contains(viewer), "commentCount", 0, "rewardSum", (int) Give.sum(t.id), "shareUrl",
				Backend.BASE + "/share/timeflow/" + t.id, "deviceId", t.deviceId);
	}
}
