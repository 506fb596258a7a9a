/*
 * Callback taking an int type code and an untyped payload object.
 */
package cn.beldevan.nilai.callback;

public interface DataCallback {
    public void handle(int type, Object obj);
}
