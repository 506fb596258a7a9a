/*
 * One row of a route list: its position and view kind, meeting and return times as hour and minute
 * strings, a description and a route.
 */
package cn.beldevan.nilai.data;

public class LineItem {
    public int index;
    public int viewType;

    public String meetingHour;
    public String meetingMinute;
    public String backHour;
    public String backMinute;

    public String description;
    public ApplyServiceInfo.RouteModel route;

    public static final int ACTION_PLAY_DURATION = 0;// 出行时间
    public static final int ACTION_ADD_ITEM = 1;// 添加路线
    public static final int ACTION_ITEM_DELETE = 2;// 删除Item
}
