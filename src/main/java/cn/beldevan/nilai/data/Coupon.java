/*
 * Holds one coupon's price, validity dates and status. currentSelected keeps a three-state
 * selection separate from status.
 */
package cn.beldevan.nilai.data;

public class Coupon {
    public String couponId;
    public String name;
    public String priceDescription;
    public String price;
    public String startDate;
    public String endDate;
    public String no;
    public int status;
    public int type;
    public String typeName;

    public int currentSelected; // 0 初始值  1 选中  2 取消
}
