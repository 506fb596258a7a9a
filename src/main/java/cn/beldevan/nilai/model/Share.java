/*
 * Holds the content to share as eight strings with plain accessors and no logic. image and
 * thumbnail are separate fields, and url and audioUrl are separate links. invitationCode and
 * shareText sit beside the link data and are not derived from it. Every field starts null, so each
 * piece a share target needs must be set explicitly.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 分享内容：标题、描述、图片、链接，以及邀请码和分享语。
 */
public class Share implements Serializable {

	private static final long serialVersionUID = 3678715019559935653L;

	private String title;
	private String description;
	private String image;
	private String thumbnail;
	private String url;
	private String audioUrl;
	private String invitationCode;
	private String shareText;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
}
