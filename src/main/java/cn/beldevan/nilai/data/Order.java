/*
 * Summary of one order as listed: title, price, service date, contact phone, guest counts, user
 * type and status codes with a status title.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class Order {
    public String desc;
    public String title;
    public String price;
    public String serviceDate;
    public String phone;
    public String orderNo;
    public String remark;

    public String phoneCode;
    public int adultCount;
    public int childCount;
    public int userType;
    public int orderStatus;

    public String guestCountDesc;
    public int isFinished;

    public String orderStatusTitle;

    /**
     * Entries are OrderDetail's nested type, each pairing an integer type with a title.
     */
    public List<OrderDetail.OrderOperateListEntity> orderOperateList;

    public static class OrderOperateListEntity {
        public int type;
        public String title;
    }
}
