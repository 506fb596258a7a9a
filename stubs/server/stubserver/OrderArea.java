// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import static stubserver.MineArea.decoded;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Orders, payment and ratings, kept in "orders" (seed/order.json). An order's status moves
 * 10 awaiting the local's answer → 20 awaiting payment → 30 paid → 40 service finished → 50 to rate
 * → 60 done, or 90 cancelled/refused. The guest (guestId) and the local (guideId) each see the
 * operations of their side (types as the app's buttons: 1 pay, 2/8/9/10 remind, 3 cancel, 4 confirm,
 * 5 agree, 6 refuse, 7 finish, 11 rate, 12 delete). /order/update stores what the guest filled in
 * (the price to pay is computed here from the order, the coupon and the share discount) or, from the
 * local, the changed price and remark. /order/pay: payType 0 pays an order whose price to pay is 0;
 * any other pay type answers the third party's order data and the order stays unpaid (the payment
 * stand-ins never pay). A rating goes to /order/submitQuick (as the app sends it) and is kept in
 * "comments". Bookings come through /message/send with a serviceId and make an order (20).
 * The G1 traveller on file of a user is kept in "passengers" (/user/getPassenger, /user/editPassenger).
 * A wrong user or state answers status 1, a wrong password 25.
 */
public class OrderArea implements Area {

