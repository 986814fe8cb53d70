// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns stored data into the JSON shapes the app's beans read (§9 of endpoints.md).
 */
final class Views {

	static final String[][] ROLES = { { "1", "爸爸", "father" }, { "2", "妈妈", "mother" }, { "3", "爷爷", "grandfather" },
			{ "4", "奶奶", "grandmother" }, { "5", "外公", "maternal_grandfather" },
			{ "6", "外婆", "maternal_grandmother" }, { "7", "其他亲人", "other" } };

	private Views() {
	}

	static Store s() {
		return Backend.store();
	}

	static String attachmentUrl(Long id) {
		return id == null ? null : Backend.BASE + "/commons/attachment/download/" + id;
	}

	static String userAttachmentUrl(Long id) {
		return id == null ? null : Backend.BASE + "/commons/ucenter/attachment/download/" + id;
	}

	static String roleName(long roleId) {
		for (String[] r : ROLES) {
			if (Long.parseLong(r[0]) == roleId) {
				return r[1];
			}
		}
		return "亲人";
	}

	/** E6 error */
	static Map<String, Object> userError(String reason) {
		return Json.obj("errorCode", "1", "errorReason", reason);
	}

	/** E6 UserView of a user, errorCode "0" */
	static Map<String, Object> user(Store.User u) {
		return Json.obj("errorCode", "0", "errorReason", "", "userId", u.id, "id", u.id, "userNickname", u.nickname,
				"nickname", u.nickname, "userAttachmentId", u.attachmentId, "attachmentUrl",
				userAttachmentUrl(u.attachmentId), "access", u.access, "access_code", u.accessCode, "gender",
				u.gender, "birthdate", u.birthdate, "phone", u.phone, "email", u.email);
	}

	/** AllBabyView of a baby as seen by viewer (null: anonymous) */
	static Map<String, Object> baby(Store.Timeline t, Long viewer) {
		Store.User creator = s().users.get(t.createdBy);
		Store.Member m = viewer == null ? null : s().member(t.id, viewer);
		Set<String> days = new HashSet<String>();
		int today = 0;
		String todayKey = dayKey(System.currentTimeMillis());
		for (Store.Diary d : s().diaries.values()) {
			if (d.timelineId == t.id) {
				days.add(dayKey(d.diaryDate));
				if (todayKey.equals(dayKey(d.createdDate))) {
					today++;
				}
			}
		}
		Map<String, Object> v = Json.obj("id", t.id, "name", t.name, "gender", t.gender, "birthdate", t.birthdate,
				"age", age(t.birthdate), "description", t.description, "attachmentId", t.attachmentId,
				"timelineAttachmentId", t.attachmentId, "timelineAttachmentUrl", attachmentUrl(t.attachmentId),
				"timelineId", t.id, "timelineName", t.name, "daysOfRecord", days.size(), "todayRecords", today,
				"familyRoleName", m == null ? null : roleName(m.roleId), "userId", t.createdBy, "userName",
				creator == null ? null : creator.nickname, "userAttachmentId",
				creator == null ? null : creator.attachmentId, "errorCode", "0");
		return v;
	}

	static String dayKey(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
	}

