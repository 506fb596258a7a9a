// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * Chat and notices. The messages are those /message/send keeps in "messages" (OrderArea.book, with
 * the time it got them as sentAt): /message/contact lists the user's peers, each with the last
 * message between them, newest first, and the customer service (kefuId) as kefu; /message/chatLog
 * gives the messages between userId and toUserId, oldest first, with both users. /activity/read
 * marks the notice of activityId as read, so /activity/list (HomeArea) shows it with isNew 0. An
 * unknown user answers status 502.
 */
public class ChatArea implements Area {

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/chat.json");
		s.route("/message/contact", ChatArea::contacts);
		s.route("/message/chatLog", ChatArea::chatLog);
		s.route("/activity/read", ChatArea::readActivity);
	}

	static Object contacts(Req r) {
		String me = r.get("userId", "");
		if (r.store.find("users", "userId", me) == null) {
			return status(502);
		}
		String kefuId = String.valueOf(r.store.value("kefuId"));
		Map<String, JSONObject> last = new LinkedHashMap<>();
		for (JSONObject m : between(r, me, null)) {
			String peer = me.equals(m.getString("userId")) ? m.getString("toUserId") : m.getString("userId");
			last.remove(peer);
			last.put(peer, m);
		}
		List<String> peers = new ArrayList<>(last.keySet());
		JSONArray list = new JSONArray();
		for (int i = peers.size() - 1; i >= 0; i--) {
			if (!peers.get(i).equals(kefuId)) {
				list.add(contact(r, peers.get(i), last.get(peers.get(i))));
			}
		}
		return ok("list", list, "kefu", contact(r, kefuId, last.get(kefuId)));
	}

	static JSONObject contact(Req r, String userId, JSONObject message) {
		JSONObject user = r.store.find("users", "userId", userId);
		return json("toUserId", userId, "toUserName", user == null ? "" : user.get("name"),
				"toUserLogo", user == null ? "" : user.get("logo"), "message", message == null ? "" : text(message),
				"time", time(message == null ? System.currentTimeMillis() : message.getLongValue("sentAt")), "tag", "", "type", 0);
	}

	static Object chatLog(Req r) {
		JSONObject user = r.store.find("users", "userId", r.get("userId", ""));
		JSONObject toUser = r.store.find("users", "userId", r.get("toUserId", ""));
		if (user == null || toUser == null) {
			return status(502);
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : between(r, user.getString("userId"), toUser.getString("userId"))) {
			JSONObject item = new JSONObject(true);
			item.putAll(m);
			item.put("time", time(m.getLongValue("sentAt")));
			item.put("content", MineArea.decoded(m.getString("content")));
			list.add(item);
		}
		return ok("list", list, "user", user, "toUser", toUser);
	}

	static Object readActivity(Req r) {
		JSONObject notice = r.store.find("activityList", "activityId", r.get("activityId"));
		if (notice == null) {
			return status(1);
		}
		notice.put("isNew", 0);
		return ok();
	}

	static final String[][] ZONES = {{"东京", "Asia/Tokyo"}, {"大阪", "Asia/Tokyo"}, {"曼谷", "Asia/Bangkok"},
		{"首尔", "Asia/Seoul"}, {"新加坡", "Asia/Singapore"}, {"巴黎", "Europe/Paris"}, {"伦敦", "Europe/London"},
		{"罗马", "Europe/Rome"}, {"纽约", "America/New_York"}, {"洛杉矶", "America/Los_Angeles"}, {"悉尼", "Australia/Sydney"}};

	/**
	 * What /message/getToUserInfo tells of the peer for chatting: isFirst 1 while no message passed
	 * between userId and the peer, the peer's time zone (by city), flag image and living city.
	 */
	static JSONObject peerInfo(Req r, JSONObject to) {
		String zone = "Asia/Shanghai";
		for (String[] z : ZONES) {
			if (z[0].equals(to.getString("city"))) {
				zone = z[1];
			}
		}
		boolean first = between(r, r.get("userId", ""), to.getString("userId")).isEmpty();
		return json("isFirst", first ? 1 : 0, "timezone", zone, "flag", r.base() + "/img/flag_" + zone.replace('/', '_') + ".png",
				"livingCity", to.get("city") == null ? "" : to.get("city"), "supportYunxin", 1);
	}

	/** The stored chat messages of me (with peer, or with anyone when peer is null), in the order sent. */
	static List<JSONObject> between(Req r, String me, String peer) {
		List<JSONObject> found = new ArrayList<>();
		for (Object o : r.store.list("messages")) {
			JSONObject m = (JSONObject) o;
			String from = m.getString("userId");
			String to = m.getString("toUserId");
			if (from == null || to == null || !(me.equals(from) || me.equals(to))) {
				continue;
			}
			if (peer == null || peer.equals(me.equals(from) ? to : from)) {
				found.add(m);
			}
		}
		return found;
	}

	/** What the message list shows of a message: its text, or [图片] / [语音]. */
	static String text(JSONObject m) {
		String type = m.getString("chatType");
		return "2".equals(type) ? "[图片]" : "3".equals(type) ? "[语音]" : MineArea.decoded(m.getString("content"));
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
