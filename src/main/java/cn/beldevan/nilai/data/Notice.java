/*
 * Plain fields for one notice, including integer type and isNew values.
 */
package cn.beldevan.nilai.data;

/**
 * 系统通知
 */

public class Notice {

    public String id;
    public int type;
    public String date;
    public String thumbnail;
    public String description;
    public String activityId;
    public int isNew;
}
