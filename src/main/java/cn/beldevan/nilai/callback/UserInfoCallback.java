/*
 * Callback taking an int type code and untyped payload, the same shape as DataCallback.
 */
package cn.beldevan.nilai.callback;

public interface UserInfoCallback {
    public void userinfohandle(int type, Object obj);
}
