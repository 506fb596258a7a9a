/*
 * Single-field Serializable holder for one calendar day's order types.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 日历中一天的数据：orderType 为以逗号分隔的预约类型。
 */
public class Data implements Serializable {

	private static final long serialVersionUID = 1591024182364651252L;

	/**
	 * The class never splits this string, so callers split it on commas themselves.
	 */
	private String orderType;

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
