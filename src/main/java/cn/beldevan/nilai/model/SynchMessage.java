/*
 * Holds one synced chat record as flat fields with plain accessors. Only some fields apply to a
 * given record, selected by chatType: image fields, audio fields, or order fields. Unused strings
 * stay null and unused ints stay 0. Numbers such as image width and height and the order prices
 * are kept as text, while chatType, audioSecond and orderPriceType are ints.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 服务器同步的一条聊天记录，字段对应 ChatMessage。
 */
public class SynchMessage implements Serializable {

	private static final long serialVersionUID = 8505078024123275945L;

	private String userId;
	private String content;
	private String time;
	/**
	 * An int that selects which of the field groups below apply to this record; it is 0 when not
	 * set.
	 */
	private int chatType;
	private String imageURL;
	/**
	 * Width and height are strings, so a caller that sizes a view from them must parse them first.
	 */
	private String imageWidth;
	private String imageHeight;
	private String audioURL;
	/**
	 * Audio length as a whole number of seconds; it stays 0 for records that carry no audio.
	 */
	private int audioSecond;
	/**
	 * An int kept apart from the price strings, so it starts at 0 when a record carries no order.
	 */
	private int orderPriceType;
	private String orderTitle;
	private String orderPrice;
	/**
	 * orderPrice and orderFirstPrice are separate strings, and nothing here computes one from the
	 * other.
	 */
	private String orderFirstPrice;
	private String orderURL;
	private String orderStatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getAudioURL() {
		return audioURL;
	}

	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}

	public int getAudioSecond() {
		return audioSecond;
	}

	public void setAudioSecond(int audioSecond) {
		this.audioSecond = audioSecond;
	}

	public int getOrderPriceType() {
		return orderPriceType;
	}

	public void setOrderPriceType(int orderPriceType) {
		this.orderPriceType = orderPriceType;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderFirstPrice() {
		return orderFirstPrice;
	}

	public void setOrderFirstPrice(String orderFirstPrice) {
		this.orderFirstPrice = orderFirstPrice;
	}

	public String getOrderURL() {
		return orderURL;
	}

	public void setOrderURL(String orderURL) {
		this.orderURL = orderURL;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
