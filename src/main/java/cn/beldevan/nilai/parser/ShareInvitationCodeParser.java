/*
 * Builds a Share from the nested share section, then copies the top-level invitationCode and
 * shareText onto it. Returns null when checkResponse rejects the response or the share section
 * binds to nothing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInvitationCodeParser extends BaseParser<Share> {
    private static final String TAG = "ShareInvitationCodeParser";
    @Override
    public Share parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Share share = null;
        if(checkResponse(jsonStr)){
            // This instance is replaced by the parsed share on the next steps. The two top-level
            // fields are set after parsing, so they override any same-named values inside the
            // share section.
            share = new Share();
            String invitationCode = json.optString("invitationCode");
            String shareText = json.optString("shareText");
            String shareStr = json.optString("share");
            share = JSON.parseObject(shareStr, Share.class);
            if(share == null)
                return null;
            share.setInvitationCode(invitationCode);
            share.setShareText(shareText);
            LogUtil.i(TAG, "share|"+share.toString());
        }
        return share;
    }
}
