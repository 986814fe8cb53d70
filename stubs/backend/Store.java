// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import cn.jpush.android.api.JPushInterface;

/**
 * Everything the stand-in backend keeps, in memory. Fields are public so tests can assert on them.
 * Access happens under the server's lock ({@link Backend#LOCK}); tests reading while the app runs should
 * synchronize on it too.
 */
public final class Store {

	public static final class User {
		public long id;
		public String account;
		public String password;
		public String nickname;
		public Long attachmentId;
		public Integer gender;
		public Long birthdate;
		public String phone;
		public String email;
		public String access;
		public String accessCode;
		public long createdDate;
		public double balance;
	}

	/** A baby (timeline). */
	public static final class Timeline {
		public long id;
		public String name;
		public int gender;
		public long birthdate;
		public String description;
		public Long attachmentId;
		public long createdBy;
		public long createdDate;
	}

	/** A user's relation to a baby (family role). */
	public static final class Member {
		public long id;
		public long timelineId;
		public long userId;
		public long roleId;
		public long createdDate;
	}

	/** A member of someone's family (founder = the inviting user, whose uid is the invite code). */
	public static final class Family {
		public long id;
		public long founderId;
		public long userId;
		public long roleId;
		public boolean enabled;
		public long createdDate;
	}

	public static final class Diary {
		public long id;
		public long createdBy;
		public long timelineId;
		public String content;
		public long diaryDate;
		public long createdDate;
		public List<Long> pictures = new ArrayList<Long>();
		public List<Long> sounds = new ArrayList<Long>();
		public Integer soundLength;
		/** -1 private, 0 family, 1 public */
		public int publicLevel;
		public int deviceId;
		public String lat;
		public String lng;
	}

	/** A time flow (photo collage) */
	public static final class TimeFlow {
		public long id;
		public long createdBy;
		public long timelineId;
		public String title;
		public long createdDate;
		public List<Long> pictures = new ArrayList<Long>();
		public int publicLevel;
		public int deviceId;
		public String lat;
		public String lng;
	}

	public static final class Comment {
		public long id;
		public long diaryId;
		public long userId;
		public String content;
		public long createdDate;
		public Long commentTo;
		public String toUserName;
		public Long superId;
	}

	public static final class Attachment {
		public long id;
		public String fileName;
		public String contentType;
		public byte[] data;
		public long uploadedBy;
		public long timelineId;
		public long photoDate;
		/** sound length as sent (fileLength) */
		public Integer length;
		public long createdDate;
	}

	public static final class Message {
		public long id;
		/** friend (relatives' new diaries), user (comments, likes, thanks: one tab row per sender), system, institution, reward */
		public String type;
		public String action;
		public long fromId;
		public long toId;
		public String title;
		public String content;
		public Long diaryId;
		public long timelineId;
		public long attentionId;
		public Boolean enabled;
		public boolean read;
		public long createdDate;
	}

	/** An order of goods (Mall) or of a printed baby book (Books); historyAction: ordered, paid, sent, cancelled */
	public static final class Order {
		public long id;
		public long userId;
		public Long goodsId;
		public Long bookId;
		public String goodsName;
		public String goodsCoverImgUrl;
		public double goodsPrice;
		public int qty;
		public double price;
		public double tranPrice;
		public String historyAction = "ordered";
		public String source;
		public String realName;
		public String tel;
		public String address;
		public String memo;
		public long createdDate;
	}

	/** A user following (or asking to follow) a baby ({@link Follow}). */
	public static final class Attention {
		public long id;
		public long userId;
		public long timelineId;
		public String memo;
		public boolean accepted;
		public long createdDate;
	}

	public final AtomicLong seq = new AtomicLong(1000);
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<Long, Timeline> timelines = new LinkedHashMap<Long, Timeline>();
	public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
	public final Map<Long, Family> families = new LinkedHashMap<Long, Family>();
	public final Map<Long, Diary> diaries = new LinkedHashMap<Long, Diary>();
	public final Map<Long, TimeFlow> timeflows = new LinkedHashMap<Long, TimeFlow>();
	public final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	/** diary (or time-flow) id → uids that like it */
	public final Map<Long, Set<Long>> favors = new LinkedHashMap<Long, Set<Long>>();
	public final Map<Long, Attachment> attachments = new LinkedHashMap<Long, Attachment>();
	public final Map<Long, Message> messages = new LinkedHashMap<Long, Message>();
	/** §5 G ({@link Follow}): requests to follow (关心) a baby, by id */
	public final Map<Long, Attention> attentions = new LinkedHashMap<Long, Attention>();
	/** orders of goods and printed baby books, by id */
	public final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	/** §5 K ({@link Books}): generated baby books (drafts and bought ones) */
	public final Map<Long, Books.Book> books = new LinkedHashMap<Long, Books.Book>();
	/** §5 M ({@link Events}): milestones */
	public final Map<Long, Events.Event> events = new LinkedHashMap<Long, Events.Event>();
	/** "platform:token" → uid */
	public final Map<String, Long> bindings = new LinkedHashMap<String, Long>();
	/** account → last SMS code sent */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** crash reports (/api/log/save), feedback, diary reports: the fields as sent */
	public final List<Map<String, String>> crashes = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	/** global settings returned by /api/global/settings (tests may change them) */
	public final Map<String, Object> settings = new LinkedHashMap<String, Object>();
	/** latest app version for /api/version/check: null = up to date */
	public String latestVersion;
	public String latestDescription = "";
	public String latestDownloadUrl = "http://www.babyapp.example/app/download";
	public boolean latestEnforce;
	/** §5 J/I ({@link Mall}, {@link Give}): goods and their categories, order steps, tips, top-ups, wallet records */
	public final Map<Long, Mall.Goods> goods = new LinkedHashMap<Long, Mall.Goods>();
	public final Map<Long, Mall.Term> terms = new LinkedHashMap<Long, Mall.Term>();
	public final Map<Long, List<Mall.History>> orderHistories = new LinkedHashMap<Long, List<Mall.History>>();
	public final Map<Long, Give.Tip> tips = new LinkedHashMap<Long, Give.Tip>();
	public final Map<Long, Give.Charge> charges = new LinkedHashMap<Long, Give.Charge>();
	public final Map<Long, Give.Record> records = new LinkedHashMap<Long, Give.Record>();
	/** §5 N/P ({@link Content}): posts (articles type 4, activities type 3), tag terms, banners, TV log-ins by QR code, web pages */
	public final Map<Long, Content.Post> posts = new LinkedHashMap<Long, Content.Post>();
	public final Map<Long, Content.Term> contentTerms = new LinkedHashMap<Long, Content.Term>();
	public final List<Content.Banner> banners = new ArrayList<Content.Banner>();
	public final List<Content.QrLogin> qrLogins = new ArrayList<Content.QrLogin>();
	public final Map<Long, Content.Page> pages = new LinkedHashMap<Long, Content.Page>();
	/** QR codes the shop printed: batchNo → { type, memoId } ({@link Content#printQrCode}) */
	public final Map<Long, String[]> qrCodes = new LinkedHashMap<Long, String[]>();
	/** WeChat Pay prepay ids → the trade number they pay ({@link Mall#weChatNotice}) */
	public final Map<String, String> prepays = new LinkedHashMap<String, String>();

