/*
 * Describes a slide action: the action string and the fields that may go with it, such as a web
 * URL, guide ID, name and logo, area, spot ID, and target user ID with its chat name and avatar.
 * Every field is a plain String with no checks. Nothing here links which fields are set to the
 * action value, so callers must read the fields that fit the action they handle.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 滑动事件对应的类
 */
public class SlideToOpenApp implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5597459552531196207L;
	
	/**
	 * 类型
	 */
	private String action;
	
	/**
	 * Kept separate from url. The class never copies or compares the two.
	 */
	private String webURL;
	private String guideId;
	private String area;
	private String url;
	private String guideName;
	private String guideLogo;
	private String spotId;
	private String toUserId;
	private String chatName;
	private String avatarURL;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getWebURL() {
		return webURL;
	}
	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}
	public String getGuideId() {
		return guideId;
	}
	public void setGuideId(String guideId) {
		this.guideId = guideId;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getGuideName() {
		return guideName;
	}
	public void setGuideName(String guideName) {
		this.guideName = guideName;
	}
	public String getGuideLogo() {
		return guideLogo;
	}
	public void setGuideLogo(String guideLogo) {
		this.guideLogo = guideLogo;
	}
	public String getSpotId() {
		return spotId;
	}
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public String getChatName() {
		return chatName;
	}
	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
	public String getAvatarURL() {
		return avatarURL;
	}
	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}
	@Override
	public String toString() {
		// Prints every field, including nulls, so the whole payload can be logged as one line.
		return "SlideToOpenApp [action=" + action + ", webURL=" + webURL
				+ ", guideId=" + guideId + ", area=" + area + ", url=" + url
				+ ", guideName=" + guideName + ", guideLogo=" + guideLogo
				+ ", spotId=" + spotId + ", toUserId=" + toUserId
				+ ", chatName=" + chatName + ", avatarURL=" + avatarURL + "]";
	}


}
