// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * §5 B: server time, version check, crash reports, global settings; plus the wallet balance the Me tab reads.
 */
final class Bootstrap {

	private Bootstrap() {
	}

	static void register() {
		Backend.route("GET", "/mobile/system/date", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return Resp.text(System.currentTimeMillis());
			}
		});
		Backend.route("GET", "/api/version/check", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store s = Backend.store();
				if (s.latestVersion == null || compare(s.latestVersion, r.p("ver")) <= 0) {
					return Json.obj("result", 0);
				}
				return Json.obj("result", 1, "version", Json.obj("version", s.latestVersion, "description",
						s.latestDescription, "downloadUrl", s.latestDownloadUrl, "enforce", s.latestEnforce));
			}
		});
		Backend.route("POST", "/api/log/save", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Backend.store().crashes.add(new LinkedHashMap<String, String>(r.fields));
				return Json.status(true, "");
			}
		});
		Backend.route("GET", "/api/global/settings", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return Json.obj("result", new LinkedHashMap<String, Object>(Backend.store().settings));
			}
		});
		Backend.route("GET", "/api/user/get/balance", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = Backend.store().user(r.uid());
				return Json.obj("balance", u == null ? 0 : u.balance, "unPay", Mall.unpaid(u == null ? null : u.id));
			}
		});
	}

	/** Compares dotted version strings numerically ("1.10" &gt; "1.9"); a missing version is the oldest. */
	static int compare(String a, String b) {
		if (b == null || b.isEmpty()) {
			return 1;
		}
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	static Map<String, Object> none() {
		return Json.obj();
	}
}
