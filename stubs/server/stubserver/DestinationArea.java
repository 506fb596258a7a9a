// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Destinations and their locals, computed from the stored cities (spotList of seed/system.json),
 * users (locals: type 2 with a spotId), guideServices, audios and homeComments: /spot/detail (G2
 * page, with an entry per service type its locals offer and one for its plays, and G1 subjects),
 * /spot/get (G1 guide cards, each with its local's audios of the spot), /guide/list (filtered by
 * spotId, gender, hasCar, serviceType; sorted by sort 1 recommended, 2 most comments, 3 lowest
 * price; paged), /guide/get (G1 guide page), /service/list (a city's services, by type and price
 * range; G1 rows carry their page, /web/service/<serviceId>) and /comment/list (comments on the
 * locals of spotId, or all, paged). An unknown spot or guide answers status 1.
 */
public class DestinationArea implements Area {

	@Override
	public void register(StubServer s) {
		s.route("/spot/detail", DestinationArea::spotDetail);
		s.route("/spot/get", DestinationArea::spotGet);
		s.route("/guide/list", DestinationArea::guideList);
		s.route("/guide/get", DestinationArea::guideGet);
		s.route("/service/list", DestinationArea::serviceList);
		s.route("/comment/list", DestinationArea::commentList);
	}

	static Object spotDetail(Req r) {
		JSONObject city = city(r.store, r.get("spotId", ""));
		if (city == null) {
			return status(1);
		}
		String spotId = city.getString("spotId");
		JSONObject spot = json("spotId", spotId, "name", city.get("name"), "englishName", city.get("englishName"),
				"thumbnail", city.get("thumbnail"), "largeThumbnail", city.get("thumbnail"), "validServiceType", "");
		JSONArray subjects = new JSONArray();
		for (Object o : r.store.list("plays")) {
			JSONObject p = (JSONObject) o;
			if (spotId.equals(p.getString("spotId"))) {
				subjects.add(json("id", p.get("playId"), "title", p.get("title"), "description", p.get("summary"),
						"thumbnail", p.get("thumbnail")));
			}
		}
		boolean plays = !subjects.isEmpty();
		if (!plays) {
			subjects.add(json("id", spotId, "title", city.get("name"), "description", city.get("flag"),
					"thumbnail", city.get("thumbnail")));
		}
		JSONArray guides = new JSONArray();
		for (JSONObject u : locals(r.store, spotId)) {
			if (comments(r.store, u.getString("userId")).size() > 0) {
				guides.add(guide(r.store, u));
			}
		}
		// the page's entries: a service list (forwardType 1) per type the city's locals offer, its plays (2)
		JSONArray forwards = new JSONArray();
		for (int type : serviceTypes(r.store, spotId)) {
			forwards.add(json("forwardType", 1, "type", type, "title", ServiceArea.typeName(type), "image", r.base() + "/img/forward" + type + ".png"));
		}
		if (plays) {
			forwards.add(json("forwardType", 2, "type", 0, "title", "私房发现", "image", r.base() + "/img/forward_play.png"));
		}
		return ok("spot", spot, "summary", city.get("flag") + " · " + locals(r.store, spotId).size() + "位当地人",
				"forwardTypeList", forwards, "subjectList", subjects,
				"recommendCardList", new JSONArray(), "guideList", guides);
	}

