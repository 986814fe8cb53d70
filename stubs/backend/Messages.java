// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * §5 H: message tab (previews), read-all, per-type and per-sender lists, thanks for a reward. Messages are
 * made by the other areas (comments, likes, new diaries, family joins).
 */
final class Messages {

	/** the message tab's fixed rows (header); "user" messages (comments, likes, thanks) are one row per sender */
	static final String[] SYSTEM_TYPES = { "system", "institution", "reward", "friend" };

	private Messages() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("GET", "/api/message/list/other", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				List<Object> systems = new ArrayList<Object>();
				Map<Long, List<Store.Message>> byFriend = new LinkedHashMap<Long, List<Store.Message>>();
				for (String type : SYSTEM_TYPES) {
					List<Store.Message> ms = to(uid, type, null);
					if (!ms.isEmpty()) {
						Map<String, Object> p = preview(type, 0, ms);
						Store.User last = s().users.get(ms.get(0).fromId);
						p.put("nickname", "system".equals(type) ? "系统消息" : "institution".equals(type) ? ms.get(0).title
								: last == null ? null : last.nickname);
						systems.add(p);
					}
				}
				for (Store.Message m : to(uid, "user", null)) {
					List<Store.Message> l = byFriend.get(m.fromId);
					if (l == null) {
						l = new ArrayList<Store.Message>();
						byFriend.put(m.fromId, l);
					}
					l.add(m);
				}
				List<Object> friends = new ArrayList<Object>();
				for (Map.Entry<Long, List<Store.Message>> e : byFriend.entrySet()) {
					friends.add(preview("user", e.getKey(), e.getValue()));
				}
				Map<String, Object> out = Json.page(friends, r.i("p", 1), r.i("s", 10));
				out.put("systems", systems);
				return out;
			}
		});
		Backend.route("GET", "/api/message/read/all", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				for (Store.Message m : s().messages.values()) {
					if (uid != null && m.toId == uid) {
						m.read = true;
					}
				}
				return Json.status(true, "");
			}
		});
		for (final String type : new String[] { "friend", "system", "institution", "reward" }) {
			Backend.route("GET", "/api/message/" + type + "/list", new Backend.Handler() {
				@Override
				public Object handle(Req r) {
					return list(to(r.lOrNull("toId", "uid"), type, null), r);
				}
			});
		}
		Backend.route("GET", "/api/message/user/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return list(to(r.lOrNull("toId", "uid"), "user", r.lOrNull("fromId")), r);
			}
		});
		Backend.route("POST", "/api/message/reply/reward", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Message m = s().messages.get(r.l("mId", -1));
				if (m == null) {
					return Json.status(false, "消息不存在");
				}
				m.enabled = Boolean.TRUE;
				Store.Message thanks = s().addMessage("user", "reward", m.toId, m.fromId,
						s().nick(m.toId) + "感谢你的打赏");
				thanks.diaryId = m.diaryId;
				return Json.status(true, "");
			}
		});
	}

	/** messages to uid, newest first, of a type and/or sender */
	static List<Store.Message> to(Long uid, String type, Long fromId) {
		List<Store.Message> out = new ArrayList<Store.Message>();
		if (uid == null) {
			return out;
		}
		for (Store.Message m : s().messages.values()) {
			if (m.toId == uid && (type == null || type.equals(m.type)) && (fromId == null || m.fromId == fromId)) {
				out.add(m);
			}
		}
		Collections.reverse(out);
		return out;
	}

	static Map<String, Object> preview(String type, long fromId, List<Store.Message> newestFirst) {
		Store.Message last = newestFirst.get(0);
		int unread = 0;
		for (Store.Message m : newestFirst) {
			if (!m.read) {
				unread++;
			}
		}
		Store.User from = s().users.get(fromId);
		return Json.obj("type", type, "fromId", fromId, "nickname", from == null ? null : from.nickname, "photoId",
				from == null ? null : from.attachmentId, "content", last.content, "createdDate", last.createdDate,
				"unRead", unread);
	}

	private static Map<String, Object> list(List<Store.Message> ms, Req r) {
		List<Object> views = new ArrayList<Object>();
		for (Store.Message m : ms) {
			views.add(view(m));
		}
		Map<String, Object> page = Json.barePage(views, r.i("p", 1), r.i("s", 10));
		for (Store.Message m : ms) {
			m.read = true;
		}
		return page;
	}

	static Map<String, Object> view(Store.Message m) {
		Store.User from = s().users.get(m.fromId);
		Store.User to = s().users.get(m.toId);
		Store.Diary d = m.diaryId == null ? null : s().diaries.get(m.diaryId);
		Store.Timeline t = s().timelines.get(m.timelineId);
		List<String> urls = new ArrayList<String>();
		List<String> pics = new ArrayList<String>();
		if (d != null) {
			for (Long id : d.pictures) {
				pics.add(String.valueOf(id));
				urls.add(Views.attachmentUrl(id));
			}
		}
		// the list rows show "title" as the sender's name (a click on it opens the sender's home page)
		return Json.obj("id", m.id, "action", m.action, "attentionId", m.attentionId, "title",
				m.title != null ? m.title : from == null ? null : from.nickname, "content",
				m.content, "createdDate", m.createdDate, "diaryContent", d == null ? null : d.content, "diaryId",
				m.diaryId, "enabled", m.enabled, "fromUserAttachmentId", from == null ? null : from.attachmentId,
				"fromUserId", m.fromId, "fromUserName", from == null ? null : from.nickname, "pictureUrls", urls,
				"pictures", pics, "timelineId", m.timelineId, "timelineName", t == null ? null : t.name,
				"toUserName", to == null ? null : to.nickname);
	}
}
