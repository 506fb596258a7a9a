/*
 * Holds a guide's profile together with one service as plain public fields: identity, location,
 * pricing, ratings, a list of GuideServiceEntity records and a list of Image records.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class GuideDetail {

    public int status;
    public String name;
    public String label;
    public String city;
    public String recommend;
    public String logo;
    public String thumbnail;
    public String serviceScope;
    public String serviceId;
    public String guideId;
    public String industry;
    public String description;
    public String identity;
    public String audio;
    public String title;
    public String price;
    public String priceUnit;
    public String area;
    public String url;
    public String job;
    public String car;
    public int gender;
    public int hasCar;
    public int hasIcePrice;
    public String icePriceText;
    public List<GuideServiceEntity> guideServiceList;
    public int newUser;
    public String reason;
    public String typeName;
    /**
     * commentGrade and commentCount are ints, while price is a String, so any arithmetic on price
     * needs parsing first.
     */
    public int commentGrade;
    public int commentCount;
    public int type;
    public String age;
    public String guideLogo;
    public String eventIcon;
    public String guideName;
    public List<Image> imageList;
}
