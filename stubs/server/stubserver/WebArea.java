// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import static stubserver.StubServer.status;

/**
 * The small HTML pages the web containers load: /web/<name> renders the stored page of that name
 * (store list webPages, seed/web.json) with the elements the JS bridges read: #get_data with
 * data-title (getWebTitle), .conn_guide with data-guideId (openGuideDetail).
 */
public class WebArea implements Area {

	@Override
	public void register(StubServer s) {
		s.store.seed("seed/web.json");
		s.route("/web/", WebArea::page);
	}

	static Object page(Req r) {
		JSONObject page = r.store.find("webPages", "name", r.path.substring(r.path.lastIndexOf('/') + 1));
		if (page == null) {
			return status(1);
		}
		StringBuilder html = new StringBuilder("<html><head><title>").append(page.getString("title"))
				.append("</title></head><body><div id=\"get_data\" data-title=\"").append(page.getString("title"))
				.append("\"></div><p>").append(page.getString("body")).append("</p>");
		String guideId = page.getString("guideId");
		if (guideId != null) {
			html.append("<a class=\"conn_guide\" data-guideId=\"").append(guideId).append("\">导游</a>");
		}
		html.append("</body></html>");
		return new StubServer.Reply(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}
}