	static Object spotGet(Req r) {
		JSONObject city = city(r.store, r.get("spotId", ""));
		if (city == null) {
			return status(1);
		}
		JSONArray guideList = new JSONArray();
		for (JSONObject u : locals(r.store, city.getString("spotId"))) {
			JSONObject g = guide(r.store, u);
			g.put("cardType", 1);
			JSONArray audios = new JSONArray();
			for (Object o : r.store.list("audios")) {
				JSONObject a = (JSONObject) o;
				if (city.getString("spotId").equals(a.getString("spotId")) && u.getString("userId").equals(a.getString("guideId"))) {
					int sec = a.getIntValue("seconds");
					audios.add(json("audioId", a.get("audioId"), "name", a.get("name"), "lock", a.getIntValue("lock"),
							"duration", String.format("%d'%02d\"", sec / 60, sec % 60),
							"url", r.base() + "/audio/file/" + a.get("audioId") + ".wav"));
				}
			}
			guideList.add(json("guide", g, "audioList", audios, "guideServiceList", g.get("guideServiceList")));
		}
		return ok("spotId", city.get("spotId"), "name", city.get("name"), "thumbnail", city.get("thumbnail"),
				"guideList", guideList);
	}

	static Object guideList(Req r) {
		String spotId = r.get("spotId", "");
		if (!spotId.isEmpty() && city(r.store, spotId) == null) {
			return status(1);
		}
		int serviceType = r.getInt("serviceType", 0);
		List<JSONObject> found = new ArrayList<>();
		int commentCount = 0;
		int serviceCount = 0;
		Integer minPrice = null;
		for (JSONObject u : locals(r.store, spotId)) {
			JSONObject g = guide(r.store, u);
			JSONArray services = g.getJSONArray("guideServiceList");
			if (serviceType > 0) {
				JSONArray typed = new JSONArray();
				for (Object o : services) {
					if (((JSONObject) o).getIntValue("type") == serviceType) {
						typed.add(o);
					}
				}
				if (typed.isEmpty()) {
					continue;
				}
				g.put("guideServiceList", typed);
				services = typed;
			}
			if (!r.get("gender", "").isEmpty() && !r.get("gender").equals(String.valueOf(u.get("gender")))
					|| !r.get("hasCar", "").isEmpty() && !r.get("hasCar").equals(String.valueOf(g.get("hasCar")))) {
				continue;
			}
			found.add(g);
			commentCount += g.getIntValue("commentCount");
			serviceCount += services.size();
			for (Object o : services) {
				int price = ((JSONObject) o).getIntValue("price");
				minPrice = minPrice == null ? price : Math.min(minPrice, price);
			}
		}
		final int sort = r.getInt("sort", 1);
		found.sort(new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (sort == 2) {
					return b.getIntValue("commentCount") - a.getIntValue("commentCount");
				}
				if (sort == 3) {
					return a.getIntValue("minPrice") - b.getIntValue("minPrice");
				}
				return 0;
			}
		});
		int pageSize = Math.max(1, Math.min(100, r.getInt("pageSize", 20)));
		int pageNo = Math.max(1, r.getInt("pageNo", 1));
		int from = Math.min(found.size(), (pageNo - 1) * pageSize);
		int to = Math.min(found.size(), from + pageSize);
		JSONArray querySpots = new JSONArray();
		for (Object rg : r.store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				JSONObject city = (JSONObject) c;
				querySpots.add(json("key", city.get("spotId"), "name", city.get("name"), "icon", city.get("thumbnail")));
			}
		}
		return ok("guideList", new JSONArray(new ArrayList<Object>(found.subList(from, to))),
				"pageinfo", json("hasNext", to < found.size() ? 1 : 0, "pageNo", pageNo, "pageSize", pageSize,
						"pageTotal", (found.size() + pageSize - 1) / pageSize),
				"overview", json("guideNum", found.size(), "commentCount", commentCount, "serviceCount", serviceCount,
						"minPrice", minPrice == null ? "" : String.valueOf(minPrice)),
				"querySpotList", querySpots,
				"queryGenderList", new JSONArray(java.util.Arrays.<Object>asList(json("key", "1", "name", "男"), json("key", "2", "name", "女"))),
				"queryHasCarList", new JSONArray(java.util.Arrays.<Object>asList(json("key", "1", "name", "有车"), json("key", "0", "name", "无车"))),
				"queryAgeList", r.store.list("queryAgeList"), "queryLabelList", r.store.list("queryLabelList"),
				"queryConstellationList", r.store.list("queryConstellationList"),
				"queryIndustryList", r.store.list("queryIndustryList"), "queryLanguageList", r.store.list("queryLanguageList"),
				"spotList", r.store.list("spotList"));
	}

	static Object guideGet(Req r) {
		JSONObject u = r.store.find("users", "userId", r.get("guideId", ""));
		if (u == null || u.getIntValue("type") != 2) {
			return status(1);
		}
		JSONObject guide = json("guideId", u.get("userId"), "name", u.get("name"), "logo", u.get("logo"),
				"area", u.get("city"), "livingCity", u.get("city"), "introduction", u.get("recommend"),
				"email", u.get("email"), "phone", u.get("phone"), "qq", u.get("qq"), "weibo", u.get("weibo"),
				"weixin", u.get("weixin"));
		return ok("guide", guide, "guideServiceList", pages(r, services(r.store, u, 0)));
	}

	static Object serviceList(Req r) {
		String spotId = r.get("spotId", "");
		if (!spotId.isEmpty() && city(r.store, spotId) == null) {
			return status(1);
		}
		JSONArray list = new JSONArray();
		int min = r.getInt("minPrice", 0);
		int max = r.getInt("maxPrice", Integer.MAX_VALUE);
		for (JSONObject u : locals(r.store, spotId)) {
			for (Object o : pages(r, services(r.store, u, r.getInt("type", 0)))) {
				int price = ((JSONObject) o).getIntValue("price");
				if (price >= min && price <= max) {
					list.add(o);
				}
			}
		}
		JSONArray types = new JSONArray();
		types.add(json("type", "0", "typeName", "全部"));
		for (Object o : r.store.list("serviceTypes")) {
			types.add(json("type", String.valueOf(((JSONObject) o).get("type")), "typeName", ((JSONObject) o).get("title")));
		}
		int pageSize = Math.max(1, Math.min(100, r.getInt("pageSize", 10)));
		int from = Math.min(list.size(), (Math.max(1, r.getInt("pageNo", 1)) - 1) * pageSize);
		int to = Math.min(list.size(), from + pageSize);
		return ok("guideServiceList", new JSONArray(new ArrayList<Object>(list.subList(from, to))),
				"pageinfo", json("hasNext", to < list.size() ? "1" : "0"), "queryTypeList", types,
				"queryPriceList", new JSONArray(java.util.Arrays.<Object>asList(json("key", "0", "name", "￥0"),
						json("key", "200", "name", "￥200"), json("key", "500", "name", "￥500"), json("key", "", "name", "不限"))));
	}

	static Object commentList(Req r) {
		String spotId = r.get("spotId", "");
		JSONArray all = new JSONArray();
		for (Object o : r.store.list("homeComments")) {
			JSONObject c = (JSONObject) o;
			JSONObject g = r.store.find("users", "userId", c.getString("guideId"));
			if (g == null || !spotId.isEmpty() && !spotId.equals(g.getString("spotId"))) {
				continue;
			}
			JSONObject guest = c.getString("userId") == null ? null : r.store.find("users", "userId", c.getString("userId"));
			all.add(json("content", c.get("content"), "imageList", c.containsKey("imageList") ? c.get("imageList") : new JSONArray(),
					"guest", guest == null ? json("name", "旅行者", "logo", "") : json("name", guest.get("name"), "logo", guest.get("logo")),
					"guide", json("userId", g.get("userId"), "name", g.get("name"), "logo", g.get("logo"),
							"city", g.get("city"), "label", g.get("label"))));
		}
		int pageSize = Math.max(1, Math.min(100, r.getInt("pageSize", 10)));
		int pageNo = Math.max(1, r.getInt("pageNo", 1));
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		return ok("commentList", new JSONArray(new ArrayList<Object>(all.subList(from, to))), "adCardList", new JSONArray(),
				"pageinfo", json("pageNo", pageNo, "pageSize", pageSize, "hasNext", to < all.size() ? 1 : 0,
						"pageTotal", (all.size() + pageSize - 1) / pageSize));
	}

	/** A local as a guide entry (both generations' fields), with services and comment summary. */
	static JSONObject guide(Store store, JSONObject u) {
		JSONArray comments = comments(store, u.getString("userId"));
		int sum = 0;
		for (Object o : comments) {
			sum += ((JSONObject) o).getIntValue("grade");
		}
		JSONArray services = services(store, u, 0);
		int minPrice = Integer.MAX_VALUE;
		for (Object o : services) {
			minPrice = Math.min(minPrice, ((JSONObject) o).getIntValue("price"));
		}
		return json("guideId", u.get("userId"), "userId", u.get("userId"), "name", u.get("name"), "logo", u.get("logo"),
				"label", u.get("label"), "city", u.get("city"), "recommend", u.get("recommend"),
				"serviceScope", u.get("serviceScope"), "job", u.get("job"), "gender", u.get("gender"),
				"hasCar", u.getIntValue("hasCar"), "hasIcePrice", 0, "newUser", 0,
				"commentCount", comments.size(), "commentGrade", comments.isEmpty() ? 0 : Math.round((float) sum / comments.size()),
				"minPrice", minPrice, "guideServiceList", services);
	}

	/** A local's stored services (of one type, or all when type is 0). */
	static JSONArray services(Store store, JSONObject u, int type) {
		JSONArray list = new JSONArray();
		for (Object o : store.list("guideServices")) {
			JSONObject sv = (JSONObject) o;
			if (u.getString("userId").equals(sv.getString("userId")) && (type == 0 || sv.getIntValue("type") == type)) {
				list.add(json("serviceId", sv.get("serviceId"), "title", sv.get("title"), "price", sv.getIntValue("price"),
						"priceUnit", "人", "thumbnail", sv.get("thumbnail"), "type", sv.get("type"),
						"typeName", ServiceArea.typeName(sv.getIntValue("type")), "area", sv.get("city"),
						"guideId", u.get("userId"), "guideName", u.get("name"), "guideLogo", u.get("logo"), "city", u.get("city"),
						"imageList", new JSONArray(java.util.Collections.<Object>singletonList(json("thumbnail", sv.get("thumbnail"), "image", sv.get("thumbnail"))))));
			}
		}
		return list;
	}

	/** G1 service rows with the page the server serves for each (url). */
	static JSONArray pages(Req r, JSONArray services) {
		for (Object o : services) {
			((JSONObject) o).put("url", r.base() + "/web/service/" + ((JSONObject) o).get("serviceId"));
		}
		return services;
	}

	/** The service types (codes of ServiceArea.TYPE_NAMES) the locals of a spot offer. */
	static List<Integer> serviceTypes(Store store, String spotId) {
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < ServiceArea.TYPE_NAMES.length; i += 2) {
			int type = Integer.parseInt(ServiceArea.TYPE_NAMES[i]);
			for (JSONObject u : locals(store, spotId)) {
				if (!types.contains(type) && !services(store, u, type).isEmpty()) {
					types.add(type);
				}
			}
		}
		return types;
	}

	static JSONObject city(Store store, String spotId) {
		for (Object rg : store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				if (spotId.equals(((JSONObject) c).getString("spotId"))) {
					return (JSONObject) c;
				}
			}
		}
		return null;
	}

	static List<JSONObject> locals(Store store, String spotId) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : store.list("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getIntValue("type") == 2 && u.getString("spotId") != null && (spotId.isEmpty() || spotId.equals(u.getString("spotId")))) {
				list.add(u);
			}
		}
		return list;
	}

	static JSONArray comments(Store store, String guideId) {
		JSONArray list = new JSONArray();
		for (Object o : store.list("homeComments")) {
			if (guideId.equals(((JSONObject) o).getString("guideId"))) {
				list.add(o);
			}
		}
		return list;
	}
}
