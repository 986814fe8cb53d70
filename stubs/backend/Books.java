// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * §5 K: baby books built from a baby's diaries, themes, drafts and purchases.
 * <p>
 * Every /api/book/generate builds a new book of the baby's diaries in the date range (a "year" cell when the year
 * changes, a text cell per diary with text, a picture cell per photo; two cells a page). A picture smaller than
 * the settings item.width x item.height gets delFlag 2 (cannot be printed). A book whose picture was replaced is
 * the user's draft (/api/book/draft) until it is bought; /api/book/buy makes an order ({@link Store#orders}) and
 * puts the book on the shelf (/api/book/list).
 */
public final class Books {

	/** A generated book. */
	public static final class Book {
		public long id;
		public long userId;
		public long timelineId;
		/** yyyy-M-d as asked */
		public String beginDate;
		public String endDate;
		public String title;
		public long themeId;
		public String themeBackgrounds;
		public int totalDiary;
		public long createdDate;
		/** a picture was replaced */
		public boolean edited;
		/** ordered (on the shelf) */
		public boolean bought;
		public List<Cell> cells = new ArrayList<Cell>();
	}

	/** One cell (half a page): category year, text or pic. */
	public static final class Cell {
		public long id;
		public String category;
		public String bookStr;
		public String diaryDate;
		public Long attachmentId;
		public int width;
		public int height;
		public int delFlag;
	}

	/** Built-in book themes: id, description, the colour of its placeholder pictures. */
	static final String[][] THEMES = { { "1", "童年时光", "#F6C9D5" }, { "2", "快乐成长", "#BFE3C6" } };

