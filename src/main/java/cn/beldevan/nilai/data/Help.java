/*
 * Holds one help entry as plain public fields; helpList is a single String rather than a list.
 */
package cn.beldevan.nilai.data;

public class Help {

    public int type;
    public int displayType;
    public String helpList;
    public String title;
    public String content;
    public String id;
    public String phone;
    public String url;
    public int currentSelected;
}
