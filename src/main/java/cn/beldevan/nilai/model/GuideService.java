/*
 * Serializable record of one guide service that holds the guide's id, name and logo, the service
 * title, thumbnail, price and unit, type, count, area and link, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 导游服务：城市服务、景点接口返回的一项服务。
 */
public class GuideService implements Serializable {

	private static final long serialVersionUID = 6816764611265718878L;

	private String guideId;
	private String guideName;
	private String guideLogo;
	private String identity;
	private String title;
	private String thumbnail;
	/**
	 * The price is text and its unit is a separate field, so callers join them for display.
	 */
	private String price;
	private String priceUnit;
	/**
	 * The numeric type and the typeName text are set independently, and nothing here keeps them
	 * matched.
	 */
	private int type;
	private String typeName;
	private String icon;
	/**
	 * Stored as a string, not a number.
	 */
	private String count;
	private String area;
	/**
	 * Stays null until a caller sets it.
	 */
	private String url;

	public String getGuideId() {
		return guideId;
	}

	public void setGuideId(String guideId) {
		this.guideId = guideId;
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

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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
}
