// Stand-in for the app's backend, which cannot be had here: an in-memory server run in the tests' JVM (see Backend.java).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * §5 O: profile read / modify, avatar, password change, feedback (also under the old /mobile/user/* paths).
 */
final class Profile {

	private Profile() {
	}

	static Store s() {
		return Backend.store();
	}

	static void register() {
		Backend.Handler profile = new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().user(r.uid());
				if (u == null) {
					return Views.userError("用户不存在");
				}
				Map<String, Object> v = Views.user(u);
				v.remove("access");
				v.remove("access_code");
				return v;
			}
		};
		Backend.route("GET", "/api/user/profile", profile);
		Backend.route("GET", "/mobile/user/profile", profile);
		Backend.Handler modify = new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().user(r.lOrNull("id", "uid", "userId"));
				if (u == null) {
					return Views.userError("用户不存在");
				}
				String nickname = r.p("nickname", "userNickname");
				if (nickname != null && !nickname.equals(u.nickname)) {
					if (s().userByNickname(nickname) != null) {
						return Views.userError("该昵称已被使用");
					}
					u.nickname = nickname;
				}
				if (r.p("phone") != null) {
					u.phone = r.p("phone");
				}
				if (r.p("email") != null) {
					u.email = r.p("email");
				}
				if (r.p("gender") != null) {
					u.gender = r.i("gender", 0);
				}
				if (r.p("birthdate") != null) {
					u.birthdate = Diaries.parseDate(r.p("birthdate"), 0);
				}
				return Views.user(u);
			}
		};
		Backend.route("POST", "/api/user/profile/modify", modify);
		Backend.route("POST", "/mobile/user/profile/modify", modify);
		Backend.Handler gravatar = new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().user(r.uid());
				String data = r.p("fileData");
				byte[] bytes = data == null ? null : Babies.decodeBase64(data);
				if (u == null) {
					return Views.userError("用户不存在");
				}
				if (bytes == null) {
					return Views.userError("图片为空");
				}
				u.attachmentId = s().addAttachment(bytes, r.p("fileName"), null, u.id).id;
				return Views.user(u);
			}
		};
		Backend.route("POST", "/api/user/gravatar/modify", gravatar);
		Backend.route("POST", "/mobile/user/gravatar/modify", gravatar);
		Backend.Handler password = new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				Store.User u = s().user(r.uid());
				if (u == null) {
					return Views.userError("用户不存在");
				}
				String old = r.p("oldPassword");
				String pw = r.p("password", "newPassword");
				if (u.password != null && !u.password.equals(old)) {
					return Views.userError("原密码错误");
				}
				if (pw == null) {
					return Views.userError("新密码不能为空");
				}
				u.password = pw;
				return Views.user(u);
			}
		};
		Backend.route("POST", "/api/user/password/modify", password);
		Backend.route("POST", "/mobile/user/password/modify", password);
		Backend.route("POST", "/api/feedback/save", new Backend.Handler() {
			@Override
			public Object handle(Req r) {
				s().feedbacks.add(new LinkedHashMap<String, String>(r.fields));
				return Json.status(true, "感谢您的反馈");
			}
		});
	}
}
