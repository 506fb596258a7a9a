// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Services and becoming a local. Services live in "guideServices" (shared with the home and people
 * areas), cars in "cars". /service/add creates a draft (status 1) for the sender, or the last user
 * logged in from this client, in a city open for applications; /service/edit stores the fields of
 * one step (a car's fields make or update the user's car; "route" is the routes as JSON), and an
 * edit of a passed or rejected service makes it a draft again; /service/baseInfo computes each
 * step's completeness from what is stored; /service/submit sends a complete draft for review
 * (status 2); /service/detail computes the detail page (a draft only with auditData=1; the
 * comments on its local, if any);
 * /service/listByUser and /apply/get list a user's services, the latter with the state of the
 * personal information (1 to fill in, 2 under review once an area was given, 3 a local, 4 rejected).
 * Errors: 1 (unknown service, missing or wrong field, incomplete, under review), 502 (no user).
 */
public class ServiceArea implements Area {

	static final String[] TYPE_NAMES = {"7", "包车", "9", "接送机", "10", "特色体验", "11", "当地线路"};
	static final String[] POLICIES = {"", "宽松", "中等", "严格", "非常严格", "不支持"};
	static final String[] CAR_KEYS = {"carModel", "seatCount", "carYear", "drivingLicenceDate", "passengerInsurance", "carImages"};

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/service.json");
		s.route("/service/detail", ServiceArea::detail);
		s.route("/service/baseInfo", ServiceArea::baseInfo);
		s.route("/service/add", ServiceArea::add);
		s.route("/service/edit", ServiceArea::edit);
		s.route("/service/submit", ServiceArea::submit);
		s.route("/service/delete", ServiceArea::delete);
		s.route("/service/listByUser", ServiceArea::listByUser);
		s.route("/apply/get", ServiceArea::applyInfo);
	}

	static JSONObject user(Req r) {
		JSONObject user = r.get("userId") == null ? null : r.store.find("users", "userId", r.get("userId"));
		return user != null ? user : AccountArea.sessionUser(r);
	}

	static String typeName(int type) {
		for (int i = 0; i < TYPE_NAMES.length; i += 2) {
			if (TYPE_NAMES[i].equals(String.valueOf(type))) {
				return TYPE_NAMES[i + 1];
			}
		}
		return null;
	}

	/** A city of the shared spot list by its spotId. */
	static JSONObject city(Req r, String spotId) {
		for (Object o : r.store.list("spotList")) {
			for (Object c : ((JSONObject) o).getJSONArray("cityList")) {
				if (((JSONObject) c).getString("spotId").equals(spotId)) {
					return (JSONObject) c;
				}
			}
		}
		return null;
	}

	static JSONObject ownService(Req r, JSONObject user) {
		JSONObject service = r.store.find("guideServices", "serviceId", r.get("serviceId"));
		return service == null || user == null || !user.getString("userId").equals(service.getString("userId")) ? null : service;
	}

	static boolean has(JSONObject o, String key) {
		return o != null && o.getString(key) != null && !o.getString(key).isEmpty();
	}

	static Object add(Req r) {
		JSONObject user = user(r);
		if (user == null) {
			return status(502);
		}
		JSONObject city = city(r, r.get("spotId", ""));
		int type = r.getInt("type", 0);
		int routeType = r.getInt("routeType", 0);
		if (city == null || city.getIntValue("isApply") != 1 || typeName(type) == null
				|| type == 9 && !has(r.store.find("airports", "code", r.get("airport")), "code")
				|| type == 11 && routeType != 1 && routeType != 2) {
			return status(1);
		}
		JSONObject service = json("serviceId", r.store.newId(), "userId", user.getString("userId"),
				"spotId", city.getString("spotId"), "city", city.getString("name"), "country", city.getString("flag"),
				"type", type, "typeName", typeName(type), "status", 1);
		if (type == 9) {
			service.put("airport", r.get("airport"));
		} else if (type == 11) {
			service.put("routeType", routeType);
		}
		r.store.add("guideServices", service);
		return ok("data", json("serviceId", service.getString("serviceId")));
	}

	static Object edit(Req r) {
		JSONObject user = user(r);
		JSONObject service = ownService(r, user);
		if (service == null || service.getIntValue("status") == 2) {
			return status(1);
		}
		boolean carFields = false;
		for (String k : CAR_KEYS) {
			carFields |= r.get(k) != null;
		}
		if (carFields) {
			JSONObject car = r.store.find("cars", "carId", r.get("carId"));
			if (car == null || !car.getString("userId").equals(user.getString("userId"))) {
				car = r.store.add("cars", json("carId", r.store.newId(), "userId", user.getString("userId")));
			}
			for (String k : CAR_KEYS) {
				if (r.get(k) != null) {
					car.put(k, r.get(k));
				}
			}
			service.put("carId", car.getString("carId"));
		} else if (r.get("carId") != null) {
			JSONObject car = r.store.find("cars", "carId", r.get("carId"));
			if (car == null || !car.getString("userId").equals(user.getString("userId"))) {
				return status(1);
			}
			service.put("carId", r.get("carId"));
		}
		for (String k : r.params.keySet()) {
			if (k.equals("route")) {
				service.put("route", JSON.parseArray(r.get(k)));
			} else if (!k.equals("serviceId") && !k.equals("userId") && !k.equals("carId") && !java.util.Arrays.asList(CAR_KEYS).contains(k)) {
				service.put(k, r.get(k));
			}
		}
		service.put("status", 1);
		return ok("isOk", 1);
	}

	static Object submit(Req r) {
		JSONObject service = ownService(r, user(r));
		if (service == null || service.getIntValue("status") != 1 || steps(r, service).getIntValue("isAllComplete") != 1) {
			return status(1);
		}
		service.put("status", 2);
		return ok("isOk", 1);
	}

	static Object delete(Req r) {
		JSONObject service = ownService(r, user(r));
		if (service == null) {
			return status(1);
		}
		r.store.list("guideServices").remove(service);
		return ok();
	}

	static JSONArray images(Req r, JSONObject o, String key) {
		JSONArray list = new JSONArray();
		if (has(o, key)) {
			for (String url : o.getString(key).split(",")) {
				list.add(json("image", url, "thumbnail", url, "baseImage", url));
			}
		}
		return list;
	}

	static JSONArray cars(Req r, String userId) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("cars")) {
			JSONObject car = (JSONObject) o;
			if (car.getString("userId").equals(userId)) {
				JSONObject c = (JSONObject) car.clone();
				c.put("imageList", images(r, car, "carImages"));
				list.add(c);
			}
		}
		return list;
	}

	/** The application's steps with what each holds and whether it is complete. */
	static JSONObject steps(Req r, JSONObject s) {
		int type = s.getIntValue("type");
		boolean needCar = type == 7 || type == 9 || type == 11;
		JSONObject car = r.store.find("cars", "carId", s.get("carId"));
		JSONObject data = new JSONObject();
		data.put("car", json("isComplete", !needCar || car != null ? 1 : 0, "selectCarId", s.get("carId"),
				"drivingLicenceDate", car == null ? null : car.get("drivingLicenceDate"), "carList", cars(r, s.getString("userId"))));
		data.put("explain", json("isComplete", has(s, "title") && has(s, "description") ? 1 : 0, "title", s.get("title"),
				"subject", s.get("subject"), "introduction", s.get("introduction"), "description", s.get("description"),
				"specialRemind", s.get("specialRemind"), "options", s.get("options"), "refundPolicy", s.getIntValue("refundPolicy"),
				"peopleNumber", s.getIntValue("peopleNumber")));
		JSONObject price = json("isComplete", s.getIntValue("price") > 0 ? 1 : 0, "priceWrite", "服务总价",
				"priceSuggest", "请参考当地同类服务定价");
		for (String k : new String[] {"price", "include", "notInclude", "childSeatPrice", "wheelchairPrice", "isChildSeat",
				"serviceHour", "isWheelchair", "overTimePrice", "serviceKm", "overKmPrice", "nightPrice", "isNightPrice", "priceUnit", "options"}) {
			price.put(k, s.get(k));
		}
		data.put("price", price);
		JSONArray routes = s.getJSONArray("route") == null ? new JSONArray() : s.getJSONArray("route");
		JSONArray routeList = new JSONArray();
		for (Object o : routes) {
			JSONObject route = (JSONObject) ((JSONObject) o).clone();
			route.put("imageList", images(r, route, "images"));
			routeList.add(route);
		}
		data.put("route", json("isComplete", type != 11 || !routeList.isEmpty() ? 1 : 0, "meetingHour", s.get("meetingHour"),
				"meetingMinute", s.get("meetingMinute"), "backHour", s.get("backHour"), "backMinute", s.get("backMinute"),
				"routeList", routeList));
		data.put("image", json("isComplete", has(s, "images") ? 1 : 0, "imageList", images(r, s, "images")));
		JSONObject city = city(r, s.getString("spotId"));
		data.put("type", json("selectType", type, "isComplete", 1, "routeType", s.getIntValue("routeType"),
				"agreementUrl", r.base() + "/web/agreement.html", "selectCity", cityItem(city), "cityList", cityList(r)));
		int all = 1;
		for (String k : new String[] {"car", "explain", "price", "route", "image"}) {
			all &= data.getJSONObject(k).getIntValue("isComplete");
		}
		data.put("isAllComplete", all);
		return data;
	}

	static JSONObject cityItem(JSONObject c) {
		return c == null ? null : json("spotId", c.get("spotId"), "name", c.get("name"), "spotName", c.get("name"));
	}

	/** The cities open for applications. */
	static JSONArray cityList(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("spotList")) {
			for (Object c : ((JSONObject) o).getJSONArray("cityList")) {
				if (((JSONObject) c).getIntValue("isApply") == 1) {
					list.add(cityItem((JSONObject) c));
				}
			}
		}
		return list;
	}

	static Object baseInfo(Req r) {
		if (r.get("serviceId") == null) {
			JSONObject data = steps(r, json("type", 0));
			data.getJSONObject("type").put("isComplete", 0);
			return ok("data", data);
		}
		JSONObject service = ownService(r, user(r));
		return service == null ? status(1) : ok("data", steps(r, service));
	}

	static String priceUnit(JSONObject s) {
		switch (s.getIntValue("type")) {
			case 7: return "天";
			case 9: return "次";
			case 10: return s.getIntValue("priceUnit") == 1 ? "人" : "次";
			default: return "人";
		}
	}

	static Object detail(Req r) {
		JSONObject s = r.store.find("guideServices", "serviceId", r.get("serviceId"));
		if (s == null || s.getIntValue("status") != 0 && s.getIntValue("status") != 3 && !"1".equals(r.get("auditData"))) {
			return status(1);
		}
		JSONObject guide = r.store.find("users", "userId", s.get("userId"));
		JSONObject car = r.store.find("cars", "carId", s.get("carId"));
		JSONArray images = new JSONArray();
		for (Object o : images(r, s, "images")) {
			images.add(((JSONObject) o).getString("image"));
		}
		if (images.isEmpty() && has(s, "thumbnail")) {
			images.add(s.getString("thumbnail"));
		}
		JSONObject d = json("type", s.getIntValue("type"), "title", s.get("title"), "introduction", s.get("introduction"),
				"description", s.get("description"), "price", s.getString("price"), "priceUnit", priceUnit(s),
				"city", s.get("city"), "country", s.get("country"), "subject", s.get("subject"),
				"specialRemind", s.get("specialRemind"), "include", s.get("include"), "notInclude", s.get("notInclude"),
				"refundPolicy", s.getIntValue("refundPolicy"), "routeType", s.getIntValue("routeType"),
				"hasCar", car == null ? 0 : 1, "imageList", images);
		JSONArray properties = new JSONArray();
		int policy = s.getIntValue("refundPolicy");
		if (policy >= 1 && policy <= 5) {
			properties.add(json("key", "退订政策", "value", POLICIES[policy]));
		}
		if (has(s, "subject")) {
			properties.add(json("key", "服务主题", "value", s.get("subject")));
		}
		if (has(s, "airport")) {
			JSONObject airport = r.store.find("airports", "code", s.get("airport"));
			properties.add(json("key", "服务机场", "value", airport == null ? s.get("airport") : airport.get("name")));
		}
		d.put("propertyList", properties);
		JSONObject comment = PeopleArea.comment(r, s.getString("userId"));
		if (comment.getIntValue("count") > 0) {
			d.put("comment", comment);
		}
		if (car != null) {
			JSONArray carImages = new JSONArray();
			for (Object o : images(r, car, "carImages")) {
				carImages.add(((JSONObject) o).getString("image"));
			}
			d.put("car", json("carModel", car.get("carModel"), "seatCount", car.getIntValue("seatCount"),
					"passengerInsurance", "1".equals(car.getString("passengerInsurance")) ? "有" : "无", "carImageList", carImages));
		}
		if (has(s, "options")) {
			JSONArray all = new JSONArray();
			for (String o : s.getString("options").split(",")) {
				all.add(json("status", 1, "title", o));
			}
			d.put("option", json("defaults", all, "all", all));
		}
		JSONArray routes = s.getJSONArray("route");
		if (routes != null && !routes.isEmpty()) {
			JSONArray routeList = new JSONArray();
			for (Object o : routes) {
				JSONObject route = (JSONObject) o;
				JSONArray routeImages = new JSONArray();
				for (Object i : images(r, route, "images")) {
					routeImages.add(((JSONObject) i).getString("image"));
				}
				routeList.add(json("name", route.get("name"), "hour", route.get("hour"), "description", route.get("description"),
						"imageList", routeImages));
			}
			d.put("routeDetail", json("meetingHour", s.get("meetingHour"), "meetingMinute", s.get("meetingMinute"),
					"backHour", s.get("backHour"), "backMinute", s.get("backMinute"), "routeList", routeList));
		}
		JSONObject user = AccountArea.sessionUser(r);
		JSONObject favorite = null;
		for (Object o : r.store.list("favorites")) {
			JSONObject f = (JSONObject) o;
			if (user != null && user.getString("userId").equals(f.getString("userId")) && s.getString("serviceId").equals(f.getString("serviceId"))) {
				favorite = f;
			}
		}
		return ok("detail", d,
				"guide", guide == null ? null : json("guideId", guide.get("userId"), "name", guide.get("name"), "logo", guide.get("logo"),
						"label", guide.get("label"), "language", guide.get("language")),
				"share", json("title", s.get("title"), "description", s.get("description"),
						"url", r.base() + "/web/service.html?serviceId=" + s.getString("serviceId"), "image", images.isEmpty() ? null : images.get(0)),
				"favorite", favorite == null ? 0 : 1, "favoriteId", favorite == null ? 0 : favorite.getIntValue("favoriteId"));
	}

	/** The user's services as list entries; an incomplete one says so. */
	static JSONArray services(Req r, String userId) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("guideServices")) {
			JSONObject s = (JSONObject) o;
			if (userId.equals(s.getString("userId"))) {
				boolean complete = steps(r, s).getIntValue("isAllComplete") == 1;
				list.add(json("serviceId", s.get("serviceId"), "type", s.get("type"), "typeName", typeName(s.getIntValue("type")),
						"title", has(s, "title") ? s.get("title") : typeName(s.getIntValue("type")) + " · " + s.get("city"),
						"description", complete ? s.get("description") : "信息未完善", "status", s.getIntValue("status") == 0 ? 3 : s.get("status"),
						"price", s.get("price"), "priceUnit", priceUnit(s), "city", s.get("city"), "thumbnail", s.get("thumbnail"),
						"imageList", images(r, s, "images")));
			}
		}
		return list;
	}

	static Object listByUser(Req r) {
		JSONArray all = services(r, r.get("userId", ""));
		int pageNo = Math.max(1, r.getInt("pageNo", 1));
		int pageSize = Math.max(1, r.getInt("pageSize", 10));
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			page.add(all.get(i));
		}
		return ok("data", json("guideServiceList", page));
	}

	static Object applyInfo(Req r) {
		JSONObject user = r.store.find("users", "userId", r.get("userId", ""));
		if (user == null) {
			return status(502);
		}
		int status = user.getIntValue("type") == 2 ? 3 : user.getIntValue("verifyStatus") == 4 ? 4 : has(user, "area") ? 2 : 1;
		JSONObject personal = json("status", status, "title", "个人信息", "reason", user.get("verifyReason"),
				"description", status == 1 ? "完善个人资料和证件信息" : status == 2 ? "资料审核中，请耐心等待" : status == 3 ? "资料已通过审核" : "资料未通过审核，请修改后重新提交");
		JSONObject service = json("title", "服务信息", "mustServiceCount", "1",
				"description", "至少发布1个服务，审核通过后即可接单");
		return ok("data", json("personalInfo", personal, "serviceInfo", service, "extraInfo", new JSONObject(),
				"serviceList", services(r, user.getString("userId"))));
	}
}
