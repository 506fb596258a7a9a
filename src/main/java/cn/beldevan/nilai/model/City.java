/*
 * Serializable city record that holds a key, a Chinese name, an English name, an index letter and
 * a thumbnail, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 城市：n 为城市名首字母。
 */
public class City implements Serializable {

	private static final long serialVersionUID = 7867452613404804156L;

	/**
	 * The key is separate from both names.
	 */
	private String key;
	private String name;
	private String englishName;
	/**
	 * Kept as a string, so it can be empty or longer than one letter.
	 */
	private String n;
	private String thumbnail;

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

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