	static final int WRONG_STATE = 1, WRONG_PASSWORD = 25;
	static final String[] GUEST_TABS = {"全部", "待付款", "进行中", "退款"};

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/order.json");
		s.route("/order/list", OrderArea::list);
		s.route("/order/count", OrderArea::count);
		s.route("/order/detail", OrderArea::detail);
		s.route("/order/getReserveInfo", OrderArea::reserveInfo);
		s.route("/order/update", OrderArea::update);
		s.route("/order/pay", OrderArea::pay);
		s.route("/order/guestCancel", r -> move(r, false, 90, 10, 20));
		s.route("/order/guideAgree", r -> move(r, true, 20, 10));
		s.route("/order/guideRefuse", OrderArea::refuse);
		s.route("/order/guideServiceFinish", r -> move(r, true, 40, 30));
		s.route("/order/guestConfirmPay", OrderArea::confirmPay);
		s.route("/order/delete", OrderArea::delete);
		s.route("/order/sendMsg", OrderArea::sendMsg);
		s.route("/order/submitQuick", OrderArea::submitQuick);
		s.route("/comment/getInfo", OrderArea::ratingInfo);
		s.route("/comment/create", OrderArea::comment);
		s.route("/message/send", OrderArea::book);
		s.route("/user/getPassenger", OrderArea::passenger);
		s.route("/user/editPassenger", OrderArea::editPassenger);
	}

	static JSONObject order(Req r) {
		return r.store.find("orders", "orderNo", decoded(r.get("orderNo")));
	}

	static boolean isGuide(JSONObject order, String userId) {
		return order.getString("guideId").equals(userId);
	}

	static boolean isParty(JSONObject order, String userId) {
		return userId != null && (isGuide(order, userId) || order.getString("guestId").equals(userId));
	}

	static JSONObject stateOf(Req r, JSONObject order) {
		return ((JSONObject) r.store.value("orderStates")).getJSONObject(order.getString("status"));
	}

	/** The order of the request when the user is the side given (the local or the guest) and its status one of from. */
	static JSONObject orderFor(Req r, boolean guide, int... from) {
		JSONObject order = order(r);
		String userId = decoded(r.get("userId"));
		if (order == null || userId == null || isGuide(order, userId) != guide
				|| !guide && !order.getString("guestId").equals(userId)) {
			return null;
		}
		for (int f : from) {
			if (order.getIntValue("status") == f) {
				return order;
			}
		}
		return null;
	}

	static Object move(Req r, boolean guide, int to, int... from) {
		JSONObject order = orderFor(r, guide, from);
		if (order == null) {
			return status(WRONG_STATE);
		}
		order.put("status", to);
		return ok("isOk", 1);
	}

	static Object refuse(Req r) {
		JSONObject order = orderFor(r, true, 10);
		if (order == null || r.get("reason", "").isEmpty()) {
			return status(WRONG_STATE);
		}
		order.put("refuseReason", decoded(r.get("reason")));
		order.put("status", 90);
		return ok("isOk", 1);
	}

	static Object confirmPay(Req r) {
		JSONObject order = orderFor(r, false, 40);
		if (order == null) {
			return status(WRONG_STATE);
		}
		if (!MineArea.passwordOk(r, MineArea.user(r))) {
			return status(WRONG_PASSWORD);
		}
		order.put("status", 50);
		return ok("isOk", 1);
	}

	/** Only a finished or cancelled order is deleted, and only from the list of the side asking. */
	static Object delete(Req r) {
		JSONObject order = order(r);
		String userId = decoded(r.get("userId"));
		if (order == null || !isParty(order, userId) || order.getIntValue("status") < 60) {
			return status(WRONG_STATE);
		}
		order.put(isGuide(order, userId) ? "guideDeleted" : "guestDeleted", 1);
		return ok("isOk", 1);
	}

	static Object sendMsg(Req r) {
		JSONObject order = order(r);
		String userId = decoded(r.get("userId"));
		if (order == null || !isParty(order, userId)) {
			return status(WRONG_STATE);
		}
		String to = isGuide(order, userId) ? order.getString("guestId") : order.getString("guideId");
		r.store.add("orderMessages", json("orderNo", order.get("orderNo"), "fromUserId", userId, "toUserId", to,
				"status", order.get("status")));
		return ok("isOk", 1);
	}

	static JSONArray operations(JSONObject order, boolean guide) {
		int status = order.getIntValue("status");
		int[] types;
		String[] titles;
		if (status >= 60) {
			types = new int[]{12};
			titles = new String[]{"删除订单"};
		} else if (guide) {
			types = status == 10 ? new int[]{6, 5} : status == 20 ? new int[]{2} : status == 30 ? new int[]{7}
					: status == 40 ? new int[]{10} : new int[0];
			titles = status == 10 ? new String[]{"拒绝", "接受"} : status == 20 ? new String[]{"提醒付款"}
					: status == 30 ? new String[]{"服务完成"} : new String[]{"提醒确认"};
		} else {
			types = status == 10 ? new int[]{3, 8} : status == 20 ? new int[]{3, 1} : status == 30 ? new int[]{9}
					: status == 40 ? new int[]{4} : new int[]{11};
			titles = status == 10 ? new String[]{"取消订单", "提醒确认"} : status == 20 ? new String[]{"取消订单", "去支付"}
					: status == 30 ? new String[]{"提醒服务"} : status == 40 ? new String[]{"确认付款"} : new String[]{"去评价"};
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < types.length; i++) {
			list.add(json("type", types[i], "title", titles[i]));
		}
		return list;
	}

	static JSONObject userBrief(Req r, String userId) {
		JSONObject u = r.store.find("users", "userId", userId);
		return u == null ? json("userId", userId) : json("userId", userId, "name", u.get("name"), "logo", u.get("logo"));
	}

	static String people(JSONObject order) {
		return "成人 " + order.getIntValue("adultCount") + " 人，儿童 " + order.getIntValue("childCount") + " 人";
	}

	/** Whether the order belongs to the list tab: 待付款 20, 进行中 10-50, 退款/已完成 60 and over. */
	static boolean inTab(JSONObject order, String tab) {
		int s = order.getIntValue("status");
		switch (tab) {
			case "待付款":
				return s == 20;
			case "进行中":
				return s < 60;
			case "退款":
				return s == 90;
			case "已完成":
				return s >= 60;
			default:
				return true;
		}
	}

	static JSONArray ordersOf(Req r, String userId, boolean guide, String tab) {
		JSONArray result = new JSONArray();
		for (Object o : r.store.list("orders")) {
			JSONObject order = (JSONObject) o;
			if ((guide ? order.getString("guideId") : order.getString("guestId")).equals(userId)
					&& order.getIntValue(guide ? "guideDeleted" : "guestDeleted") == 0 && inTab(order, tab)) {
				result.add(order);
			}
		}
		return result;
	}

	/** userType 1: the orders the user made; 2: the orders the user (a local) received. Newest first. */
	static Object list(Req r) {
		String userId = r.get("userId");
		boolean guide = r.getInt("userType", 1) == 2;
		String tab = r.get("status", "全部");
		JSONArray all = ordersOf(r, userId, guide, tab);
		int pageNo = r.getInt("pageNo", 1), pageSize = r.getInt("pageSize", 20);
		JSONArray rows = new JSONArray();
		for (int i = all.size() - 1 - (pageNo - 1) * pageSize; i >= 0 && rows.size() < pageSize; i--) {
			JSONObject order = all.getJSONObject(i);
			JSONObject state = stateOf(r, order);
			JSONObject row = json("orderNo", order.get("orderNo"), "title", order.get("title"),
					"price", order.containsKey("payPrice") ? order.get("payPrice") : order.get("price"),
					"serviceDate", order.get("serviceDate"), "remark", order.get("remark"),
					"adultCount", order.get("adultCount"), "childCount", order.get("childCount"),
					"userType", guide ? 2 : 1, "orderStatus", order.get("status"), "orderStatusTitle", state.get("title"),
					"guestCountDesc", people(order), "isFinished", order.getIntValue("status") >= 60 ? 1 : 0,
					"desc", state.get("description"), "orderOperateList", operations(order, guide));
			rows.add(json("order", row, "user", userBrief(r, guide ? order.getString("guestId") : order.getString("guideId")),
					"parentTitle", tab, "cancelReason", json("reason", r.store.value("denialReasons"), "info", "请选择拒绝的原因")));
		}
		JSONObject group = json("title", tab, "status", tab, "count", all.size(),
				"pageinfo", json("pageNo", pageNo, "pageSize", pageSize, "pageTotal", (all.size() + pageSize - 1) / pageSize,
						"hasNext", pageNo * pageSize < all.size() ? 1 : 0), "orderList", rows);
		return ok("list", new JSONArray(Arrays.<Object>asList(group)));
	}

	static Object count(Req r) {
		boolean guide = r.getInt("userType", 1) == 2;
		JSONArray counts = new JSONArray();
		for (String tab : GUEST_TABS) {
			counts.add(json("status", tab, "count", ordersOf(r, r.get("userId"), guide, tab).size()));
		}
		return ok("countList", counts);
	}

	static Object detail(Req r) {
		JSONObject order = order(r);
		String userId = r.get("userId");
		if (order == null || !isParty(order, userId)) {
			return status(WRONG_STATE);
		}
		boolean guide = isGuide(order, userId);
		JSONObject state = stateOf(r, order);
		String policy = order.getString("refundPolicy");
		JSONArray info = new JSONArray();
		info.add(json("title", "服务类型", "value", order.get("typeName"), "type", 1));
		info.add(json("title", "目的地", "value", order.get("destination"), "type", 1));
		info.add(json("title", "服务日期", "value", order.get("serviceDate"), "type", 1));
		info.add(json("title", "人数", "value", people(order), "type", 1));
		info.add(json("title", "单价", "value", order.get("unitPrice"), "type", 4));
		info.add(json("title", "退订政策", "value", ((JSONObject) r.store.value("refundPolicies")).get(policy), "type", 3, "valueId", policy));
		if (!order.getString("remark").isEmpty()) {
			info.add(json("title", "备注", "value", order.get("remark"), "type", 1));
		}
		JSONObject other = userBrief(r, guide ? order.getString("guestId") : order.getString("guideId"));
		JSONArray otherRows = new JSONArray();
		JSONObject passenger = order.getJSONObject("passenger");
		if (guide && passenger != null && order.getIntValue("status") >= 30) {
			otherRows.add(json("title", "出行人", "value", passenger.get("name"), "type", 1));
			otherRows.add(json("title", "电话", "value", passenger.get("phoneCode") + " " + passenger.get("phone"), "type", 2));
		}
		JSONObject person = json("name", other.get("name"), "logo", other.get("logo"), "list", otherRows);
		String payPrice = order.containsKey("payPrice") ? order.getString("payPrice") : order.getString("price");
		JSONObject summary = json("orderNo", order.get("orderNo"), "title", order.get("title"), "serviceId", order.get("serviceId"),
				"type", order.get("orderType"), "orderType", order.get("orderType"), "typeName", order.get("typeName"),
				"destination", order.get("destination"), "remark", order.get("remark"));
		return ok("toUser", other, "userType", guide ? 2 : 1,
				"canEdit", guide && order.getIntValue("status") <= 20 ? 1 : 0,
				"info", json("summary", summary, "list", info, "oriPrice", order.get("price")),
				"orderStatus", json("title", state.get("title"), "description", state.get("description")),
				"price", json("price", payPrice, "oriPrice", order.get("price"),
						"priceCompute", "¥" + order.get("unitPrice") + " × " + order.get("days") + " 天"),
				"cancelReason", json("reason", r.store.value("denialReasons"), "info", "请选择拒绝的原因"),
				guide ? "guestInfo" : "guideInfo", person,
				"orderOperateList", operations(order, guide));
	}

	static JSONObject coupon(Req r, String userId, String no) {
		for (Object o : r.store.list("coupons")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("no").equals(no) && c.getString("userId").equals(userId) && c.getIntValue("status") == 0) {
				return c;
			}
		}
		return null;
	}

	/** The price to pay: the order's price less the coupon and, once shared, the share discount; not below 0. */
	static String payPrice(Req r, JSONObject order) {
		BigDecimal money = new BigDecimal(order.getString("price"));
		JSONObject c = order.containsKey("couponNo") ? coupon(r, order.getString("guestId"), order.getString("couponNo")) : null;
		if (c != null) {
			money = money.subtract(new BigDecimal(c.getString("price")));
		}
		if (order.getIntValue("isShare") == 1) {
			money = money.subtract(new BigDecimal((String) r.store.value("shareDiscount")));
		}
		return money.signum() < 0 ? "0" : money.stripTrailingZeros().toPlainString();
	}

	/** What the fill-order screen needs; with source (after payment) the source is only kept. */
	static Object reserveInfo(Req r) {
		JSONObject order = order(r);
		if (order == null || !order.getString("guestId").equals(r.get("userId"))) {
			return status(WRONG_STATE);
		}
		if (r.get("source") != null) {
			order.put("source", r.get("source"));
			return ok();
		}
		if (order.getIntValue("status") != 20) {
			return status(WRONG_STATE);
		}
		JSONArray coupons = new JSONArray();
		for (Object o : r.store.list("coupons")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("userId").equals(r.get("userId")) && c.getIntValue("status") == 0) {
				JSONObject copy = (JSONObject) c.clone();
				copy.put("currentSelected", c.getString("no").equals(order.getString("couponNo")) ? 1 : 0);
				coupons.add(copy);
			}
		}
		String discount = (String) r.store.value("shareDiscount");
		return ok("detail", json("title", order.get("title"), "destination", order.get("destination"),
						"serviceDate", order.get("serviceDate"), "serviceId", order.get("serviceId"), "type", order.get("orderType"),
						"orderType", order.get("orderType"), "adultCount", order.get("adultCount"), "childCount", order.get("childCount")),
				"order", json("orderNo", order.get("orderNo"), "unitPrice", order.get("unitPrice"), "price", order.get("price"),
						"oriPrice", order.get("price"), "priceCompute", "¥" + order.get("unitPrice") + " × " + order.get("days") + " 天",
						"remark", order.get("remark"), "days", order.get("days"),
						"refundPolicy", ((JSONObject) r.store.value("refundPolicies")).get(order.getString("refundPolicy"))),
				"pay", json("payType", order.getIntValue("payType") == 0 ? 1 : order.getIntValue("payType"),
						"orderNo", order.get("orderNo"), "subject", order.get("title")),
				"shareInfo", json("canShare", 1, "hasShared", order.getIntValue("isShare"), "title", "分享立减 " + discount + " 元",
						"description", order.get("title"), "url", "http://m.travelapp.example/order/share?orderNo=" + order.get("orderNo"),
						"price", discount),
				"couponList", coupons, "orderSource", r.store.value("orderSources"),
				"passengerInfo", order.get("passenger"));
	}

	/** From the guest: the filled-in order (status 20, a passenger name needed); from the local: price and remark (status 10 or 20). */
	static Object update(Req r) {
		JSONObject order = order(r);
		String userId = decoded(r.get("userId"));
		if (order == null || !isParty(order, userId)) {
			return status(WRONG_STATE);
		}
		if (isGuide(order, userId)) {
			String price = decoded(r.get("price"));
			if (order.getIntValue("status") > 20 || price == null || !price.matches("\\d+(\\.\\d+)?")) {
				return status(WRONG_STATE);
			}
			order.put("price", price);
			order.put("remark", decoded(r.get("remark", "")));
			return ok("isOk", 1);
		}
		if (order.getIntValue("status") != 20 || decoded(r.get("name", "")).isEmpty()) {
			return status(WRONG_STATE);
		}
		JSONObject passenger = new JSONObject(true);
		for (String k : Arrays.asList("name", "phoneCode", "phone", "passport", "idCard", "mail")) {
			if (r.get(k) != null) {
				passenger.put(k, decoded(r.get(k)));
			}
		}
		order.put("passenger", passenger);
		order.put("remark", r.get("remark", ""));
		order.put("isShare", r.getInt("isShare", 0));
		if (r.get("couponNo") != null && coupon(r, userId, r.get("couponNo")) == null) {
			return status(WRONG_STATE);
		}
		order.put("couponNo", r.get("couponNo"));
		order.put("payPrice", payPrice(r, order));
		return ok("isOk", 1);
	}

	static Object pay(Req r) {
		JSONObject order = orderFor(r, false, 20);
		int payType = r.getInt("payType", -1);
		if (order == null || !order.containsKey("payPrice") || !Arrays.asList(0, 1, 4, 5).contains(payType)) {
			return status(WRONG_STATE);
		}
		String price = order.getString("payPrice");
		order.put("payType", payType);
		if (payType == 0) {
			if (new BigDecimal(price).signum() != 0) {
				return status(WRONG_STATE);
			}
			order.put("status", 30);
			JSONObject c = order.getString("couponNo") == null ? null : coupon(r, order.getString("guestId"), order.getString("couponNo"));
			if (c != null) {
				c.put("status", 1);
			}
			return ok("price", price, "payType", 0, "status", "0");
		}
		String orderNo = order.getString("orderNo");
		String third = payType == 1 ? "out_trade_no=" + orderNo + "&total_fee=" + price + "&subject=" + order.get("title")
				: payType == 4 ? json("appid", "wx0000000000", "partnerid", "1000000", "prepayid", "wx" + orderNo,
						"package", "Sign=WXPay", "noncestr", orderNo, "timestamp", "0", "paySign", "0").toJSONString()
				: json("tn", "tn" + orderNo).toJSONString();
		return ok("price", price, "payType", payType, "thirdResponse", third, "status", "0");
	}

	static Object ratingInfo(Req r) {
		JSONObject order = order(r);
		if (order == null || !order.getString("guestId").equals(r.get("userId")) || order.getIntValue("status") != 50) {
			return status(WRONG_STATE);
		}
		JSONObject guide = userBrief(r, order.getString("guideId"));
		JSONArray options = new JSONArray();
		for (Object o : (List<?>) r.store.value("ratingOptions")) {
			JSONObject option = (JSONObject) ((JSONObject) o).clone();
			option.put("score", 0);
			options.add(option);
		}
		return ok("title", "评价 " + guide.get("name"), "tips", order.get("title"), "logo", guide.get("logo"), "optionList", options);
	}

	/** A quick order (guestId, guideId), kept in "quickOrders". */
	static Object submitQuick(Req r) {
		if (r.get("guestId", "").isEmpty() || r.get("guideId", "").isEmpty()) {
			return status(WRONG_STATE);
		}
		JSONObject quick = new JSONObject(true);
		quick.putAll(r.params);
		quick.put("orderId", r.store.newId());
		r.store.add("quickOrders", quick);
		return ok("isOk", 1);
	}

	/** A rating (orderNo, optionList): kept in "comments", the order done (50 → 60); each option needs a score of 1 to 5. */
	static Object comment(Req r) {
		JSONObject order = order(r);
		if (order == null || !order.getString("guestId").equals(r.get("userId")) || order.getIntValue("status") != 50) {
			return status(WRONG_STATE);
		}
		JSONArray scores = JSONArray.parseArray(decoded(r.get("optionList")));
		for (Object o : scores) {
			int score = ((JSONObject) o).getIntValue("score");
			if (score < 1 || score > 5) {
				return status(WRONG_STATE);
			}
		}
		r.store.add("comments", json("orderNo", order.get("orderNo"), "userId", r.get("userId"), "guideId", order.get("guideId"),
				"content", decoded(r.get("content", "")), "optionList", scores,
				"images", JSONArray.parseArray(decoded(r.get("images", "[]")))));
		order.put("status", 60);
		return ok();
	}

	/** The G1 traveller on file of a user (name, weixin, phone, idCard, bakName, bakPhone), kept in "passengers". */
	static Object passenger(Req r) {
		JSONObject answer = ok();
		JSONObject passenger = r.store.find("passengers", "userId", decoded(r.get("userId")));
		if (passenger != null) {
			answer.putAll(passenger);
		}
		return answer;
	}

	/** Stores the fields sent; a field not sent keeps its value. */
	static Object editPassenger(Req r) {
		JSONObject user = MineArea.user(r);
		if (user == null || !MineArea.passwordOk(r, user)) {
			return status(user == null ? WRONG_STATE : WRONG_PASSWORD);
		}
		JSONObject passenger = r.store.find("passengers", "userId", user.get("userId"));
		if (passenger == null) {
			passenger = r.store.add("passengers", json("userId", user.get("userId")));
		}
		for (String k : Arrays.asList("name", "weixin", "phone", "idCard", "bakName", "bakPhone")) {
			if (r.get(k) != null) {
				passenger.put(k, decoded(r.get(k)));
			}
		}
		return ok();
	}

	/** A booking (serviceId, counts, dates) from the guest: a new order for the service's local, to fill in and pay (20). */
	static Object book(Req r) {
		String serviceId = decoded(r.get("serviceId"));
		if (serviceId == null) {
			// a chat message: kept as sent
			JSONObject message = new JSONObject(true);
			message.putAll(r.params);
			message.put("sentAt", System.currentTimeMillis());
			r.store.add("messages", message);
			return ok("isOk", 1);
		}
		JSONObject service = r.store.find("guideServices", "serviceId", serviceId);
		JSONObject guest = r.store.find("users", "userId", decoded(r.get("userId")));
		if (service == null || guest == null) {
			return status(WRONG_STATE);
		}
		String date = decoded(r.get("date", r.get("carDate", r.get("flightEndDay", ""))));
		String price = String.valueOf(service.get("price") == null ? "0" : service.get("price"));
		JSONObject order = json("orderNo", "2027" + r.store.newId(), "guestId", guest.get("userId"), "guideId", service.get("userId"),
				"serviceId", serviceId, "orderType", String.valueOf(service.get("type")), "typeName", service.getString("typeName") == null
						? "服务" : service.get("typeName"), "title", service.get("title"),
				"destination", decoded(r.get("destination", r.get("meetAddress", r.get("airport", "")))),
				"serviceDate", date, "adultCount", r.getInt("adultCount", 1), "childCount", r.getInt("childCount", 0),
				"unitPrice", price, "price", price, "days", 1, "refundPolicy", 1, "status", 20, "remark", "",
				"flightNo", decoded(r.get("flightNo")), "airport", decoded(r.get("airport")));
		r.store.add("orders", order);
		return ok("orderNo", order.get("orderNo"));
	}
}
