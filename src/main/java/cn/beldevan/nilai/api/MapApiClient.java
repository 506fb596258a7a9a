/*
 * Builds GET paths for two place searches and sends them through BaseApi's get. It uses the test
 * host when SystemInfo.debug is set and the live host otherwise.
 */
package cn.beldevan.nilai.api;

import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.http.BaseApi;
import com.zenteno.core.display.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 地点搜索：由服务器代查地图服务，应答的 resultList 为 Place 列表
 */
public class MapApiClient extends BaseApi {

    private static final String API_URL = "https://api.travelapp.example/rest";

    private static final String TEST_API_URL = "https://test.api.travelapp.example/rest";

    @Override
    protected String getBaseUrl() {
        return SystemInfo.debug ? TEST_API_URL : API_URL;
    }

    /**
     * 某位置附近的地点
     */
    public ApiResponse searchPlaceNearby(int type, String query, String location, int page) {
        // Only query is URL-encoded; location is added as given, so callers must pass it already
        // URL-safe.
        return get("/place/nearby?type=" + type + "&query=" + encode(query) + "&location=" + location
                + "&pageNo=" + page);
    }

    /**
     * 按城市、关键字搜索地点
     */
    public ApiResponse searchPlace(int pageNo, int pageSize, String userLatitude, String cityId, String keyword,
                                   int distance, int destType, String coordinate) {
        return get("/place/search?pageNo=" + pageNo + "&pageSize=" + pageSize + "&userLatitude=" + userLatitude
                + "&cityId=" + cityId + "&keyword=" + encode(keyword) + "&distance=" + distance + "&destType=" + destType
                + "&coordinate=" + coordinate);
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Every Java platform must support UTF-8, so the catch only satisfies the checked
            // exception; a null value returns null, which string concatenation writes as the text
            // null.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
