/*
 * Serializable review that holds the reviewer's name, a logo, the text and a date, with plain
 * accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 评价。
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 4103457206545592303L;

	private String name;
	private String logo;
	private String content;
	/**
	 * The date is stored as text and never parsed here.
	 */
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
