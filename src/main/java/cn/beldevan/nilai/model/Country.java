/*
 * Serializable country record that holds a name, a dialling code and an index letter, with plain
 * accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 国家及其电话区号，index 为侧边栏索引字母。
 */
public class Country implements Serializable {

	private static final long serialVersionUID = 2003614958026645360L;

	private String name;
	/**
	 * Stored as text, so leading zeros or symbols are kept exactly as given.
	 */
	private String phoneCode;
	private String index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
