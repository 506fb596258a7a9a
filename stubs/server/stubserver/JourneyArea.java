// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Journeys and journey templates, in "journeys" (seed/journey.json holds the sample journey shown
 * to new guests). A demand sent to a local gets a draft journey (status 0) for that local to fill
 * in ({@link #draftFor}); /journey/add by its maker stores the days (status 1 once made, 2 when
 * changed after), and isSaveTemplate=1 also keeps a copy as a template of the sender. Only the
 * maker (the user last logged in from this client) may change a journey or a template.
 * /demandJourney/info lists the demands between two users with their journeys; /journey/detail
 * computes the total, the day preview and the demand from what is stored.
 */
public class JourneyArea implements Area {

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/journey.json");
		s.route("/demandJourney/info", JourneyArea::demandJourneyInfo);
		s.route("/journey/detail", JourneyArea::journeyDetail);
		s.route("/journey/add", JourneyArea::addJourney);
		s.route("/journey/addWithTemplate", JourneyArea::addWithTemplate);
		s.route("/journeyTemplate/list", JourneyArea::templateList);
		s.route("/journeyTemplate/delete", JourneyArea::deleteTemplate);
	}

	/** The draft journey of a stored demand, made by the local it was sent to. */
	static void draftFor(Store store, JSONObject demand) {
		if (demand.getString("toUserId") == null) {
			return;
		}
		JSONArray days = new JSONArray();
		int n = demand.getIntValue("travelDays");
		for (int i = 1; i <= n; i++) {
			days.add(json("dayIndex", i, "places", new JSONArray()));
		}
		store.add("journeys", json("journeyId", store.newId(), "demandId", demand.get("demandId"),
				"userId", demand.get("toUserId"), "toUserId", demand.get("userId"), "isTemplate", 0, "status", 0,
				"travelDays", n, "list", days));
	}

	static String sessionUserId(Req r) {
		JSONObject user = AccountArea.sessionUser(r);
		return user == null ? null : user.getString("userId");
	}

	/** The viewer's demands with toUserId, either way round, newest first. */
	static Object demandJourneyInfo(Req r) {
		String me = r.get("userId", ""), other = r.get("toUserId", "");
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("demands")) {
			JSONObject d = (JSONObject) o;
			boolean mine = me.equals(d.getString("userId")) && other.equals(d.getString("toUserId"));
			boolean theirs = other.equals(d.getString("userId")) && me.equals(d.getString("toUserId"));
			if (!mine && !theirs) {
				continue;
			}
			JSONObject j = r.store.find("journeys", "demandId", d.get("demandId"));
			int status = j == null ? 0 : j.getIntValue("status");
			// the local always opens the journey to fill it in; the guest sees the demand until it is made
			boolean journey = j != null && (theirs || status > 0);
			String date = d.get("year") + "-" + d.getString("month") + "-" + d.getString("day");
			JSONObject info = json("demandId", d.get("demandId"),
					"title", (d.getString("city") == null ? "" : d.getString("city")) + d.getString("travelDays") + "天定制行程",
					"subTitle", "出发日期 " + date, "days", d.get("travelDays"), "startDate", date,
					"updateText", status == 2 ? "行程已更新" : null, "operText", journey ? "查看行程" : "查看需求",
					"canEdit", mine ? 1 : 0, "list", DemandArea.detail(d).getJSONArray("list"));
			list.add(0, json("viewType", 0, "forwardType", journey ? 2 : 1, "demandInfo", info,
					"journeyInfo", json("journeyId", j == null ? 0 : j.get("journeyId"), "status", status)));
		}
		return ok("journeyExampleId", r.store.value("journeyExampleId"), "canDemandAdd", me.equals(other) ? 0 : 1,
				"cardText", r.store.value("journeyCardText"), "list", list);
	}

	static Object journeyDetail(Req r) {
		JSONObject j = r.store.find("journeys", "journeyId", r.get("journeyId"));
		if (j == null) {
			return status(1);
		}
		float sum = 0;
		JSONArray preview = new JSONArray();
		for (Object o : j.getJSONArray("list")) {
			JSONObject day = (JSONObject) o;
			sum += day.getFloatValue("airportServicePrice") + day.getFloatValue("carServicePrice");
			// one line per kind of place (2 sights, 1 stays, 0 food), the names joined
			String[] names = new String[3];
			String title = null;
			for (Object p : day.getJSONArray("places") == null ? new JSONArray() : day.getJSONArray("places")) {
				JSONObject place = (JSONObject) p;
				int type = Math.max(0, Math.min(2, place.getIntValue("type")));
				names[type] = names[type] == null ? place.getString("name") : names[type] + "、" + place.getString("name");
				title = title == null ? place.getString("spotName") : title;
			}
			JSONArray placeList = new JSONArray();
			for (int t = 2; t >= 0; t--) {
				if (names[t] != null) {
					placeList.add(json("type", t, "place", names[t]));
				}
			}
			preview.add(json("dayIndex", day.get("dayIndex"), "title", title == null ? "" : title,
					"description", day.get("baseInfo"), "placeList", placeList));
		}
		JSONObject d = r.store.find("demands", "demandId", j.get("demandId"));
		JSONObject demand = d == null ? null : json("demandId", d.get("demandId"), "withWho", d.get("withWho"),
				"days", d.get("travelDays"), "travelDays", d.get("travelDays"), "playType", d.get("playType"),
				"startDate", d.get("year") + "-" + d.getString("month") + "-" + d.getString("day"), "hasStartDate", 1,
				"list", DemandArea.detail(d).getJSONArray("list"));
		JSONObject guide = r.store.find("users", "userId", j.get("userId"));
		boolean template = j.getIntValue("isTemplate") == 1;
		String me = sessionUserId(r);
		return ok("journeyId", j.get("journeyId"), "sumPirce", sum, "isTemplate", j.get("isTemplate"),
				"previewList", preview.toJSONString(), "guideName", guide == null ? null : guide.get("name"),
				"canDraft", 0, "canSaveTemplate", template ? 0 : 1,
				"canEdit", me != null && me.equals(j.getString("userId")) ? 1 : 0,
				"summary", j.get("summary"), "demandInfo", demand, "list", j.get("list"));
	}

	/** Stores the days of a journey (new, or one the sender made); isSaveTemplate=1 also keeps a template copy. */
	static Object addJourney(Req r) {
		JSONArray days;
		try {
			days = JSON.parseArray(r.get("journeyDayList", ""));
		} catch (RuntimeException e) {
			days = null;
		}
		String me = sessionUserId(r);
		if (days == null || days.isEmpty() || me == null) {
			return status(1);
		}
		JSONObject j;
		if (r.getInt("journeyId", 0) > 0) {
			j = r.store.find("journeys", "journeyId", r.get("journeyId"));
			if (j == null || !me.equals(j.getString("userId"))) {
				return status(1);
			}
			if (j.getIntValue("isTemplate") == 0) {
				j.put("status", j.getIntValue("status") == 0 ? 1 : 2);
			}
		} else {
			j = r.store.add("journeys", json("journeyId", r.store.newId(), "userId", me,
					"isTemplate", r.getInt("isTemplate", 0) == 1 ? 1 : 0, "status", 1));
		}
		j.put("list", days);
		j.put("travelDays", days.size());
		j.put("summary", r.get("summary"));
		j.put("withWho", r.get("withWho"));
		j.put("playType", r.get("playType"));
		if (r.getInt("isSaveTemplate", 0) == 1) {
			r.store.add("journeys", json("journeyId", r.store.newId(), "userId", me, "isTemplate", 1, "status", 0,
					"list", days, "travelDays", days.size(), "summary", r.get("summary")));
		}
		return ok("journeyId", j.get("journeyId"));
	}

	/** A template of the sender, or null. */
	static JSONObject template(Req r, String id) {
		JSONObject t = r.store.find("journeys", "journeyId", id);
		String me = sessionUserId(r);
		return t == null || t.getIntValue("isTemplate") != 1 || me == null || !me.equals(t.getString("userId")) ? null : t;
	}

	static Object addWithTemplate(Req r) {
		JSONObject t = template(r, r.get("templateId"));
		JSONObject j = r.store.find("journeys", "journeyId", r.get("journeyId"));
		if (t == null || j == null || j.getIntValue("isTemplate") == 1 || !t.getString("userId").equals(j.getString("userId"))) {
			return status(1);
		}
		j.put("list", JSON.parseArray(t.getJSONArray("list").toJSONString()));
		j.put("travelDays", t.get("travelDays"));
		j.put("status", j.getIntValue("status") == 0 ? 1 : 2);
		return ok();
	}

	static Object templateList(Req r) {
		JSONArray list = new JSONArray();
		String me = sessionUserId(r);
		for (Object o : r.store.list("journeys")) {
			JSONObject t = (JSONObject) o;
			if (t.getIntValue("isTemplate") != 1 || me == null || !me.equals(t.getString("userId"))) {
				continue;
			}
			StringBuilder places = new StringBuilder();
			for (Object d : t.getJSONArray("list")) {
				JSONArray ps = ((JSONObject) d).getJSONArray("places");
				for (Object p : ps == null ? new JSONArray() : ps) {
					places.append(places.length() == 0 ? "" : "、").append(((JSONObject) p).getString("name"));
				}
			}
			JSONArray rows = new JSONArray();
			rows.add(json("title", "天数", "value", t.getJSONArray("list").size() + "天"));
			rows.add(json("title", "地点", "value", places.length() == 0 ? "无" : places.toString()));
			list.add(json("viewType", 0, "forwardType", 2, "demandInfo", json("title",
					t.getString("summary") == null ? t.getJSONArray("list").size() + "天行程模版" : t.getString("summary"),
					"operText", "编辑模版", "list", rows), "journeyInfo", json("journeyId", t.get("journeyId"), "status", 0)));
		}
		return ok("data", json("list", list));
	}

	static Object deleteTemplate(Req r) {
		JSONObject t = template(r, r.get("journeyId"));
		if (t == null) {
			return status(1);
		}
		r.store.list("journeys").remove(t);
		return ok();
	}
}
