/*
 * Serializable home-page card that holds an id, a type, a title, a description, a thumbnail and a
 * guide list string, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 首页卡片：guideList 为导游列表的 JSON 串。
 */
public class Card implements Serializable {

	private static final long serialVersionUID = 2439608790256442272L;

	private String id;
	/**
	 * A plain int with no constants defined here, so callers choose how to display each type.
	 */
	private int type;
	private String title;
	private String description;
	private String thumbnail;
	/**
	 * Kept as a raw string; callers must parse it into guides themselves.
	 */
	private String guideList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getGuideList() {
		return guideList;
	}

	public void setGuideList(String guideList) {
		this.guideList = guideList;
	}
}
