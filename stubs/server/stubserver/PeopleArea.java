// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Local people's pages: a user's profile (/user/profile) computed from the stored users, their
 * services, plays and comments (seed/home.json); the head of a person's message page
 * (/message/getToUserInfo, /message/warn); guide favourites (/favorite/add, /favorite/delete)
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
		JSONArray comments = new JSONArray();
		int sum = 0;
		for (Object o : r.store.list("homeComments")) {
			JSONObject c = (JSONObject) o;
			if (userId.equals(c.getString("guideId"))) {
				comments.add(c);
				sum += c.getIntValue("grade");
			}
		}
		int grade = comments.isEmpty() ? 0 : Math.round((float) sum / comments.size());
		JSONArray defaults = new JSONArray();
		defaults.addAll(comments.subList(0, Math.min(1, comments.size())));
		return ok("user", user, "guideServiceList", services, "playList", plays,
				"comment", json("count", comments.size(), "grade", grade, "defaults", defaults, "all", comments));
	}

	static Object toUserInfo(Req r) {
		JSONObject to = r.store.find("users", "userId", r.get("toUserId", ""));
		if (to == null) {
			return status(1);
		}
		return ok("type", to.get("type"), "city", to.get("city"),
				"toUser", json("userId", to.get("userId"), "name", to.get("name"), "logo", to.get("logo")),
				"user", json("serviceCity", to.get("city"), "canDemandAdd", to.getIntValue("type") == 2 ? 1 : 0));
	}

	static Object addFavorite(Req r) {
		if (r.store.find("users", "userId", r.get("guideId", "")) == null || r.get("userId", "").isEmpty()) {
			return status(1);
		}
		JSONObject f = r.store.add("favorites", json("favoriteId", r.store.newId(), "guideId", r.get("guideId"),
				"userId", r.get("userId")));
		return ok("favoriteId", f.get("favoriteId"));
	}

	static Object deleteFavorite(Req r) {
		JSONObject f = r.store.find("favorites", "favoriteId", r.get("favoriteIds", ""));
		if (f == null || !f.getString("userId").equals(r.get("userId"))) {
			return status(1);
		}
		r.store.list("favorites").remove(f);
		return ok();
	}
}
