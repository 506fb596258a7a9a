/*
 * Holds one topic with id, title, description and thumbnail strings, all with plain accessors and
 * no checks. The id is text rather than a number, and every field starts null until set.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 景点专题。
 */
public class Subject implements Serializable {

	private static final long serialVersionUID = 3045010473547040291L;

	private String id;
	private String title;
	private String description;
	private String thumbnail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
