/*
 * Holds one spot as id, name and thumbnail strings plus an int hasNext and a cityList string.
 * hasNext rides on each spot rather than on a separate page object, so every element of a list can
 * carry a paging flag. cityList is left as an unparsed string.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 景点：景点接口返回的景点信息，cityList 为城市列表的 JSON 串。
 */
public class Spot implements Serializable {

	private static final long serialVersionUID = 5114656584800645779L;

	private String spotId;
	private String name;
	private String thumbnail;
	/**
	 * Starts at 0 when the source does not set it.
	 */
	private int hasNext;
	private String cityList;

	public String getSpotId() {
		return spotId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}

	public String getCityList() {
		return cityList;
	}

	public void setCityList(String cityList) {
		this.cityList = cityList;
	}
}
