/*
 * Gives read-only getters over five conversation fields inherited from Contacts. It declares no
 * fields or setters of its own, so its values come only from how Contacts is filled.
 */
package cn.beldevan.nilai.model;

import cn.beldevan.nilai.data.Contacts;

/**
 * 服务器上的会话对象，字段同 {@link Contacts}
 */
public class PeerServer extends Contacts {

	public String getToUserId() {
		return toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public String getToUserLogo() {
		return toUserLogo;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}
}
