/*
 * Holds the booking details for one calendar day as eight strings with plain accessors and no
 * checks. The adult and child counts and the car-use flag are text rather than numbers or
 * booleans, so they must be parsed by whatever reads them. Every field starts null, and no field
 * is derived from another.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 日历中一天的预约备注。
 */
public class RemarkInfo implements Serializable {

	private static final long serialVersionUID = 2788426291502929438L;

	/**
	 * Kept as text, so the time format is whatever the setter was given.
	 */
	private String serviceTime;
	private String orderType;
	/**
	 * Stored as strings, so values such as an empty string or a non-digit text are accepted here
	 * unchanged.
	 */
	private String adultCount;
	private String childCount;
	private String guestName;
	private String guestPhone;
	private String isUseCar;
	private String remark;

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(String adultCount) {
		this.adultCount = adultCount;
	}

	public String getChildCount() {
		return childCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public String getGuestPhone() {
		return guestPhone;
	}

	public void setGuestPhone(String guestPhone) {
		this.guestPhone = guestPhone;
	}

	public String getIsUseCar() {
		return isUseCar;
	}

	public void setIsUseCar(String isUseCar) {
		this.isUseCar = isUseCar;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
