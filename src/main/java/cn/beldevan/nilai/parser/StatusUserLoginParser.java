/*
 * Parses a login response into [status, user, url, notices] and never returns null. The status is
 * read before the check, so it is reported even when the login fails. Only status "0" passes. On
 * success, missing sections are replaced with empty objects; on any other status, all three are
 * empty. Callers can therefore use them without null checks.
 */
package cn.beldevan.nilai.parser;

import android.text.TextUtils;

import cn.beldevan.nilai.model.Notice;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUserLoginParser extends BaseParser<List<Object>> {
    private static final String TAG = "StatusUserLoginParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = new ArrayList<>();
        List<Notice> notices = null;
        User user;
        Url url;
        LogUtil.i(TAG, "parserJson|json|"+json);
        String status = json.optString("status");
        if(checkResponse(jsonStr)){
            String userJson = json.optString("user");
            String urlJson = json.optString("url");
            String noticeList = json.optString("noticeList");
            user = JSON.parseObject(userJson, User.class);
            url = JSON.parseObject(urlJson, Url.class);
            // Parsing is skipped when noticeList is empty, which is what optString yields for a
            // missing key.
            if(!TextUtils.isEmpty(noticeList)) {
                notices = JSON.parseArray(noticeList, Notice.class);
            }
            if(user == null)
                user = new User();
            if(url == null)
                url = new Url();
            if(notices == null)
                notices = new ArrayList<>();

        }else{
            user = new User();
            url = new Url();
            notices = new ArrayList<>();
        }
        // Status goes first so callers can branch on it before touching the other three entries.
        objects.add(status);
        objects.add(user);
        objects.add(url);
        objects.add(notices);
        LogUtil.i(TAG, "parserJson|objects|"+objects.toString());
        return objects;
    }

    @Override
    public boolean checkResponse(String str) throws JSONException{
        boolean result = false;
        if(str != null){
            JSONObject json = new JSONObject(str);
            // getString throws JSONException when status is absent, so that case propagates
            // instead of counting as a failed login.
            String status = json.getString("status");
            if(status != null && status.equals("0"))
                result = true;
        }
        return result;
    }

}
