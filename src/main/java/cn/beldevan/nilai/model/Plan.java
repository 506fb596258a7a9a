/*
 * Carries one schedule entry as three strings with plain accessors and no validation. hasCar is
 * text rather than a boolean, so whatever value it carries arrives unchecked, and any unset field
 * reads null.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 日程：日期、是否有车、备注。
 */
public class Plan implements Serializable {

	private static final long serialVersionUID = 8651761440512446694L;

	private String date;
	private String hasCar;
	private String remark;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHasCar() {
		return hasCar;
	}

	public void setHasCar(String hasCar) {
		this.hasCar = hasCar;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
