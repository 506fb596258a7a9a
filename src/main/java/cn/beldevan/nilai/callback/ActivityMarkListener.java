/*
 * Callback with one argument-free method that implementers trigger to mark.
 */
package cn.beldevan.nilai.callback;

public interface ActivityMarkListener {
	public void mark();
}
