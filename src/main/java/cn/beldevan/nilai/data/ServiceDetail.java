/*
 * Details of one service offering: its detail, favorite and report flags, guide and share data.
 * Detail gathers title, price and unit, location, image strings, options, property and
 * service-info pairs, explanations, refund and car codes, a route plan and a comment block.
 * Options splits option entries into defaults and all. RouteDetail gives meeting and return times
 * as hour and minute strings, plus a departure address, ordered route stops and an int isComplete
 * flag.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class ServiceDetail {
    public Detail detail;
    public int favorite;
    public int reportStatus;
    public Guide guide;
    public Share share;

    public static final class Detail {
        public String title;
        public int type;
        public String price;
        public String priceUnit;
        public String menuTitle;
        public String city;
        public String country;
        public String[] imageList;
        public Options option;
        /**
         * KeyValue here resolves to the nested ServiceDetail.KeyValue, not the top-level class, so
         * these entries keep Object's identity equals.
         */
        public List<KeyValue> propertyList;
        public List<KeyValue> serviceInfo;
        public int refundPolicy;// 取消政策
        public int hasCar;// 包车
        public List<Explain> explainList;
        public String specialRemind;
        public String applyServiceUrl;
        public Car car;
        public RouteDetail routeDetail;
        public TGComment comment;

        public String description;
    }

    public static final class Options {
        public List<Option> defaults;
        public List<Option> all;
    }

    public static final class Option {
        public String title;
        public int status;
    }

    public static final class KeyValue {
        public String key;
        public String value;
    }

    public static final class Explain {
        public String title;
        public String content;
        public String icon;
    }

    public static final class RouteDetail {
        public String meetingHour;
        public String meetingMinute;
        public String backHour;
        public String backMinute;
        public String departAddress;
        public List<Route> routeList;
        public int isComplete;
    }

    /**
     * One stop on the route: an hour string, destination name, image strings and a description.
     */
    public static final class Route {
        public String hour;
        public String name;// 目的地
        public String[] imageList;
        public String description;
    }

    /**
     * Guide summary: id, logo, name, label, introduction, comment count and response rate as a
     * string.
     */
    public static final class Guide {
        public String guideId;
        public String logo;
        public String name;
        public String label;// 导游标签
        public String introduction;
        public int commentCount;
        public String responseRate;
    }
}
