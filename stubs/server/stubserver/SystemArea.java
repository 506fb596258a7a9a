// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.status;

/**
 * System, reference-data and upload endpoints: system/init, country and city lists, query terms,
 * help, the Xiaomi push id (kept as the regId of the client's user), app list, flights and airports, upload with the files it serves, error log; placeholder
 * images under /img/. Seed: seed/system.json (also the label, language, industry, age, gender,
 * constellation and car query lists other areas put in their answers).
 */
public class SystemArea implements Area {

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/system.json");
		s.route("/system/init", SystemArea::init);
		s.route("/data/countryList", r -> ok("list", r.store.list("countryList")));
		s.route("/utils/searchCity", SystemArea::searchCity);
		s.route("/utils/queryTerm", r -> ok("data", json("list", r.store.list("queryTerm"))));
		s.route("/utils/updateMiPush", r -> {
			JSONObject user = ServiceArea.user(r);
			if (user == null || r.get("regId", "").isEmpty()) {
				return status(502);
			}
			user.put("regId", r.get("regId"));
			return ok();
		});
		s.route("/utils/getKefu", r -> ok("userId", r.store.value("kefuId"), "data", json("userId", r.store.value("kefuId"))));
		s.route("/help/list", r -> ok("helpList", r.store.list("helpList")));
		s.route("/app/list", r -> ok("pageinfo", json("hasNext", "0"), "list", r.store.list("appList")));
		s.route("/utils/getFlight", SystemArea::flight);
		s.route("/utils/getAirport", SystemArea::airports);
		s.route("/utils/upload", SystemArea::upload);
		s.route("/utils/errorLog", r -> {
			JSONObject log = json("time", System.currentTimeMillis());
			log.putAll(r.params);
			r.store.add("errorLog", log);
			return ok();
		});
		s.route("/files/", SystemArea::file);
		s.route("/img/", r -> new StubServer.Reply(200, "image/png", png(r.path.hashCode())));
	}

	/** The user id of this device (header or parameter deviceId), a new visitor when unknown. */
	static Object init(Req r) {
		String deviceId = r.get("deviceId", r.headers.get("deviceid"));
		JSONObject user = deviceId == null ? null : r.store.find("users", "deviceId", deviceId);
		if (user == null) {
			user = r.store.add("users", json("userId", r.store.newId(), "deviceId", deviceId, "type", 1, "name", "游客"));
		}
		return ok("userId", user.getString("userId"), "data", json("userId", user.getString("userId")));
	}

	/**
	 * The city tree, led by a "hot" group of the cities marked hot; each city's business names what
	 * it has: 目的地, then 当地人 (locals), the names of the service types they offer, 私房发现 (plays).
	 */
	static Object searchCity(Req r) {
		JSONArray spots = new JSONArray();
		JSONArray hot = new JSONArray();
		for (Object o : r.store.list("spotList")) {
			JSONObject region = (JSONObject) ((JSONObject) o).clone();
			JSONArray cities = new JSONArray();
			for (Object c : region.getJSONArray("cityList")) {
				JSONObject city = (JSONObject) ((JSONObject) c).clone();
				String spotId = city.getString("spotId");
				StringBuilder business = new StringBuilder("目的地");
				if (!DestinationArea.locals(r.store, spotId).isEmpty()) {
					business.append(",当地人");
				}
				for (int type : DestinationArea.serviceTypes(r.store, spotId)) {
					business.append(',').append(ServiceArea.typeName(type));
				}
				if (r.store.find("plays", "spotId", spotId) != null) {
					business.append(",私房发现");
				}
				city.put("business", business.toString());
				cities.add(city);
				if (city.getIntValue("hot") == 1) {
					hot.add(city);
				}
			}
			region.put("cityList", cities);
			spots.add(region);
		}
		spots.add(0, json("key", "hot", "name", "热门", "cityList", hot));
		return ok("data", json("isSub", 0, "kefuId", r.store.value("kefuId"), "spotList", spots));
	}

	static Object flight(Req r) {
		JSONObject flight = r.store.find("flights", "flightNo", r.get("flightNo", "").toUpperCase());
		return flight == null ? status(1) : ok("flight", flight);
	}

	static Object airports(Req r) {
		JSONArray list = new JSONArray();
		// the service application names the city by its spotId
		JSONObject city = r.get("spotCode") == null ? null : ServiceArea.city(r, r.get("spotCode"));
		String spotCode = city == null ? r.get("spotCode") : city.getString("spotCode");
		for (Object o : r.store.list("airports")) {
			JSONObject a = (JSONObject) o;
			if ((r.get("city") == null || r.get("city").equals(a.getString("city")))
					&& (spotCode == null || spotCode.equals(a.getString("spotCode")))) {
				list.add(a);
			}
		}
		return ok("airportList", list);
	}

	/** Keeps the file part (named resource, or logo) and answers the URL a later GET serves it at. */
	static Object upload(Req r) {
		Req.Part part = r.files.containsKey("resource") ? r.files.get("resource") : r.files.get("logo");
		if (part == null) {
			return status(20);
		}
		String name = part.fileName;
		String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.'))
				: "2".equals(r.get("type")) ? ".amr" : ".jpg";
		String path = "/files/" + r.store.newId() + ext;
		r.store.putFile(path, part.data);
		String url = r.base() + path;
		r.store.add("uploads", json("url", url, "path", path, "key", r.get("key"), "type", r.get("type"),
				"duration", r.get("duration"), "size", part.data.length));
		return ok("url", url, "data", json("url", url));
	}

	static Object file(Req r) {
		byte[] bytes = r.store.file(r.path);
		if (bytes == null) {
			return new StubServer.Reply(404, "text/plain", new byte[0]);
		}
		String p = r.path.toLowerCase();
		String type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
		return new StubServer.Reply(200, type, bytes);
	}

	/** A 48x48 PNG of one colour (chosen by seed). */
	static byte[] png(int seed) throws IOException {
		int size = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(0x40 | (seed & 0x7f));
				raw.write(0x40 | ((seed >> 8) & 0x7f));
				raw.write(0x40 | ((seed >> 16) & 0x7f));
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			z.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		out.writeInt(data.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
