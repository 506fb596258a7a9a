/*
 * Describes one service: type, price with its unit, area, title, guide identity, status, comment
 * stats and images. It carries the same fields with the same types as TGService, apart from
 * TGService's description.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class WishServiceDetail {

    public String serviceId;

    /**
     * 服务类型
     */
    public int type;
    public String typeName;

    /**
     * 取值纯数字
     */
    public String price;
    public String priceUnit;
    public String area;
    public String title;

    public String reason;
    public String url;

    public String guideId;
    public String guideName;
    public String guideLogo;
    public String identity;

    public int status;

    public int commentCount;
    public int commentGrade;

    public String thumbnail;

    public List<Image> imageList;
}
