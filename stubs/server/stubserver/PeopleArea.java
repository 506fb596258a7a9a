// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Local people's pages: a user's profile (/user/profile) computed from the stored users, their
 * services, plays and comments (seed/home.json; no comment part for one without comments); the
 * head of a person's message page (/message/getToUserInfo, where user.serviceCity lists the cities
 * served by the local of the two: the one viewed, else the asker, userId or the last login;
 * /message/warn); guide, service and play favourites (/favorite/add, /favorite/delete)
 * stored under "favorites". An unknown user answers status 1.
 */
public class PeopleArea implements Area {

	@Override
	public void register(StubServer s) {
		s.route("/user/profile", PeopleArea::profile);
		s.route("/message/getToUserInfo", PeopleArea::toUserInfo);
		s.route("/message/warn", r -> ok("warnList", new JSONArray()));
		s.route("/favorite/add", PeopleArea::addFavorite);
		s.route("/favorite/delete", PeopleArea::deleteFavorite);
	}

	static Object profile(Req r) {
		String userId = r.get("userId", "");
		JSONObject user = r.store.find("users", "userId", userId);
		if (user == null) {
			return status(1);
		}
		JSONArray services = new JSONArray();
		for (Object o : r.store.list("guideServices")) {
			if (userId.equals(((JSONObject) o).getString("userId"))) {
				services.add(o);
			}
		}
		JSONArray plays = new JSONArray();
		for (Object o : r.store.list("plays")) {
			if (userId.equals(((JSONObject) o).getString("userId"))) {
				plays.add(o);
			}
		}
		// an unset label or language answers as empty text (the editor splits them)
		JSONObject shown = json("label", "", "language", "");
		shown.putAll(user);
		JSONObject comment = comment(r, userId);
		JSONObject reply = ok("user", shown, "car", user.containsKey("car") ? user.get("car") : json(), "imageList",
				user.containsKey("imageList") ? user.get("imageList") : new JSONArray(), "guideServiceList", services, "playList", plays,
				// what the profile editor reads too (data/UserProfile): the pick lists, ID photos, share
				"queryAgeList", r.store.list("queryAgeList"), "queryLabelList", r.store.list("queryLabelList"),
				"queryConstellationList", r.store.list("queryConstellationList"), "queryIndustryList", r.store.list("queryIndustryList"),
				"queryLanguageList", r.store.list("queryLanguageList"),
				"idImageList", user.containsKey("idImageList") ? user.get("idImageList") : new JSONArray(), "snsList", new JSONArray(),
				"share", json("title", user.get("name"), "description", user.get("summary"), "image", user.get("logo"), "url", r.base() + "/web/user/" + userId));
		if (comment.getIntValue("count") > 0) { // the person page shows the first comment whenever there is a comment
			reply.put("comment", comment);
		}
		return reply;
	}

	/** A local's comments (homeComments): count, rounded mean grade, the first as default, all. */
	static JSONObject comment(Req r, String userId) {
		JSONArray comments = new JSONArray();
		int sum = 0;
		for (Object o : r.store.list("homeComments")) {
			JSONObject c = (JSONObject) o;
			if (userId.equals(c.getString("guideId"))) {
				JSONObject guest = c.getString("userId") == null ? null : r.store.find("users", "userId", c.getString("userId"));
				JSONObject row = json("name", guest == null ? "旅行者" : guest.get("name"),
						"logo", guest == null ? r.base() + "/img/guest.png" : guest.get("logo"), "date", "", "type", 0);
				row.putAll(c);
				comments.add(row);
				sum += c.getIntValue("grade");
			}
		}
		int grade = comments.isEmpty() ? 0 : Math.round((float) sum / comments.size());
		JSONArray defaults = new JSONArray();
		defaults.addAll(comments.subList(0, Math.min(1, comments.size())));
		return json("count", comments.size(), "grade", grade, "defaults", defaults, "all", comments);
	}

	static Object toUserInfo(Req r) {
		JSONObject to = r.store.find("users", "userId", r.get("toUserId", ""));
		if (to == null) {
			return status(1);
		}
		JSONObject me = ServiceArea.user(r);
		JSONObject local = to.getIntValue("type") == 2 ? to : me != null && me.getIntValue("type") == 2 ? me : null;
		JSONObject reply = ok("type", to.get("type"), "city", to.get("city"),
				"toUser", json("userId", to.get("userId"), "name", to.get("name"), "logo", to.get("logo")),
				"user", json("serviceCity", local == null ? null : serviceCities(r.store, local), "canDemandAdd", to.getIntValue("type") == 2 ? 1 : 0));
		reply.putAll(ChatArea.peerInfo(r, to));
		return reply;
	}

	/** The cities a local serves, joined by commas: their own, then those of their services. */
	static String serviceCities(Store store, JSONObject local) {
		java.util.Set<String> cities = new java.util.LinkedHashSet<>();
		cities.add(local.getString("city"));
		for (Object o : store.list("guideServices")) {
			JSONObject sv = (JSONObject) o;
			if (local.getString("userId").equals(sv.getString("userId"))) {
				cities.add(sv.getString("city"));
			}
		}
		cities.remove(null);
		return String.join(",", cities);
	}

	static Object addFavorite(Req r) {
		if (r.store.find("users", "userId", r.get("guideId", "")) == null
				&& r.store.find("guideServices", "serviceId", r.get("serviceId", "")) == null
				&& r.store.find("plays", "playId", r.get("businessId", "")) == null || r.get("userId", "").isEmpty()) {
			return status(1);
		}
		for (Object o : r.store.list("favorites")) { // the same local or service favourited again: the one stored
			JSONObject old = (JSONObject) o;
			if (r.get("businessId") == null && old.get("businessId") == null && r.get("userId").equals(old.getString("userId"))
					&& Objects.equals(r.get("guideId"), old.getString("guideId")) && Objects.equals(r.get("serviceId"), old.getString("serviceId"))) {
				return ok("favoriteId", old.get("favoriteId"));
			}
		}
		JSONObject f = r.store.add("favorites", json("favoriteId", r.store.newId(), "guideId", r.get("guideId"),
				"serviceId", r.get("serviceId"), "userId", r.get("userId")));
		if (r.get("businessId") != null) { // a play (category 3): type 3 praise, 1 wish
			f.putAll(json("businessId", r.get("businessId"), "category", r.get("category", "3"), "type", r.get("type", "1")));
		}
		return ok("favoriteId", f.get("favoriteId"));
	}

	/** favoriteIds: one id or several joined by commas. */
	static Object deleteFavorite(Req r) {
		for (String id : r.get("favoriteIds", "").split(",")) {
			JSONObject f = r.store.find("favorites", "favoriteId", id.trim());
			if (f == null || !f.getString("userId").equals(r.get("userId"))) {
				return status(1);
			}
		}
		for (String id : r.get("favoriteIds", "").split(",")) {
			r.store.list("favorites").remove(r.store.find("favorites", "favoriteId", id.trim()));
		}
		return ok();
	}
}
