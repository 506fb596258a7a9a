/*
 * Describes one conversation entry with a user: last message, times and unread count. Its type
 * field takes the two TYPE_ values declared below.
 */
package cn.beldevan.nilai.data;

import com.zenteno.core.orm.IDColumn;

public class Contacts extends IDColumn {
    public static final int TYPE_DEFAULT = 0, TYPE_CUSTOMER_SERVICE = 1;

    public String toUserId;
    public String toUserName;
    public String toUserLogo;
    public String time;
    public String message;
    public String tag;
    public long dateTime;
    public int unreadCount;
    public int type; // 0 默认 1 客服

}
