/*
 * Adds a page type to the slide-to-open fields it inherits.
 */
package cn.beldevan.nilai.model;

/**
 * 广告的附加信息：与滑动打开应用的参数相同，另有 type 指明打开的页面（url、guide、service、spot）
 */
public class Extra extends SlideToOpenApp {

	/**
	 * Declared separately from the parent's value, so each class's serialized form can change on
	 * its own.
	 */
	private static final long serialVersionUID = 2750306455125431712L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
