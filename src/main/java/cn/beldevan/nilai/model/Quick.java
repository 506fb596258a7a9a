/*
 * A serializable record of one quick order. It holds an order id, a price both as a string and as
 * a double detail value, an arrival date and a city. Adult and child counts are kept as strings,
 * next to integer ratio and refundPolicy values, a plan string and a flag for the
 * edited-but-unsent state. Getters and setters only store values and check nothing.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

public class Quick implements Serializable {
	
	private static final long serialVersionUID = -8003601763866604424L;
	
	private String orderId;
	private String price;
	/**
	 * The string price and the double priceDetail are separate fields; setting one never changes
	 * the other.
	 */
	private double priceDetail;
	private String reachDate;
	private String city;
	private String adultCount;
	private String childCount;
	private int ratio;
	private int refundPolicy;
	private String plan;
	/**
	 * JavaBeans naming turns this boolean into the property editAndUnsend, read through
	 * isEditAndUnsend and written through setEditAndUnsend.
	 */
	private boolean isEditAndUnsend;

	public boolean isEditAndUnsend() {
		return isEditAndUnsend;
	}

	public void setEditAndUnsend(boolean isEditAndUnsend) {
		this.isEditAndUnsend = isEditAndUnsend;
	}

	public double getPriceDetail() {
		return priceDetail;
	}

	public void setPriceDetail(double priceDetail) {
		this.priceDetail = priceDetail;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getRefundPolicy() {
		return refundPolicy;
	}

	public void setRefundPolicy(int refundPolicy) {
		this.refundPolicy = refundPolicy;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReachDate() {
		return reachDate;
	}

	public void setReachDate(String reachDate) {
		this.reachDate = reachDate;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	@Override
	public String toString() {
		// Prints every field, including the edited-but-unsent flag, for logging.
		return "Quick [orderId=" + orderId + ", price=" + price + ", priceDetail=" + priceDetail + ", reachDate=" + reachDate + ", city="
				+ city + ", adultCount=" + adultCount + ", childCount=" + childCount + ", ratio=" + ratio + ", refundPolicy="
				+ refundPolicy + ", plan=" + plan + ", isEditAndUnsend=" + isEditAndUnsend + "]";
	}

}
