/*
 * Holds one price option as a key and a name. It has no selected flag, so any selection state for
 * prices has to be kept outside this class.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 筛选条件：价格。
 */
public class QueryPrice implements Serializable {

	private static final long serialVersionUID = 8514559399020329228L;

	private String key;
	private String name;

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
}
