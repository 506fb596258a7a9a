/*
 * Wraps a single status string from an API reply; it stays null until setStatus is called.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 接口返回的状态。
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 6274843530708597146L;

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