	private Books() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("GET", "/api/book/generate", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				Store.Timeline t = s().timelines.get(r.l("tid", -1));
				if (uid == null || t == null) {
					return Json.status(false, "宝宝不存在");
				}
				Book b = generate(uid, t, r.p("beginDate"), r.p("endDate"));
				return Json.obj("result", info(b));
			}
		});
		Backend.route("GET", "/api/book/draft", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Book draft = null;
				Long uid = r.uid();
				long tid = r.l("tid", -1);
				for (Book b : s().books.values()) {
					if (uid != null && b.userId == uid && b.timelineId == tid && b.edited && !b.bought) {
						draft = b;
					}
				}
				return Json.obj("result", draft == null ? "" : info(draft));
			}
		});
		Backend.route("GET", "/api/book", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Book b = s().books.get(r.l("id", -1));
				if (b == null) {
					return Json.status(false, "宝贝书不存在");
				}
				return Json.obj("result", info(b));
			}
		});
		Backend.route("GET", "/api/book/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				long tid = r.l("tid", -1);
				List<Object> out = new ArrayList<Object>();
				List<Book> all = new ArrayList<Book>(s().books.values());
				Collections.reverse(all);
				for (Book b : all) {
					if (b.bought && uid != null && b.userId == uid && b.timelineId == tid) {
						out.add(shelfView(b));
					}
				}
				return Json.page(out, r.i("p", 1), r.i("s", -1));
			}
		});
		Backend.route("GET", "/api/book/theme/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (String[] th : THEMES) {
					out.add(theme(Long.parseLong(th[0])));
				}
				return Json.obj("result", out);
			}
		});
		Backend.route("GET", "/api/book/theme", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return Json.obj("theme", theme(r.l("id", 1)));
			}
		});
		Backend.prefix("GET", "/book/theme/", new Backend.Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				String[] part = r.path.substring("/book/theme/".length()).split("/");
				for (String[] th : THEMES) {
					if (part.length >= 2 && th[0].equals(part[0])) {
						// a placeholder: one solid colour per theme for its cover, back and backgrounds
						BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
						Graphics g = img.getGraphics();
						g.setColor(Color.decode(th[2]));
						g.fillRect(0, 0, 60, 80);
						ByteArrayOutputStream png = new ByteArrayOutputStream();
						ImageIO.write(img, "png", png);
						return Resp.bytes("image/png", png.toByteArray());
					}
				}
				return Resp.notFound("no theme picture: " + r.path);
			}
		});
		Backend.route("POST", "/api/book/item/change/pic", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long cid = r.l("id", -1);
				Req.Part f = r.files.get("file");
				for (Book b : s().books.values()) {
					for (Cell c : b.cells) {
						if (c.id != cid) {
							continue;
						}
						if (f == null || f.data == null || f.data.length == 0) {
							return Json.status(false, "没有图片");
						}
						int[] wh = size(f.data);
						if (wh != null && !printable(wh[0], wh[1])) {
							return Json.status(false, "图片尺寸不符合");
						}
						Store.Attachment a = s().addAttachment(f.data, f.fileName, f.contentType, r.l("uid", 0));
						a.photoDate = r.l("photoDate", System.currentTimeMillis());
						c.attachmentId = a.id;
						c.width = wh == null ? itemWidth() : wh[0];
						c.height = wh == null ? itemHeight() : wh[1];
						c.delFlag = 0;
						b.edited = true;
						return Json.status(true, "");
					}
				}
				return Json.status(false, "书页不存在");
			}
		});
		Backend.route("POST", "/api/book/del", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Book b = s().books.get(r.l("id", -1));
				if (b == null) {
					return Json.status(false, "宝贝书不存在");
				}
				s().books.remove(b.id);
				return Json.status(true, "");
			}
		});
		Backend.route("POST", "/api/book/buy", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return buy(r);
			}
		});
		if (Backend.find("GET", "/api/transaction/order/list") == null) {
			// the mall's order list when Mall has none: the user's orders, newest first, by history.action
			Backend.route("GET", "/api/transaction/order/list", new Backend.Handler() {
				@Override
				public Object handle(Req r) {
					Long uid = r.uid();
					String action = r.p("history.action");
					List<Object> out = new ArrayList<Object>();
					List<Store.Order> all = new ArrayList<Store.Order>(s().orders.values());
					Collections.reverse(all);
					for (Store.Order o : all) {
						if (uid != null && o.userId == uid && (action == null || action.equals(o.historyAction))) {
							out.add(orderView(o));
						}
					}
					return Json.page(out, r.i("p", 1), r.i("s", 10));
				}
			});
		}
	}

	static int itemWidth() {
		return (int) Double.parseDouble(String.valueOf(s().settings.get("item.width")));
	}

	static int itemHeight() {
		return (int) Double.parseDouble(String.valueOf(s().settings.get("item.height")));
	}

	static double setting(String k) {
		return Double.parseDouble(String.valueOf(s().settings.get(k)));
	}

	static boolean printable(int w, int h) {
		return w >= itemWidth() && h >= itemHeight();
	}

	static long day(String ymd, long def) {
		if (ymd == null) {
			return def;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return f.parse(ymd.trim()).getTime();
		} catch (Exception e) {
			return def;
		}
	}

	static Book generate(long uid, Store.Timeline t, String begin, String end) {
		long today = day(new SimpleDateFormat("yyyy-M-d").format(new java.util.Date()), 0);
		long from = day(begin, today);
		// the end day is included
		long to = day(end, today) + 86400000L;
		List<Store.Diary> ds = new ArrayList<Store.Diary>();
		for (Store.Diary d : s().diaries.values()) {
			if (d.timelineId == t.id && Views.visible(d, uid) && d.diaryDate >= from && d.diaryDate < to) {
				ds.add(d);
			}
		}
		Collections.sort(ds, new Comparator<Store.Diary>() {
			@Override
			public int compare(Store.Diary a, Store.Diary b) {
				int c = Long.compare(a.diaryDate, b.diaryDate);
				return c != 0 ? c : Long.compare(a.id, b.id);
			}
		});
		Book b = new Book();
		b.id = s().nextId();
		b.userId = uid;
		b.timelineId = t.id;
		b.beginDate = begin;
		b.endDate = end;
		b.title = t.name + "的宝贝书";
		b.themeId = Long.parseLong(THEMES[0][0]);
		b.totalDiary = ds.size();
		b.createdDate = System.currentTimeMillis();
		int year = -1;
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
		for (Store.Diary d : ds) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(d.diaryDate);
			if (c.get(Calendar.YEAR) != year) {
				year = c.get(Calendar.YEAR);
				Cell y = cell("year");
				y.bookStr = year + "年";
				b.cells.add(y);
			}
			String date = df.format(new java.util.Date(d.diaryDate));
			if (d.content != null && !d.content.trim().isEmpty()) {
				Cell x = cell("text");
				x.bookStr = d.content;
				x.diaryDate = date;
				date = null;
				b.cells.add(x);
			}
			for (Long pid : d.pictures) {
				Store.Attachment a = s().attachments.get(pid);
				if (a == null) {
					continue;
				}
				Cell p = cell("pic");
				p.attachmentId = pid;
				p.diaryDate = date;
				date = null;
				int[] wh = size(a.data);
				p.width = wh == null ? itemWidth() : wh[0];
				p.height = wh == null ? itemHeight() : wh[1];
				p.delFlag = printable(p.width, p.height) ? 0 : 2;
				b.cells.add(p);
			}
		}
		s().books.put(b.id, b);
		return b;
	}

	static Cell cell(String category) {
		Cell c = new Cell();
		c.id = s().nextId();
		c.category = category;
		return c;
	}

	static int pages(Book b) {
		return (b.cells.size() + 1) / 2;
	}

	/** BabyBookInfo */
	static Map<String, Object> info(Book b) {
		List<Object> pages = new ArrayList<Object>();
		for (int i = 0; i < b.cells.size(); i += 2) {
			List<Object> items = new ArrayList<Object>();
			for (int j = i; j < i + 2 && j < b.cells.size(); j++) {
				Cell c = b.cells.get(j);
				items.add(Json.obj("id", c.id, "category", c.category, "bookStr", c.bookStr, "diaryDate", c.diaryDate,
						"picUrl", Views.attachmentUrl(c.attachmentId), "width", c.width, "height", c.height, "delFlag",
						c.delFlag));
			}
			pages.add(Json.obj("pageSize", items.size(), "itemList", items));
		}
		return Json.obj("id", b.id, "title", b.title, "titlePage", b.title, "beginDate", b.beginDate, "endDate",
				b.endDate, "totalPage", pages.size(), "totalDiary", b.totalDiary, "bookThemeId", b.themeId, "theme",
				theme(b.themeId), "shareUrl", Backend.BASE + "/share/book/" + b.id, "bookPages", pages);
	}

	/** BabyBookTheme; unknown ids give the first theme */
	static Map<String, Object> theme(long id) {
		String[] th = THEMES[0];
		for (String[] x : THEMES) {
			if (Long.parseLong(x[0]) == id) {
				th = x;
			}
		}
		String base = Backend.BASE + "/book/theme/" + th[0];
		List<String> urls = new ArrayList<String>();
		urls.add(base + "/bg1");
		urls.add(base + "/bg2");
		return Json.obj("id", Long.parseLong(th[0]), "description", th[1], "frontCoverUrl", base + "/front",
				"backCoverUrl", base + "/back", "backgrounds", "bg1,bg2", "backGroundUrls", urls, "isDefault",
				th == THEMES[0]);
	}

	/** BookDraftEntity of a book on the shelf */
	static Map<String, Object> shelfView(Book b) {
		boolean paid = false;
		for (Store.Order o : s().orders.values()) {
			if (o.bookId != null && o.bookId.longValue() == b.id && !"ordered".equals(o.historyAction)
					&& !"cancelled".equals(o.historyAction)) {
				paid = true;
			}
		}
		Long cover = null;
		for (Cell c : b.cells) {
			if (cover == null && c.attachmentId != null) {
				cover = c.attachmentId;
			}
		}
		Map<String, Object> th = theme(b.themeId);
		return Json.obj("id", b.id, "userId", b.userId, "timelineId", b.timelineId, "beginDate", b.beginDate,
				"endDate", b.endDate, "title", b.title, "createdDate",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(b.createdDate)),
				"createdDateShort", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(b.createdDate)),
				"themeId", b.themeId, "totalPage", pages(b), "totalDiary", b.totalDiary, "enable", paid,
				"frontCoverUrl", Views.attachmentUrl(cover), "themeFrontCover", th.get("frontCoverUrl"),
				"themeFrontCoverUrl", th.get("frontCoverUrl"));
	}

	private static Object buy(Req r) {
		Long uid = r.uid();
		Store.User u = s().user(uid);
		if (u == null) {
			return Json.status(false, "请先登录");
		}
		Book b = s().books.get(r.l("bookId", -1));
		if (b == null || b.userId != u.id) {
			return Json.status(false, "宝贝书不存在");
		}
		int qty = r.i("qty", 0);
		if (qty < 1) {
			return Json.status(false, "请选择购买数量");
		}
		if (r.p("realName") == null || r.p("tel") == null || r.p("address") == null) {
			return Json.status(false, "请填写收货信息");
		}
		double unit = setting("price.baseBook") + (pages(b) - 24) * setting("price.perPage");
		double tran = setting("price.tran");
		Store.Order o = new Store.Order();
		o.id = s().nextId();
		o.userId = u.id;
		o.bookId = b.id;
		o.goodsName = r.p("bookTitle") == null ? b.title : r.p("bookTitle");
		o.goodsCoverImgUrl = Views.attachmentUrl(firstPicture(b));
		o.goodsPrice = unit;
		o.qty = qty;
		// as the mall's orders: price of the goods alone, freight apart (the order screens show price + tranPrice)
		o.tranPrice = Mall.round(tran * qty);
		o.price = Mall.round(unit * qty);
		o.source = r.p("source");
		o.realName = r.p("realName");
		o.tel = r.p("tel");
		o.address = r.p("address");
		o.memo = r.p("memo");
		o.createdDate = System.currentTimeMillis();
		b.title = o.goodsName;
		if (r.lOrNull("bookThemeId") != null) {
			b.themeId = r.l("bookThemeId", b.themeId);
			b.themeBackgrounds = r.p("bookThemeBackGrounds");
		}
		if ("balance".equals(o.source)) {
			if (u.balance < o.price + o.tranPrice) {
				return Json.obj("status", null, "msg", "余额不足", "code", 1);
			}
			u.balance = Mall.round(u.balance - o.price - o.tranPrice);
		}
		s().orders.put(o.id, o);
		Mall.step(o, "ordered", "下单");
		if ("balance".equals(o.source)) {
			Mall.step(o, "paid", "已付款");
		}
		b.bought = true;
		return payAnswer(o);
	}

	static Long firstPicture(Book b) {
		for (Cell c : b.cells) {
			if (c.attachmentId != null) {
				return c.attachmentId;
			}
		}
		return null;
	}

	static final String[][] ACTIONS = { { "ordered", "待付款" }, { "paid", "已付款" }, { "sent", "已发货" },
			{ "cancelled", "已取消" } };

	/** OrderEntity */
	static Map<String, Object> orderView(Store.Order o) {
		String name = o.historyAction;
		for (String[] a : ACTIONS) {
			if (a[0].equals(o.historyAction)) {
				name = a[1];
			}
		}
		return Json.obj("id", o.id, "goodsName", o.goodsName, "goodsCoverImgUrl", o.goodsCoverImgUrl, "goodsPrice",
				o.goodsPrice, "goodsTerms", new ArrayList<Object>(), "historyAction", o.historyAction,
				"historyActionName", name, "price", o.price, "qty", o.qty, "tranPrice", o.tranPrice);
	}

	/** The Order answer: paid by balance (code 0), or what the Alipay / WeChat SDK needs to pay it */
	static Map<String, Object> payAnswer(Store.Order o) {
		if ("alipay".equals(o.source) || "wxpay".equals(o.source)) {
			// the mall's answer: trade number order-ID, whose Alipay notice (notify_url) marks the order paid
			return Mall.payAnswer(o.source, "order-" + o.id, o.goodsName, o.price + o.tranPrice);
		}
		return Json.obj("status", true, "msg", "", "code", 0);
	}

	/** width and height of a PNG, JPEG or GIF; null when unknown */
	static int[] size(byte[] d) {
		if (d == null) {
			return null;
		}
		if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return new int[] { be(d, 16, 4), be(d, 20, 4) };
		}
		if (d.length > 10 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return new int[] { (d[6] & 0xff) | (d[7] & 0xff) << 8, (d[8] & 0xff) | (d[9] & 0xff) << 8 };
		}
		if (d.length > 4 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			int i = 2;
			while (i + 9 < d.length) {
				if ((d[i] & 0xff) != 0xff) {
					return null;
				}
				int m = d[i + 1] & 0xff;
				if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
					return new int[] { be(d, i + 7, 2), be(d, i + 5, 2) };
				}
				i += 2 + be(d, i + 2, 2);
			}
		}
		return null;
	}

	private static int be(byte[] d, int off, int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = v << 8 | (d[off + i] & 0xff);
		}
		return v;
	}
}
