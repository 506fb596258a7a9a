// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Demands and the travel assistant: /demand/add (preview=1 computes the details without storing;
 * otherwise the demand is stored in "demands" for the sender, or the last user logged in from this
 * client), /demand/detail (computed from the stored demand), /talk/list (the script of
 * seed/demand.json) and /talk/submit (the answers are stored in "talks"; the guide offered is a
 * local of the city answered, or the first local). Missing days, adults or year answer status 1.
 */
public class DemandArea implements Area {

	static final String[][] LABELS = {
		{"city", "出游城市"}, {"travelDays", "游玩天数"}, {"adultCount", "成人"}, {"childCount", "儿童"},
		{"withWho", "和谁一起"}, {"playType", "游玩强度"}, {"restaurantPerPrice", "餐费预算"},
		{"lodgePrice", "住宿预算"}, {"weixin", "微信号"}, {"remark", "补充说明"},
	};
	static final String[] KEYS = {"toUserId", "city", "year", "month", "day", "travelDays", "adultCount",
		"childCount", "withWho", "playType", "needRestaurant", "restaurantPerPrice", "needLodge", "lodgeType",
		"lodgePrice", "weixin", "remark"};

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/demand.json");
		s.route("/demand/add", DemandArea::addDemand);
		s.route("/demand/detail", DemandArea::demandDetail);
		s.route("/talk/list", r -> ok("data", json("talkList", r.store.list("talkList"), "kefuId", r.store.value("kefuId"))));
		s.route("/talk/submit", DemandArea::submitTalk);
	}

	static Object addDemand(Req r) {
		JSONObject demand = new JSONObject();
		for (String k : KEYS) {
			if (!r.get(k, "").isEmpty()) {
				demand.put(k, r.get(k));
			}
		}
		if (!demand.containsKey("travelDays") || !demand.containsKey("adultCount") || !demand.containsKey("year")) {
			return status(1);
		}
		if (!"1".equals(r.get("preview"))) {
			JSONObject user = AccountArea.sessionUser(r);
			demand.put("userId", r.get("userId", user == null ? "" : user.getString("userId")));
			demand.put("demandId", r.store.newId());
			r.store.add("demands", demand);
			JourneyArea.draftFor(r.store, demand);
		}
		JSONObject data = detail(demand);
		return ok("data", data, "demandId", demand.get("demandId"));
	}

	static Object demandDetail(Req r) {
		JSONObject demand = r.store.find("demands", "demandId", r.get("demandId"));
		return demand == null ? status(1) : ok("data", detail(demand));
	}

	/** The demand's answers as title/value rows, the date first. */
	static JSONObject detail(JSONObject d) {
		JSONArray list = new JSONArray();
		list.add(json("title", "出游日期", "value", d.get("year") + "-" + d.getString("month") + "-" + d.getString("day")));
		for (String[] l : LABELS) {
			if (d.getString(l[0]) != null) {
				list.add(json("title", l[1], "value", d.get(l[0])));
			}
		}
		return json("demandId", d.get("demandId"), "canUseTemplate", 0, "canMakeJourney", 0, "list", list);
	}

	static Object submitTalk(Req r) {
		JSONObject talk = new JSONObject();
		talk.putAll(r.params);
		r.store.add("talks", talk);
		JSONObject guide = null;
		for (Object o : r.store.list("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getIntValue("type") == 2 && (guide == null || r.get("city", "").equals(u.getString("city"))
					&& !r.get("city", "").equals(guide.getString("city")))) {
				guide = u;
			}
		}
		return guide == null ? status(1) : ok("data", json("guide", json("guideId", guide.get("userId"), "name", guide.get("name"), "logo", guide.get("logo"))));
	}
}
