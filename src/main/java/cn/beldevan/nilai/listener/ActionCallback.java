/*
 * Two-action callback: implementers handle a primary and a secondary choice.
 */
package cn.beldevan.nilai.listener;

public interface ActionCallback {
    void onSecondary();
    void onPrimary();
}
