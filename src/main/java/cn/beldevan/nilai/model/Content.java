/*
 * A single mutable public field, with no accessors.
 */
package cn.beldevan.nilai.model;

/**
 * 滚轮列表中的一行文字
 */
public class Content {

	public String mText;
}
