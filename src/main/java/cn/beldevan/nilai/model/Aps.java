/*
 * Push alert text carried as a single Serializable field.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 推送消息的提示内容。
 */
public class Aps implements Serializable {

	private static final long serialVersionUID = 4237837334161632831L;

	private String alert;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
}
