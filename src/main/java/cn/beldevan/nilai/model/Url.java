/*
 * Serializable holder of two order-page address strings, one for guest orders and one for guide
 * orders. Each is stored and returned unchanged, with no format check, and toString prints both
 * for logging.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

public class Url implements Serializable{
	
	private static final long serialVersionUID = -5150781330240609903L;

	//游客订单
	private String guestOrderUrl;
	public String getGuestOrderUrl() {
		return guestOrderUrl;
	}
	public void setGuestOrderUrl(String guestOrderUrl) {
		this.guestOrderUrl = guestOrderUrl;
	}
	//导游订单
	private String guideOrderUrl;
	public String getGuideOrderUrl() {
		return guideOrderUrl;
	}
	public void setGuideOrderUrl(String guideOrderUrl) {
		this.guideOrderUrl = guideOrderUrl;
	}
	@Override
	public String toString() {
		return "Url [guestOrderUrl=" + guestOrderUrl + ", guideOrderUrl="
				+ guideOrderUrl + "]";
	}
	
	
}
