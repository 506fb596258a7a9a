package cn.beldevan.nilai.data;

import java.util.List;

/**
 * Province entry holding its cities, named by the JSON keys p and c.
 */
public class Cities {

    /**--"p": "省名称"--*/
    public String p;
    /**--"c": "城市级联数据"--*/
    public List<C> c;

    /**
     * Inner, not static, so an instance needs an enclosing Cities.
     */
    public class C {

        /**--"n": "名字"--*/
        public String n;
    }
}
