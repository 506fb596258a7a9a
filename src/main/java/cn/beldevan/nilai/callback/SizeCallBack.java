/*
 * Callback for layout completion, and for a reported key height, width, height and grid location.
 */
package cn.beldevan.nilai.callback;

public interface SizeCallBack {
    public void onGlobalLayout();

    public void getViewSize(int keyHeight, int w, int h, int[] gridLocation);
}
