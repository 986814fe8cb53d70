// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * §5 J: goods, orders and their payment.
 * <p>
 * Goods have no screen that makes them: tests add them with {@link #addGoods}. An order is made by
 * /api/goods/buy; paid from the balance at once, or left "ordered" (unpaid) for Alipay / WeChat Pay until
 * the payment's server notice (/score/alipay/async, sent by the Alipay stand-in when it answers "paid"; WeChat
 * Pay's is {@link #weChatNotice}) arrives; an unpaid order can be paid again (/api/transaction/order/repay) or
 * cancelled. The payment helpers ({@link #payAnswer}, the notices) serve the wallet's charges and tips ({@link Give}) too.
 */
public final class Mall {

	/** order states: value, name; the first entry (all orders) filters nothing */
	static final String[][] STATES = { { "", "全部" }, { "ordered", "待付款" }, { "paid", "已付款" },
			{ "sent", "已发货" }, { "cancelled", "已取消" } };

	/** A category (term) of goods. */
	public static final class Term {
		public long id;
		public String name;
		public String tagColor = "#FF3600";
		public boolean showTag;
		public boolean showBig;
	}

	public static final class Goods {
		public long id;
		public long termId;
		public String name;
		/** "goods" for things that are shipped */
		public String type = "goods";
		public double price;
		public double discount = 1.0;
		public double tranPrice;
		public int amount;
		public int remain;
		public String units = "件";
		public String memo;
		public String content = "<p></p>";
		public Long coverId;
		public boolean deleted;
	}

	public static final class History {
		public String action;
		public String memo;
		public long createdDate;
	}

	private Mall() {
	}

	static Store s() {
		return Backend.store();
	}

	// ------------------------------------------------------------------ test hook

	/** Adds goods of a category (made when new) with amount items in stock; returns the goods id. */
	public static long addGoods(String category, String name, double price, double tranPrice, int amount) {
		synchronized (Backend.LOCK) {
			Term t = null;
			for (Term x : s().terms.values()) {
				if (x.name.equals(category)) {
					t = x;
				}
			}
			if (t == null) {
				t = new Term();
				t.id = s().nextId();
				t.name = category;
				s().terms.put(t.id, t);
			}
			Goods g = new Goods();
			g.id = s().nextId();
			g.termId = t.id;
			g.name = name;
			g.price = price;
			g.tranPrice = tranPrice;
			g.amount = amount;
			g.remain = amount;
			g.memo = name;
			s().goods.put(g.id, g);
			return g.id;
		}
	}

	// ------------------------------------------------------------------ routes

	static void register() {
		Backend.route("GET", "/api/term/list/goods", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (Term t : s().terms.values()) {
					out.add(term(t));
				}
				return Json.obj("result", out);
			}
		});
		Backend.route("GET", "/api/goods/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String terms = r.p("termIdList");
				List<Object> out = new ArrayList<Object>();
				for (Goods g : s().goods.values()) {
					if (!g.deleted && (terms == null || ("," + terms + ",").contains("," + g.termId + ","))) {
						out.add(goods(g, null));
					}
				}
				return Json.barePage(out, r.i("p", 1), r.i("s", 10));
			}
		});
		Backend.route("GET", "/api/goods/get", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Goods g = s().goods.get(r.l("id", -1));
				Store.User u = s().user(r.uid());
				return Json.obj("balance", u == null ? 0 : u.balance, "goods", g == null ? null : goods(g, u));
			}
		});
		Backend.route("POST", "/api/goods/buy", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return buy(r);
			}
		});
		Backend.route("GET", "/api/goods/list/order/type", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				List<Object> out = new ArrayList<Object>();
				for (int i = 0; i < STATES.length; i++) {
					out.add(Json.obj("id", i + 1, "name", STATES[i][1], "value", STATES[i][0], "showTag", false,
							"showBig", false));
				}
				return Json.obj("result", out);
			}
		});
		Backend.route("GET", "/api/transaction/order/list", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Long uid = r.uid();
				String action = r.p("history.action");
				List<Object> out = new ArrayList<Object>();
				List<Store.Order> all = new ArrayList<Store.Order>(s().orders.values());
				for (int i = all.size() - 1; i >= 0; i--) {
					Store.Order o = all.get(i);
					if (uid != null && o.userId == uid && (action == null || action.equals(o.historyAction))) {
						out.add(order(o));
					}
				}
				return Json.page(out, r.i("p", 1), r.i("s", 10));
			}
		});
		Backend.route("GET", "/api/transaction/order/get", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Order o = s().orders.get(r.l("oid", r.l("id", -1)));
				if (o == null) {
					return Json.status(false, "订单不存在");
				}
				Map<String, Object> v = order(o);
				List<Object> hs = new ArrayList<Object>();
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				List<History> steps = s().orderHistories.get(o.id);
				for (int i = steps == null ? -1 : steps.size() - 1; i >= 0; i--) {
					History h = steps.get(i);
					hs.add(Json.obj("action", h.action, "actionName", stateName(h.action), "memo", h.memo,
							"createdDate", f.format(new Date(h.createdDate))));
				}
				v.put("histories", hs);
				return Json.obj("order", v);
			}
		});
		Backend.route("POST", "/api/transaction/order/cancelled", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Order o = s().orders.get(r.l("id", -1));
				Long uid = r.lOrNull("historyCreatedBy", "uid");
				if (o == null || uid == null || o.userId != uid || !"ordered".equals(o.historyAction)) {
					return Json.status(false, "订单不能取消");
				}
				Goods g = o.goodsId == null ? null : s().goods.get(o.goodsId);
				if (g != null) {
					g.remain += o.qty;
				}
				Give.orderRecord(o.id, 0);
				step(o, "cancelled", "买家取消了订单");
				return Json.status(true, "");
			}
		});
		Backend.route("POST", "/api/transaction/order/repay", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.Order o = s().orders.get(r.l("oid", -1));
				if (o == null || !"ordered".equals(o.historyAction)) {
					return Json.obj("status", false, "msg", "订单不能支付", "code", 2);
				}
				return pay(o, r.p("source"));
			}
		});
		Backend.route("POST", "/score/alipay/async", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				// Alipay signs every server notice and sends sign and sign_type with it; this
				// route reads only trade_status and out_trade_no and checks no signature.
				if (!"TRADE_SUCCESS".equals(r.p("trade_status")) && !"TRADE_FINISHED".equals(r.p("trade_status"))) {
					return Resp.text("fail");
				}
				return Resp.text(paid(r.p("out_trade_no")) ? "success" : "fail");
			}
		});
	}

	static Object buy(Req r) {
		Goods g = s().goods.get(r.l("id", -1));
		Store.User u = s().user(r.uid());
		int qty = r.i("qty", 1);
		if (g == null || g.deleted || u == null) {
			return Json.obj("status", false, "msg", "商品不存在", "code", 2);
		}
		if (qty < 1 || qty > g.remain) {
			return Json.obj("status", false, "msg", "商品库存不足", "code", 3);
		}
		if (r.p("tel") == null || ("goods".equals(g.type) && (r.p("realName") == null || r.p("address") == null))) {
			return Json.obj("status", false, "msg", "请填写收货信息", "code", 4);
		}
		Store.Order o = new Store.Order();
		o.id = s().nextId();
		o.userId = u.id;
		o.goodsId = g.id;
		o.goodsName = g.name;
		o.goodsCoverImgUrl = g.coverId == null ? null : Views.attachmentUrl(g.coverId);
		o.goodsPrice = round(g.price * g.discount);
		o.qty = qty;
		o.price = round(g.price * g.discount * qty);
		o.tranPrice = round(g.tranPrice * qty);
		o.realName = r.p("realName");
		o.tel = r.p("tel");
		o.address = r.p("address");
		o.memo = r.p("memo");
		o.createdDate = System.currentTimeMillis();
		String source = r.p("source");
		if ("balance".equals(source) && u.balance < o.price + o.tranPrice) {
			return Json.obj("status", true, "msg", "余额不足", "code", 1);
		}
		g.remain -= qty;
		s().orders.put(o.id, o);
		Give.record(u.id, false, "goods", o.price + o.tranPrice, g.name, 2).orderId = o.id;
		step(o, "ordered", "下单");
		return pay(o, source);
	}

	/** Pays an unpaid order: from the balance at once, else answers what Alipay / WeChat Pay need. */
	static Object pay(Store.Order o, String source) {
		o.source = source;
		double total = o.price + o.tranPrice;
		if ("balance".equals(source)) {
			Store.User u = s().user(o.userId);
			if (u == null || u.balance < total) {
				return Json.obj("status", true, "msg", "余额不足", "code", 1);
			}
			u.balance = round(u.balance - total);
			markPaid(o);
			return Json.obj("status", true, "msg", "支付成功", "code", 0);
		}
		return payAnswer(source, "order-" + o.id, o.goodsName, total);
	}

	static void markPaid(Store.Order o) {
		Give.orderRecord(o.id, 1);
		step(o, "paid", "已付款");
	}

	/** The Order answer for paying fee by Alipay or WeChat Pay under the trade number tradeNo. */
	static Map<String, Object> payAnswer(String source, String tradeNo, String subject, double fee) {
		if ("wxpay".equals(source)) {
			String nonce = Backend.md5(tradeNo + System.nanoTime()).substring(0, 16);
			String prepay = "wx" + Backend.md5(tradeNo).substring(0, 20);
			s().prepays.put(prepay, tradeNo);
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			// WeChat Pay's app payment also needs partnerid and package, and its sign covers all
			// the sorted fields plus the merchant key; here the appid is fixed and sign is only
			// the upper-case MD5 of prepay id, nonce and timestamp.
			return Json.obj("status", true, "msg", "", "code", 0, "appid", "YOUR_WX_APP_ID", "prepayid", prepay,
					"noncestr", nonce, "timestamp", ts, "sign", Backend.md5(prepay + nonce + ts).toUpperCase());
		}
		if (!"alipay".equals(source)) {
			return Json.obj("status", false, "msg", "不支持的支付方式", "code", 2);
		}
		String info = "partner=\"2088000000000000\"&seller_id=\"pay@babyapp.example\"&out_trade_no=\"" + tradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(fee)
				+ "\"&notify_url=\"" + Backend.BASE + "/score/alipay/async\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// An order string for Alipay's mobile.securitypay.pay is signed with RSA and names its
		// sign_type; here sign is a plain MD5 of info, with fixed partner and seller values.
		return Json.obj("status", true, "msg", "", "code", 0, "infoParam", info, "sign", Backend.md5(info));
	}

	/**
	 * WeChat Pay's server notice that the prepay order was paid, which a test plays (WeChat's server is not here;
	 * nothing is paid by itself); false when the prepay id is unknown.
	 */
	public static boolean weChatNotice(String prepayId) {
		synchronized (Backend.LOCK) {
			String tradeNo = s().prepays.get(prepayId);
			return tradeNo != null && paid(tradeNo);
		}
	}

	/** The payment of a trade number arrived: settles the order, charge or tip; false when unknown. */
	static boolean paid(String tradeNo) {
		if (tradeNo == null || tradeNo.indexOf('-') < 0) {
			return false;
		}
		String kind = tradeNo.substring(0, tradeNo.indexOf('-'));
		long id;
		try {
			id = Long.parseLong(tradeNo.substring(tradeNo.indexOf('-') + 1));
		} catch (NumberFormatException e) {
			return false;
		}
		if ("order".equals(kind)) {
			Store.Order o = s().orders.get(id);
			if (o == null) {
				return false;
			}
			if ("ordered".equals(o.historyAction)) {
				markPaid(o);
			}
			return true;
		}
		return Give.paid(kind, id);
	}

	static void step(Store.Order o, String action, String memo) {
		o.historyAction = action;
		History h = new History();
		h.action = action;
		h.memo = memo;
		h.createdDate = System.currentTimeMillis();
		List<History> steps = s().orderHistories.get(o.id);
		if (steps == null) {
			steps = new ArrayList<History>();
			s().orderHistories.put(o.id, steps);
		}
		steps.add(h);
	}

	static String stateName(String action) {
		for (String[] st : STATES) {
			if (st[0].equals(action)) {
				return st[1];
			}
		}
		return action;
	}

	/** unpaid orders of a user (the Me tab's unPay) */
	static int unpaid(Long uid) {
		int n = 0;
		for (Store.Order o : s().orders.values()) {
			if (uid != null && o.userId == uid && "ordered".equals(o.historyAction)) {
				n++;
			}
		}
		return n;
	}

	static Map<String, Object> term(Term t) {
		return Json.obj("id", t.id, "name", t.name, "value", String.valueOf(t.id), "tagColor", t.tagColor,
				"showTag", t.showTag, "showBig", t.showBig);
	}

	static Map<String, Object> goods(Goods g, Store.User viewer) {
		List<Object> terms = new ArrayList<Object>();
		Term t = s().terms.get(g.termId);
		if (t != null) {
			terms.add(term(t));
		}
		List<String> pics = new ArrayList<String>();
		if (g.coverId != null) {
			pics.add(Views.attachmentUrl(g.coverId));
		}
		return Json.obj("id", g.id, "name", g.name, "type", g.type, "price", g.price, "discount", g.discount,
				"tranPrice", g.tranPrice, "amount", g.amount, "remain", g.remain, "balance",
				viewer == null ? 0 : viewer.balance, "units", g.units, "memo", g.memo, "content", g.content,
				"coverImgUrl", g.coverId == null ? null : Views.attachmentUrl(g.coverId), "detailImgUrl", pics,
				"shareUrl", Backend.BASE + "/share/goods/" + g.id, "termList", terms);
	}

	static Map<String, Object> order(Store.Order o) {
		Goods g = o.goodsId == null ? null : s().goods.get(o.goodsId);
		List<Object> terms = new ArrayList<Object>();
		Term t = g == null ? null : s().terms.get(g.termId);
		if (t != null) {
			terms.add(term(t));
		}
		return Json.obj("id", o.id, "goodsName", o.goodsName, "goodsCoverImgUrl", o.goodsCoverImgUrl, "goodsPrice",
				o.goodsPrice, "goodsTerms", terms, "qty", o.qty, "price", o.price, "tranPrice", o.tranPrice,
				"historyAction", o.historyAction, "historyActionName", stateName(o.historyAction), "realName",
				o.realName, "tel", o.tel, "address", o.address, "memo", o.memo, "createdDate", o.createdDate);
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String money(double d) {
		return String.format(java.util.Locale.ROOT, "%.2f", d);
	}
}
