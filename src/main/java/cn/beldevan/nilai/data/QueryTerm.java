/*
 * A named set of filter options and sort options, each a KeyValue pair.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class QueryTerm {
    public String typeName;
    public List<KeyValue> queryList;
    public List<KeyValue> sortList;
}
