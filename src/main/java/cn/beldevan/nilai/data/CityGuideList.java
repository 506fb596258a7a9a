package cn.beldevan.nilai.data;

import java.util.List;

/**
 * Guide list response. Field names must match the JSON keys shown below, because the parser maps
 * them by name.
 */
public class CityGuideList {

    /**
     * overview : {"commentCount":12,"minPrice":12,"guideNum":12,"serviceCount":12}
     * status : success
     * pageinfo : {"pageSize":12,"pageNo":1,"pageTotal":1,"hasNext":1}
     * queryGenderList : [{"name":"名字","key":"key"}]
     * guideList : [{"age":"年龄","hasIcePrice":"是否有上下车服务费 0没有 1 有","industry":"行业","city":"服务中的城市","name":"名字","recommend":"推荐意见","hasCar":"是否有车 0 没有 1 有","audio":"音频","label":"标签","commentGrade":"评论等级","icePriceText":"上下车服务费文字","logo":"图片url","car":"车型","commentCount":123,"identity":"身份","guideId":"id","event":"保险图标url","newUser":0,"job":"工作","gender":"性别 1男 2女","serviceScope":"36城市，亚太投资","eventIcon":"icon"}]
     * spotList : [{"name":"地区名字","searchName":"地区搜索名字","continent":"大洲","isSub":"是否为直辖","englishName":"拼音名字","flag":"国旗","key":"key"}]
     * queryLabelList : [{"name":"名字","key":"key"}]
     * querySpotList : [{"name":"名字","key":"key","icon":"国家图标"}]
     * queryHasCarList : [{"name":"名字","key":"key"}]
     * queryLanguageList : [{"name":"名字","key":"key"}]
     * queryConstellationList : [{"name":"名字","key":"key"}]
     * queryIndustryList : [{"name":"名字","key":"key"}]
     * queryAgeList : [{"name":"名字","key":"key"}]
     */

    public OverviewEntity overview;
    public String status;
    public PageinfoEntity pageinfo;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryGenderListEntity> queryGenderList;
    /**
     * age : 年龄
     * hasIcePrice : 是否有上下车服务费 0没有 1 有
     * industry : 行业
     * city : 服务中的城市
     * name : 名字
     * recommend : 推荐意见
     * hasCar : 是否有车 0 没有 1 有
     * audio : 音频
     * label : 标签
     * commentGrade : 评论等级
     * icePriceText : 上下车服务费文字
     * logo : 图片url
     * car : 车型
     * commentCount : 123
     * identity : 身份
     * guideId : id
     * event : 保险图标url
     * newUser : 0
     * job : 工作
     * gender : 性别 1男 2女
     * serviceScope : 36城市，亚太投资
     * eventIcon : icon
     */

    public List<GuideListEntity> guideList;
    /**
     * name : 地区名字
     * searchName : 地区搜索名字
     * continent : 大洲
     * isSub : 是否为直辖
     * englishName : 拼音名字
     * flag : 国旗
     * key : key
     */

    public List<SpotListEntity> spotList;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryLabelListEntity> queryLabelList;
    /**
     * name : 名字
     * key : key
     * icon : 国家图标
     */

    public List<QuerySpotListEntity> querySpotList;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryHasCarListEntity> queryHasCarList;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryLanguageListEntity> queryLanguageList;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryConstellationListEntity> queryConstellationList;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryIndustryListEntity> queryIndustryList;
    /**
     * name : 名字
     * key : key
     */

    public List<QueryAgeListEntity> queryAgeList;

    public static class OverviewEntity {
        /**
         * commentCount : 12
         * minPrice : 12
         * guideNum : 12
         * serviceCount : 12
         */

        public int commentCount;
        /**
         * Typed String even though the sample shows a number, so the value is kept as text.
         */
        public String minPrice;
        public int guideNum;
        public int serviceCount;
    }

    public static class PageinfoEntity {
        /**
         * pageSize : 12
         * pageNo : 1
         * pageTotal : 1
         * hasNext : 1
         */

        public int pageSize;
        public int pageNo;
        public int pageTotal;
        /**
         * Sample value 1 suggests another page is available; it is held as an int, not a boolean.
         */
        public int hasNext;
    }

    public static class QueryGenderListEntity {
        public String name;
        public String key;
    }

    /**
     * The sample carries an "event" key with no matching field, so that key is not kept.
     */
    public static class GuideListEntity {
        public String age;
        /**
         * 0 means no boarding service fee, 1 means there is one.
         */
        public int hasIcePrice;
        public String industry;
        public String city;
        public String name;
        public String recommend;
        public int hasCar;
        public String audio;
        public String label;
        public int commentGrade;
        public String icePriceText;
        public String logo;
        public String car;
        public int commentCount;
        public String identity;
        public String guideId;
        public String eventIcon;
        public int newUser;
        public String job;
        /**
         * 1 means male, 2 means female.
         */
        public int gender;
        public String serviceScope;
    }

    public static class SpotListEntity {
        public String name;
        public String searchName;
        public String continent;
        /**
         * Typed int although the sample shows text.
         */
        public int isSub;
        public String englishName;
        public String flag;
        public String key;

        /**
         * Nested cities of a spot; this list does not appear in the sample above.
         */
        public List<CityListEntity> cityList;

        public static class CityListEntity {
            public String englishName;
            public String key;
            public String name;
            public String searchName;
            public String business;
            public String thumbnail;
            public int type;
        }
    }

    public static class QueryLabelListEntity {
        public String name;
        public String key;
    }

    public static class QuerySpotListEntity {
        public String name;
        public String key;
        public String icon;
    }

    public static class QueryHasCarListEntity {
        public String name;
        public String key;
    }

    public static class QueryLanguageListEntity {
        public String name;
        public String key;
    }

    public static class QueryConstellationListEntity {
        public String name;
        public String key;
    }

    public static class QueryIndustryListEntity {
        public String name;
        public String key;
    }

    public static class QueryAgeListEntity {
        public String name;
        public String key;
    }
}
