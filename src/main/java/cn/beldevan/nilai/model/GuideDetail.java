/*
 * Serializable detail record for a guide's home page that holds the name, logo, introduction,
 * area, city and contact handles, plus a first-visit flag, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 导游详情：导游主页所需的联系方式与简介；first 表示是否首次进入。
 */
public class GuideDetail implements Serializable {

	private static final long serialVersionUID = 3869477859389115593L;

	private String guideId;
	private String name;
	private String logo;
	private String introduction;
	private String area;
	private String livingCity;
	/**
	 * Each contact handle is an independent optional string, so any of them can be null.
	 */
	private String qq;
	private String weixin;
	private String weibo;
	private String email;
	/**
	 * Stored as text, so any formatting the caller supplies is kept.
	 */
	private String phone;
	/**
	 * Defaults to false until a caller sets it.
	 */
	private boolean first;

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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLivingCity() {
		return livingCity;
	}

	public void setLivingCity(String livingCity) {
		this.livingCity = livingCity;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}
