/*
 * Paging state: page number, page size, total pages and an integer hasNext flag.
 */
package cn.beldevan.nilai.data;

public class PageInfo {

    public int pageNo;
    public int pageSize;
    public int hasNext;
    public int pageTotal;
}
