/*
 * A person on an order: logo, name and a list of title and value rows, each with an integer type.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class OrderPersonEntity {
    public String logo;
    public String name;
    public List<ListEntity> list;

    public static class ListEntity {
        public String title;
        public String value;
        public int type;
    }
}
