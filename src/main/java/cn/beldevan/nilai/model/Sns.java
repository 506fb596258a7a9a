package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 社交账号：type 类型，status 绑定状态。
 */
public class Sns implements Serializable {

	/**
	 * Holds one social account entry as an int type, a url and an int status. Both ints start at 0
	 * when unset. The meaning of each type or status value is not defined in this class.
	 */
	private static final long serialVersionUID = 5538433919633346106L;

	private int type;
	private String url;
	private int status;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
