/*
 * Serializable record of a saved guide that holds an id, the guide's name and logo, a spot name
 * and an audio count, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 收藏的导游语音。
 */
public class Favorite implements Serializable {

	private static final long serialVersionUID = 4458984293536014387L;

	private String favoriteId;
	private String guideName;
	private String logo;
	private String spotName;
	/**
	 * Stored as a string here, while Guide keeps audioCount as an int.
	 */
	private String audioCount;

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getGuideName() {
		return guideName;
	}

	public void setGuideName(String guideName) {
		this.guideName = guideName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSpotName() {
		return spotName;
	}

	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}

	public String getAudioCount() {
		return audioCount;
	}

	public void setAudioCount(String audioCount) {
		this.audioCount = audioCount;
	}
}
