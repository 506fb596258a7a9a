/*
 * Holds one selectable has-car option as a key, a name and a selected flag. It has no icon field,
 * and the flag starts false until setSelected is called.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 筛选条件：是否有车。
 */
public class QueryHasCar implements Serializable {

	private static final long serialVersionUID = 4187808818439046819L;

	private String key;
	private String name;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
