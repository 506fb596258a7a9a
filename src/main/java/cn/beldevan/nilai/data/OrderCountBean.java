/*
 * A response status plus order counts, one count per status string.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class OrderCountBean {
    public String status;
    public List<OrderCountList> countList;

    public static class OrderCountList {
        public String status;
        public int count;
    }
}
