/*
 * Destination city data: a share type, a weiboExpired value and cities with string coordinates and
 * spot.
 */
package cn.beldevan.nilai.data;

import java.util.List;

/**
 * 目的地城市数据
 */
public class SpotCity {

	public int weiboExpired;
	/**
	 * 分享类型
	 */
	public String shareType;

	public List<City> cityList; //地点列表

	public static final class City {

		public String lat;
		public String lng;
		public String name;
		public String spotId;
		public String spotName;
	}
}
