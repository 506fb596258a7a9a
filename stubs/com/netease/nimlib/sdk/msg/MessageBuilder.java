// Stand-in for the NetEase IM (NIM) SDK: makes outgoing messages from the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return NimCore.Message.outgoing(NIMClient.core().getAccount(), sessionId, sessionType, MsgTypeEnum.text, text,
                System.currentTimeMillis());
    }

    // An empty message only marks a point in time, as the anchor of a history query.
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return NimCore.Message.outgoing(NIMClient.core().getAccount(), sessionId, sessionType, MsgTypeEnum.undef, null, time);
    }
}
