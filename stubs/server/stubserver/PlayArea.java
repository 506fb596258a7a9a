// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Plays (user posts) over the "plays" collection (seed/home.json, seed/play.json): /play/list
 * (filtered by author, type, spot; newest first, or most praised first for sort 2; paged),
 * /play/detail, /play/subject (a subject of seed/play.json lists the stored plays of its spot and
 * type, newest first), /play/create (stores the form; title, a summary of 30 characters, an image
 * and a place are required, else status 1), /play/delete (by its author), /play/baseInfo (the
 * cities one can post in, the share settings of the user's last play, weiboExpired until
 * /user/bindSns stored a Weibo binding). Praise (type 3) and wish (type 1) counts come from the
 * "favorites" of category 3. Place search over the "places" of seed/play.json: /place/search (city,
 * type, name) and /place/nearby (type, nearest to "lat,lng"). G1 subjects: /guide/getSubject (the
 * locals of the subject's spot). seed/play.json also holds the sort and filter terms of
 * SpotPlayListActivity's four tabs ("queryTerm" types 1 to 4, key the label, value the code sent).
 */
public class PlayArea implements Area {

	static final String[] TYPE_NAMES = {"美食", "住宿", "景点", "特色体验"};

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/play.json");
		s.route("/play/list", PlayArea::list);
		s.route("/play/detail", PlayArea::detail);
		s.route("/play/subject", PlayArea::subject);
		s.route("/play/create", PlayArea::create);
		s.route("/play/delete", PlayArea::delete);
		s.route("/play/baseInfo", PlayArea::baseInfo);
		s.route("/user/bindSns", PlayArea::bindSns);
		s.route("/place/search", PlayArea::searchPlace);
		s.route("/place/nearby", PlayArea::nearbyPlace);
		s.route("/guide/getSubject", PlayArea::guideSubject);
	}

	/** The user of the request: its userId, else the last user logged in from this client. */
	static JSONObject viewer(Req r) {
		JSONObject user = r.store.find("users", "userId", r.get("userId"));
		return user != null ? user : AccountArea.sessionUser(r);
	}

	static Object list(Req r) {
		String userId = r.get("userId", "");
		String spotId = r.get("spotId", "");
		String type = r.get("type", "");
		List<JSONObject> plays = new ArrayList<>();
		for (Object o : r.store.list("plays")) {
			JSONObject p = (JSONObject) o;
			if ((userId.isEmpty() || userId.equals(p.getString("userId"))) && (spotId.isEmpty() || spotId.equals(p.getString("spotId")))
					&& (type.isEmpty() || type.equals(String.valueOf(type(p))))) {
				plays.add(p);
			}
		}
		// newest (last stored) first; sort 2: most praised first
		Collections.reverse(plays);
		if ("2".equals(r.get("sort"))) {
			plays.sort((a, b) -> count(r.store, b, 3) - count(r.store, a, 3));
		}
		int pageSize = Math.max(1, Math.min(100, r.getInt("pageSize", 100)));
		int pageNo = Math.max(1, r.getInt("pageNo", 1));
		int from = Math.min(plays.size(), (pageNo - 1) * pageSize);
		int to = Math.min(plays.size(), from + pageSize);
		JSONObject viewer = AccountArea.sessionUser(r);
		JSONArray list = new JSONArray();
		for (JSONObject p : plays.subList(from, to)) {
			list.add(full(r, p, viewer));
		}
		return ok("list", list, "pageinfo", json("hasNext", to < plays.size() ? "1" : "0", "pageNo", pageNo, "pageSize", pageSize));
	}

	static int type(JSONObject p) {
		if (p.containsKey("type")) {
			return p.getIntValue("type");
		}
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equals(p.getString("typeName"))) {
				return i;
			}
		}
		return 2;
	}

	/** Praises (type 3) or wishes (type 1) of a play. */
	static int count(Store store, JSONObject p, int type) {
		int n = 0;
		for (Object o : store.list("favorites")) {
			JSONObject f = (JSONObject) o;
			if ("3".equals(f.getString("category")) && f.getIntValue("type") == type && p.getString("playId").equals(f.getString("businessId"))) {
				n++;
			}
		}
		return n;
	}

	/** {count, businessId (the viewer's favoriteId), selected} */
	static JSONObject kv(Store store, JSONObject p, int type, JSONObject viewer) {
		JSONObject mine = null;
		for (Object o : store.list("favorites")) {
			JSONObject f = (JSONObject) o;
			if (viewer != null && "3".equals(f.getString("category")) && f.getIntValue("type") == type
					&& p.getString("playId").equals(f.getString("businessId")) && viewer.getString("userId").equals(f.getString("userId"))) {
				mine = f;
			}
		}
		return json("count", count(store, p, type), "businessId", mine == null ? null : mine.get("favoriteId"), "selected", mine == null ? 0 : 1);
	}

	static JSONObject city(Store store, String spotId) {
		return spotId == null ? null : DestinationArea.city(store, spotId);
	}

	/** A stored play in the shape of data/TGPlay (and PlayDetail.detail). */
	static JSONObject full(Req r, JSONObject p, JSONObject viewer) {
		JSONArray images = p.getJSONArray("imageList");
		if (images == null) {
			images = new JSONArray();
			images.add(json("image", p.get("thumbnail"), "thumbnail", p.get("thumbnail"), "baseImage", p.get("thumbnail"), "isCover", true));
		}
		JSONObject cover = images.isEmpty() ? json() : images.getJSONObject(0);
		for (Object o : images) {
			if (((JSONObject) o).getBooleanValue("isCover")) {
				cover = (JSONObject) o;
			}
		}
		JSONObject city = city(r.store, p.getString("spotId"));
		JSONObject place = p.containsKey("placeInfo") ? p.getJSONObject("placeInfo")
				: json("name", p.get("title"), "cityName", city == null ? "" : city.get("name"), "spotId", p.get("spotId"));
		JSONObject author = r.store.find("users", "userId", p.get("userId"));
		JSONObject userInfo = author == null ? json("userId", p.get("userId"), "name", "", "logo", "", "summary", "")
				: json("userId", author.get("userId"), "name", author.get("name"), "logo", author.get("logo"),
						"summary", author.containsKey("label") ? author.get("label") : author.get("summary"));
		int type = type(p);
		return json("playId", p.get("playId"), "userId", p.get("userId"), "title", p.get("title"), "summary", p.get("summary"),
				"type", type, "typeName", TYPE_NAMES[type], "shareType", p.get("shareType"), "thumbnail", cover.get("thumbnail"),
				"imageList", images, "coverImage", json("image", cover.get("image"), "thumbnail", cover.get("thumbnail"), "baseImage", cover.get("baseImage")),
				"placeId", place.get("placeId"), "placeInfo", place, "userInfo", userInfo,
				"commendInfo", kv(r.store, p, 3, viewer), "favoriteInfo", kv(r.store, p, 1, viewer), "shareInfo", share(r, p, cover));
	}

	static JSONObject share(Req r, JSONObject p, JSONObject cover) {
		return json("title", p.get("title"), "description", p.get("summary"), "image", cover.get("image"),
				"url", r.base() + "/web/play/" + p.get("playId"));
	}

	static Object detail(Req r) {
		JSONObject p = r.store.find("plays", "playId", r.get("playId"));
		if (p == null) {
			return status(1);
		}
		JSONObject detail = full(r, p, AccountArea.sessionUser(r));
		JSONObject author = r.store.find("users", "userId", p.get("userId"));
		JSONObject user = json("userId", p.get("userId"));
		if (author != null) {
			JSONArray comments = DestinationArea.comments(r.store, author.getString("userId"));
			int sum = 0;
			for (Object o : comments) {
				sum += ((JSONObject) o).getIntValue("grade");
			}
			user = json("userId", author.get("userId"), "name", author.get("name"), "logo", author.get("logo"),
					"label", author.get("label"), "livingCity", author.get("city"), "commentCount", comments.size(),
					"commentGrade", comments.isEmpty() ? 0 : Math.round((float) sum / comments.size()),
					"hasIcePrice", 0, "icePriceText", "", "infoList", new JSONArray());
		}
		return ok("title", p.get("title"), "detail", detail, "user", user);
	}

	static Object subject(Req r) {
		JSONObject subject = r.store.find("playSubjects", "subjectId", r.get("subjectId"));
		if (subject == null) {
			return status(1);
		}
		JSONObject viewer = AccountArea.sessionUser(r);
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("plays")) {
			JSONObject p = (JSONObject) o;
			if (subject.getString("spotId").equals(p.getString("spotId"))
					&& (!subject.containsKey("type") || subject.getIntValue("type") == type(p))) {
				list.add(0, full(r, p, viewer));
			}
		}
		return ok("data", json("title", subject.get("title"), "list", list));
	}

	static Object create(Req r) {
		JSONObject user = viewer(r);
		JSONArray images = r.get("imageList") == null ? new JSONArray() : JSON.parseArray(r.get("imageList"));
		JSONObject place = r.get("placeInfo") == null ? null : JSON.parseObject(r.get("placeInfo"));
		if (user == null || r.get("title", "").trim().isEmpty() || r.get("summary", "").trim().length() < 30 || images.isEmpty()
				|| place == null || place.getString("name") == null || place.getString("name").isEmpty()) {
			return status(1);
		}
		for (Object o : images) {
			JSONObject image = (JSONObject) o;
			if (image.getString("image") == null) {
				return status(1);
			}
			image.remove("filePath");
		}
		String playId = r.store.newId();
		place.put("placeId", place.getString("placeId") != null ? place.get("placeId") : playId);
		if (place.getString("cityName") == null) {
			place.put("cityName", place.get("spotName"));
		}
		int type = Math.max(0, Math.min(3, r.getInt("type", 0)));
		JSONObject play = json("playId", playId, "userId", user.get("userId"), "spotId", r.get("spotId", place.getString("spotId")),
				"title", r.get("title").trim(), "summary", r.get("summary").trim(), "type", type, "typeName", TYPE_NAMES[type],
				"shareType", r.get("shareType", ""), "status", "1", "imageList", images, "placeInfo", place);
		JSONObject full = full(r, play, user);
		play.put("thumbnail", full.get("thumbnail"));
		r.store.add("plays", play);
		user.put("playShareType", play.get("shareType"));
		return ok("playId", playId, "shareInfo", full.get("shareInfo"));
	}

	static Object delete(Req r) {
		JSONObject p = r.store.find("plays", "playId", r.get("playId"));
		JSONObject user = viewer(r);
		if (p == null || user == null || !user.getString("userId").equals(p.getString("userId"))) {
			return status(1);
		}
		r.store.list("plays").remove(p);
		return ok();
	}

	static Object baseInfo(Req r) {
		JSONObject user = r.store.find("users", "userId", r.get("userId"));
		if (user == null) {
			return status(1);
		}
		JSONObject coords = (JSONObject) r.store.value("cityCoords");
		JSONArray cities = new JSONArray();
		for (Object rg : r.store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				JSONObject city = (JSONObject) c;
				JSONArray at = coords.getJSONArray(city.getString("spotId"));
				if (at != null) {
					cities.add(json("spotId", city.get("spotId"), "name", city.get("name"), "spotName", city.get("name"),
							"lat", at.getString(0), "lng", at.getString(1)));
				}
			}
		}
		return ok("cityList", cities, "shareType", user.containsKey("playShareType") ? user.get("playShareType") : "",
				"weiboExpired", user.containsKey("weibo") ? 0 : 1);
	}

	/** Type 2 (Weibo) keeps the authorization's data on the user. */
	static Object bindSns(Req r) {
		JSONObject user = r.store.find("users", "userId", r.get("userId"));
		if (user == null || r.get("data", "").isEmpty()) {
			return status(1);
		}
		if (r.getInt("type", 0) == 2) {
			user.put("weibo", JSON.parseObject(r.get("data")));
		}
		return ok();
	}

	static Object searchPlace(Req r) {
		String cityId = r.get("cityId", "");
		String keyword = r.get("keyword", "");
		int type = r.getInt("destType", -1);
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("places")) {
			JSONObject place = (JSONObject) o;
			if ((cityId.isEmpty() || cityId.equals(place.getString("spotId"))) && (type < 0 || type == place.getIntValue("type"))
					&& place.getString("name").contains(keyword)) {
				list.add(place);
			}
		}
		return ok("resultList", list);
	}

	/** Places of the type within 20 km of location ("lat,lng"), nearest first. */
	static Object nearbyPlace(Req r) {
		String[] at = r.get("location", "").split(",");
		if (at.length != 2) {
			return status(1);
		}
		double lat = Double.parseDouble(at[0]);
		double lng = Double.parseDouble(at[1]);
		int type = r.getInt("type", -1);
		List<JSONObject> near = new ArrayList<>();
		for (Object o : r.store.list("places")) {
			JSONObject place = (JSONObject) o;
			if ((type < 0 || type == place.getIntValue("type")) && km(place, lat, lng) < 20) {
				near.add(place);
			}
		}
		near.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
		return ok("resultList", near);
	}

	static double km(JSONObject place, double lat, double lng) {
		double dLat = Math.toRadians(place.getDoubleValue("lat") - lat);
		double dLng = Math.toRadians(place.getDoubleValue("lng") - lng) * Math.cos(Math.toRadians(lat));
		return 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
	}

	/** G1 subject: the subject, the locals of its spot (as G1 guides) and its share. */
	static Object guideSubject(Req r) {
		JSONObject subject = r.store.find("subjects", "id", r.get("subjectId"));
		if (subject == null) {
			return status(1);
		}
		JSONArray guides = new JSONArray();
		for (JSONObject u : DestinationArea.locals(r.store, subject.getString("spotId"))) {
			guides.add(DestinationArea.guide(r.store, u));
		}
		return ok("subject", subject, "guideList", guides, "share", json("title", subject.get("title"),
				"description", subject.get("description"), "image", subject.get("thumbnail"), "url", r.base() + "/web/subject/" + subject.get("id")));
	}
}
