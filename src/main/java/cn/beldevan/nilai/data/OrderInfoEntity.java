/*
 * Order information in two parts: a summary of flight, airport, destination and type fields, and a
 * list of titled value rows. Each row carries an integer type and an optional value id, and may
 * hold its own list of dates. Each date has a hasCar flag and a remark.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class OrderInfoEntity {
    public SummaryEntity summary;
    public List<ListEntity> list;
    public String oriPrice;

    public static class ListEntity {
        public String value;
        public String title;
        public List<DateListEntity> list;
        public int type;
        public String valueId;

        public static class DateListEntity {
            public String date;
            public int hasCar;
            public String remark;
        }
    }

    public static class SummaryEntity {
        public String flightNo;
        public String remark;
        public String title;
        public String serviceId;
        public String type;
        public String airport;
        public String typeName;
        public String orderNo;
        public String destination;
        public String flightStartDay;
        public String flightEndDay;
        public String flightEnd;
        public String orderType;
    }
}
