// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * §5 G: following other babies and users (attention requests), other users' pages.
 * <p>
 * Model: an {@link Store.Attention} is a user's request to follow (关心) a baby; it waits until one of the baby's family
 * accepts it. Each request is announced to the baby's family as a system message ("attention_apply", attentionId =
 * the request). Ignoring or cancelling removes it.
 */
final class Follow {

	private Follow() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("POST", "/api/timeline/attention/apply", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Attention a = apply(r);
				return a == null ? Json.status(false, "宝宝不存在") : Json.status(true, "");
			}
		});
		Backend.route("GET", "/mobile/attention/apply", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return apply(r) == null ? "false" : "true";
			}
		});
		Backend.route("POST", "/api/timeline/attention/del", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Attention a = find(r.uid(), r.l("tid", -1));
				if (a == null) {
					return Json.status(false, "没有关心这个宝宝");
				}
				s().attentions.remove(a.id);
				return Json.status(true, "");
			}
		});
		Backend.route("POST", "/api/timeline/attention/accept", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Attention a = s().attentions.get(r.l("aid", -1));
				Long uid = r.uid();
				if (a == null || uid == null || s().member(a.timelineId, uid) == null) {
					return Json.status(false, "申请不存在");
				}
				a.accepted = true;
				for (Store.Message m : s().messages.values()) {
					if ("attention_apply".equals(m.action) && m.attentionId == a.id) {
						m.enabled = true;
					}
				}
				Store.Timeline t = s().timelines.get(a.timelineId);
				Store.Message m = s().addMessage("system", "attention_accept", uid, a.userId,
						s().nick(uid) + "同意了你关心" + (t == null ? "" : t.name));
				m.timelineId = a.timelineId;
				m.attentionId = a.id;
				return Json.status(true, "");
			}
		});
		Backend.route("GET", "/mobile/attention/ignore", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return s().attentions.remove(r.l("aid", -1)) != null;
			}
		});
		Backend.route("GET", "/mobile/attention/check", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String msg = state(r.uid(), r.l("tid", -1));
				return Json.obj("attentionStatus", "attention".equals(msg) ? 2 : "await".equals(msg) ? 1 : 0,
						"attentionStatusMsg", msg);
			}
		});
		Backend.route("GET", "/mobile/attention/timelines", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				Long uid = r.uid();
				for (Store.Attention a : s().attentions.values()) {
					Store.Timeline t = s().timelines.get(a.timelineId);
					if (uid != null && a.userId == uid && t != null) {
						Map<String, Object> v = Views.baby(t, uid);
						v.put("attentionStatus", a.accepted ? "attention" : "await");
						out.add(v);
					}
				}
				return out;
			}
		});
		Backend.route("GET", "/mobile/attention/users", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				long tid = r.l("tid", -1);
				Store.Timeline t = s().timelines.get(tid);
				for (Store.Attention a : s().attentions.values()) {
					if (a.timelineId == tid && t != null) {
						Store.User u = s().users.get(a.userId);
						out.add(Json.obj("id", a.id, "attentionStatus", a.accepted ? "attention" : "unattention",
								"birthDate", String.valueOf(t.birthdate), "memo", a.memo, "timelineAttachmentId",
								t.attachmentId, "timelineId", t.id, "timelineName", t.name, "userAttachmentId",
								u == null ? null : u.attachmentId, "userId", a.userId, "userName",
								u == null ? null : u.nickname));
					}
				}
				return out;
			}
		});
		Backend.route("GET", "/api/user/info", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return homePage(r);
			}
		});
		Backend.route("GET", "/api/user/search", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String kw = r.p("keyword");
				List<Object> found = new ArrayList<Object>();
				for (Store.User u : s().users.values()) {
					if (kw != null && (u.nickname != null && u.nickname.contains(kw) || kw.equals(u.account)
							|| kw.equals(String.format("%07d", u.id)))) {
						found.add(Views.user(u));
					}
				}
				int size = Math.max(1, r.i("pageSize", 20));
				int page = Math.max(1, r.i("pageNo", 1));
				List<Object> out = new ArrayList<Object>();
				for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
					Map<?, ?> v = (Map<?, ?>) found.get(i);
					v.remove("access");
					v.remove("access_code");
					out.add(v);
				}
				boolean hasNext = page * size < found.size();
				return Json.obj("result", out, "hasNext", hasNext, "nextPage", hasNext ? page + 1 : page,
						"totalCount", found.size());
			}
		});
	}

	static Store.Attention find(Long uid, long tid) {
		for (Store.Attention a : s().attentions.values()) {
			if (uid != null && a.userId == uid && a.timelineId == tid) {
				return a;
			}
		}
		return null;
	}

	/** "attention" (member or accepted follower), "await" or "unattention" */
	static String state(Long uid, long tid) {
		if (uid != null && s().member(tid, uid) != null) {
			return "attention";
		}
		Store.Attention a = find(uid, tid);
		return a == null ? "unattention" : a.accepted ? "attention" : "await";
	}

	private static Store.Attention apply(Req r) {
		Long uid = r.uid();
		Store.Timeline t = s().timelines.get(r.l("tid", -1));
		if (uid == null || t == null) {
			return null;
		}
		Store.Attention a = find(uid, t.id);
		if (a == null) {
			a = new Store.Attention();
			a.id = s().nextId();
			a.userId = uid;
			a.timelineId = t.id;
			a.createdDate = System.currentTimeMillis();
			s().attentions.put(a.id, a);
		}
		a.memo = r.p("memo");
		for (Store.Member m : s().membersOf(t.id)) {
			Store.Message msg = s().addMessage("system", "attention_apply", uid, m.userId,
					s().nick(uid) + "申请关心" + t.name + (a.memo == null ? "" : "：" + a.memo));
			msg.timelineId = t.id;
			msg.attentionId = a.id;
			msg.enabled = false;
		}
		return a;
	}

	/** HomePageResponse of user uid, the babies' follow states as the caller (login headers) sees them */
	private static Object homePage(Req r) {
		Store.User u = s().user(r.lOrNull("uid"));
		if (u == null) {
			return Json.obj("id", 0, "diaryCount", 0, "timelines", new ArrayList<Object>(), "families",
					new ArrayList<Object>(), "attentions", new ArrayList<Object>());
		}
		Store.User viewer = s().userByAccess(r.header("Ucenter-Code"), r.header("Ucenter-VerifyCode"));
		Long vid = viewer == null ? null : viewer.id;
		int diaries = 0;
		for (Store.Diary d : s().diaries.values()) {
			if (d.createdBy == u.id) {
				diaries++;
			}
		}
		List<Object> timelines = new ArrayList<Object>();
		for (Store.Timeline t : s().timelinesOf(u.id)) {
			Store.Member m = s().member(t.id, u.id);
			timelines.add(entity(t, m == null ? null : Views.roleName(m.roleId), state(vid, t.id)));
		}
		List<Object> families = new ArrayList<Object>();
		for (Long other : Babies.circle(u.id)) {
			Store.User f = s().users.get(other);
			if (other.longValue() != u.id && f != null) {
				families.add(Json.obj("id", f.id, "name", f.nickname, "avatarUrl",
						Views.userAttachmentUrl(f.attachmentId), "roleName", Views.roleName(Babies.familyRole(f.id)),
						"isAttention", "attention", "recordCount", 0, "recordDays", 0));
			}
		}
		List<Object> attentions = new ArrayList<Object>();
		for (Iterator<Store.Attention> it = s().attentions.values().iterator(); it.hasNext();) {
			Store.Attention a = it.next();
			Store.Timeline t = s().timelines.get(a.timelineId);
			if (a.userId == u.id && a.accepted && t != null) {
				attentions.add(entity(t, null, state(vid, t.id)));
			}
		}
		return Json.obj("id", u.id, "name", u.nickname, "avatar", u.attachmentId == null ? 0 : u.attachmentId,
				"avatarUrl", Views.userAttachmentUrl(u.attachmentId), "diaryCount", diaries, "timelines", timelines,
				"families", families, "attentions", attentions);
	}

	private static Map<String, Object> entity(Store.Timeline t, String roleName, String isAttention) {
		Map<String, Object> b = Views.baby(t, null);
		int count = 0;
		for (Store.Diary d : s().diaries.values()) {
			if (d.timelineId == t.id) {
				count++;
			}
		}
		return Json.obj("id", t.id, "name", t.name, "avatarUrl", Views.attachmentUrl(t.attachmentId), "roleName",
				roleName, "isAttention", isAttention, "recordCount", count, "recordDays", b.get("daysOfRecord"));
	}
}
