/*
 * Serializable wrapper for a single thumbnail address.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 图片：缩略图地址。
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 6985373077195581053L;

	private String thumbnail;

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
