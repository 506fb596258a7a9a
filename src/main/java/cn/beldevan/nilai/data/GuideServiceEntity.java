/*
 * Holds one service offered by a guide as plain public fields: title, price, area, the guide's
 * name and logo, images and rating figures. GuideDetail keeps a list of these in guideServiceList.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class GuideServiceEntity {

    public String serviceId;
    public String title;
    public String subject;
    public String url;
    public String priceUnit;
    public String price;
    public String tips;
    public String area;
    public String guideName;
    public String guideLogo;
    public String guideId;
    public String identity;
    public String city;
    public List<Image> imageList;
    public String thumbnail;
    public int status;
    public int type;
    public String typeName;
    public int commentGrade;
    public int commentCount;
}
