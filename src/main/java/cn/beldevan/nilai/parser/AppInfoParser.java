/*
 * Parses a paged app list and stamps each AppInfo with its index. It also copies the page's
 * hasNext flag into the shared Constants.booleanHasNext, for whoever loads the next page. It
 * returns null on a failed status or an empty list.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.AppInfo;
import cn.beldevan.nilai.utils.Constants;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParser extends BaseParser<List<AppInfo>>{
    private static final String TAG = "AppInfoParser";

    @Override
    public List<AppInfo> parserJson(String jsonStr) throws JSONException {
        List<AppInfo> appInfos=null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            JSONObject pageinfoJson = json.optJSONObject("pageinfo");
            String hasNext = pageinfoJson.optString("hasNext");
            // Only "0" and "1" change the shared flag; any other value keeps the previous page's
            // setting.
            if (hasNext.equals("0")){
                Constants.booleanHasNext=false;
            }
            if (hasNext.equals("1")){
                Constants.booleanHasNext=true;
            }
            String list = json.getString("list");
            appInfos =JSON.parseArray(list,AppInfo.class);
            // Positions are 0-based in list order; for example, three apps get 0, 1 and 2.
            int i=0;
            for (AppInfo appInfo : appInfos) {
                appInfo.setPosition(i);
                i++;
            }
            if (appInfos.size()==0)
                return null;
        }
        return appInfos;
    }
}
