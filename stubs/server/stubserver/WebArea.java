// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * The small HTML pages the web containers load, and the audio guide.
 * /web/<name> renders the stored page of that name (store list webPages, seed/web.json) with the
 * elements the JS bridges read: #get_data with data-title (getWebTitle) and data-applyServiceUrl,
 * .conn_guide with data-guideId (openGuideDetail), .conn_message with data-toUserId (openChatList).
 * /web/help/<id> renders a help entry (helpList of seed/system.json), /web/service/<serviceId> a
 * service (guideServices) with its local.
 * /audio/list answers a guide's audios of a spot (store list audios: audioId, spotId, guideId, name,
 * seconds, lock) with the spot (from spotList), the guide (from users) and its share; unknown spot
 * or guide: status 1. /audio/file/<audioId>.wav serves the audio: silence of its seconds.
 */
public class WebArea implements Area {

	static final int RATE = 8000;

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/web.json");
		s.route("/web/", WebArea::page);
		s.route("/audio/list", WebArea::audioList);
		s.route("/audio/file/", WebArea::audioFile);
	}

	static Object page(Req r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject page = r.store.find("webPages", "name", name);
		JSONObject help = r.path.startsWith("/web/help/") ? r.store.find("helpList", "id", name) : null;
		JSONObject service = r.path.startsWith("/web/service/") ? r.store.find("guideServices", "serviceId", name) : null;
		if (help != null) {
			page = json("title", help.get("title"), "body", help.get("content"));
		} else if (service != null) {
			page = json("title", service.get("title"), "body", service.get("description"), "guideId", service.get("userId"));
		}
		if (page == null) {
			return status(1);
		}
		StringBuilder html = new StringBuilder("<html><head><title>").append(page.getString("title"))
				.append("</title></head><body><div id=\"get_data\" data-title=\"").append(page.getString("title"))
				.append("\" data-applyServiceUrl=\"").append(r.base()).append("/web/apply_service?imei=")
				.append("\"></div><p>").append(page.getString("body")).append("</p>");
		String guideId = page.getString("guideId");
		if (guideId != null) {
			html.append("<a class=\"conn_guide\" data-guideId=\"").append(guideId).append("\">导游</a>");
			html.append("<a class=\"conn_message\" data-toUserId=\"").append(guideId).append("\">咨询</a>");
		}
		html.append("</body></html>");
		return new StubServer.Reply(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Object audioList(Req r) {
		JSONObject city = null;
		for (Object rg : r.store.list("spotList")) {
			for (Object c : ((JSONObject) rg).getJSONArray("cityList")) {
				if (r.get("spotId", "").equals(((JSONObject) c).getString("spotId"))) {
					city = (JSONObject) c;
				}
			}
		}
		JSONObject user = r.store.find("users", "userId", r.get("guideId", ""));
		if (city == null || user == null) {
			return status(1);
		}
		JSONArray audios = new JSONArray();
		int seconds = 0;
		for (Object o : r.store.list("audios")) {
			JSONObject a = (JSONObject) o;
			if (city.getString("spotId").equals(a.getString("spotId")) && user.getString("userId").equals(a.getString("guideId"))) {
				int sec = a.getIntValue("seconds");
				seconds += sec;
				audios.add(json("audioId", a.get("audioId"), "name", a.get("name"), "lock", a.getIntValue("lock"),
						"duration", String.format("%d'%02d\"", sec / 60, sec % 60),
						"url", r.base() + "/audio/file/" + a.get("audioId") + ".wav"));
			}
		}
		JSONObject spot = json("spotId", city.get("spotId"), "name", city.get("name"), "thumbnail", city.get("thumbnail"));
		JSONObject guide = json("guideId", user.get("userId"), "name", user.get("name"), "logo", user.get("logo"),
				"audioCount", audios.size(), "audioTime", String.format("%d'%02d\"", seconds / 60, seconds % 60));
		String title = user.getString("name") + "的" + city.getString("name") + "语音解说";
		JSONObject share = json("title", title, "description", title, "thumbnail", user.get("logo"),
				"url", r.base() + "/web/spot_guides",
				"audioUrl", audios.isEmpty() ? "" : audios.getJSONObject(0).getString("url"));
		return ok("spot", spot, "guide", guide, "audioList", audios, "share", share, "shareUrl", share.get("url"));
	}

	/** A WAV file (8 kHz, 8 bit, mono) of silence as long as the audio's seconds (at most 5). */
	static Object audioFile(Req r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject audio = r.store.find("audios", "audioId", name.replace(".wav", ""));
		if (audio == null) {
			return new StubServer.Reply(404, "text/plain", new byte[0]);
		}
		int n = RATE * Math.max(1, Math.min(5, audio.getIntValue("seconds")));
		byte[] wav = new byte[44 + n];
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(n);
		java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
		return new StubServer.Reply(200, "audio/wav", wav);
	}
}
