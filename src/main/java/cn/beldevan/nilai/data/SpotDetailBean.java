/*
 * Response model for a destination page, holding the spot, its summary, forward-type entries and
 * recommended guides as public fields that SpotDetailEntity.processData reads.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class SpotDetailBean {
    /**
     * SpotDetailEntity pads this list in place with blank entries, so its size can grow after
     * processing.
     */
    public List<ForwardTypeListEntity> forwardTypeList;
    public String status;
    public SpotEntity spot;
    public String summary;
    public List<?> subjectList;
    public List<?> recommendCardList;
    public List<GuideListEntity> guideList;

    public static class ForwardTypeListEntity {
        public int forwardType;
        /**
         * Copied into SpotDetailEntity.serviceType, while forwardType keeps its own name.
         */
        public int type;
        public String title;
        public String image;
    }

    public static class SpotEntity {
        public String spotId;
        public String name;
        public String englishName;
        public String validServiceType;
        public String thumbnail;
        public String largeThumbnail;
    }

    /**
     * SpotDetailEntity carries only guideId, name, logo, label and city from each entry into its
     * guide block.
     */
    public static class GuideListEntity {
        public String guideId;
        public String name;
        public String logo;
        public String label;
        public String identity;
        public String job;
        public String industry;
        public String city;
        public String recommend;
        public int hasCar;
        public String car;
        public int gender;
        public String age;
        public int hasIcePrice;
        public String icePriceText;
        public String eventIcon;
        public int newUser;
        public String audio;
        public int commentGrade;
        public int commentCount;
        /**
         * 导游的服务属性
         */
        public List<GuideServiceEntity> guideServiceList;
    }

}
