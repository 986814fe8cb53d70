// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * §5 I: tips and the wallet: balances, tip records, top-ups.
 * <p>
 * Balances are {@link Store.User#balance} (also read by /api/user/get/balance in {@link Bootstrap}). A tip
 * from the balance moves the money to the author of the diary or time-flow at once; a tip or a top-up by
 * Alipay / WeChat Pay waits for the payment's server notice ({@link Mall}'s /score/alipay/async). Every
 * movement leaves a wallet record (income or expense) for the user's records lists.
 */
public final class Give {

	/** A tip of a diary or time-flow. */
	public static final class Tip {
		public long id;
		public long fromId;
		public long toId;
		public long diaryId;
		public double fee;
		public String source;
		public boolean paid;
		public long createdDate;
		/** the payer's expense and the author's income record */
		public Record expense;
		public Record income;
	}

	/** A top-up of the wallet. */
	public static final class Charge {
		public long id;
		public long uid;
		public double fee;
		public String source;
		public boolean paid;
		public Record record;
	}

	/** A line of a user's wallet records. */
	public static final class Record {
		public long id;
		public long uid;
		public boolean income;
		/** goods, reward, charge */
		public String category;
		public double amount;
		/** 0 failed, 1 done, 2 waiting */
		public int status;
		public String memo;
		public long createdDate;
		/** the order a goods record belongs to */
		public Long orderId;
	}

