// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * §5 N: activities, reading articles, banners and web pages; §5 P: the TV log-in by QR code, the shop's printed QR codes.
 * <p>
 * No screen of the app creates content, so tests publish it with {@link #addTerm}, {@link #publishPost} and
 * {@link #publishBanner}, {@link #publishPage}; the answers are computed from what is kept in {@link Store#posts}, {@link Store#contentTerms}
 * and {@link Store#banners}.
 */
public final class Content {

	/** type of a post */
	public static final int ACTIVITY = 3;
	public static final int ARTICLE = 4;

	/** An article (type 4) or a parent-child activity (type 3). */
	public static final class Post {
		public long id;
		public int type;
		public String title;
		public String author;
		/** HTML */
		public String content;
		/** full URL of the cover picture, or null */
		public String coverUrl;
		public List<Long> termIds = new ArrayList<Long>();
		public long postDate;
		/** start of an activity, or null (shown as "to be fixed") */
		public Long activityDate;
		public int viewCount;
		public boolean enabled = true;
	}

	/** A category tag: taxonomy "post_tag" (articles) or "activity_tag" (activities). */
	public static final class Term {
		public long id;
		public String taxonomy;
		public String name;
		public String tagColor;
	}

	/** A Discover-tab banner: type -1 external URL, 1 diary, 2 goods, 3 activity, 4 article, else web page. */
	public static final class Banner {
		public long id;
		public int type;
		public String title;
		public String coverUrl;
		/** URL, diary id or goods id */
		public String pushUrl;
		/** the post of an activity / article banner */
		public Long postId;
	}

	/** A web page pushed to users (banner of type web, institution page), served as HTML at its URL. */
	public static final class Page {
		public long id;
		public String title;
		public String description;
		public String body;
	}

	/** A TV client logged in to a user's account by scanning its QR code. */
	public static final class QrLogin {
		public long uid;
		public String qrcode;
		public long date;
	}

	private Content() {
	}

	static Store s() {
		return Backend.store();
	}

	// ------------------------------------------------------------------ test hooks

	/** Adds a category tag ("post_tag" or "activity_tag"); returns its id. */
	public static long addTerm(String taxonomy, String name) {
		synchronized (Backend.LOCK) {
			Term t = new Term();
			t.id = s().nextId();
			t.taxonomy = taxonomy;
			t.name = name;
			t.tagColor = "#F5A71C";
			s().contentTerms.put(t.id, t);
			return t.id;
		}
	}

	/** Publishes an article ({@link #ARTICLE}) or an activity ({@link #ACTIVITY}) under the tags; returns its id. */
	public static long publishPost(int type, String title, String author, String html, long... termIds) {
		synchronized (Backend.LOCK) {
			Post p = new Post();
			p.id = s().nextId();
			p.type = type;
			p.title = title;
			p.author = author;
			p.content = html;
			p.postDate = System.currentTimeMillis();
			for (long t : termIds) {
				p.termIds.add(t);
			}
			s().posts.put(p.id, p);
			return p.id;
		}
	}

	/** Publishes a banner; postId names the post of an activity / article banner (else null). */
	public static long publishBanner(int type, String title, String pushUrl, Long postId) {
		synchronized (Backend.LOCK) {
			Banner b = new Banner();
			b.id = s().nextId();
			b.type = type;
			b.title = title;
			b.pushUrl = pushUrl;
			b.postId = postId;
			s().banners.add(b);
			return b.id;
		}
	}

	/** Publishes a web page (title and description go into its meta tags); returns its full URL. */
	public static String publishPage(String title, String description, String bodyHtml) {
		synchronized (Backend.LOCK) {
			Page p = new Page();
			p.id = s().nextId();
			p.title = title;
			p.description = description;
			p.body = bodyHtml;
			s().pages.put(p.id, p);
			return Backend.BASE + "/content/page/" + p.id;
		}
	}

	/**
	 * Prints a QR code for goods ("goods"), an activity ("activity") or an article ("post"); memoId 0 stands for
	 * their list. Returns the URL it holds.
	 */
	public static String printQrCode(String type, long memoId) {
		synchronized (Backend.LOCK) {
			long batchNo = s().nextId();
			s().qrCodes.put(batchNo, new String[] { type, String.valueOf(memoId) });
			return "http://www.service.example/api/qr/get?batchNo=" + batchNo;
		}
	}

	// ------------------------------------------------------------------ routes

	static void register() {
		Backend.route("GET", "/api/content/hot", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				List<Banner> l = new ArrayList<Banner>(s().banners);
				Collections.reverse(l);
				for (Banner b : l) {
					Post p = b.postId == null ? null : s().posts.get(b.postId);
					out.add(Json.obj("type", b.type, "title", b.title, "coverUrl", b.coverUrl, "pushUrl", b.pushUrl,
							"postInfo", p == null ? null : postInfo(p)));
				}
				return Json.obj("result", out);
			}
		});
		Backend.prefix("GET", "/api/term/list/", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String taxonomy = r.path.substring("/api/term/list/".length());
				List<Object> out = new ArrayList<Object>();
				for (Term t : s().contentTerms.values()) {
					if (t.taxonomy.equals(taxonomy)) {
						out.add(Json.obj("id", t.id, "name", t.name, "value", t.name, "tagColor", t.tagColor,
								"showTag", true, "showBig", false));
					}
				}
				return Json.obj("result", Json.barePage(out, r.i("p", 1), r.i("s", -1)).get("result"));
			}
		});
		Backend.route("GET", "/api/content/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				int type = r.i("type", 0);
				boolean onlyEnabled = r.i("enabled", 0) == 1;
				List<Long> terms = Diaries.ids(r.p("termIdList"));
				List<Post> l = new ArrayList<Post>(s().posts.values());
				Collections.reverse(l);
				List<Object> out = new ArrayList<Object>();
				for (Post p : l) {
					if (p.type != type || (onlyEnabled && !p.enabled)) {
						continue;
					}
					if (!terms.isEmpty() && Collections.disjoint(terms, p.termIds)) {
						continue;
					}
					out.add(Json.obj("title", p.title, "coverUrl", p.coverUrl, "postInfo", postInfo(p)));
				}
				return Json.barePage(out, r.i("p", 1), r.i("s", 10));
			}
		});
		Backend.route("GET", "/api/post", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Post p = s().posts.get(r.l("postId", -1));
				if (p == null || !p.enabled) {
					return Json.status(false, "文章不存在");
				}
				p.viewCount++;
				return Json.obj("post", postInfo(p));
			}
		});
		Backend.prefix("GET", "/content/page/", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Page p = null;
				try {
					p = s().pages.get(Long.parseLong(r.path.substring("/content/page/".length())));
				} catch (NumberFormatException e) {
					// no such page
				}
				if (p == null) {
					return new Resp(404, "text/html; charset=UTF-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
				}
				String html = "<html><head><meta name=\"title\" content=\"" + p.title + "\"><meta name=\"description\" content=\""
						+ p.description + "\"><title>" + p.title + "</title></head><body>" + p.body + "</body></html>";
				return new Resp(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			}
		});
		Backend.route("POST", "/api/qr/get", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String[] code = s().qrCodes.get(r.l("batchNo", -1));
				long memoId = code == null ? 0 : Long.parseLong(code[1]);
				String title = null;
				if (code != null && "goods".equals(code[0])) {
					Mall.Goods g = s().goods.get(memoId);
					title = memoId == 0 ? "商城" : g == null || g.deleted ? null : g.name;
				} else if (code != null && ("activity".equals(code[0]) || "post".equals(code[0]))) {
					Post p = s().posts.get(memoId);
					boolean found = p != null && p.enabled && p.type == ("post".equals(code[0]) ? ARTICLE : ACTIVITY);
					title = memoId == 0 ? code[0] : found ? p.title : null;
				}
				// no "result": an unknown code, or one whose goods / post is gone
				return title == null ? Json.obj() : Json.obj("result", Json.obj("type", code[0], "memoId", memoId, "content", title));
			}
		});
		Backend.route("GET", "/mobile/user/qrcode/bind", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				String qrcode = r.p("qrcode");
				if (uid == null || s().user(uid) == null || qrcode == null || !qrcode.startsWith("meetlanbao")) {
					return Json.status(false, "二维码无效");
				}
				QrLogin q = new QrLogin();
				q.uid = uid;
				q.qrcode = qrcode;
				q.date = System.currentTimeMillis();
				s().qrLogins.add(q);
				return Json.status(true, "");
			}
		});
	}

	static String date(Long ms) {
		return ms == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
	}

	/** PostInfoEntity */
	static Map<String, Object> postInfo(Post p) {
		return Json.obj("id", p.id, "postTitle", p.title, "postContent", p.content, "postDate", date(p.postDate),
				"activityDate", date(p.activityDate), "author", Json.obj("userNickname", p.author), "coverUrl",
				p.coverUrl, "shareUrl", Backend.BASE + "/share/post/" + p.id, "viewCount",
				String.valueOf(p.viewCount));
	}
}
