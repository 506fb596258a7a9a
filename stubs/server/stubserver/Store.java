// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's state, in memory: named collections (JSON arrays of objects) loaded from the seed
 * files of the areas, plus what requests add; uploaded files by path. Tests read it to see what
 * the app sent.
 */
public class Store {

	private final JSONObject data = new JSONObject();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private long nextId = 1000;

	/** Reads a seed file shipped beside the server classes; its top-level keys become collections
	 * (a list seeded by two areas holds both). */
	public synchronized void seed(String resource) {
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("seed file missing: " + resource);
			}
			JSONObject json = JSON.parseObject(new String(Req.readAll(in), "UTF-8"));
			for (String key : json.keySet()) {
				Object old = data.get(key);
				if (old instanceof JSONArray && json.get(key) instanceof JSONArray) {
					((JSONArray) old).addAll(json.getJSONArray(key));
				} else {
					data.put(key, json.get(key));
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A collection (created empty when absent). */
	public synchronized JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** A seeded value of any JSON type (an object, a list), or null. */
	public synchronized Object value(String name) {
		return data.get(name);
	}

	/** Appends an item to a collection and returns it. */
	public synchronized JSONObject add(String name, JSONObject item) {
		list(name).add(item);
		return item;
	}

	/** The first item of a collection whose field equals value (compared as text), or null. */
	public synchronized JSONObject find(String name, String field, Object value) {
		for (Object o : list(name)) {
			JSONObject item = (JSONObject) o;
			if (value != null && String.valueOf(value).equals(item.getString(field))) {
				return item;
			}
		}
		return null;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** Keeps a file; the path is what a later GET of that path serves. */
	public synchronized void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}
}