	/** "1岁2个月3天", "5天", or "还有N天出生" */
	static String age(long birth) {
		long now = System.currentTimeMillis();
		if (birth > now) {
			long days = (birth - now + 86399999L) / 86400000L;
			return "还有" + days + "天出生";
		}
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(birth);
		Calendar n = Calendar.getInstance();
		int y = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		int mo = n.get(Calendar.MONTH) - b.get(Calendar.MONTH);
		int d = n.get(Calendar.DAY_OF_MONTH) - b.get(Calendar.DAY_OF_MONTH);
		if (d < 0) {
			mo--;
			Calendar prev = (Calendar) n.clone();
			prev.add(Calendar.MONTH, -1);
			d += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		if (mo < 0) {
			y--;
			mo += 12;
		}
		StringBuilder sb = new StringBuilder();
		if (y > 0) {
			sb.append(y).append("岁");
		}
		if (mo > 0) {
			sb.append(mo).append("个月");
		}
		if (d > 0 || sb.length() == 0) {
			sb.append(d).append("天");
		}
		return sb.toString();
	}

	/** DiaryView as seen by viewer */
	static Map<String, Object> diary(Store.Diary d, Long viewer, boolean withComments) {
		Store.User u = s().users.get(d.createdBy);
		Store.Timeline t = s().timelines.get(d.timelineId);
		List<String> pics = new ArrayList<String>();
		List<String> picUrls = new ArrayList<String>();
		List<Object> picViews = new ArrayList<Object>();
		for (Long id : d.pictures) {
			pics.add(String.valueOf(id));
			picUrls.add(attachmentUrl(id));
			picViews.add(Json.obj("id", id, "pictureId", id, "pictureUrl", attachmentUrl(id)));
		}
		List<String> sounds = new ArrayList<String>();
		for (Long id : d.sounds) {
			sounds.add(String.valueOf(id));
		}
		Set<Long> fav = s().favorsOf(d.id);
		List<Store.Comment> comments = s().commentsOf(d.id);
		int reward = (int) Give.sum(d.id);
		Map<String, Object> v = Json.obj("id", d.id, "userId", d.createdBy, "userNickname",
				u == null ? null : u.nickname, "nickname", u == null ? null : u.nickname, "userAttachmentId",
				u == null ? null : u.attachmentId, "timelineId", d.timelineId, "timelineName",
				t == null ? null : t.name, "timelineAttachmentId", t == null ? null : t.attachmentId, "birthdate",
				t == null ? null : t.birthdate, "diaryContent", d.content, "diaryDate", d.diaryDate, "createdDate",
				d.createdDate, "diaryPictures", pics, "pictureUrls", picUrls, "diaryPictureViews", picViews,
				"diarySounds", sounds.isEmpty() ? null : sounds, "diarySoundLength", d.soundLength, "publicLevel",
				String.valueOf(d.publicLevel), "favorCount", fav.size(), "isFavor",
				viewer != null && fav.contains(viewer), "commentCount", comments.size(), "rewardSum", reward,
				"shareUrl", Backend.BASE + "/share/diary/" + d.id, "deviceId", d.deviceId);
		if (t != null && viewer != null && s().member(t.id, viewer) == null) {
			v.put("attentionStatus", "unattention");
		}
		if (withComments) {
			List<Object> cs = new ArrayList<Object>();
			// the detail screen shows one flat list, newest first (it adds a new comment or reply on top)
			for (Store.Comment c : comments) {
				cs.add(0, comment(c));
			}
			v.put("diaryCommentViews", cs);
			List<Object> fs = new ArrayList<Object>();
			for (Long uid : fav) {
				Store.User fu = s().users.get(uid);
				fs.add(Json.obj("id", uid, "userId", uid, "userName", fu == null ? null : fu.nickname,
						"userAvatorUrl", fu == null ? null : userAttachmentUrl(fu.attachmentId)));
			}
			v.put("diaryFavors", fs);
		}
		return v;
	}

	static Map<String, Object> comment(Store.Comment c) {
		Store.User u = s().users.get(c.userId);
		List<Object> replies = new ArrayList<Object>();
		for (Store.Comment r : s().comments.values()) {
			if (r.superId != null && r.superId.longValue() == c.id) {
				replies.add(comment(r));
			}
		}
		return Json.obj("id", c.id, "userId", c.userId, "userName", u == null ? null : u.nickname,
				"userAttachmentId", u == null ? null : u.attachmentId, "commentContent", c.content, "createdDate",
				c.createdDate, "toUserName", c.toUserName, "commentTo", c.commentTo, "superId", c.superId,
				"diaryId", c.diaryId, "diaryComments", replies);
	}

	/** may viewer see this diary? */
	static boolean visible(Store.Diary d, Long viewer) {
		if (viewer != null && (d.createdBy == viewer || s().member(d.timelineId, viewer) != null)) {
			return true;
		}
		return d.publicLevel >= 1;
	}
}
