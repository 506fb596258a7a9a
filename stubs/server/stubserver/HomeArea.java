// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Home endpoints: the G2 home and spot home (/area/detail), the G1 card list (/index/list), the
 * banner ads (/ad/list) and the activity notices (/activity/list). Each answer is computed from the
 * stored locals (users of type 2 with a spotId), their services, plays and comments, the cities of
 * seed/system.json and the ads; a local's comment count and grade come from the stored comments.
 * The home's phone, demand and talk flags are those of the client's user (userId, else its last
 * login). Seed: seed/home.json.
 */
public class HomeArea implements Area {

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/home.json");
		s.route("/area/detail", HomeArea::areaDetail);
		s.route("/index/list", HomeArea::indexList);
		s.route("/ad/list", HomeArea::adList);
		s.route("/activity/list", HomeArea::activityList);
		s.route("/ad/", HomeArea::adPage);
		s.route("/demand/guideList", HomeArea::demandGuides);
	}

	/** The home (no spotId) or one city's home; an unknown spotId answers status 1. */
	static Object areaDetail(Req r) {
		String spotId = r.get("spotId", "");
		JSONObject city = null;
		if (!spotId.isEmpty()) {
			city = city(r.store, spotId);
			if (city == null) {
				return status(1);
			}
		}
		JSONArray locals = locals(r.store, spotId);
		JSONArray guideList = new JSONArray();
		JSONArray commonGuideList = new JSONArray();
		StringBuilder logos = new StringBuilder();
		int praised = 0;
		for (Object o : locals) {
			JSONObject u = (JSONObject) o;
			int[] comments = comments(r.store, u.getString("userId"));
			guideList.add(json("name", u.get("name"), "logo", u.get("logo"), "userId", u.get("userId"),
					"label", u.get("label"), "city", u.get("city"), "recommend", u.get("recommend"),
					"serviceScope", u.get("serviceScope"), "commentStr", comments[0] + "条评价",
					"commentGrade", comments[1]));
			commonGuideList.add(json("guideId", u.get("userId"), "name", u.get("name"), "logo", u.get("logo"),
					"city", u.get("city"), "label", u.get("label"), "recommend", u.get("recommend"),
					"serviceScope", u.get("serviceScope"), "commentCount", comments[0],
					"commentGrade", comments[1], "gender", u.get("gender"), "job", u.get("job"), "hasIcePrice", 0));
			if (comments[0] > 0) {
				praised++;
				logos.append(logos.length() == 0 ? "" : ",").append(u.getString("logo"));
			}
		}
		JSONArray serviceSetList = new JSONArray();
		for (Object t : r.store.list("serviceTypes")) {
			JSONObject type = (JSONObject) t;
			JSONArray services = new JSONArray();
			for (Object o : r.store.list("guideServices")) {
				JSONObject sv = (JSONObject) o;
				if (sv.getIntValue("type") == type.getIntValue("type") && inSpot(sv, spotId)) {
					services.add(json("serviceId", sv.get("serviceId"), "title", sv.get("title"),
							"description", sv.get("description"), "thumbnail", sv.get("thumbnail"),
							"priceStr", "¥" + sv.get("price") + "起"));
				}
			}
			if (!services.isEmpty()) {
				serviceSetList.add(json("title", type.get("title"), "type", type.get("type"), "guideServiceList", services));
			}
		}
		JSONArray playList = new JSONArray();
		for (Object o : r.store.list("plays")) {
			JSONObject p = (JSONObject) o;
			if (inSpot(p, spotId)) {
				playList.add(json("playId", p.get("playId"), "title", p.get("title"), "summary", p.get("summary"),
						"thumbnail", p.get("thumbnail"), "status", p.get("status"), "typeName", p.get("typeName")));
			}
		}
		JSONArray adCardList = new JSONArray();
		for (Object o : r.store.list("adCards")) {
			JSONObject ad = (JSONObject) o;
			if (spotId.equals(ad.getString("spotId"))) {
				adCardList.add(ad);
			}
		}
		JSONObject user = ServiceArea.user(r); // the client sends no user: its last login
		JSONObject data = json("weChatRequired", 0,
				"hasPhone", user == null || user.getString("phone") != null && !user.getString("phone").isEmpty() ? 1 : 0,
				"hasTalk", user != null && r.store.find("talks", "userId", user.get("userId")) != null ? 1 : 0,
				"hasDemand", user != null && r.store.find("demands", "userId", user.get("userId")) != null ? 1 : 0,
				"serviceSetList", serviceSetList, "playList", playList, "adCardList", adCardList,
				"forwardTypeList", r.store.list("forwardTypes"));
		if (praised > 0) {
			data.put("commentGuide", json("logo", logos.toString(), "text", praised + "位当地人获得旅行者好评"));
		}
		if (city == null) {
			data.put("guideList", guideList);
			data.put("hotSpotList", hotSpots(r.store));
		} else {
			data.put("commonGuideList", commonGuideList);
			data.put("spot", json("spotId", spotId, "name", city.get("name"),
					"summary", city.get("flag") + " · " + locals.size() + "位当地人"));
		}
		return ok("data", data);
	}

	/**
	 * G1 cards, paged by pageNo and pageSize: the web cards of seed/home.json (type 1 or 4, id =
	 * url), one card per subject of seed/play.json (type 3, with the locals of its spot), then one
	 * card per city with locals (type 2, id = spotId).
	 */
	static Object indexList(Req r) {
		JSONArray cards = new JSONArray(new java.util.ArrayList<>(r.store.list("indexCards")));
		for (Object o : r.store.list("subjects")) {
			JSONObject subject = (JSONObject) o;
			cards.add(json("id", subject.get("id"), "type", 3, "title", subject.get("title"), "description",
					subject.get("description"), "thumbnail", subject.get("thumbnail"),
					"guideList", guides(r.store, subject.getString("spotId"))));
		}
		JSONArray querySpots = new JSONArray();
		for (Object rg : r.store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				JSONObject city = (JSONObject) c;
				JSONArray guides = guides(r.store, city.getString("spotId"));
				if (!guides.isEmpty()) {
					cards.add(json("id", city.get("spotId"), "type", 2, "title", city.get("name"),
							"description", city.get("flag") + " · " + guides.size() + "位当地人",
							"thumbnail", city.get("thumbnail"), "guideList", guides));
					querySpots.add(json("key", city.get("spotId"), "name", city.get("name"), "icon", city.get("thumbnail")));
				}
			}
		}
		int pageSize = Math.max(1, Math.min(100, r.getInt("pageSize", 10)));
		int pageNo = Math.max(1, r.getInt("pageNo", 1));
		int from = Math.min(cards.size(), (pageNo - 1) * pageSize);
		int to = Math.min(cards.size(), from + pageSize);
		JSONArray page = new JSONArray(cards.subList(from, to));
		JSONArray ads = new JSONArray();
		for (Object o : r.store.list("adCards")) {
			if (((JSONObject) o).getString("spotId").isEmpty()) {
				ads.add(o);
			}
		}
		int pageTotal = (cards.size() + pageSize - 1) / pageSize;
		return ok("cardList", page, "querySpotList", querySpots, "spotList", r.store.list("spotList"),
				"adCardList", ads, "pageinfo", json("hasNext", to < cards.size() ? "1" : "0", "pageNo", pageNo,
						"pageSize", pageSize, "pageTotal", pageTotal));
	}

	/**
	 * Ads of the home (no spot) as the G1 banner list: an ad of type 2 opens its city (id = spotId),
	 * the others their page (id = url); extra is the JSON text of that target.
	 */
	static Object adList(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("adCards")) {
			JSONObject ad = (JSONObject) o;
			if (ad.getString("spotId").isEmpty()) {
				boolean spot = ad.getIntValue("type") == 2;
				list.add(json("image", ad.get("thumbnail"), "url", spot ? "" : ad.get("id"),
						"extra", json("type", ad.get("type"), "url", spot ? "" : ad.get("id"),
								"spotId", spot ? ad.get("id") : "").toJSONString()));
			}
		}
		return ok("adList", list);
	}

	/** The page an ad of type 1 links to (its id is that url): its title and description. */
	static Object adPage(Req r) throws Exception {
		JSONObject ad = null;
		for (Object o : r.store.list("adCards")) {
			if (((JSONObject) o).getString("id").endsWith(r.path)) {
				ad = (JSONObject) o;
			}
		}
		if (ad == null) {
			return new StubServer.Reply(404, "text/plain", new byte[0]);
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + ad.get("title") + "</title></head><body><h1>"
				+ ad.get("title") + "</h1><p>" + ad.get("description") + "</p></body></html>";
		return new StubServer.Reply(200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
	}

	static Object activityList(Req r) {
		JSONArray all = r.store.list("activityList");
		int pageSize = Math.max(1, Math.min(100, r.getInt("pageSize", 10)));
		int from = Math.min(all.size(), (Math.max(1, r.getInt("pageNo", 1)) - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		JSONObject data = json("list", new JSONArray(all.subList(from, to)),
				"pageinfo", json("hasNext", to < all.size() ? "1" : "0"));
		return ok("data", data, "list", data.get("list"));
	}

	/**
	 * The locals who can tailor the stored demands (the client sends no user): the local a demand
	 * names (toUserId), then the locals of each demand's city (spotId or city name).
	 */
	static Object demandGuides(Req r) {
		JSONArray guides = new JSONArray();
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (Object d : r.store.list("demands")) {
			JSONObject demand = (JSONObject) d;
			for (Object o : r.store.list("users")) {
				JSONObject u = (JSONObject) o;
				boolean named = u.getString("userId").equals(demand.getString("toUserId"));
				boolean inCity = u.getIntValue("type") == 2 && demand.getString("city") != null
						&& (demand.getString("city").equals(u.getString("spotId")) || demand.getString("city").equals(u.getString("city")));
				if ((named || inCity) && seen.add(u.getString("userId"))) {
					int[] comments = comments(r.store, u.getString("userId"));
					guides.add(json("name", u.get("name"), "logo", u.get("logo"), "userId", u.get("userId"),
							"label", u.get("label"), "city", u.get("city"), "commentStr", comments[0] + "条评价",
							"commentGrade", comments[1]));
				}
			}
		}
		return ok("guideList", guides, "data", json("guideList", guides));
	}

	/** The locals of a spot as G1 guides. */
	private static JSONArray guides(Store store, String spotId) {
		JSONArray guides = new JSONArray();
		for (Object o : locals(store, spotId)) {
			JSONObject u = (JSONObject) o;
			guides.add(json("guideId", u.get("userId"), "name", u.get("name"), "logo", u.get("logo"),
					"gender", String.valueOf(u.get("gender")), "label", u.get("label"), "job", u.get("job"),
					"recommend", u.get("recommend"), "serviceScope", u.get("serviceScope")));
		}
		return guides;
	}

	/** Hot cities of the city tree, each with the number of locals stored for it. */
	private static JSONArray hotSpots(Store store) {
		JSONArray hot = new JSONArray();
		for (Object rg : store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				JSONObject city = (JSONObject) c;
				if (city.getIntValue("hot") == 1) {
					hot.add(json("name", city.get("name"), "englishName", city.get("englishName"),
							"spotId", city.get("spotId"), "thumbnail", city.get("thumbnail"),
							"guideCount", locals(store, city.getString("spotId")).size()));
				}
			}
		}
		return hot;
	}

	private static JSONObject city(Store store, String spotId) {
		for (Object rg : store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				if (spotId.equals(((JSONObject) c).getString("spotId"))) {
					return (JSONObject) c;
				}
			}
		}
		return null;
	}

	/** Locals (users of type 2 with a spotId) of one spot, or of every spot when spotId is empty. */
	private static JSONArray locals(Store store, String spotId) {
		JSONArray list = new JSONArray();
		for (Object o : store.list("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getIntValue("type") == 2 && u.getString("spotId") != null && inSpot(u, spotId)) {
				list.add(u);
			}
		}
		return list;
	}

	private static boolean inSpot(JSONObject item, String spotId) {
		return spotId.isEmpty() || spotId.equals(item.getString("spotId"));
	}

	/** Count and rounded mean grade of a local's stored comments. */
	private static int[] comments(Store store, String guideId) {
		int count = 0;
		int sum = 0;
		for (Object o : store.list("homeComments")) {
			JSONObject c = (JSONObject) o;
			if (guideId.equals(c.getString("guideId"))) {
				count++;
				sum += c.getIntValue("grade");
			}
		}
		return new int[] {count, count == 0 ? 0 : Math.round((float) sum / count)};
	}
}