	private Give() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.route("GET", "/api/diary/list/reward", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				long did = r.l("did", -1);
				Store.User u = s().user(r.lOrNull("uid"));
				List<Object> out = new ArrayList<Object>();
				double total = 0;
				for (Tip t : newestFirst()) {
					if (t.diaryId == did) {
						out.add(view(t));
						total += t.fee;
					}
				}
				Map<String, Object> page = Json.page(out, r.i("p", 1), r.i("s", 20));
				page.put("balance", u == null ? 0 : u.balance);
				page.put("total", Mall.round(total));
				return page;
			}
		});
		Backend.route("POST", "/api/diary/reward", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return tip(r);
			}
		});
		for (final String kind : new String[] { "income", "expend" }) {
			Backend.route("GET", "/api/user/transaction/" + kind, new Backend.Handler() {
				@Override
				public Object handle(Req r) {
					Long uid = r.uid();
					List<Object> out = new ArrayList<Object>();
					List<Record> all = new ArrayList<Record>(s().records.values());
					for (int i = all.size() - 1; i >= 0; i--) {
						Record x = all.get(i);
						if (uid != null && x.uid == uid && x.income == "income".equals(kind)) {
							out.add(Json.obj("id", x.id, "amount", x.amount, "category", x.category, "status",
									x.status, "createdDate", x.createdDate, "memo", x.memo));
						}
					}
					return Json.page(out, r.i("p", 1), r.i("s", 10));
				}
			});
			Backend.route("GET", "/api/user/reward/" + kind, new Backend.Handler() {
				@Override
				public Object handle(Req r) {
					Long uid = r.uid();
					List<Object> out = new ArrayList<Object>();
					double total = 0;
					for (Tip t : newestFirst()) {
						if (uid != null && ("income".equals(kind) ? t.toId : t.fromId) == uid) {
							out.add(view(t));
							total += t.fee;
						}
					}
					Map<String, Object> page = Json.page(out, r.i("p", 1), r.i("s", 10));
					page.put("total", Mall.round(total));
					return page;
				}
			});
		}
		Backend.route("POST", "/api/transaction/charge", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().user(r.uid());
				double fee = Mall.round(Double.parseDouble(r.p("fee") == null ? "0" : r.p("fee")));
				if (u == null || fee <= 0) {
					return Json.obj("status", false, "msg", "充值金额不对", "code", 2);
				}
				Charge c = new Charge();
				c.id = s().nextId();
				c.uid = u.id;
				c.fee = fee;
				c.source = r.p("source");
				c.record = record(u.id, true, "charge", fee, "钱包充值", 2);
				s().charges.put(c.id, c);
				return Mall.payAnswer(c.source, "charge-" + c.id, "钱包充值", fee);
			}
		});
	}

	/** POST /api/diary/reward: uid tips the author of diary (or time-flow) did. */
	static Object tip(Req r) {
		Store.User from = s().user(r.lOrNull("uid"));
		long did = r.l("did", -1);
		Long author = null;
		if (s().diaries.get(did) != null) {
			author = s().diaries.get(did).createdBy;
		} else if (s().timeflows.get(did) != null) {
			author = s().timeflows.get(did).createdBy;
		}
		double fee = Mall.round(Double.parseDouble(r.p("fee") == null ? "0" : r.p("fee")));
		String source = r.p("source");
		if (from == null || author == null || s().user(author) == null) {
			return Json.obj("status", false, "msg", "日记不存在", "code", 2);
		}
		if (author == from.id) {
			return Json.obj("status", false, "msg", "不能给自己打赏", "code", 3);
		}
		if (fee <= 0) {
			return Json.obj("status", false, "msg", "请输入至少1元", "code", 4);
		}
		if ("balance".equals(source) && from.balance < fee) {
			return Json.obj("status", true, "msg", "余额不足", "code", 1);
		}
		Tip t = new Tip();
		t.id = s().nextId();
		t.fromId = from.id;
		t.toId = author;
		t.diaryId = did;
		t.fee = fee;
		t.source = source;
		t.createdDate = System.currentTimeMillis();
		t.expense = record(from.id, false, "reward", fee, "打赏" + s().nick(author), 2);
		t.income = record(author, true, "reward", fee, from.nickname + "打赏了我", 2);
		s().tips.put(t.id, t);
		if ("balance".equals(source)) {
			from.balance = Mall.round(from.balance - fee);
			settle(t);
			return Json.obj("status", true, "msg", "打赏成功", "code", 0);
		}
		return Mall.payAnswer(source, "reward-" + t.id, "打赏", fee);
	}

	/** The tip's money arrived: the author's balance grows and the author hears of it. */
	static void settle(Tip t) {
		t.paid = true;
		t.expense.status = 1;
		t.income.status = 1;
		Store.User to = s().user(t.toId);
		to.balance = Mall.round(to.balance + t.fee);
		Store.Message m = s().addMessage("reward", "reward", t.fromId, t.toId,
				s().nick(t.fromId) + "打赏了你" + Mall.money(t.fee) + "元");
		m.diaryId = t.diaryId;
	}

	/** Payment notice of a "reward-" or "charge-" trade number. */
	static boolean paid(String kind, long id) {
		if ("reward".equals(kind) && s().tips.get(id) != null) {
			Tip t = s().tips.get(id);
			if (!t.paid) {
				settle(t);
			}
			return true;
		}
		if ("charge".equals(kind) && s().charges.get(id) != null) {
			Charge c = s().charges.get(id);
			if (!c.paid) {
				c.paid = true;
				c.record.status = 1;
				Store.User u = s().user(c.uid);
				u.balance = Mall.round(u.balance + c.fee);
			}
			return true;
		}
		return false;
	}

	/** Adds a wallet record. */
	static Record record(long uid, boolean income, String category, double amount, String memo, int status) {
		Record x = new Record();
		x.id = s().nextId();
		x.uid = uid;
		x.income = income;
		x.category = category;
		x.amount = Mall.round(amount);
		x.memo = memo;
		x.status = status;
		x.createdDate = System.currentTimeMillis();
		s().records.put(x.id, x);
		return x;
	}

	/** Sets the status of the buyer's record of an order (none for orders made elsewhere). */
	static void orderRecord(long orderId, int status) {
		for (Record x : s().records.values()) {
			if (x.orderId != null && x.orderId.longValue() == orderId) {
				x.status = status;
			}
		}
	}

	/** The paid tips of a diary or time-flow added up (its rewardSum). */
	static double sum(long did) {
		double total = 0;
		for (Tip t : s().tips.values()) {
			if (t.paid && t.diaryId == did) {
				total += t.fee;
			}
		}
		return Mall.round(total);
	}

	/** paid tips, newest first */
	static List<Tip> newestFirst() {
		List<Tip> all = new ArrayList<Tip>();
		for (Tip t : s().tips.values()) {
			if (t.paid) {
				all.add(0, t);
			}
		}
		return all;
	}

	/** GiveView of a tip */
	static Map<String, Object> view(Tip t) {
		Store.User from = s().user(t.fromId);
		Store.User to = s().user(t.toId);
		return Json.obj("id", t.id, "createByAvatar", from == null ? null : from.attachmentId, "createByAvatarUrl",
				from == null ? null : Views.userAttachmentUrl(from.attachmentId), "createByName",
				from == null ? null : from.nickname, "createdDate", t.createdDate, "fee", t.fee, "toName",
				to == null ? null : to.nickname, "toAvatarUrl", to == null ? null : Views.userAttachmentUrl(to.attachmentId),
				"diaryId", t.diaryId);
	}
}
