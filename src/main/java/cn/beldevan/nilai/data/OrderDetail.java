/*
 * Full view of one order: the other party, share info, edit permission, order info, progress
 * status, price breakdown, cancellation reason, guest and guide details, and the available
 * operations. Each nested entity only groups related fields. Prices are kept as strings, while
 * progress and isChannel are ints.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class OrderDetail {
    public String status;
    public ToUserEntity toUser;
    public CommentShareInfo.ShareInfoEntity shareInfo;
    public int userType;
    public int canEdit;
    public OrderInfoEntity info;
    public OrderStatusEntity orderStatus;
    public PriceEntity price;
    public CancelReasonEntity cancelReason;
    public OrderPersonEntity guestInfo;
    public OrderPersonEntity guideInfo;
    /**
     * Operations that can be applied to this order, each an integer type with a display title.
     */
    public List<OrderOperateListEntity> orderOperateList;

    public static class ToUserEntity {
        public String userId;
        public String name;
        public String logo;
    }

    public static class OrderStatusEntity {
        public String title;
        public String description;
        public String progressName;
        public int progress;
        public int isChannel;
    }

    public static class PriceEntity {
        public String price;
        public String commission;
        public String priceCompute;
        public String icePrice;
        public String oriPrice;
        public String fullPrice;
        public String couponPrice;
        public String lastPrice;
        public String sharePrice;
    }

    public static class CancelReasonEntity {
        public String reason;
        public String info;
    }

    public static class OrderOperateListEntity {
        public int type;
        public String title;
    }
}
