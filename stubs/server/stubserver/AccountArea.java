// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * User and account endpoints: login (password, captcha, open platform), register, captchas,
 * phone check, password reset, edit and set, phone binding, user get and logout. Users are kept in
 * "users" with the lowercase MD5 password the app sends ("pd"); captchas sent are kept in "captchas"
 * (tests read them there; the new app's reply carries none); each login is kept in "logins", the last
 * one being the client's session for the calls that carry no user id (editPassword, bindPhone).
 * Statuses: 20 empty field, 24 account exists (validatePhone: registered), 25 wrong account or
 * password, 26 invalid phone, 28 wrong captcha. Seed: seed/account.json.
 */
public class AccountArea implements Area {

	static final int EMPTY = 20, EXISTS = 24, WRONG_PASSWORD = 25, BAD_PHONE = 26, BAD_CAPTCHA = 28;

	private static final Random random = new Random();

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/account.json");
		s.route("/user/validatePhone", AccountArea::validatePhone);
		s.route("/user/sendCaptcha", AccountArea::sendCaptcha);
		s.route("/user/login", AccountArea::login);
		s.route("/user/captchaLogin", AccountArea::captchaLogin);
		s.route("/user/openLogin", AccountArea::openLogin);
		s.route("/user/register", AccountArea::register);
		s.route("/user/resetPassword", AccountArea::resetPassword);
		s.route("/user/editPassword", AccountArea::editPassword);
		s.route("/user/bindPhone", AccountArea::bindPhone);
		s.route("/user/get", r -> {
			JSONObject user = r.store.find("users", "userId", r.get("userId"));
			return user == null ? status(100) : userReply(r, user);
		});
		s.route("/user/logout", r -> {
			r.store.list("logins").removeIf(o -> r.get("userId", "").equals(((JSONObject) o).getString("userId")));
			return ok();
		});
	}

	/** "+86" and "86" are one code. */
	static String code(String phoneCode) {
		return phoneCode == null ? "" : phoneCode.replaceAll("[^0-9]", "");
	}

	static boolean validPhone(String phone) {
		return phone != null && phone.trim().matches("[0-9]{5,15}");
	}

	static JSONObject userByPhone(Req r, String phoneCode, String phone) {
		for (Object o : r.store.list("users")) {
			JSONObject u = (JSONObject) o;
			if (phone != null && phone.trim().equals(u.getString("phone")) && code(phoneCode).equals(code(u.getString("phoneCode")))) {
				return u;
			}
		}
		return null;
	}

	/** The user of the last login from this client, or null. */
	static JSONObject sessionUser(Req r) {
		int n = r.store.list("logins").size();
		return n == 0 ? null : r.store.find("users", "userId", r.store.list("logins").getJSONObject(n - 1).getString("userId"));
	}

	/** Status 0 (not registered), 24 (registered) or 26 (invalid), also inside data. */
	static Object validatePhone(Req r) {
		int status = !validPhone(r.get("phone")) ? BAD_PHONE : userByPhone(r, r.get("phoneCode"), r.get("phone")) != null ? EXISTS : 0;
		return json("status", status, "data", json("status", String.valueOf(status)));
	}

	/** Keeps a new 4-digit captcha for the phone. The legacy screens compare it themselves, so their reply carries it. */
	static Object sendCaptcha(Req r) {
		if (!validPhone(r.get("phone"))) {
			return status(BAD_PHONE);
		}
		String captcha = String.format("%04d", random.nextInt(10000));
		String phone = r.get("phone").trim();
		r.store.list("captchas").removeIf(o -> phone.equals(((JSONObject) o).getString("phone")));
		r.store.add("captchas", json("phoneCode", code(r.get("phoneCode")), "phone", phone, "captcha", captcha,
				"type", r.getInt("type", 1), "time", System.currentTimeMillis()));
		boolean legacy = r.headers.containsKey("checkcode") || r.headers.containsKey("platform");
		return legacy ? ok("captcha", captcha) : ok();
	}

	/** True when captcha is the last one sent to the phone; it is used up then. */
	static boolean takeCaptcha(Req r, String phoneCode, String phone, String captcha) {
		JSONObject sent = phone == null ? null : r.store.find("captchas", "phone", phone.trim());
		if (sent == null || captcha == null || !captcha.trim().equals(sent.getString("captcha"))
				|| !code(phoneCode).equals(sent.getString("phoneCode"))) {
			return false;
		}
		r.store.list("captchas").remove(sent);
		return true;
	}

	static Object login(Req r) {
		String username = r.get("username", null);
		String password = r.get("password", null);
		if (username == null || password == null) {
			return status(EMPTY);
		}
		JSONObject user = r.get("phoneCode") != null ? userByPhone(r, r.get("phoneCode"), username) : null;
		if (user == null) {
			user = r.store.find("users", "userName", username.trim());
		}
		if (user == null && r.get("phoneCode") == null) {
			user = r.store.find("users", "phone", username.trim());
		}
		if (user == null || !password.equalsIgnoreCase(user.getString("pd"))) {
			return status(WRONG_PASSWORD);
		}
		return loggedIn(r, user);
	}

	/** A phone not known yet is registered on its first captcha login. */
	static Object captchaLogin(Req r) {
		if (!takeCaptcha(r, r.get("phoneCode"), r.get("phone"), r.get("captcha"))) {
			return status(BAD_CAPTCHA);
		}
		JSONObject user = userByPhone(r, r.get("phoneCode"), r.get("phone"));
		if (user == null) {
			user = newUser(r, "用户" + r.get("phone").trim().substring(r.get("phone").trim().length() - 4));
			user.put("phone", r.get("phone").trim());
			user.put("phoneCode", code(r.get("phoneCode")));
			user.put("hasPhone", 1);
		}
		return loggedIn(r, user);
	}

	/** data is the platform's profile (openId, logo, name or screen_name); type 2 Weibo, 4 WeChat. */
	static Object openLogin(Req r) {
		JSONObject data = JSON.parseObject(r.get("data", "{}"));
		String openId = data.getString("openId");
		if (openId == null) {
			return status(EMPTY);
		}
		String key = r.get("type", "0") + ":" + openId;
		JSONObject user = r.store.find("users", "openId", key);
		if (user == null) {
			String name = data.getString("screen_name") != null ? data.getString("screen_name") : data.getString("name");
			user = newUser(r, name == null ? "用户" + r.store.newId() : name);
			user.put("openId", key);
			user.put("logo", data.getString("logo"));
		}
		return loggedIn(r, user);
	}

	/** Legacy register: by phone (phone, phoneCode, name, password) or by mail (username, password, name); logo file optional. */
	static Object register(Req r) {
		String phone = r.get("phone", null);
		String username = r.get("username", null);
		if ((phone == null && username == null) || r.get("password", null) == null || r.get("name", null) == null) {
			return status(EMPTY);
		}
		if (phone != null && !validPhone(phone)) {
			return status(BAD_PHONE);
		}
		if (phone != null ? userByPhone(r, r.get("phoneCode"), phone) != null : r.store.find("users", "userName", username.trim()) != null) {
			return status(EXISTS);
		}
		JSONObject user = newUser(r, r.get("name"));
		user.put("pd", r.get("password").toLowerCase());
		user.put("hasPassword", 1);
		if (phone != null) {
			user.put("phone", phone.trim());
			user.put("phoneCode", code(r.get("phoneCode")));
			user.put("hasPhone", 1);
		} else {
			user.put("userName", username.trim());
		}
		user.put("timezone", r.get("timezone"));
		user.put("invitationCode", r.get("invitationCode"));
		Req.Part logo = r.files.get("logo");
		if (logo != null) {
			String path = "/files/" + r.store.newId() + ".jpg";
			r.store.putFile(path, logo.data);
			user.put("logo", r.base() + path);
		}
		return loggedIn(r, user);
	}

	static Object resetPassword(Req r) {
		JSONObject user = userByPhone(r, r.get("phoneCode"), r.get("phone"));
		if (r.get("password", null) == null || r.get("code", null) == null) {
			return status(EMPTY);
		}
		if (user == null || !takeCaptcha(r, r.get("phoneCode"), r.get("phone"), r.get("code"))) {
			return status(BAD_CAPTCHA);
		}
		user.put("pd", r.get("password").toLowerCase());
		user.put("hasPassword", 1);
		return ok();
	}

	/** For the session's user: password is the old one (absent when none was set yet). */
	static Object editPassword(Req r) {
		JSONObject user = sessionUser(r);
		if (user == null) {
			return status(502);
		}
		if (r.get("newPassword", null) == null) {
			return status(EMPTY);
		}
		if (user.getIntValue("hasPassword") == 1 && !r.get("password", "").equalsIgnoreCase(user.getString("pd"))) {
			return status(WRONG_PASSWORD);
		}
		user.put("pd", r.get("newPassword").toLowerCase());
		user.put("hasPassword", 1);
		return ok();
	}

	static Object bindPhone(Req r) {
		JSONObject user = sessionUser(r);
		if (user == null) {
			return status(502);
		}
		if (!validPhone(r.get("phone"))) {
			return status(BAD_PHONE);
		}
		JSONObject owner = userByPhone(r, r.get("phoneCode"), r.get("phone"));
		if (owner != null && owner != user) {
			return status(EXISTS);
		}
		if (!takeCaptcha(r, r.get("phoneCode"), r.get("phone"), r.get("captcha"))) {
			return status(BAD_CAPTCHA);
		}
		user.put("phone", r.get("phone").trim());
		user.put("phoneCode", code(r.get("phoneCode")));
		user.put("hasPhone", 1);
		return ok();
	}

	static JSONObject newUser(Req r, String name) {
		String id = r.store.newId();
		return r.store.add("users", json("userId", id, "name", name, "type", 1, "verifyStatus", 0, "hasPhone", 0,
				"hasPassword", 0, "balance", "0", "yxToken", Integer.toHexString(random.nextInt()), "logo",
				r.base() + "/img/user" + id + ".png"));
	}

	static Object loggedIn(Req r, JSONObject user) {
		r.store.add("logins", json("userId", user.getString("userId"), "time", System.currentTimeMillis()));
		return userReply(r, user);
	}

	/** user (with pd), url{guestOrderUrl, guideOrderUrl} and noticeList, as login and user/get answer. */
	static Object userReply(Req r, JSONObject user) {
		String id = user.getString("userId");
		return ok("user", user, "url", json("guestOrderUrl", r.base() + "/order/guest.html?userId=" + id,
				"guideOrderUrl", r.base() + "/order/guide.html?userId=" + id), "noticeList", r.store.list("noticeList"));
	}
}
