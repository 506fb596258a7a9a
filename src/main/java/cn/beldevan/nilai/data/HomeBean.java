/*
 * Holds the page response read by HomeFormat.processBean: a status plus a Data block whose lists
 * and blocks are each turned into display rows when they are non-empty. Every nested type is a
 * plain public-field holder with no logic.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class HomeBean {

    public String status;
    public Data data;


    public static class Data {

        /**
         * Starts at 1, so an instance that never sets this field reads as 1 rather than the int
         * default of 0.
         */
        public int weChatRequired = 1;
        /**
         * HomeFormat copies hasPhone, hasTalk and hasDemand onto footer rows only.
         */
        public int hasPhone;
        public int hasTalk;
        public int hasDemand;
        /**
         * HomeFormat treats this block as absent when it is null or its logo is empty.
         */
        public CommentGuide commentGuide;
        public List<ServiceSetList> serviceSetList;
        public List<HotSpotList> hotSpotList;
        public List<GuideListEntity> guideList;
        /**
         * On non-home pages, a non-empty list here makes HomeFormat skip the footer row.
         */
        public List<SpotDetailEntity> commonGuideList;
        public List<AdCardList> adCardList;
        public List<ForwardTypeList> forwardTypeList;
        public List<PlayList> playList;
        public SpotEntity spot;

        public static class SpotEntity {

            public String spotId;
            public String name;
            public String summary;
        }

        public static class PlayList {

            public int playId;
            public String title;
            public String summary;
            public String thumbnail;
            public String status;
            public String typeName;
        }

        public static class ForwardTypeList {

            public String image;
            public int forwardType;
            public String title;
            public int type;
        }

        public static class AdCardList {

            public String title;
            public String description;
            public int type;
            public String id;
            public String thumbnail;
            public String appVersion;
        }

        public static class CommentGuide {

            public String logo;
            public String text;
        }

        public static class ServiceSetList {

            public String title;
            public int type;
            /**
             * Each set with a non-empty list becomes a header row plus one content row in
             * HomeFormat; sets with a null or empty list are skipped.
             */
            public List<GuideServiceList> guideServiceList;

            public static class GuideServiceList {

                public String serviceId;
                public String title;
                public String description;
                public String thumbnail;
                public String priceStr;
            }
        }

        public static class HotSpotList {

            public String name;
            public String englishName;
            public String spotId;
            public String thumbnail;
            public int guideCount;
        }
    }
}
