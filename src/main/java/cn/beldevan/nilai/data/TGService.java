/*
 * Describes one guide service: type, title and details, price with its unit, comment stats,
 * status, guide identity and images.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class TGService {
    public String serviceId;
    public int type;
    public String typeName;
    public String title;
    /**
     * 服务详情
     */
    public String description;
    public String reason;
    public String url;
    public String guideId;
    public String guideName;
    /**
     * 取值纯整形
     */
    public String price;
    public String priceUnit;
    /**
     * Ints, unlike price, so they compare without parsing.
     */
    public int commentCount;
    public int commentGrade;
    public String thumbnail;
    public int status;
    public String guideLogo;
    public String area;
    public String identity;
    public List<Image> imageList;
}
