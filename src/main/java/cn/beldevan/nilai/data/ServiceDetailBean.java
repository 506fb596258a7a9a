/*
 * Service detail response with status, detail, guide, share data, report status, and a favorite id
 * and flag. All referenced types are nested classes of this bean. Compared with ServiceDetail,
 * images are List<String> rather than arrays, and Detail adds introduction, subject, route type,
 * and include and exclude text. Option splits entries into defaults and all, and CommentEntity
 * does the same for comments alongside a count and grade. RouteDetail gives meeting and return
 * times as hour and minute strings and ordered route stops, each with its own images.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class ServiceDetailBean {

    public String status;
    public Detail detail;
    public Guide guide;
    public Share share;
    public int reportStatus;
    public int favoriteId;
    public int favorite;

    public static class KeyValue {
        public String key;
        public String value;
    }

    public static class Detail {

        public int type;
        public String title;
        public String introduction;
        public String price;
        public String priceUnit;
        public String description;
        public String menuTitle;
        public String city;
        public String country;
        public Option option;
        public String specialRemind;
        public String applyServiceUrl;
        public RouteDetail routeDetail;
        public CommentEntity comment;
        public Car car;
        public String subject;
        public List<String> imageList;
        /**
         * These lists use the nested ServiceDetailBean.KeyValue, which hides the top-level
         * KeyValue and keeps Object's identity equals.
         */
        public List<KeyValue> propertyList;
        public List<KeyValue> serviceInfo;
        public List<ExplainList> explainList;

        public int hasCar;
        public int refundPolicy;
        public int routeType;
        public String include;
        public String notInclude;

        public static class Option {
            public List<OptionEntity> defaults;
            public List<OptionEntity> all;

            public static class OptionEntity {

                public int status;
                public String title;
            }
        }

        /**
         * Times are split into separate hour and minute strings for meeting and return, next to
         * the departure address and the stop list.
         */
        public static class RouteDetail {

            public String meetingHour;
            public String meetingMinute;
            public String backHour;
            public String backMinute;
            public String departAddress;
            public List<RouteList> routeList;

            public static class RouteList {

                public String name;
                public String description;
                public String hour;
                public List<String> imageList;
            }
        }

        public static class CommentEntity {

            public int count;
            public int grade;
            public List<Comment> defaults;
            public List<Comment> all;
        }

        /**
         * Car details: model, seat count, bag space, driving years, insurance text and car images;
         * only seatCount is numeric.
         */
        public static class Car {

            public String carModel;
            public int seatCount;
            public String bagSpace;
            public String drivingYears;
            public String passengerInsurance;
            public List<String> carImageList;
        }

        public static class ExplainList {

            public String title;
            public String content;
        }
    }

    /**
     * Guide profile; it adds drivingYears and language to the fields ServiceDetail.Guide carries.
     */
    public static class Guide {

        public String guideId;
        public String logo;
        public String name;
        public String label;
        public String introduction;
        public int commentCount;
        public String responseRate;
        public String drivingYears;
        public String language;
    }

    /**
     * Share data: title, description, url and image strings.
     */
    public static class Share {

        public String title;
        public String description;
        public String url;
        public String image;
    }
}
