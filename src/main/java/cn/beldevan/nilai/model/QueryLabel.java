/*
 * Holds one selectable label option: key, name and icon strings, an int color and a selected flag.
 * The color is a raw int that starts at 0 until setColor runs. It is stored independently of
 * selected, so setting a color does not select the label.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 筛选条件：标签；color 为选中时的颜色。
 */
public class QueryLabel implements Serializable {

	private static final long serialVersionUID = 3202306833033447160L;

	private String key;
	private String name;
	private String icon;
	private int color;
	private boolean selected;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
