// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * §5 C (babies: list, detail, create / edit, delete, roles, invite code) and the family part of §5 G.
 * <p>
 * Model: a baby (timeline) has members (user + role). A user's family is the set of users who joined with his
 * invite code (his uid, "%07d"); joining adds the joiner to all babies of the inviter, and babies created later
 * by anyone in the family get all family members.
 */
final class Babies {

	private Babies() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("GET", "/mobile/timeline/menu", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				Long uid = r.uid();
				if (uid != null) {
					for (Store.Timeline t : s().timelinesOf(uid)) {
						out.add(Views.baby(t, uid));
					}
				}
				return out;
			}
		});
		Backend.route("GET", "/mobile/timeline", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Timeline t = s().timelines.get(r.l("tid", -1));
				if (t == null) {
					return Json.obj("errorCode", "1", "errorReason", "宝宝不存在");
				}
				return Views.baby(t, r.uid());
			}
		});
		Backend.route("GET", "/mobile/family/role", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (String[] role : Views.ROLES) {
					out.add(Json.obj("id", Long.parseLong(role[0]), "roleName", role[1], "roleCode", role[2], "nickname",
							role[1]));
				}
				return out;
			}
		});
		Backend.route("POST", "/mobile/timeline/modify2", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return modify(r);
			}
		});
		Backend.route("POST", "/api/timeline/delete", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				Store.Timeline t = s().timelines.get(r.l("tid", -1));
				if (t == null) {
					return Json.status(false, "宝宝不存在");
				}
				if (uid == null || (t.createdBy != uid && s().member(t.id, uid) == null)) {
					return Json.status(false, "没有权限");
				}
				if (t.createdBy == uid) {
					deleteTimeline(t.id);
				} else {
					s().members.remove(s().member(t.id, uid).id);
				}
				return Json.status(true, "删除成功");
			}
		});
		Backend.route("POST", "/mobile/family/invite/code", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return joinByCode(r);
			}
		});
		Backend.route("GET", "/mobile/timeline/search", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String kw = r.p("keyword");
				List<Object> out = new ArrayList<Object>();
				Long uid = r.uid();
				for (Store.Timeline t : s().timelines.values()) {
					if (kw != null && (t.name != null && t.name.contains(kw) || String.valueOf(t.id).equals(kw))) {
						Map<String, Object> v = Views.baby(t, uid);
						v.put("attentionStatus", uid != null && s().member(t.id, uid) != null ? "attention"
								: "unattention");
						out.add(v);
					}
				}
				return out;
			}
		});
		Backend.route("GET", "/mobile/family/members", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				Long uid = r.uid();
				if (uid == null) {
					return out;
				}
				// the whole family: its founder (id = the founder's uid) first, then the members (id = fid)
				long founder = uid;
				for (Store.Family f : s().families.values()) {
					if (f.enabled && f.userId == uid) {
						founder = f.founderId;
					}
				}
				for (Store.Family f : s().families.values()) {
					if (f.enabled && f.founderId == founder) {
						if (out.isEmpty()) {
							out.add(memberView(founder, founder, familyRole(founder), true));
						}
						out.add(memberView(f.id, f.userId, f.roleId, false));
					}
				}
				return out;
			}
		});
		Backend.route("GET", "/mobile/family/unhandle", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				Long uid = r.uid();
				for (Store.Family f : s().families.values()) {
					if (!f.enabled && uid != null && f.userId == uid) {
						out.add(familyView(f, uid));
					}
				}
				return Json.obj("result", out);
			}
		});
		Backend.route("POST", "/mobile/family/invite2", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				Store.User to = s().user(r.lOrNull("fuid"));
				if (uid == null || to == null || to.id == uid) {
					return Views.userError("用户不存在");
				}
				Store.Family f = new Store.Family();
				f.id = s().nextId();
				f.founderId = uid;
				f.userId = to.id;
				f.roleId = r.l("roleId", 7);
				f.createdDate = System.currentTimeMillis();
				s().families.put(f.id, f);
				Store.Message m = s().addMessage("system", "family_invite", uid, to.id, s().nick(uid) + "邀请你加入家庭");
				m.attentionId = f.id;
				return Views.user(s().users.get(uid));
			}
		});
		Backend.route("POST", "/api/family/accept", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Family f = s().families.get(r.l("fid", -1));
				if (f == null && !r.b("enabled", false) && s().user(r.lOrNull("fid")) != null
						&& r.l("fid", -1) == r.l("uid", 0)) {
					// the founder dissolves his family (his own entry's id is his uid)
					for (Store.Family x : new ArrayList<Store.Family>(s().families.values())) {
						if (x.founderId == r.l("fid", -1)) {
							leave(x);
						}
					}
					return Json.status(true, "");
				}
				if (f == null) {
					return Json.status(false, "邀请不存在");
				}
				if (r.b("enabled", false)) {
					accept(f);
				} else {
					leave(f);
				}
				return Json.status(true, "");
			}
		});
		Backend.route("GET", "/mobile/family/accept", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Family f = s().families.get(r.l("fid", -1));
				if (f == null) {
					return false;
				}
				accept(f);
				return true;
			}
		});
		Backend.route("GET", "/mobile/family/ignore", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Family f = s().families.get(r.l("fid", -1));
				if (f == null) {
					return false;
				}
				leave(f);
				return true;
			}
		});
	}

	static Map<String, Object> familyView(Store.Family f, long viewer) {
		long other = f.founderId == viewer ? f.userId : f.founderId;
		Store.User u = s().users.get(other);
		int n = s().timelinesOf(other).size();
		return Json.obj("id", f.id, "familyId", f.id, "userId", other, "userName", u == null ? null : u.nickname,
				"nickname", u == null ? null : u.nickname, "name", u == null ? null : u.nickname, "roleName",
				Views.roleName(other == f.userId ? f.roleId : familyRole(other)), "gender", u == null || u.gender == null ? 0 : u.gender, "birthdate",
				u == null ? null : u.birthdate, "userBirthdate", u == null ? null : u.birthdate, "userAttachmentId",
				u == null ? null : u.attachmentId, "attentionTimelineNum", n, "enabled", f.enabled, "founder",
				f.founderId == other);
	}

	/** FamilyView of one person of a family: id = fid (the founder: his uid) */
	static Map<String, Object> memberView(long id, long userId, long roleId, boolean founder) {
		Store.User u = s().users.get(userId);
		return Json.obj("id", id, "familyId", id, "userId", userId, "userName", u == null ? null : u.nickname,
				"nickname", u == null ? null : u.nickname, "name", u == null ? null : u.nickname, "roleName",
				Views.roleName(roleId), "gender", u == null || u.gender == null ? 0 : u.gender, "birthdate",
				u == null ? null : u.birthdate, "userBirthdate", u == null ? null : u.birthdate, "userAttachmentId",
				u == null ? null : u.attachmentId, "attentionTimelineNum", s().timelinesOf(userId).size(), "enabled",
				true, "founder", founder);
	}

	/** everyone in the same family as uid, uid included */
	static Set<Long> circle(long uid) {
		Set<Long> founders = new LinkedHashSet<Long>();
		founders.add(uid);
		for (Store.Family f : s().families.values()) {
			if (f.enabled && f.userId == uid) {
				founders.add(f.founderId);
			}
		}
		Set<Long> out = new LinkedHashSet<Long>(founders);
		for (Store.Family f : s().families.values()) {
			if (f.enabled && founders.contains(f.founderId)) {
				out.add(f.userId);
			}
		}
		return out;
	}

	/** the role uid has in his family: as a joined member, else as the creator of his own babies */
	static long familyRole(long uid) {
		for (Store.Family f : s().families.values()) {
			if (f.enabled && f.userId == uid) {
				return f.roleId;
			}
		}
		for (Store.Member m : s().members.values()) {
			Store.Timeline t = s().timelines.get(m.timelineId);
			if (m.userId == uid && t != null && t.createdBy == uid) {
				return m.roleId;
			}
		}
		return 7;
	}

	static Store.Member addMember(long tid, long uid, long roleId) {
		Store.Member m = s().member(tid, uid);
		if (m == null) {
			m = new Store.Member();
			m.id = s().nextId();
			m.timelineId = tid;
			m.userId = uid;
			m.createdDate = System.currentTimeMillis();
			s().members.put(m.id, m);
		}
		m.roleId = roleId;
		return m;
	}

	private static void accept(Store.Family f) {
		f.enabled = true;
		for (Store.Timeline t : s().timelinesOf(f.founderId)) {
			if (s().member(t.id, f.userId) == null) {
				addMember(t.id, f.userId, f.roleId);
			}
		}
		s().addMessage("system", "family_accept", f.userId, f.founderId, s().nick(f.userId) + "加入了你的家庭");
	}

	private static void leave(Store.Family f) {
		s().families.remove(f.id);
		for (Iterator<Store.Member> it = s().members.values().iterator(); it.hasNext();) {
			Store.Member m = it.next();
			Store.Timeline t = s().timelines.get(m.timelineId);
			if (m.userId == f.userId && t != null && t.createdBy == f.founderId) {
				it.remove();
			}
		}
	}

	static void deleteTimeline(long tid) {
		s().timelines.remove(tid);
		for (Iterator<Store.Member> it = s().members.values().iterator(); it.hasNext();) {
			if (it.next().timelineId == tid) {
				it.remove();
			}
		}
		List<Long> dids = new ArrayList<Long>();
		for (Store.Diary d : s().diaries.values()) {
			if (d.timelineId == tid) {
				dids.add(d.id);
			}
		}
		for (Long did : dids) {
			Diaries.deleteDiary(did);
		}
	}

	private static Object modify(Req r) {
		Long uid = r.uid();
		Store.User u = s().user(uid);
		if (u == null) {
			return Views.userError("请先登录");
		}
		Long tid = r.lOrNull("tid");
		Store.Timeline t;
		if (tid == null || tid.longValue() == 0) {
			String name = r.p("nickname", "name");
			if (name == null) {
				return Views.userError("请填写宝宝昵称");
			}
			t = new Store.Timeline();
			t.id = s().nextId();
			t.createdBy = uid;
			t.createdDate = System.currentTimeMillis();
			t.name = name;
			s().timelines.put(t.id, t);
			long roleId = r.l("roleId", 0);
			addMember(t.id, uid, roleId > 0 ? roleId : 7);
			for (Long other : circle(uid)) {
				if (other.longValue() != uid) {
					addMember(t.id, other, familyRole(other));
				}
			}
		} else {
			t = s().timelines.get(tid);
			if (t == null) {
				return Views.userError("宝宝不存在");
			}
			Store.Member m = s().member(t.id, uid);
			if (m == null && t.createdBy != uid) {
				return Views.userError("没有权限");
			}
			String name = r.p("nickname", "name");
			if (name != null) {
				t.name = name;
			}
			long roleId = r.l("roleId", 0);
			if (roleId > 0) {
				addMember(t.id, uid, roleId);
			}
		}
		if (r.p("gender") != null) {
			t.gender = r.i("gender", 0);
		}
		if (r.p("birthdate") != null && r.l("birthdate", 0) != 0) {
			t.birthdate = r.l("birthdate", 0);
		}
		if (r.p("description") != null) {
			t.description = r.p("description");
		}
		String data = r.p("fileData");
		if (data != null) {
			byte[] bytes = decodeBase64(data);
			if (bytes != null) {
				t.attachmentId = s().addAttachment(bytes, r.p("fileName"), null, uid).id;
			}
		}
		Map<String, Object> v = Views.user(u);
		v.put("timelineId", t.id);
		return v;
	}

	private static Object joinByCode(Req r) {
		Long uid = r.uid();
		String code = r.p("code");
		Store.User founder = null;
		try {
			founder = code == null ? null : s().users.get(Long.parseLong(code.trim()));
		} catch (NumberFormatException e) {
			founder = null;
		}
		if (uid == null || s().user(uid) == null || founder == null || founder.id == uid) {
			return null;
		}
		Store.Family f = null;
		for (Store.Family x : s().families.values()) {
			if (x.founderId == founder.id && x.userId == uid) {
				f = x;
			}
		}
		if (f == null) {
			f = new Store.Family();
			f.id = s().nextId();
			f.founderId = founder.id;
			f.userId = uid;
			f.createdDate = System.currentTimeMillis();
			s().families.put(f.id, f);
		}
		long roleId = r.l("roleId", 0);
		f.roleId = roleId > 0 ? roleId : 7;
		accept(f);
		List<Object> out = new ArrayList<Object>();
		for (Store.Family x : s().families.values()) {
			if (x.enabled && (x.founderId == uid || x.userId == uid)) {
				out.add(familyView(x, uid));
			}
		}
		return out;
	}

	static byte[] decodeBase64(String data) {
		int comma = data.startsWith("data:") ? data.indexOf(',') : -1;
		if (comma >= 0) {
			data = data.substring(comma + 1);
		}
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			try {
				return Base64.getUrlDecoder().decode(data.trim());
			} catch (IllegalArgumentException e2) {
				return null;
			}
		}
	}
}
