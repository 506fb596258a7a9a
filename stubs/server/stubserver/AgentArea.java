package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

import static stubserver.StubServer.json;

/**
 * The monitoring agent's hosts (com.ixnodor, ixnodor-mobile.xml): reports posted as the form field
 * rumData (kept in "agentReports", one item per upload, its records grouped by type), user info
 * (kept in "agentUserInfo"), the collector settings (code 1000 and the seeded "agentSetting"; each
 * request kept in "agentConfigRequests") and the server clock (milliseconds as text).
 * Seed: seed/agent.json.
 */
public class AgentArea implements Area {

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/agent.json");
		s.route("/mobile_rum/agentApi", AgentArea::report);
		s.route("/sdk/tsb/modify_user_info", r -> {
			r.store.add("agentUserInfo", new JSONObject(new LinkedHashMap<String, Object>(r.params)));
			return json("code", 1000);
		});
		s.route("/api/v1/getMobileSetting", r -> {
			r.store.add("agentConfigRequests", new JSONObject(new LinkedHashMap<String, Object>(r.params)));
			return json("code", 1000, "data", r.store.value("agentSetting"));
		});
		s.route("/server_clock", r -> new StubServer.Reply(200, "text/plain",
				String.valueOf(System.currentTimeMillis()).getBytes("UTF-8")));
	}

	static Object report(Req r) {
		String data = r.get("rumData");
		if (data == null) {
			return new StubServer.Reply(400, "application/json;charset=UTF-8", "{\"code\":1001}".getBytes());
		}
		JSONObject report;
		try {
			report = JSON.parseObject(data);
		} catch (Exception e) {
			// records are written by hand on the device; keep what can't be read as text
			report = json("raw", data);
		}
		r.store.add("agentReports", report);
		return json("code", 1000);
	}
}
