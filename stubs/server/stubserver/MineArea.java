// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * The user's own pages: profile edit (/user/edit stores the fields sent on the user, the life
 * photos as the list /user/profile answers), income and
 * withdrawals (/user/income, /user/balanceList, /user/getBalance computed from "incomeEntries";
 * /encash/getAccount, /encash/submit: the whole balance is drawn, so an empty balance or a pending
 * draw answers 1, a wrong password 25; the account is kept in "encashAccounts"), coupons
 * (/coupon/list from "coupons"), invitation codes (/invitationCode/get: "NL" + user id;
 * /invitationCode/exchange: another user's code gives a coupon once, else status 30), favourites
 * (/favorite/list computed from "favorites": category 1 services, 2 local people, 3 plays) and the
 * local's calendar (/calendar/data, /calendar/edit in "calendars"). Seed: seed/mine.json.
 */
public class MineArea implements Area {

	static final int WRONG_PASSWORD = 25, BAD_CODE = 30;

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/mine.json");
		s.route("/user/edit", MineArea::editUser);
		s.route("/user/income", MineArea::income);
		s.route("/user/balanceList", MineArea::balanceList);
		s.route("/user/getBalance", r -> ok("balance", money(balance(r, r.get("userId")))));
		s.route("/encash/getAccount", MineArea::encashAccount);
		s.route("/encash/submit", MineArea::encashSubmit);
		s.route("/coupon/list", MineArea::coupons);
		s.route("/invitationCode/get", MineArea::invitationCode);
		s.route("/invitationCode/exchange", MineArea::exchange);
		s.route("/favorite/list", MineArea::favorites);
		s.route("/calendar/data", MineArea::calendar);
		s.route("/calendar/edit", MineArea::editCalendar);
	}

	/** The user of the request when its password (if sent) is the user's. */
	static JSONObject user(Req r) {
		return r.store.find("users", "userId", decoded(r.get("userId")));
	}

	static boolean passwordOk(Req r, JSONObject user) {
		String password = decoded(r.get("password"));
		return password == null || password.equalsIgnoreCase(user.getString("pd"));
	}

	/** Values the app encodes once more before sending (CryptoUtil.encode). */
	static String decoded(String v) {
		try {
			return v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(v, "UTF-8") : v;
		} catch (Exception e) {
			return v;
		}
	}

	static Object editUser(Req r) {
		JSONObject user = user(r);
		if (user == null) {
			return status(100);
		}
		if (!passwordOk(r, user)) {
			return status(WRONG_PASSWORD);
		}
		for (String k : r.params.keySet()) {
			if (!k.equals("userId") && !k.equals("password")) {
				user.put(k, r.get(k));
			}
		}
		if (r.get("imageList") != null && !r.get("imageList").startsWith("[")) {
			JSONArray images = new JSONArray();
			for (String url : r.get("imageList").split(",")) {
				images.add(json("image", url, "thumbnail", url, "baseImage", url));
			}
			user.put("imageList", images);
		}
		JSONArray idImages = new JSONArray(); // the ID photos as /user/profile gives them back: tags 1-4
		String[] idKeys = {"sidImage", "sidBackImage", "passportImage", "drivingImage"};
		for (int tag = 1; tag <= idKeys.length; tag++) {
			String url = user.getString(idKeys[tag - 1]);
			if (url != null && !url.isEmpty()) {
				idImages.add(json("image", url, "baseImage", url, "tag", tag));
			}
		}
		if (!idImages.isEmpty()) {
			user.put("idImageList", idImages);
		}
		return ok();
	}

	static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static BigDecimal price(JSONObject e) {
		return new BigDecimal(e.getString("price"));
	}

	/** Settled income and awards less withdrawals. */
	static BigDecimal balance(Req r, String userId) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : r.store.list("incomeEntries")) {
			JSONObject e = (JSONObject) o;
			if (e.getString("userId").equals(userId) && e.getIntValue("settled") == 1) {
				sum = e.getIntValue("type") == 2 ? sum.subtract(price(e)) : sum.add(price(e));
			}
		}
		return sum;
	}

	static JSONObject pendingDraw(Req r, String userId) {
		for (Object o : r.store.list("incomeEntries")) {
			JSONObject e = (JSONObject) o;
			if (e.getString("userId").equals(userId) && e.getIntValue("type") == 2 && "处理中".equals(e.getString("status"))) {
				return e;
			}
		}
		return null;
	}

	static Object income(Req r) {
		JSONObject user = user(r);
		if (user == null || !passwordOk(r, user)) {
			return status(user == null ? 100 : WRONG_PASSWORD);
		}
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		BigDecimal history = BigDecimal.ZERO, monthIncome = BigDecimal.ZERO, monthAward = BigDecimal.ZERO, undone = BigDecimal.ZERO;
		for (Object o : r.store.list("incomeEntries")) {
			JSONObject e = (JSONObject) o;
			if (!e.getString("userId").equals(user.getString("userId")) || e.getIntValue("type") == 2) {
				continue;
			}
			if (e.getIntValue("settled") != 1) {
				undone = undone.add(price(e));
				continue;
			}
			history = history.add(price(e));
			if (e.getString("date").startsWith(month)) {
				if (e.getIntValue("type") == 3) {
					monthAward = monthAward.add(price(e));
				} else {
					monthIncome = monthIncome.add(price(e));
				}
			}
		}
		BigDecimal balance = balance(r, user.getString("userId"));
		boolean pending = pendingDraw(r, user.getString("userId")) != null;
		JSONObject alerts = (JSONObject) r.store.value("incomeAlerts");
		return ok("balance", money(balance), "encashStatus", balance.signum() > 0 && !pending ? 1 : 0,
				"encashMessage", pending ? "提现申请处理中，到账后可再次提现" : "",
				"income", json("historyTotal", money(history), "monthTotal", money(monthIncome.add(monthAward)),
						"monthIncome", money(monthIncome), "monthAward", money(monthAward), "undoneIncome", money(undone),
						"undoneIncomeAlert", alerts.get("undoneIncomeAlert"), "explainAlert", alerts.get("explainAlert")));
	}

	/** Every settled entry, newest first, with the balance after it; withdrawals carry their account. */
	static Object balanceList(Req r) {
		JSONObject user = user(r);
		if (user == null || !passwordOk(r, user)) {
			return status(user == null ? 100 : WRONG_PASSWORD);
		}
		JSONArray list = new JSONArray();
		BigDecimal running = BigDecimal.ZERO;
		for (Object o : r.store.list("incomeEntries")) {
			JSONObject e = (JSONObject) o;
			if (!e.getString("userId").equals(user.getString("userId")) || e.getIntValue("settled") != 1) {
				continue;
			}
			boolean draw = e.getIntValue("type") == 2;
			running = draw ? running.subtract(price(e)) : running.add(price(e));
			JSONObject item = json("type", e.get("type"), "title", e.get("title"), "description", e.get("description"),
					"date", e.get("date"), "price", money(price(e)), "priceFlow", draw ? "-" : "+", "balance", money(running));
			if (draw) {
				JSONObject detail = new JSONObject();
				detail.putAll(e.getJSONObject("account"));
				detail.put("date", e.get("date"));
				detail.put("price", money(price(e)));
				detail.put("status", e.get("status"));
				item.put("detail", detail);
			}
			list.add(0, item);
		}
		return ok("list", list, "queryTypeList", r.store.list("incomeTypes"));
	}

	static Object encashAccount(Req r) {
		JSONObject user = user(r);
		if (user == null || !passwordOk(r, user)) {
			return status(user == null ? 100 : WRONG_PASSWORD);
		}
		JSONArray list = new JSONArray();
		int lastType = 1;
		long last = -1;
		for (int type = 1; type <= 4; type++) {
			JSONObject account = json("type", type, "fee", r.store.list("encashFees").get(type - 1));
			for (Object o : r.store.list("encashAccounts")) {
				JSONObject a = (JSONObject) o;
				if (a.getString("userId").equals(user.getString("userId")) && a.getIntValue("type") == type) {
					account.putAll(a);
					account.remove("userId");
					account.remove("time");
					if (a.getLongValue("time") > last) {
						last = a.getLongValue("time");
						lastType = type;
					}
				}
			}
			list.add(account);
		}
		return ok("data", r.store.value("encashBanks"), "list", list, "lastType", lastType);
	}

	static final String[][] ACCOUNT_FIELDS = {{}, {"name", "no"},
		{"name", "no", "bankSubbranch", "bankProvince", "bankName", "bankCity"}, {"no"},
		{"no", "name", "bankSwift", "bankCountry", "bankAddress"}};

	static Object encashSubmit(Req r) {
		JSONObject user = user(r);
		int type = r.getInt("type", 0);
		if (user == null || type < 1 || type > 4) {
			return status(100);
		}
		if (!passwordOk(r, user) || r.get("password") == null) {
			return status(WRONG_PASSWORD);
		}
		String userId = user.getString("userId");
		BigDecimal balance = balance(r, userId);
		if (balance.signum() <= 0 || pendingDraw(r, userId) != null) {
			return status(1);
		}
		JSONObject account = json("type", type);
		for (String k : ACCOUNT_FIELDS[type]) {
			String v = decoded(r.get(k));
			if (v == null || v.trim().isEmpty()) {
				return status(20);
			}
			account.put(k, v);
		}
		if (r.get("bankIban") != null) {
			account.put("bankIban", decoded(r.get("bankIban")));
		}
		JSONObject saved = new JSONObject();
		saved.putAll(account);
		saved.put("userId", userId);
		saved.put("time", System.nanoTime());
		r.store.list("encashAccounts").removeIf(o -> userId.equals(((JSONObject) o).getString("userId"))
				&& ((JSONObject) o).getIntValue("type") == account.getIntValue("type"));
		r.store.add("encashAccounts", saved);
		r.store.add("incomeEntries", json("userId", userId, "type", 2, "title", "提现", "description", "提现申请",
				"date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "price", money(balance),
				"settled", 1, "status", "处理中", "account", account));
		return ok();
	}

	static Object coupons(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("coupons")) {
			if (((JSONObject) o).getString("userId").equals(r.get("userId"))) {
				list.add(o);
			}
		}
		return ok("couponList", list);
	}

	static String codeOf(String userId) {
		return "NL" + userId;
	}

	static Object invitationCode(Req r) {
		JSONObject user = user(r);
		if (user == null) {
			return status(100);
		}
		String code = codeOf(user.getString("userId"));
		String text = "注册时填写我的邀请码 " + code + "，即得优惠券一张。";
		return ok("invitationCode", code, "shareText", text, "share", json("title", "邀请你一起出发", "description", text,
				"image", r.base() + "/img/invite.png", "url", r.base() + "/web/invite.html?code=" + code),
				"data", json("invitationCode", code, "shareText", text));
	}

	static Object exchange(Req r) {
		JSONObject user = user(r);
		String code = r.get("invitationCode", "").trim().toUpperCase();
		JSONObject owner = code.startsWith("NL") ? r.store.find("users", "userId", code.substring(2)) : null;
		if (user == null || owner == null || owner == user) {
			return json("status", BAD_CODE, "title", "兑换失败", "content", "邀请码不正确");
		}
		for (Object o : r.store.list("exchanges")) {
			if (user.getString("userId").equals(((JSONObject) o).getString("userId"))) {
				return json("status", BAD_CODE, "title", "兑换失败", "content", "你已兑换过邀请码");
			}
		}
		r.store.add("exchanges", json("userId", user.get("userId"), "invitationCode", code));
		JSONObject coupon = new JSONObject();
		coupon.putAll((JSONObject) r.store.value("inviteCoupon"));
		coupon.put("couponId", r.store.newId());
		coupon.put("userId", user.get("userId"));
		r.store.add("coupons", coupon);
		return ok("title", "兑换成功", "content", "获得" + coupon.getString("name") + "一张");
	}

	/** Category 1 services, 2 local people, 3 plays (type 1 wishes only); without one, every guide
	 * favourite in the old app's shape. */
	static Object favorites(Req r) {
		int category = r.getInt("category", 0);
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("favorites")) {
			JSONObject f = (JSONObject) o;
			if (!f.getString("userId").equals(r.get("userId"))) {
				continue;
			}
			JSONObject item = json("favoriteId", f.get("favoriteId"));
			JSONObject guide = f.getString("guideId") == null ? null : r.store.find("users", "userId", f.get("guideId"));
			if (guide != null && (category == 0 || category == 2)) {
				JSONObject g = new JSONObject();
				g.putAll(guide);
				g.put("guideId", guide.get("userId"));
				item.putAll(json("guide", g, "guideName", guide.get("name"), "logo", guide.get("logo"),
						"spotName", guide.get("city"), "audioCount", guide.getIntValue("audioCount")));
			} else if (f.getString("serviceId") != null && category == 1) {
				JSONObject service = r.store.find("guideServices", "serviceId", f.get("serviceId"));
				if (service == null) {
					continue;
				}
				JSONObject sv = new JSONObject();
				sv.putAll(service);
				JSONObject owner = r.store.find("users", "userId", service.get("userId"));
				if (owner != null) {
					sv.putAll(json("guideId", owner.get("userId"), "guideName", owner.get("name"), "area", owner.get("city")));
				}
				item.put("service", sv);
				item.put("collectCount", count(r, "serviceId", service.getString("serviceId")));
			} else if ("3".equals(f.getString("category")) && category == 3 && f.getIntValue("type") == r.getInt("type", 1)) {
				JSONObject play = r.store.find("plays", "playId", f.get("businessId"));
				if (play == null) {
					continue;
				}
				item.put("play", PlayArea.full(r, play, PlayArea.viewer(r)));
			} else {
				continue;
			}
			list.add(item);
		}
		return ok("favoriteList", list);
	}

	static int count(Req r, String field, String value) {
		int n = 0;
		for (Object o : r.store.list("favorites")) {
			n += value.equals(((JSONObject) o).getString(field)) ? 1 : 0;
		}
		return n;
	}

	static Object calendar(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("calendars")) {
			if (((JSONObject) o).getString("userId").equals(r.get("userId"))) {
				list.add(o);
			}
		}
		return ok("list", list, "data", r.store.value("calendarData"));
	}

	static Object editCalendar(Req r) {
		JSONObject user = user(r);
		if (user == null || !passwordOk(r, user)) {
			return status(user == null ? 100 : WRONG_PASSWORD);
		}
		if (r.get("date") == null) {
			return ok();
		}
		JSONObject day = null;
		for (Object o : r.store.list("calendars")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("userId").equals(user.getString("userId")) && c.getString("date").equals(r.get("date"))) {
				day = c;
			}
		}
		if (day == null) {
			day = r.store.add("calendars", json("userId", user.get("userId"), "date", r.get("date"), "status", "1", "remarkInfo", "[]"));
		}
		if (r.get("status") != null) {
			day.put("status", r.get("status"));
		}
		if (r.get("remarkInfo") != null) {
			day.put("remarkInfo", decoded(r.get("remarkInfo")));
		}
		return ok();
	}
}
