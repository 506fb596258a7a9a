/*
 * Holds one row of the industry filter list with key, name and icon strings plus selected and
 * divider flags. Both flags start false, so a new row is an ordinary unselected entry. The divider
 * flag is stored independently of the strings, so a divider row may still carry a key and a name.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 筛选条件：行业；divider 表示列表中的分隔行。
 */
public class QueryIndustry implements Serializable {

	private static final long serialVersionUID = 6388704589635185280L;

	private String key;
	private String name;
	private String icon;
	private boolean selected;
	private boolean divider;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}
}
