/*
 * Holds one guide search result: a status string, paging numbers, summary counts, eight filter
 * option lists, the guides found and a region tree whose entries each nest their cities. All
 * members are public fields, grouped by nested static classes.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class SpotGuideList {

    public String status;
    /**
     * pageTotal : 1
     * pageNo : 1
     * pageSize : 20
     * hasNext : 0
     */

    public PageinfoEntity pageinfo;
    /**
     * guideNum : 4
     * commentCount : 0
     * serviceCount : 8
     * minPrice : 14
     */

    public OverviewEntity overview;
    /**
     * All eight filter lists share QueryEntity's key, name and icon shape, so one routine can
     * render any of them.
     */
    public List<QueryEntity> queryGenderList;
    public List<QueryEntity> queryIndustryList;
    public List<QueryEntity> queryAgeList;
    public List<QueryEntity> queryConstellationList;
    public List<QueryEntity> querySpotList;
    public List<QueryEntity> queryLabelList;
    public List<QueryEntity> queryHasCarList;
    public List<QueryEntity> queryLanguageList;
    public List<SpotDetailEntity> guideList;
    public List<SpotListEntity> spotList;

    public static class PageinfoEntity {
        public int pageTotal;
        public int pageNo;
        public int pageSize;
        /**
         * An int flag, not a boolean; in the sample above, pageNo 1 of pageTotal 1 comes with
         * hasNext 0.
         */
        public int hasNext;
    }

    public static class OverviewEntity {
        public int guideNum;
        public int commentCount;
        public int serviceCount;
        /**
         * A String while the other counts are int, so the sample value 14 must be parsed before
         * any numeric comparison.
         */
        public String minPrice;
    }

    public static class QueryEntity{
        public String key;
        public String name;
        public String icon;
    }

    public static class SpotListEntity{
        public String continent;
        public String flag;
        public int isSub;
        public String key;
        public String name;
        public String englishName;
        public String searchName;
        public List<CityListEntity> cityList;
        public static class CityListEntity{
            public String key;
            public String name;
            public String englishName;
            public String searchName;
            public String thumbnail;
            public String business;
            public int type;
            // 获取可选范围
            public int isApply;
        }
    }
}
