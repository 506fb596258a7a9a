/*
 * Carries one chat message with the fields a list view needs to draw it: timing and sender labels,
 * text, image and audio attachments, order, demand and journey link details, and read and send
 * state. The nested OrderOperate pairs a type with a title for each action offered on an order
 * message. The guest and guide fields each hold another MessageData, so records can nest.
 * imMessageType takes its values from the IM SDK's MsgTypeEnum.
 */
package cn.beldevan.nilai.data;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.List;

public class MessageData {
    /**
     * Integer view kinds 0 to 4 that separate left, right, order and journey layouts.
     */
    public static final int TYPE_VIEW_LEFT = 0;
    public static final int TYPE_VIEW_RIGHT = 1;
    public static final int TYPE_VIEW_ORDER = 2;
    public static final int TYPE_VIEW_JOURNEY_LEFT = 3;
    public static final int TYPE_VIEW_JOURNEY_RIGHT = 4;

    public int viewType;

    public String messageId;

    public long time;
    public String chatTime;
    public String chatName;
    public String chatType;

    public String type;
    public String content;

    public String imageURL;
    public String audioURL;
    public String imageWidth;
    public String imageHeight;
    public String audioSecond;
    public String summary;
    public String isListen;
    /**
     * Starts at 0 for every new message until it is set.
     */
    public int status = 0;

    public List<OrderOperate> orderOperateList;

    public String serviceType;

    public String orderStatus;
    public String orderTitle;
    public String orderDate;
    public String orderNo;

    public String demandLinkTitle;
    public String demandId;
    public String demandContent;

    public String journeyLinkTitle;
    public String journeyId;
    public String journeyContent;

    public String orderProgressName;

    public String orderPeople;

    public String orderPrice;

    public String orderURL;

    public String avatarURL;

    public String userId;

    public String fromMe;

    public String toUserId;

    public String read;

    public static class OrderOperate {
        public String type;
        public String title;
    }

    public String showUserId;
    public String serviceUserId;

    public String removeMessageId;

    public MsgTypeEnum imMessageType;

    public String sendResult;
    public String contentId;

    public MessageData guest;
    public MessageData guide;

    public String displayUserIds;
}
