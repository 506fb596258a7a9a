/*
 * Parses the favorites list, returning null for a failed status or for a missing or empty list.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Favorite;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListParser extends BaseParser<List<Favorite>>{
    private static final String TAG = "FavoriteListParser";

    @Override
    public List<Favorite> parserJson(String jsonStr) throws JSONException {
        List<Favorite> favorites = null;
        JSONObject json = new JSONObject(jsonStr);
        if (checkResponse(jsonStr)) {
            String favoriteList = json.optString("favoriteList");
            favorites =JSON.parseArray(favoriteList,Favorite.class);
            // Null here means either a failed response or no favorites; callers cannot tell which.
            if (favorites == null || favorites.size() == 0)
                return null;
        }
        return favorites;
    }

}
