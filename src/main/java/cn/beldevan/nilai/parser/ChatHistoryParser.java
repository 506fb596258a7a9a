/*
 * Converts a chat-history response into a three-element list: the current user, the other user,
 * and the message history as ChatMessage objects. Each SynchMessage from the server is copied
 * field by field into a new ChatMessage. Timestamps are logged on entry and before return to
 * measure parsing time. The method returns null if the status check fails or either user object is
 * missing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.SynchMessage;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryParser extends BaseParser<List<Object>>{
    private static final String TAG = "ChatHistoryParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        // This timestamp is taken before any parsing, so the two "timerecord" log lines bracket
        // the whole method.
        String timerecord = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
        LogUtil.i("timerecord","ChatHistoryParser|NET_CHATLIST_HISTORY|timerecord|"+timerecord);
        List<Object> objects=null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            // optString gives empty strings for missing keys, so only the null checks below decide
            // whether the result is usable.
            String list = json.optString("list");
            String userStr = json.optString("user");
            String toUserStr = json.optString("toUser");
            objects=new ArrayList<>();
            List<ChatMessage> chatMessages =new ArrayList<>();
            List<SynchMessage> synchMessages =JSON.parseArray(list,SynchMessage.class);
            User user =JSON.parseObject(userStr,User.class);
            User toUser=JSON.parseObject(toUserStr,User.class);
            // Messages keep the server's order; for example, the third SynchMessage becomes the
            // third ChatMessage.
            for (int i=0;i<synchMessages.size();i++){
                SynchMessage synchMessage = synchMessages.get(i);
                ChatMessage chatMessage=new ChatMessage();
                chatMessage.setUserId(synchMessage.getUserId());
                chatMessage.setContent(synchMessage.getContent());
                // The server's time field is stored as the message date.
                chatMessage.setDate(synchMessage.getTime());
                chatMessage.setChatType(synchMessage.getChatType());
                chatMessage.setImageURL(synchMessage.getImageURL());
                chatMessage.setImageWidth(synchMessage.getImageWidth());
                chatMessage.setImageHeight(synchMessage.getImageHeight());
                chatMessage.setAudioURL(synchMessage.getAudioURL());
                chatMessage.setAudioSecond(synchMessage.getAudioSecond());
                chatMessage.setOrderPriceType(synchMessage.getOrderPriceType());
                chatMessage.setOrderTitle(synchMessage.getOrderTitle());
                chatMessage.setOrderPrice(synchMessage.getOrderPrice());
                chatMessage.setOrderFirstPrice(synchMessage.getOrderFirstPrice());
                chatMessage.setOrderURL(synchMessage.getOrderURL());
                chatMessage.setOrderStatus(synchMessage.getOrderStatus());
                chatMessages.add(chatMessage);
            }
            // The messages are converted before this check, so missing users discard that work and
            // the caller gets null.
            if(user==null||toUser==null){
                return null;
            }
            // Index order: 0 user, 1 toUser, 2 chatMessages.
            objects.add(user);
            objects.add(toUser);
            objects.add(chatMessages);
            LogUtil.i(TAG,"parserJson|objects|"+objects);
            String timerecord2 = PreferencesUtil.getStandardDatehms(System.currentTimeMillis());
            LogUtil.i("timerecord","ChatHistoryParser return|NET_CHATLIST_HISTORY|timerecord|"+timerecord2);
        }
        return objects;
    }
}
