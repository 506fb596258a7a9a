/*
 * Serializable notice that holds a title and a link, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 公告：标题与链接。
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 3199953152730840683L;

	private String title;
	/**
	 * Stays null until a caller sets it.
	 */
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
