/*
 * Groups orders into titled status tabs, each with a status, count, paging info and its orders.
 * Every order pairs an Order with a User, a parent title and a cancel reason.
 */
package cn.beldevan.nilai.data;

public class OrderListBean {

    public String status;
    /**
     * The nested class named List hides java.util.List inside this class, so collection fields
     * must spell out the full name.
     */
    public java.util.List<List> list;

    public static class List {

        public String title;
        public String status;
        public int count;
        public PageInfo pageinfo;
        public java.util.List<OrderList> orderList;

        public static class OrderList {

            public Order order;
            public User user;
            public String parentTitle;

            public CancelReason cancelReason;

            public static class CancelReason {
                public String reason;
                public String info;
            }
        }
    }
}