	Store() {
		settings.put("goods.update", "2015-01-01 00:00:00");
		settings.put("book.update", "2015-01-01 00:00:00");
		settings.put("item.width", "600");
		settings.put("item.height", "600");
		settings.put("price.tran", "10");
		settings.put("price.baseBook", "68");
		settings.put("price.perPage", "1");
	}

	public long nextId() {
		return seq.incrementAndGet();
	}

	public User user(Long id) {
		return id == null ? null : users.get(id);
	}

	public User userByAccount(String account) {
		if (account == null) {
			return null;
		}
		for (User u : users.values()) {
			if (account.equals(u.account) || account.equals(u.phone) || account.equals(u.email)) {
				return u;
			}
		}
		return null;
	}

	public User userByNickname(String nickname) {
		for (User u : users.values()) {
			if (nickname != null && nickname.equals(u.nickname)) {
				return u;
			}
		}
		return null;
	}

	/** by access_code (Ucenter-Code) and, when given, access (Ucenter-VerifyCode) */
	public User userByAccess(String accessCode, String access) {
		if (accessCode == null || accessCode.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (accessCode.equals(u.accessCode) && (access == null || access.isEmpty() || access.equals(u.access))) {
				return u;
			}
		}
		return null;
	}

	public String nick(long uid) {
		User u = users.get(uid);
		return u == null ? "" : u.nickname;
	}

	public Member member(long tid, long uid) {
		for (Member m : members.values()) {
			if (m.timelineId == tid && m.userId == uid) {
				return m;
			}
		}
		return null;
	}

	public List<Member> membersOf(long tid) {
		List<Member> r = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (m.timelineId == tid) {
				r.add(m);
			}
		}
		return r;
	}

	/** babies the user belongs to, in order of joining */
	public List<Timeline> timelinesOf(long uid) {
		List<Timeline> r = new ArrayList<Timeline>();
		for (Member m : members.values()) {
			Timeline t = timelines.get(m.timelineId);
			if (m.userId == uid && t != null) {
				r.add(t);
			}
		}
		return r;
	}

	public Set<Long> favorsOf(long id) {
		Set<Long> s = favors.get(id);
		if (s == null) {
			s = new LinkedHashSet<Long>();
			favors.put(id, s);
		}
		return s;
	}

	public List<Comment> commentsOf(long did) {
		List<Comment> r = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.diaryId == did) {
				r.add(c);
			}
		}
		return r;
	}

	public Attachment addAttachment(byte[] data, String fileName, String contentType, long uid) {
		Attachment a = new Attachment();
		a.id = nextId();
		a.data = data == null ? new byte[0] : data;
		a.fileName = fileName;
		a.contentType = contentType;
		a.uploadedBy = uid;
		a.createdDate = System.currentTimeMillis();
		attachments.put(a.id, a);
		return a;
	}

	public Message addMessage(String type, String action, long fromId, long toId, String content) {
		Message m = new Message();
		m.id = nextId();
		m.type = type;
		m.action = action;
		m.fromId = fromId;
		m.toId = toId;
		m.content = content;
		m.createdDate = System.currentTimeMillis();
		messages.put(m.id, m);
		// JPush tells the user's device (alias "brisania" + uid, set by the app at login) his unread count
		int unread = 0;
		for (Message each : messages.values()) {
			if (each.toId == toId && !each.read) {
				unread++;
			}
		}
		JPushInterface.deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "brisania" + toId, content,
				"{\"type\":\"message\",\"num\":" + unread + "}");
		return m;
	}

	public List<Diary> diariesSortedDesc(List<Diary> in) {
		List<Diary> r = new ArrayList<Diary>(in);
		Collections.sort(r, new java.util.Comparator<Diary>() {
			@Override
			public int compare(Diary a, Diary b) {
				int c = Long.compare(b.diaryDate, a.diaryDate);
				return c != 0 ? c : Long.compare(b.id, a.id);
			}
		});
		return r;
	}
}
