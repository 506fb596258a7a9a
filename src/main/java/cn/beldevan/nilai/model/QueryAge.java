/*
 * Holds one selectable age option: a key, a display name, an icon and a selected flag, all with
 * plain accessors. The flag starts false, so a new option stays unselected until setSelected(true)
 * is called.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 筛选条件：年龄。
 */
public class QueryAge implements Serializable {

	private static final long serialVersionUID = 6155016696192209817L;

	private String key;
	private String name;
	private String icon;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
