/*
 * Parses a response into a two-element list: the single "kefu" PeerServer at index 0 and the
 * "list" PeerServers at index 1. Unlike most parsers here, a successful status never yields null.
 * Missing parts are replaced with empty defaults.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.PeerServer;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeerServerListParser extends BaseParser<List<Object>>{
    private static final String TAG = "PeerServerListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects=null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            String list = json.optString("list");
            String kefu = json.optString("kefu");
            objects=new ArrayList<>();
            List<PeerServer> peerServers =JSON.parseArray(list,PeerServer.class);
            PeerServer peerServer =JSON.parseObject(kefu,PeerServer.class);
            // A null or empty list becomes a fresh empty list, so callers can iterate index 1
            // without a null check.
            if(peerServers==null||peerServers.size()==0)
                peerServers=new ArrayList<>();
            // A missing "kefu" object becomes a default PeerServer, so index 0 is never null after
            // a successful status.
            if (peerServer==null)
                peerServer=new PeerServer();
            objects.add(peerServer);
            objects.add(peerServers);
            LogUtil.i(TAG,"parserJson|peerServers|"+peerServers);
        }
        return objects;
    }
}
