// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * §5 A: login (account and third-party), registration, SMS codes, password reset, nickname check, binding.
 */
final class Account {

	private static final Random RANDOM = new Random();

	private Account() {
	}

	static void register() {
		Backend.route("POST", "/login/rest", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return login(r);
			}
		});
		Backend.route("POST", "/regist", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String account = r.p("account");
				String password = r.p("password");
				String nickname = r.p("nickname");
				if (account == null || password == null) {
					return Views.userError("账号和密码不能为空");
				}
				if (s().userByAccount(account) != null) {
					return Views.userError("该账号已注册");
				}
				if (nickname != null && s().userByNickname(nickname) != null) {
					return Views.userError("该昵称已被使用");
				}
				Store.User u = createUser(account, password, nickname != null ? nickname : account);
				if (account.contains("@")) {
					u.email = account;
				} else {
					u.phone = account;
				}
				return Views.user(u);
			}
		});
		Backend.route("POST", "/text/send/regist", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String account = r.p("account");
				if (account == null) {
					return Json.status(false, "请输入手机号");
				}
				if (s().userByAccount(account) != null) {
					return Json.status(false, "该手机号已注册");
				}
				return Json.status(true, Backend.md5(sendCode(account)));
			}
		});
		Backend.route("POST", "/text/send/forget", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String account = r.p("account");
				if (account == null || s().userByAccount(account) == null) {
					return Json.status(false, "该账号不存在");
				}
				return Json.status(true, Backend.md5(sendCode(account)));
			}
		});
		Backend.route("POST", "/openmobile/password/reset", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().userByAccount(r.p("account"));
				String password = r.p("password");
				if (u == null) {
					return Json.status(false, "该账号不存在");
				}
				if (password == null) {
					return Json.status(false, "密码不能为空");
				}
				u.password = password;
				return Json.status(true, "密码已重置");
			}
		});
		Backend.route("POST", "/openmobile/password/forget", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().userByAccount(r.p("account"));
				if (u == null) {
					return Views.userError("该账号不存在");
				}
				sendCode(r.p("account"));
				return Views.user(u);
			}
		});
		Backend.route("GET", "/api/user/check/nickname", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String nickname = r.p("nickname");
				if (nickname == null || nickname.trim().isEmpty()) {
					return Json.status(false, "昵称不能为空");
				}
				if (s().userByNickname(nickname) != null) {
					return Json.status(false, "该昵称已被使用");
				}
				return Json.status(true, "昵称可以使用");
			}
		});
		Backend.route("POST", "/binding/user", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				return bind(r);
			}
		});
		// The WeChat sign-in service (api.weixin.qq.com) as WXEntryActivity calls it. The code the
		// WeChat app hands over stands for the WeChat user: the same code gives the same openid and
		// unionid. Like the real service it answers text/plain without a charset.
		Backend.route("GET", "/sns/oauth2/access_token", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				// The stub ignores appid, secret and grant_type and lets a code be exchanged any
				// number of times. The real WeChat service requires those parameters and accepts
				// each code only once.
				String code = r.p("code");
				if (code == null) {
					return weChat(Json.obj("errcode", 40029, "errmsg", "invalid code"));
				}
				String openId = "o" + Backend.md5("openid:" + code).substring(0, 27);
				return weChat(Json.obj("access_token", weChatToken(openId), "expires_in", 7200, "refresh_token",
						Backend.md5("refresh:" + openId), "openid", openId, "scope", "snsapi_userinfo", "unionid",
						weChatUnionId(openId)));
			}
		});
		Backend.route("GET", "/sns/userinfo", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				String openId = r.p("openid");
				// The stub's access_token is a fixed hash of the openid and never expires. A real
				// WeChat access_token stops working after the expires_in seconds it was issued
				// with.
				if (openId == null || !weChatToken(openId).equals(r.p("access_token"))) {
					return weChat(Json.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
				}
				return weChat(Json.obj("openid", openId, "nickname", "微信用户" + openId.substring(1, 5), "sex", 1,
						"province", "", "city", "", "country", "CN", "headimgurl", "", "privilege", Json.list(),
						"unionid", weChatUnionId(openId)));
			}
		});
	}

	static String weChatToken(String openId) {
		return Backend.md5("access:" + openId);
	}

	static String weChatUnionId(String openId) {
		return "u" + Backend.md5("unionid:" + openId).substring(0, 27);
	}

	static Resp weChat(Object o) {
		return Resp.bytes("text/plain", Json.write(o).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static Store s() {
		return Backend.store();
	}

	/** Creates a user (no checks); access / access_code are fresh random strings. */
	static Store.User createUser(String account, String password, String nickname) {
		Store.User u = new Store.User();
		u.id = s().nextId();
		u.account = account;
		u.password = password;
		u.nickname = nickname;
		u.gender = 0;
		u.access = UUID.randomUUID().toString().replace("-", "");
		u.accessCode = UUID.randomUUID().toString().replace("-", "");
		u.createdDate = System.currentTimeMillis();
		s().users.put(u.id, u);
		return u;
	}

	static String sendCode(String account) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s().smsCodes.put(account, code);
		return code;
	}

	static boolean isPlatform(String p) {
		return p != null && !p.isEmpty() && !"meetstudio".equals(p);
	}

	private static Object login(Req r) {
		String platform = r.p("platform");
		if (!isPlatform(platform)) {
			platform = r.p("loginType");
		}
		if (isPlatform(platform)) {
			Long uid = null;
			for (String t : new String[] { r.p("unionid"), r.p("token") }) {
				if (t != null && uid == null) {
					uid = s().bindings.get(platform + ":" + t);
				}
			}
			Store.User u = s().user(uid);
			if (u == null) {
				return Views.userError("该" + platform + "账号尚未绑定");
			}
			return Views.user(u);
		}
		String account = r.p("account");
		String password = r.p("password");
		Store.User u = s().userByAccount(account);
		if (u == null) {
			return Views.userError("账号不存在");
		}
		if (password == null || !password.equals(u.password)) {
			return Views.userError("密码错误");
		}
		return Views.user(u);
	}

	private static Object bind(Req r) {
		String platform = r.p("platform");
		String token = r.p("token");
		String unionid = r.p("unionid");
		if (platform == null || (token == null && unionid == null)) {
			return Views.userError("缺少第三方账号信息");
		}
		for (String t : new String[] { unionid, token }) {
			Long uid = t == null ? null : s().bindings.get(platform + ":" + t);
			if (uid != null && s().user(uid) != null) {
				return Views.user(s().user(uid));
			}
		}
		Store.User u;
		String account = r.p("account");
		if (account != null && !"new".equals(r.p("bindingType"))) {
			// binding to an existing account
			u = s().userByAccount(account);
			if (u == null || r.p("password") == null || !r.p("password").equals(u.password)) {
				return Views.userError("账号或密码错误");
			}
		} else {
			String nickname = r.p("nickname");
			if (nickname == null || nickname.trim().isEmpty()) {
				return Views.userError("昵称不能为空");
			}
			if (s().userByNickname(nickname) != null) {
				return Views.userError("该昵称已被使用");
			}
			u = createUser(platform + "_" + (unionid != null ? unionid : token), null, nickname);
			u.gender = r.i("gender", 0);
		}
		if (token != null) {
			s().bindings.put(platform + ":" + token, u.id);
		}
		if (unionid != null) {
			s().bindings.put(platform + ":" + unionid, u.id);
		}
		return Views.user(u);
	}

	static Map<String, Object> ok() {
		return Json.status(true, "");
	}
}
