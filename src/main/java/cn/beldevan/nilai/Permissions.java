/*
 * Holds two custom permission name strings, both prefixed with the application id
 * cn.beldevan.nilai.
 */
package cn.beldevan.nilai;

public final class Permissions {
    public static final class MipushPermissions {
        public static final String MIPUSH_RECEIVE_PERMISSION = "cn.beldevan.nilai.permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG_PERMISSION = "cn.beldevan.nilai.permission.RECEIVE_MSG";
    }
}
