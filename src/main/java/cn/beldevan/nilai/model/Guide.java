/*
 * Serializable guide record that several list screens share, holding profile text, service scope,
 * car and audio summaries, counters and a card type, with plain accessors. Every field is optional
 * and stays null or 0 until a caller sets it.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 导游：景点、首页、语音列表接口返回的导游信息。tempCount 为界面上的计数。
 */
public class Guide implements Serializable {

	private static final long serialVersionUID = 761618763401352623L;

	private String guideId;
	private String name;
	private String logo;
	private String gender;
	private String label;
	private String job;
	private String language;
	private String recommend;
	private String serviceScope;
	private String eventIcon;
	/**
	 * A plain string summary, not a Car object.
	 */
	private String car;
	/**
	 * Stored as a string; nothing in this class links it to Audio objects.
	 */
	private String audio;
	/**
	 * An int here, unlike the string audioCount in Favorite.
	 */
	private int audioCount;
	/**
	 * Kept as text, so any arithmetic on it needs parsing first.
	 */
	private String audioTime;
	/**
	 * A plain int with no constants defined here, so callers decide what its values mean.
	 */
	private int cardType;
	/**
	 * Stored as a string, not as a number of years.
	 */
	private String drivingYears;
	/**
	 * Defaults to 0 and changes only through setTempCount.
	 */
	private int tempCount;

	public String getGuideId() {
		return guideId;
	}

	public void setGuideId(String guideId) {
		this.guideId = guideId;
	}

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getServiceScope() {
		return serviceScope;
	}

	public void setServiceScope(String serviceScope) {
		this.serviceScope = serviceScope;
	}

	public String getEventIcon() {
		return eventIcon;
	}

	public void setEventIcon(String eventIcon) {
		this.eventIcon = eventIcon;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getAudioCount() {
		return audioCount;
	}

	public void setAudioCount(int audioCount) {
		this.audioCount = audioCount;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getDrivingYears() {
		return drivingYears;
	}

	public void setDrivingYears(String drivingYears) {
		this.drivingYears = drivingYears;
	}

	public int getTempCount() {
		return tempCount;
	}

	public void setTempCount(int tempCount) {
		this.tempCount = tempCount;
	}
}
