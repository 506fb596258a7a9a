/*
 * Quick order data: prices, city, arrival date, guest counts, a list of Plan days, ratio and
 * refund policy code.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class Quick {
    public String orderId;
    public String price;
    public String firstPrice;
    public int childCount;
    public String lastPrice;
    public String city;
    public String reachDate;
    public int adultCount;
    public List<Plan> plan;
    public int ratio;
    public int refundPolicy;
}
